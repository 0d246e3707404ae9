package com.talnolin.stormtool.widget;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.Collections;
import java.util.List;

import org.opencv.android.JavaCameraView;

/**
 * a custom camera view that can change its resolution and take pictures
 */
@SuppressWarnings("deprecation")
public class AnamorphicView extends JavaCameraView implements Camera.PictureCallback {

    /** The aspect of the desqueezed picture that AnamorphicActivity shows. */
    private static final float SHOWN_ASPECT = 2.16f;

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
        // The preview size may be at most the given resolution; the camera is connected again at
        // the view's current size.
        disconnectCamera();
        mMaxHeight = resolution.height;
        mMaxWidth = resolution.width;
        connectCamera(getWidth(), getHeight());
    }

    /**
     * @return current resolution
     */
    public Camera.Size getResolution() {
        // Returns the preview size from the current parameters, not the picture size.
        return mCamera.getParameters().getPreviewSize();
    }

    /**
     * @return all the supported resolution
     */
    @SuppressWarnings("unused")
    public List<Camera.Size> getResolutionList() {
        return mCamera.getParameters().getSupportedPreviewSizes();
    }

    /**
     * @return scaled frame width
     */
    public float getFrameWidth() {
        return mCacheBitmap.getWidth() * mScale;
    }

    /**
     * @return scaled frame height
     */
    public float getFrameHeight() {
        return mCacheBitmap.getHeight() * mScale;
    }

    /**
     * The preview callback is cleared before takePicture so no frames arrive during capture.
     * onPictureTaken puts it back.
     */
    @SuppressWarnings("unused")
    public void capturePicture(String outputPath, PictureListener listener) {

        this.pictureListener = listener;
        this.outputPath = outputPath;
        mCamera.setPreviewCallback(null);
        mCamera.takePicture(null, null, this);
    }

    @Override
    public void onPictureTaken(byte[] bytes, Camera camera) {
        mCamera.startPreview();
        mCamera.setPreviewCallback(this);
        pictureListener.onPictureData(bytes);
    }

    /**
     * Starts the camera preview once the camera permission is held.
     */
    public void startPreview() {
        enableView();
    }

    /**
     * @return whether the camera took the flash mode (Camera.Parameters.FLASH_MODE_*)
     */
    public boolean setFlashMode(String mode) {
        if (mCamera == null) {
            return false;
        }
        Camera.Parameters params = mCamera.getParameters();
        List<String> supported = params.getSupportedFlashModes();
        if (supported == null || !supported.contains(mode)) {
            return false;
        }
        params.setFlashMode(mode);
        mCamera.setParameters(params);
        return true;
    }

    /**
     * Focuses on the touched point. AnamorphicActivity scales its frames so that the picture fills
     * the view's width at SHOWN_ASPECT, centred, so frameScale plays no part here; the point on
     * that picture is turned into the camera's focus coordinates (-1000..1000 both ways), and the
     * area around it is kept whole inside them.
     */
    public void setFocus(MotionEvent event, int viewWidth, int viewHeight, float frameScale) {
        if (event == null || mCamera == null || mFrameWidth == 0) {
            return;
        }
        float shownHeight = viewWidth / SHOWN_ASPECT;
        int x = clamp((int) (event.getX() / viewWidth * 2000 - 1000));
        int y = clamp((int) ((event.getY() - (viewHeight - shownHeight) / 2) / shownHeight * 2000 - 1000));
        Rect area = new Rect(x - 100, y - 100, x + 100, y + 100);
        Camera.Parameters params = mCamera.getParameters();
        if (params.getMaxNumFocusAreas() > 0) {
            params.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
        }
        mCamera.setParameters(params);
        mCamera.cancelAutoFocus();
        mCamera.autoFocus(null);
    }

    /** Keeps a focus area's centre where the whole area fits. */
    private static int clamp(int v) {
        return Math.max(-900, Math.min(900, v));
    }

    public interface PictureListener {
        void onPictureData(byte[] buffer);
    }


}
