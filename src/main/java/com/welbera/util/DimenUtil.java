/*
 * Converts dp and sp sizes to whole pixels with TypedValue.applyDimension and the device's
 * DisplayMetrics; sp also follows the user's font scale.
 */
package com.welbera.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * 单位转换类
 *
 */
public class DimenUtil {

	/**
	 * 转化为像素值
	 */
	public static int dp2px(float dpValue, Context context) {
		Resources r = context.getResources();
		DisplayMetrics metrics = r.getDisplayMetrics();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dpValue, metrics);
		int pixels = 0;
		// Positive sizes never round to 0: 0.2dp at density 1.5 gives 0.3px, which rounds to 0 and
		// is raised to 1; zero or negative input returns 0.
		if (px > 0) {
			pixels = Math.round(px);
			if (pixels == 0) {
				pixels = 1;
			}
		}
		return pixels;
	}
	
	
	public static int sp2px(float spValue, Context context) {
	    Resources r = context.getResources();
	    DisplayMetrics metrics = r.getDisplayMetrics();
	    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, metrics);
	    int pixels = 0;
	    if (px > 0) {
			pixels = Math.round(px);
			if (pixels == 0) {
				pixels = 1;
			}
	    }
	    return pixels;
	}
	
}
