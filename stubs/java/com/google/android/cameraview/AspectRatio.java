package com.google.android.cameraview;

/**
 * STAND-IN for Google CameraView's aspect ratio (CameraView isn't published).
 */
public class AspectRatio {

    private final int x;
    private final int y;

    private AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static AspectRatio of(int x, int y) {
        // Unlike CameraView's own AspectRatio, which divides x and y by their greatest common
        // divisor, of(32, 18) stays 32:18 here.
        return new AspectRatio(x, y);
    }

    /** "16:9" */
    public static AspectRatio parse(String s) {
        int colon = s.indexOf(':');
        return of(Integer.parseInt(s.substring(0, colon)), Integer.parseInt(s.substring(colon + 1)));
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
