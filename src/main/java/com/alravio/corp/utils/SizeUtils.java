/*
 * Converts between density-independent pixels and pixels, using either a shared density constant
 * or the density read from a Context.
 */
package com.alravio.corp.utils;

import android.content.Context;

import com.alravio.corp.constants.Constants;

public class SizeUtils {

    /**
     * 根据密度将dip转换为px
     *
     * @param dipValue
     * @return
     */
    public static int dip2px(float dipValue) {
        // Adding 0.5 before the int cast rounds non-negative results to the nearest whole number:
        // density 2.0 and 10.3 dip give 20.6 + 0.5 = 21.1, which becomes 21.
        return (int) (Constants.DENSITY * dipValue + 0.5f);
    }

    /**
     * 根据密度将px转换为dip
     *
     * @param pxValue
     * @return
     */
    public static int px2dip(float pxValue) {
        return (int) (pxValue / Constants.DENSITY + 0.5f);
    }

    public static int DipToPixels(Context context, int dip) {
        final float SCALE = context.getResources().getDisplayMetrics().density;
        float valueDips = dip;
        int valuePixels = (int) (valueDips * SCALE + 0.5f);
        return valuePixels;
    }
}
