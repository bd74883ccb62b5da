/*
 * Converts dp to whole pixels by system density, rounding: 8dp at density 1.5 gives 12.
 */
package com.zenbedor.base.uilib;

import android.content.res.Resources;

/**
 * Screen unit conversion.
 */
public class ScreenUtility {

    public static int dip2px(float dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
