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
		int rImx = 0;
		if (px > 0) {
			rImx = Math.round(px);
			if (rImx == 0) {
				rImx = 1;
			}
		}
		return rImx;
	}
	
	
	public static int sp2px(float spValue, Context context) {
	    Resources r = context.getResources();
	    DisplayMetrics metrics = r.getDisplayMetrics();
	    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, metrics);
	    int rImx = 0;
	    if (px > 0) {
			rImx = Math.round(px);
			if (rImx == 0) {
				rImx = 1;
			}
	    }
	    return rImx;
	}
	
}
