/*
 * Sets up Fresco with an OkHttp-based image pipeline and loads images into SimpleDraweeViews from
 * a URI string, a file path or a resource id. initFresco must run first. It also stores the
 * placeholder resource that loadImageWithSuffix shows when the URI is empty. Every load method
 * ends in loadImageWithSuffix, which parses the string into a Uri.
 */
package com.talnolin.stormtool.util;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

import okhttp3.OkHttpClient;

/**
 * fresco加载图片的工具类
 */
public class FrescoImageLoader {

	/**
	 * Set by initFresco and shared by all loads; it holds 0 until then.
	 */
	private static int placeholderRes;

	/**
	 * 初始化fresco
	 *
	 * @param placeholderRes 占位图
	 */
	public static void initFresco(Context context, int placeholderRes) {
		OkHttpClient httpClient = new OkHttpClient.Builder().build();
		ImagePipelineConfig imagePipelineConfig = OkHttpImagePipelineConfigFactory
				.newBuilder(context, httpClient).build();
		Fresco.initialize(context, imagePipelineConfig);
		FrescoImageLoader.placeholderRes = placeholderRes;
	}

	/**
	 * 加载图片
	 */
	public static void loadImage(SimpleDraweeView draweeView, String uri) {
		loadImageWithSuffix(draweeView, uri, "");
	}

	/**
	 * 加载图片
	 */
	public static void loadFileImage(SimpleDraweeView draweeView, String filePath) {
		loadImageWithSuffix(draweeView, "file:///" + filePath, null);
	}

	/**
	 * 加载图片
	 */
	public static void loadImageWithSuffix(SimpleDraweeView draweeView, String uri, String suffix) {
		if (StringUtil.isEmpty(uri)) {
			loadResImage(draweeView, placeholderRes);
		} else {
			if (!StringUtil.isEmpty(suffix)) {
				// The suffix is appended as is; for example, a.jpg with _s gives a.jpg_s.
				uri = uri + suffix;
			}

			draweeView.setImageURI(Uri.parse(uri));
		}
	}

	/**
	 * 加载资源文件图片
	 */
	public static void loadResImage(SimpleDraweeView draweeView, int resId) {
		loadImageWithSuffix(draweeView, "res:///" + resId, null);
	}
}
