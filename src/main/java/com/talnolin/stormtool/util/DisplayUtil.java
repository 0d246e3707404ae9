/*
 * Converts density-independent pixels to pixels using the display density from the context's
 * resources. It also reads the default display's size in pixels through WindowManager.
 */
package com.talnolin.stormtool.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕相关的工具类
 */
public class DisplayUtil {
    
    /**
     * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
     */
    public static int dpToPx(Context context, int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds half up for positive values; for example, 10 dp at
        // density 2.75 gives 27.5 + 0.5, so 28 px. For negative values the cast truncates toward
        // zero, so -10 dp gives -27.
        return (int) (dp * scale + 0.5f);
    } 
    
    /**
     * dp 转成 px, for dimensions held as float
     */
    public static int dimenToPx(Context context, float dp) {
        // Same rounding as dpToPx, for fractional dp values such as 1.5.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 获取屏幕的宽度
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // The metrics follow the current rotation, so width and height swap when the device turns.
        return metrics.widthPixels;
    }
    
    /**
     * 获取屏幕的高度
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }
    
}
