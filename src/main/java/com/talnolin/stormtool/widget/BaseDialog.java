/*
 * An AlertDialog that only subclasses can construct, since its constructor is protected; setView
 * and setTitle pass straight through to AlertDialog.
 */
package com.talnolin.stormtool.widget;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

public class BaseDialog extends androidx.appcompat.app.AlertDialog {

    protected BaseDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void setView(View view) {
        super.setView(view);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }
}
