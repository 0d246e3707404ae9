package org.opencv.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import org.opencv.core.Mat;

/**
 * STAND-IN for OpenCV's camera view base (OpenCV for Android isn't served for a desktop JVM): once
 * enabled and laid out it connects the camera; every frame goes through the listener and the
 * frame it returns is drawn, fitted to the view's width and centred.
 */
public abstract class CameraBridgeViewBase extends View {

    public interface CvCameraViewFrame {
        Mat rgba();
    }

    public interface CvCameraViewListener2 {
        void onCameraViewStarted(int width, int height);

        void onCameraViewStopped();

        Mat onCameraFrame(CvCameraViewFrame inputFrame);
    }

    protected int mFrameWidth;
    protected int mFrameHeight;
    protected int mMaxHeight;
    protected int mMaxWidth;
    protected float mScale;
    protected int mCameraIndex;
    protected Bitmap mCacheBitmap;
    private Bitmap shownFrame;
    private CvCameraViewListener2 listener;
    private boolean enabled;
    private boolean connected;

    public CameraBridgeViewBase(Context context, int cameraId) {
        super(context);
        mCameraIndex = cameraId;
    }

    public CameraBridgeViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCvCameraViewListener(CvCameraViewListener2 listener) {
        this.listener = listener;
    }

    public void enableView() {
        enabled = true;
        checkCurrentState();
    }

    public void disableView() {
        enabled = false;
        checkCurrentState();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        checkCurrentState();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        enabled = false;
        checkCurrentState();
    }

    private void checkCurrentState() {
        if (enabled && !connected && getWidth() > 0) {
            connected = connectCamera(getWidth(), getHeight());
            if (connected && listener != null) {
                listener.onCameraViewStarted(mFrameWidth, mFrameHeight);
            }
        } else if (!enabled && connected) {
            connected = false;
            disconnectCamera();
            if (listener != null) {
                listener.onCameraViewStopped();
            }
        }
    }

    protected abstract boolean connectCamera(int width, int height);

    protected abstract void disconnectCamera();

    protected void AllocateCache() {
        mCacheBitmap = Bitmap.createBitmap(mFrameWidth, mFrameHeight, Bitmap.Config.ARGB_8888);
    }

    protected void deliverAndDrawFrame(CvCameraViewFrame frame) {
        Mat modified = listener != null ? listener.onCameraFrame(frame) : frame.rgba();
        if (modified == null || modified.empty()) {
            return;
        }
        if (shownFrame == null || shownFrame.getWidth() != modified.cols() || shownFrame.getHeight() != modified.rows()) {
            shownFrame = Bitmap.createBitmap(modified.cols(), modified.rows(), Bitmap.Config.ARGB_8888);
        }
        Utils.matToBitmap(modified, shownFrame);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        if (shownFrame != null) {
            int height = getWidth() * shownFrame.getHeight() / shownFrame.getWidth();
            int top = (getHeight() - height) / 2;
            canvas.drawBitmap(shownFrame, null, new Rect(0, top, getWidth(), top + height), null);
        }
    }

    /** The scale that fits the camera frame in a view whose size is given by its parent. */
    protected void computeScale(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        mScale = params != null && params.width == ViewGroup.LayoutParams.MATCH_PARENT && params.height == ViewGroup.LayoutParams.MATCH_PARENT
                ? Math.min((float) height / mFrameHeight, (float) width / mFrameWidth) : 0;
    }
}
