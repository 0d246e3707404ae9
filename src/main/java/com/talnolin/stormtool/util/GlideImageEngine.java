package com.talnolin.stormtool.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

public class GlideImageEngine implements com.zhihu.matisse.a.a_2 {

    @Override
    public void a(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        com.bumptech.glide.d_2.c(context)
                .j()
                .b(uri)
                .a(((com.bumptech.glide.g.h_2)new com.bumptech.glide.g.h_2()
                        .e(resize, resize)
                        .c(placeholder))
                        .k())
                .a(imageView);
    }

    @Override
    public void b(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        com.bumptech.glide.d_2.c(context)
                .j()
                .b(uri)
                .a(((com.bumptech.glide.g.h_2)new com.bumptech.glide.g.h_2()
                        .e(resize, resize)
                        .c(placeholder))
                        .k())
                .a(imageView);
    }

    @Override
    public void a(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        com.bumptech.glide.d_2.c(context)
                .b(uri)
                .a(((com.bumptech.glide.g.h_2)new com.bumptech.glide.g.h_2()
                        .e(resizeX, resizeY)
                        .a(com.bumptech.glide.j_2.HIGH))
                        .m())
                .a(imageView);
    }

    @Override
    public void b(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        com.bumptech.glide.d_2.c(context)
                .k()
                .b(uri)
                .a(((com.bumptech.glide.g.h_2)new com.bumptech.glide.g.h_2()
                        .e(resizeX, resizeY)
                        .a(com.bumptech.glide.j_2.HIGH))
                        .m())
                .a(imageView);
    }

    @Override
    public boolean a() {
        return true;
    }

}
