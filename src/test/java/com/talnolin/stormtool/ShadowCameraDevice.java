/*
 * AnamorphicTest installs this shadow through @Config and sets scene before opening the camera.
 */
package com.talnolin.stormtool;

import android.graphics.Bitmap;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * The device camera for a test, on Robolectric's camera: it also previews at 1600x900 (16:9) and
 * has a torch, and a picture is what the camera sees (scene) as a JPEG.
 */
@SuppressWarnings("deprecation")
@Implements(Camera.class)
public class ShadowCameraDevice extends ShadowCamera {

    /**
     * Static, so it outlives a test; takePicture throws NullPointerException while it is unset.
     */
    public static Bitmap scene;

    private boolean described;

    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        Camera.Parameters params = super.getParameters();
        // Each shadowed camera adds these values on its first getParameters call only.
        if (!described) {
            described = true;
            params.set("preview-size-values", "640x480,1600x900");
            params.set("flash-mode-values", "off,torch");
        }
        return params;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        scene.compress(Bitmap.CompressFormat.JPEG, 95, picture);
        // Calls only the jpeg callback, at once and with a null Camera; shutter and raw are never
        // invoked.
        jpeg.onPictureTaken(picture.toByteArray(), null);
    }
}
