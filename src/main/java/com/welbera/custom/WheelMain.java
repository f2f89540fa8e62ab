/*
 * Fills the two wheels of the inflated layout and rebuilds the month string from their indexes.
 */
package com.welbera.custom;

import android.view.View;

import com.welbera.ui.R;

/**
 * The month picker inside R.layout.timepicker: a year wheel and a month wheel. getTime() gives the
 * chosen month as "yyyy-MM", the form the fee and bill requests send.
 */
public class WheelMain {
	private static final int START_YEAR = 2000, END_YEAR = 2050;

	private final View view;
	private WheelView wv_year;
	private WheelView wv_month;
	/** Screen height in pixels; the wheels' text size follows it. */
	public int screenheight;

	/**
	 * @param view the inflated R.layout.timepicker
	 * @param type 1: pick a month (the only kind the screens use)
	 */
	public WheelMain(View view, int type) {
		this.view = view;
	}

	/**
	 * Sets both wheels to year and month (0-based, as Calendar.MONTH gives it). Day, hour and
	 * minute are not picked by a month picker.
	 */
	public void initDateTimePicker(int year, int month, int day, int hour, int min) {
		// Integer division comes first: screenheight 1920 gives 1920 / 100 * 3 = 57. An unset 0
		// gives the floor of 12, so set screenheight before calling this.
		int textSize = Math.max(screenheight / 100 * 3, 12);
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR, "%d"));
		wv_year.setLabel("年");
		wv_year.setTextSize(textSize);
		// Index 0 is START_YEAR. setCurrentItem clamps, so a year outside 2000–2050 shows as the
		// nearest end.
		wv_year.setCurrentItem(year - START_YEAR);

		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		wv_month.setLabel("月");
		wv_month.setTextSize(textSize);
		wv_month.setCurrentItem(month);
	}

	/** The chosen month, e.g. "2024-03". */
	public String getTime() {
		// Year index 24 plus START_YEAR gives 2024, and month index 2 formats 1 + 2 as "03". Call
		// this only after initDateTimePicker().
		return (wv_year.getCurrentItem() + START_YEAR) + "-"
				+ wv_month.getAdapter().getItem(wv_month.getCurrentItem());
	}
}
