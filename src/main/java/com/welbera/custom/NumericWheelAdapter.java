/*
 * Maps wheel indexes to formatted numbers from minValue to maxValue inclusive.
 */
package com.welbera.custom;

/**
 * Numeric wheel adapter: the numbers from minValue to maxValue, written with format.
 */
public class NumericWheelAdapter implements WheelAdapter {
	private final int minValue;
	private final int maxValue;
	private final String format;

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// The count is inclusive: 1 to 12 gives 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			// Out-of-range indexes give null, which WheelView draws as an empty row.
			return null;
		}
		return String.format(format, minValue + index);
	}

	@Override
	public int getMaximumLength() {
		// Width comes from maxValue's text; for example, "2050" gives 4.
		return String.format(format, maxValue).length();
	}
}
