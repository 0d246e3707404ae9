/*
 * A colour swatch whose main image shows a chosen colour, with three overlay images switched by a
 * string mode. updateMode stores the mode and shows at most one overlay: empty shows the empty
 * marker, picking the picking marker, selected the selected marker, and picked none of them.
 * setSolidColor paints the swatch, records the colour and switches to picked.
 */
package com.talnolin.stormtool.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.talnolin.stormtool.R;

public class PuddingColorPicker extends LinearLayout {

    private Context context;

    private ImageView mainView;
    private ImageView pickingView;
    private ImageView selectedView;
    private ImageView emptyView;

    /**
     * Starts at 0 until setSolidColor or setDefaultColor sets it; systemDefault starts true and is
     * only stored and read in this class.
     */
    private int defaultColor = 0;
    private boolean systemDefault = true;

    private String pickerMode = "empty"; //empty,picking,picked,selected

    public PuddingColorPicker(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public PuddingColorPicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(this.context).inflate(R.layout.widget_pudding_color_picker, null, false);
        mainView = view.findViewById(R.id.iv_pudding_color_picker_main);
        pickingView = view.findViewById(R.id.iv_pudding_color_picker_picking);
        selectedView = view.findViewById(R.id.iv_pudding_color_picker_selected);
        emptyView = view.findViewById(R.id.iv_pudding_color_picker_empty);
        addView(view);

        // Every picker starts in empty mode, with the empty marker as its only overlay.
        updateMode("empty");
    }

    /**
     * The main view's background must be a GradientDrawable. mutate() keeps this colour off other
     * views that share the drawable.
     */
    public void setSolidColor(int color) {
        GradientDrawable gradientDrawable = (GradientDrawable) mainView.getBackground();
        gradientDrawable.mutate();
        gradientDrawable.setColor(color);
        // defaultColor follows the painted colour, so getDefaultColor returns the last colour set
        // here.
        defaultColor = color;
        updateMode("picked");
    }

    public void updateMode(String mode) {

        pickerMode = mode;

        // A mode string that matches no case still becomes pickerMode, but every overlay keeps its
        // current visibility.
        switch (mode) {
            case "empty":
                pickingView.setVisibility(GONE);
                selectedView.setVisibility(GONE);
                emptyView.setVisibility(VISIBLE);
                break;

            case "picking":
                pickingView.setVisibility(VISIBLE);
                selectedView.setVisibility(GONE);
                emptyView.setVisibility(GONE);
                break;

            // All three overlays are hidden, leaving only the main view and its colour in view.
            case "picked":
                pickingView.setVisibility(GONE);
                selectedView.setVisibility(GONE);
                emptyView.setVisibility(GONE);
                break;

            case "selected":
                pickingView.setVisibility(GONE);
                selectedView.setVisibility(VISIBLE);
                emptyView.setVisibility(GONE);
                break;
        }

    }

    public int getDefaultColor() {
        return defaultColor;
    }

    public void setDefaultColor(int defaultColor) {
        // Stores the value only; the swatch is not repainted.
        this.defaultColor = defaultColor;
    }

    public boolean isSystemDefault() {
        return systemDefault;
    }

    public void setSystemDefault(boolean systemDefault) {
        this.systemDefault = systemDefault;
    }

    public String getPickerMode() {
        return pickerMode;
    }

    public void setPickerMode(String pickerMode) {
        // Stores the mode string only; the overlays change only through updateMode.
        this.pickerMode = pickerMode;
    }
}
