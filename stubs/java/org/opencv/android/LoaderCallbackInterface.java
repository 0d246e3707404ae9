package org.opencv.android;

/**
 * STAND-IN for OpenCV's Android loader callback (OpenCV for Android isn't served for a desktop
 * JVM; the served org.openpnp:opencv brings org.opencv.core and imgproc).
 */
public interface LoaderCallbackInterface {

    int SUCCESS = 0;
    int INIT_FAILED = 255;

    void onManagerConnected(int status);
}
