package com.zenbedor.base.image;

import android.os.Build;

/**
 * Platform checks for the picture code.
 */
public class Utils {

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
