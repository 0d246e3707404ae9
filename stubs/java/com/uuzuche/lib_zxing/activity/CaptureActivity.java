package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * STAND-IN for lib_zxing's scanner screen and the camera behind it (a device): it decodes what
 * the camera sees (the picture given to setScene) with the served zxing core and answers at once
 * with RESULT_TYPE (RESULT_SUCCESS with RESULT_STRING, or RESULT_FAILED).
 */
public class CaptureActivity extends Activity {

    private static Bitmap scene;

    public static void setScene(Bitmap picture) {
        scene = picture;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle answer = new Bundle();
        // The stub decodes this one picture once. The library's scanner keeps reading camera
        // frames instead, so here an unreadable code or an unset scene answers RESULT_FAILED
        // straight away.
        try {
            int[] pixels = new int[scene.getWidth() * scene.getHeight()];
            scene.getPixels(pixels, 0, scene.getWidth(), 0, 0, scene.getWidth(), scene.getHeight());
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(scene.getWidth(), scene.getHeight(), pixels))));
            answer.putInt(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_SUCCESS);
            answer.putString(CodeUtils.RESULT_STRING, result.getText());
        } catch (Exception e) {
            answer.putInt(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_FAILED);
            answer.putString(CodeUtils.RESULT_STRING, "");
        }
        setResult(RESULT_OK, new Intent().putExtras(answer));
        finish();
    }
}
