package com.talnolin.stormtool.widget;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Both overrides only call super. The protected constructor restricts creation to subclasses and
 * this package.
 */
public class BaseDialog extends androidx.appcompat.app.d_2 {

    protected BaseDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void b(View view) {
        super.b(view);
    }

    @Override
    public void a(CharSequence title) {
        super.a(title);
    }
}
