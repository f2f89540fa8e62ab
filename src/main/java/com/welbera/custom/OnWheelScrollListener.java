package com.welbera.custom;

/**
 * Wheel scroll listener interface.
 * <p>wheel滚动监听接口
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * <p>开始滚动时被调用的回调函数
	 * @param wheel the wheel view whose state has changed
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * Callback method to be invoked when scrolling ended.
	 * <p>滚动结束时被调用的回调函数
	 * @param wheel the wheel view whose state has changed
	 */
	void onScrollingFinished(WheelView wheel);
}
