/*
 * Decodes through the context's resources; BitmapFactory.decodeResource returns null for a
 * resource it cannot decode as an image, such as an XML drawable.
 */
package com.talnolin.stormtool.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.DrawableRes;

public class BitmapLoader {

    /**
     * Decodes a bitmap drawable resource.
     */
    public static Bitmap loadBitmap(Context context, @DrawableRes int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
