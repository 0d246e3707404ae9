package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

/**
 * STAND-IN for BottomNavigationViewEx (not served): the served Material BottomNavigationView with
 * the four settings the app calls, made through its own label and translation options.
 */
public class BottomNavigationViewEx extends BottomNavigationView {

    private boolean textVisible = true;
    private boolean shifting = true;

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextVisibility(boolean visible) {
        textVisible = visible;
        applyLabels();
    }

    /** Without animation the active label keeps the inactive label's size. */
    public void enableAnimation(boolean enable) {
        if (!enable) {
            setItemTextAppearanceActive(androidx.appcompat.R.style.TextAppearance_AppCompat_Caption);
            setItemTextAppearanceInactive(androidx.appcompat.R.style.TextAppearance_AppCompat_Caption);
        }
    }

    /** Shifting shows only the selected item's label. */
    public void enableShiftingMode(boolean enable) {
        shifting = enable;
        applyLabels();
    }

    public void enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
    }

    private void applyLabels() {
        setLabelVisibilityMode(!textVisible ? LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED
                : shifting ? LabelVisibilityMode.LABEL_VISIBILITY_SELECTED : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }
}
