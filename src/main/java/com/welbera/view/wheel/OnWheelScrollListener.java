/*
 * Callbacks for when a wheel starts and stops scrolling.
 */
package com.welbera.view.wheel;

public interface OnWheelScrollListener {
    /** 滚动开始时回调 */
    void onScrollingStarted(WheelView wheel);

    /** 滚动结束时回调 */
    void onScrollingFinished(WheelView wheel);
}
