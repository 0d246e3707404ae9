package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for Google CameraView (not published) and the camera behind it, a device: what the
 * camera sees is the picture given to setScene. Started, the view shows it; takePicture delivers
 * it as a JPEG cut to the aspect ratio (from the centre). With no scene the camera sees black.
 */
public class CameraView extends FrameLayout {

    public abstract static class Callback {
        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }
    }

    private static Bitmap scene;

    private final ImageView preview;
    private final List<Callback> callbacks = new ArrayList<>();
    private AspectRatio aspectRatio = AspectRatio.of(4, 3);
    private boolean started;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new ImageView(context);
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** What the camera is pointed at. */
    public static void setScene(Bitmap picture) {
        scene = picture;
    }

    public void start() {
        started = true;
        preview.setImageBitmap(scene);
        for (Callback callback : callbacks) {
            callback.onCameraOpened(this);
        }
    }

    public void stop() {
        started = false;
        for (Callback callback : callbacks) {
            callback.onCameraClosed(this);
        }
    }

    public boolean isCameraOpened() {
        return started;
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void setAspectRatio(AspectRatio ratio) {
        aspectRatio = ratio;
    }

    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    public void takePicture() {
        // Taking a picture before start() does nothing in this stub, while CameraView's camera
        // implementation throws an IllegalStateException asking for start() first.
        if (!started) {
            return;
        }
        Bitmap seen = scene != null ? scene : Bitmap.createBitmap(1920, 1440, Bitmap.Config.ARGB_8888);
        if (scene == null) {
            seen.eraseColor(Color.BLACK);
        }
        int width = seen.getWidth();
        int height = width * aspectRatio.getY() / aspectRatio.getX();
        if (height > seen.getHeight()) {
            height = seen.getHeight();
            width = height * aspectRatio.getX() / aspectRatio.getY();
        }
        Bitmap picture = Bitmap.createBitmap(seen, (seen.getWidth() - width) / 2, (seen.getHeight() - height) / 2, width, height);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Callback callback : callbacks) {
                callback.onPictureTaken(this, jpeg.toByteArray());
            }
        });
    }
}
