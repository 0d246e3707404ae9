/*
 * A dialog with a description, one action button and a close icon, all built in the constructor.
 * setDesc and setAction return the dialog so calls can be chained before show(), and the close
 * icon dismisses it.
 */
package com.talnolin.stormtool.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnolin.stormtool.R;

public class SkuStatusDialog extends androidx.appcompat.app.AlertDialog {

    private View rootView;

    private TextView descView;

    private Button actionButton;

    private ImageView closeIcon;

    public SkuStatusDialog(Context context) {
        super(context);
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_sku_status, null, false);
        descView = rootView.findViewById(R.id.tv_sku_status_desc);
        actionButton = rootView.findViewById(R.id.btn_sku_status_action);
        closeIcon = rootView.findViewById(R.id.ic_sku_status_close);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setView(rootView);
        create();
    }

    public SkuStatusDialog setDesc(String desc){
        descView.setText(desc);
        return this;
    }

    /**
     * background is a drawable resource id applied with setBackgroundResource; the listener
     * replaces any earlier one, and a tap leaves the dialog open unless the listener dismisses it.
     */
    public SkuStatusDialog setAction(String text, int background, View.OnClickListener listener){
        actionButton.setText(text);
        actionButton.setBackgroundResource(background);
        actionButton.setOnClickListener(listener);
        return this;
    }


}
