/*
 * A control-mode entry showing a name and an icon with a radio group of three sub-mode buttons.
 * Callers fill the name and icon with setItem and give each button its label and click handler;
 * the group keeps at most one button checked, and clearSubModeSelection unchecks them all.
 */
package com.talnolin.stormtool.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talnolin.stormtool.R;

public class PuddingControlModeItem extends FrameLayout {

    private Context context;
    private TextView nameView;
    private ImageView iconView;
    private RadioGroup subModeGroup;
    private RadioButton subModeOne;
    private RadioButton subModeTwo;
    private RadioButton subModeThree;

    public PuddingControlModeItem(@NonNull Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public PuddingControlModeItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflated without a parent and then added as the only child of this FrameLayout, so every
        // lookup below searches the inflated tree.
        View view = LayoutInflater
                .from(context)
                .inflate(R.layout.ly_pudding_control_mode_item, null, false);
        iconView = view.findViewById(R.id.iv_pudding_control_mode_image);
        nameView = view.findViewById(R.id.tv_pudding_control_mode_name);
        subModeGroup = view.findViewById(R.id.rg_pudding_control_sub_mode);
        subModeOne = view.findViewById(R.id.rb_pudding_control_sub_mode_one);
        subModeTwo = view.findViewById(R.id.rb_pudding_control_sub_mode_two);
        subModeThree = view.findViewById(R.id.rb_pudding_control_sub_mode_three);
        addView(view);
    }

    /**
     * imageRes is a drawable resource id, loaded through setImageResource.
     */
    public void setItem(String name, int imageRes) {
        nameView.setText(name);
        iconView.setImageResource(imageRes);
    }

    /**
     * The click listener runs on every tap, including a tap on a button that is already checked.
     */
    public void setSubModeOneAction(String text, OnClickListener onClickListener) {
        subModeOne.setText(text);
        subModeOne.setOnClickListener(onClickListener);
    }

    public void setSubModeTwoAction(String text, OnClickListener onClickListener) {
        subModeTwo.setText(text);
        subModeTwo.setOnClickListener(onClickListener);
    }

    public void setSubModeThreeAction(String text, OnClickListener onClickListener) {
        subModeThree.setText(text);
        subModeThree.setOnClickListener(onClickListener);
    }

    /**
     * clearCheck changes the checked state without a click, so none of the sub-mode click
     * listeners run.
     */
    public void clearSubModeSelection(){
        subModeGroup.clearCheck();
    }
}
