package com.talnolin.stormtool.widget;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;

import java.util.List;

import org.opencv.android.l;

/**
 * a custom camera view that can change its resolution and take pictures
 */
@SuppressWarnings("deprecation")
public class AnamorphicView extends l implements Camera.PictureCallback {

    private PictureListener pictureListener;
    private String outputPath;

    /**
     * @param context
     * @param cameraId initialize the camera
     */
    public AnamorphicView(Context context, int cameraId) {
        super(context, cameraId);
    }

    public AnamorphicView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * @param resolution set the camera's resolution
     */
    public void setResolution(Camera.Size resolution) {
        // The new height goes into e and the width into f, the reverse of the Camera.Size order.
        // Then b is called with the view's current size.
        f();
        e = resolution.height;
        f = resolution.width;
        b(getWidth(), getHeight());
    }

    /**
     * @return current resolution
     */
    public Camera.Size getResolution() {
        // Returns the preview size from the current parameters, not the picture size.
        return r.getParameters().getPreviewSize();
    }

    /**
     * @return all the supported resolution
     */
    @SuppressWarnings("unused")
    public List<Camera.Size> getResolutionList() {
        return r.getParameters().getSupportedPreviewSizes();
    }

    /**
     * @return scaled frame width
     */
    public float getFrameWidth() {
        return b.getWidth() * g;
    }

    /**
     * @return scaled frame height
     */
    public float getFrameHeight() {
        return b.getHeight() * g;
    }

    /**
     * The preview callback is cleared before takePicture so no frames arrive during capture.
     * onPictureTaken puts it back.
     */
    @SuppressWarnings("unused")
    public void capturePicture(String outputPath, PictureListener listener) {

        this.pictureListener = listener;
        this.outputPath = outputPath;
        r.setPreviewCallback(null);
        r.takePicture(null, null, this);
    }

    @Override
    public void onPictureTaken(byte[] bytes, Camera camera) {
        r.startPreview();
        r.setPreviewCallback(this);
        pictureListener.onPictureData(bytes);
    }

    public interface PictureListener {
        void onPictureData(byte[] buffer);
    }


}
