package com.leon.lfilepickerlibrary;

import android.app.Activity;
import android.content.Intent;

import com.leon.lfilepickerlibrary.ui.LFilePickerActivity;

/**
 * STAND-IN for the LFilePicker file picker (not served here): the same builder, starting a plain
 * picker over the device's shared storage; the picked paths come back under "paths".
 */
public class LFilePicker {

    private Activity activity;
    private int requestCode;
    private boolean multiMode;

    public LFilePicker withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public LFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public LFilePicker withMutilyMode(boolean multiMode) {
        this.multiMode = multiMode;
        return this;
    }

    public void start() {
        Intent intent = new Intent(activity, LFilePickerActivity.class);
        intent.putExtra(LFilePickerActivity.EXTRA_MULTI_MODE, multiMode);
        activity.startActivityForResult(intent, requestCode);
    }
}
