package org.opencv.android;

/**
 * STAND-IN for OpenCV's Android loader: loads the native library that the served
 * org.openpnp:opencv carries for this machine (x86_64 or ARMv8 Linux).
 */
public class OpenCVLoader {

    private static boolean loaded;

    public static synchronized boolean initDebug() {
        if (!loaded) {
            try {
                nu.pattern.OpenCV.loadLocally();
                loaded = true;
            } catch (Throwable e) {
                return false;
            }
        }
        return true;
    }
}
