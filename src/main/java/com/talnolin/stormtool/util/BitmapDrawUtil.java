/*
 * Draws a whole bitmap, or a same-size region cut out of it, onto a Canvas at a given position
 * without a Paint.
 */
package com.talnolin.stormtool.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * 处理Bitmap的工具类
 */
public class BitmapDrawUtil {

	/**
	 * 画bitmap
	 */
	public static void drawBitmapRect(Canvas canvas, Bitmap bitmap, int x, int y, int width, int height,
			int crop_x, int crop_y) {
		Rect src = new Rect();// 图片 >>原矩形
		Rect dst = new Rect();// 屏幕 >>目标矩形

		// Source and target rectangles have the same width and height, so the region is copied
		// unscaled. For example, crop (10, 20) with size 100x50 drawn at (0, 0) reads
		// (10,20)-(110,70) and fills (0,0)-(100,50).
		src.left = 0 + crop_x;
		src.top = 0 + crop_y;
		src.right = 0 + crop_x + width;
		src.bottom = 0 + crop_y + height;

		dst.left = x;
		dst.top = y;
		dst.right = x + width;
		dst.bottom = y + height;

		canvas.drawBitmap(bitmap, src, dst, null);
	}

	/**
	 * 画bitmap
	 */
	public static void drawBitmapAt(Canvas canvas, Bitmap bitmap, int x, int y) {
		canvas.drawBitmap(bitmap, x, y, null);
	}

}
