package com.welbera.custom;

/**
 * Notified with the previous and new current item of a wheel.
 */
public interface OnWheelChangedListener {
	/**
	 * Callback method to be invoked when current item changed
	 *
	 * @param wheel 滚动的控件
	 * @param oldValue 原来的数值
	 * @param newValue 更换后的数值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
