/*
 * Saves bitmaps as JPEG files, shrinks or enlarges them to fit a box, decodes them from bytes and
 * renders Drawables into them. Both save methods create the target folder if needed, compress at
 * quality 80, close the stream and then broadcast a media-scanner request for the new file. They
 * return false on an IOException and otherwise return the result of compress.
 */
package com.talnolin.stormtool.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 处理Bitmap的工具类
 */
public class BitmapUtil {

	/**
	 * 保存Bitmap到storm文件夹下
	 * 
	 */
	public static boolean saveToStorm(Context context,Bitmap bitmap) {
		boolean result=false;
		// The folder sits directly under the external storage root; mkdir creates only that last
		// level and its result is not checked.
		String path=Environment.getExternalStorageDirectory().getAbsolutePath()
				+File.separator+"storm";
		File file=new File(path);
		if(!file.exists()){
			file.mkdir();
		}
		// The name carries the current time in milliseconds, so two saves in the same millisecond
		// write to the same file.
		String name="strom"+System.currentTimeMillis()+".jpg";
		File file2=new File(file,name);
		try {
			FileOutputStream out = new FileOutputStream(file2);
			result = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();  
	        out.close();  
			Uri uri=Uri.fromFile(file2);
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return result;
	}

	/**
	 * 等比例缩放图片
	 * @param bm 
	 * @param width
	 * @param hight
	 * @return
	 */
	public static Bitmap scaleBitmap(Bitmap bm, int width, int hight) {  
		   if (bm != null) {  
			int w = bm.getWidth();  
			int h = bm.getHeight();
			// The larger of the two ratios wins, so the result fits inside width x hight with its
			// aspect ratio kept. For example, 400x200 into 100x100 gives ratios 4 and 2, so both
			// sides are divided by 4, giving 100x50. Ratios below 1 enlarge the image. Both
			// targets must be positive, since a zero target gives an infinite ratio and a zero
			// output size.
			float scalex = w / (float) width;
			float scaley = h / (float) hight;
			int s_width,s_hight;
			float s_scale;
			if (scalex > scaley) {
				s_scale=scalex;
				s_width=(int)(w/scalex);
				s_hight=(int)(h/scalex);
			}else {
				s_scale=scaley;
				s_hight=(int)(h/scaley);
				s_width=(int)(w/scaley);
			}
			Matrix m = new Matrix();
			m.postScale(s_scale, s_scale);

			// Filtering is off, so the scaled pixels are sampled without bilinear smoothing.
			return Bitmap.createScaledBitmap(bm, s_width, s_hight, false);
		} else {  
		    return null;  
		}  
	}

	/**
	 * 保存Bitmap到指定文件夹下
	 * 
	 * @param context
	 * @param bitmap
	 * @param path
	 * @param name
	 * @return
	 */
	public static boolean saveBitmap(Context context, Bitmap bitmap,
			String path, String name) {
		boolean result = false;
		File file = new File(path);
		// mkdir creates only the last folder of path, so its parent must already exist for the
		// save to succeed.
		if (!file.exists()) {
			file.mkdir();
		}
		File file2 = new File(file, name);
		try {
			FileOutputStream out = new FileOutputStream(file2);
			result = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();  
	        out.close();  
			Uri uri = Uri.fromFile(file2);
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return result;
	}

	/**
	 * 根据字节数组返回一个Bitmap可设置解码设置
	 */
	public static Bitmap decodeBytes(byte[] bytes, BitmapFactory.Options opts) {
		// A null array yields null, and BitmapFactory itself returns null for bytes it cannot
		// decode; opts is applied only when given.
		if (bytes != null) {
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
                        opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Drawable转换为Bitmap
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Opaque drawables get RGB_565, which has no alpha and uses two bytes per pixel; all
		// others get ARGB_8888. The intrinsic size must be positive, since createBitmap rejects
		// zero or negative sizes.
		Bitmap bitmap = Bitmap
				.createBitmap(
						drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight(),
						drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888
								: Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// The bounds are set to the full intrinsic size so that the drawable fills the whole new
		// bitmap.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

}
