package com.talnolin.stormtool.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

public class GlideImageEngine implements com.zhihu.matisse.engine.ImageEngine {

    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        com.bumptech.glide.Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(((com.bumptech.glide.request.RequestOptions)new com.bumptech.glide.request.RequestOptions()
                        .override(resize, resize)
                        .placeholder(placeholder))
                        .centerCrop())
                .into(imageView);
    }

    @Override
    public void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        com.bumptech.glide.Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(((com.bumptech.glide.request.RequestOptions)new com.bumptech.glide.request.RequestOptions()
                        .override(resize, resize)
                        .placeholder(placeholder))
                        .centerCrop())
                .into(imageView);
    }

    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        com.bumptech.glide.Glide.with(context)
                .load(uri)
                .apply(((com.bumptech.glide.request.RequestOptions)new com.bumptech.glide.request.RequestOptions()
                        .override(resizeX, resizeY)
                        .priority(com.bumptech.glide.Priority.HIGH))
                        .fitCenter())
                .into(imageView);
    }

    @Override
    public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        com.bumptech.glide.Glide.with(context)
                .asGif()
                .load(uri)
                .apply(((com.bumptech.glide.request.RequestOptions)new com.bumptech.glide.request.RequestOptions()
                        .override(resizeX, resizeY)
                        .priority(com.bumptech.glide.Priority.HIGH))
                        .fitCenter())
                .into(imageView);
    }

    @Override
    public boolean supportAnimatedGif() {
        return true;
    }

}
