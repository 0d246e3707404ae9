package org.opencv.android;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * STAND-IN for OpenCV's JavaCameraView (OpenCV for Android isn't served for a desktop JVM): it
 * opens the device camera (android.hardware.Camera) with the largest preview size within
 * mMaxWidth x mMaxHeight, and turns each NV21 preview frame into an RGBA Mat for the listener.
 */
@SuppressWarnings("deprecation")
public class JavaCameraView extends CameraBridgeViewBase implements Camera.PreviewCallback {

    protected Camera mCamera;

    public JavaCameraView(Context context, int cameraId) {
        super(context, cameraId);
    }

    public JavaCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean connectCamera(int width, int height) {
        try {
            mCamera = Camera.open(mCameraIndex);
        } catch (RuntimeException e) {
            return false;
        }
        if (mCamera == null) {
            return false;
        }
        Camera.Parameters params = mCamera.getParameters();
        Camera.Size best = null;
        for (Camera.Size size : params.getSupportedPreviewSizes()) {
            boolean fits = (mMaxWidth <= 0 || size.width <= mMaxWidth) && (mMaxHeight <= 0 || size.height <= mMaxHeight);
            if (fits && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        if (best != null) {
            params.setPreviewSize(best.width, best.height);
            mCamera.setParameters(params);
        }
        Camera.Size preview = mCamera.getParameters().getPreviewSize();
        mFrameWidth = preview.width;
        mFrameHeight = preview.height;
        computeScale(width, height);
        AllocateCache();
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();
        return true;
    }

    @Override
    protected void disconnectCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Mat yuv = new Mat(mFrameHeight + mFrameHeight / 2, mFrameWidth, CvType.CV_8UC1);
        yuv.put(0, 0, data);
        Mat rgba = new Mat();
        Imgproc.cvtColor(yuv, rgba, Imgproc.COLOR_YUV2RGBA_NV21, 4);
        deliverAndDrawFrame(() -> rgba);
        yuv.release();
    }
}
