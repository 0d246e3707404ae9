/*
 * A tab label made of a text and an underline view. setTabSelect switches the text colour and
 * shows the underline only while the tab is selected; setStatusText sets the label.
 */
package com.talnolin.stormtool.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talnolin.stormtool.R;

public class PuddingControlTab extends LinearLayout {

    private Context context;
    private TextView textView;
    private View lineView;

    public PuddingControlTab(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public PuddingControlTab(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        View view = LayoutInflater
                .from(context)
                .inflate(R.layout.widget_pudding_control_tab, null, false);
        textView = view.findViewById(R.id.tv_pudding_control_tab_text);
        lineView = view.findViewById(R.id.v_pudding_control_tab_line);
        // The inflated view is centred horizontally inside this LinearLayout.
        setGravity(Gravity.CENTER_HORIZONTAL);
        addView(view);
    }

    public void setStatusText(String text){
        textView.setText(text);
    }


    /**
     * The tab keeps no selected state of its own, so callers must call this on every tab whenever
     * the selection changes.
     */
    public void setTabSelect(boolean isSelect){

        // Selected tabs use newsGray and unselected tabs use homeGray.
        int textColor = isSelect ?
                context.getResources().getColor(R.color.newsGray)
                : context.getResources().getColor(R.color.homeGray);

        textView.setTextColor(textColor);
        // GONE rather than INVISIBLE, so an unselected tab gives up the line's space in the
        // layout.
        lineView.setVisibility(isSelect ? VISIBLE : GONE);

    }
}
