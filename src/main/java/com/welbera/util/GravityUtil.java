/*
 * Tests the vertical part of a Gravity bit field, isolating it with VERTICAL_GRAVITY_MASK so that
 * horizontal flags do not matter.
 */
package com.welbera.util;

import android.view.Gravity;

public class GravityUtil {
    /**
     * true if at least one vertical gravity exists (top, center_vertical, bottom).
     */
    public static boolean hasVerticalGravity(int gravity) {
        return Gravity.isVertical(gravity);
    }
	
	/**
     * true if top is set.
     */
    public static boolean hasTopGravity(int gravity) {
        // Needs an exact match after masking: TOP|LEFT gives true, but FILL_VERTICAL, which holds
        // both the TOP and BOTTOM bits, matches none of the three checks.
        return (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP;
    }

    /**
     * true if bottom is set.
     */
    public static boolean hasBottomGravity(int gravity) {
        return (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ;
    }
    
    /**
     * true if center_vertical is set.
     */
    public static boolean hasCenterVerticalGravity(int gravity) {
        return (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL;
    }
}
