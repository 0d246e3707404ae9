package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.ui.MatisseActivity;

import java.util.List;
import java.util.Set;

/**
 * STAND-IN for the Matisse image picker (not served here): the same builder, starting a plain
 * picker (ui.MatisseActivity) over the device's pictures; the picked paths come back under
 * EXTRA_RESULT_SELECTION_PATH.
 */
public class Matisse {

    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";

    /** The settings of the running selection, read by the picker. */
    public static Set<MimeType> mimeTypes;
    public static boolean capture;
    public static CaptureStrategy captureStrategy;
    public static int maxSelectable = 1;
    public static int themeId;
    public static ImageEngine imageEngine;

    private final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public static List<String> obtainPathResult(Intent data) {
        return data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH);
    }

    public Matisse choose(Set<MimeType> types) {
        mimeTypes = types;
        return this;
    }

    public Matisse countable(boolean countable) {
        return this;
    }

    public Matisse capture(boolean enable) {
        capture = enable;
        return this;
    }

    public Matisse captureStrategy(CaptureStrategy strategy) {
        captureStrategy = strategy;
        return this;
    }

    public Matisse maxSelectable(int max) {
        maxSelectable = max;
        return this;
    }

    public Matisse theme(int themeId) {
        Matisse.themeId = themeId;
        return this;
    }

    public Matisse imageEngine(ImageEngine engine) {
        imageEngine = engine;
        return this;
    }

    public void forResult(int requestCode) {
        activity.startActivityForResult(new Intent(activity, MatisseActivity.class), requestCode);
    }
}
