package org.opencv.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * STAND-IN for OpenCV's default loader callback: a status other than SUCCESS closes the screen.
 */
public abstract class BaseLoaderCallback implements LoaderCallbackInterface {

    protected Context mAppContext;

    public BaseLoaderCallback(Context context) {
        mAppContext = context;
    }

    @Override
    public void onManagerConnected(int status) {
        if (status != SUCCESS) {
            Log.e("BaseLoaderCallback", "OpenCV could not be loaded: " + status);
            if (mAppContext instanceof Activity) {
                ((Activity) mAppContext).finish();
            }
        }
    }
}
