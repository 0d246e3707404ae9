package com.talnolin.stormtool.util;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.talnolin.stormtool.base.BaseApplication;

public class ToastUtil {

    /**
     * One Toast is reused, so a new message replaces the text on screen instead of queuing another
     * toast.
     */
    private static Toast toast;


    private static void displayToast(String message) {
        if (toast == null) {
            toast = Toast.makeText(BaseApplication.instance, message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setText(message);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public static void showToast(String message) {
        displayToast(message);

    }

    /**
     * For threads without a Looper. prepare() throws if one exists, and loop() blocks this thread
     * until its looper quits, once the toast has had its time on screen.
     */
    public static void showToastOnNewLooper(String message) {
        Looper.prepare();
        displayToast(message);
        new Handler(Looper.myLooper()).postDelayed(Looper.myLooper()::quitSafely, 3500);
        Looper.loop();
    }
}
