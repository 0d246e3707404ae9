/*
 * Converts between Android color ints, hex strings and three-element RGB arrays. Hex output always
 * drops the alpha byte. The array helpers go through Color.red, green and blue to split a color,
 * and through Color.rgb to join one.
 */
package com.talnolin.stormtool.util;

import android.graphics.Color;

public class ColorUtil {

    /**
     * 把ColorInt转换成HexColor
     *
     * @param color ColorInt
     * @return String
     */

    public static String toHexColor(int color) {
        // Masking with 0xffffff drops alpha, and %06X pads to six uppercase digits; for example,
        // 0xFF00FF00 becomes #00FF00.
        return String.format("#%06X", color & 0xffffff);
    }

    /**
     * 把ColorInt转换成HexColor
     *
     * @param color ColorInt
     * @return String
     */
    public static String toHexString(int color) {
        return String.format("%06X", color & 0xffffff);
    }

    /**
     * 把ColorInt转换成HexColor(但使用另一种方法)
     *
     * @param colorInt int
     * @return String
     */
    public static String toHexFromColor(int colorInt) {
        // Gives the same six digits as toHexString, but builds them by hand from the split
        // channels.
        return rgbArrayToHex(splitRgb(colorInt));
    }

    public static int[] splitRgb(int rgb) {
        int r, g, b;
        int rgbArray[] = {0, 0, 0};
        r = Color.red(rgb);
        g = Color.green(rgb);
        b = Color.blue(rgb);
        rgbArray[0] = r;
        rgbArray[1] = g;
        rgbArray[2] = b;

        return rgbArray;
    }

    public static String rgbArrayToHex(int[] rgbArray) {
        String result = "";
        int rgbTempValue;
        for (int i = 0; i < rgbArray.length; i++) {
            rgbTempValue = rgbArray[i];
            // Each value is clamped to 0..255 and written as two uppercase digits; for example,
            // {255, 16, 0} gives FF1000.
            if (rgbTempValue < 0) {
                rgbTempValue = 0;
            } else if (rgbTempValue > 255) {
                rgbTempValue = 255;
            }
            String[] strArray = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
                    "A", "B", "C", "D", "E", "F"};

            int hi, lo;
            hi = rgbTempValue / 16;
            lo = rgbTempValue % 16;
            result += strArray[hi] + strArray[lo];
        }
        return result;
    }

    public static int parseColor(String hexColor) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        return Color.parseColor(hexColor);
    }

    public static int[] parseRgbArray(String hexColor) {
        return splitRgb(parseColor(hexColor));
    }

    public static int rgbFromArray(int[] rgbArray) {
        // The array needs at least three elements, and the result is fully opaque because
        // Color.rgb sets alpha to 255.
        return Color.rgb(rgbArray[0], rgbArray[1], rgbArray[2]);
    }
}
