/*
 * Shows a bitmap in a small AlertDialog with a save button and a cancel button; saving hands the
 * bitmap to BitmapUtil.saveToStorm and then shows a toast. Calls go buildDialog, then setBitmap,
 * then show, because buildDialog creates the ImageView and the dialog that the other two use.
 */
package com.talnolin.stormtool.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talnolin.stormtool.R;
import com.talnolin.stormtool.util.BitmapUtil;
import com.talnolin.stormtool.util.DisplayUtil;
import com.talnolin.stormtool.util.ToastUtil;

public class ImageSaveHelper {

    private Context context;

    private androidx.appcompat.app.AlertDialog dialog;

    private ImageSaveHelper helper;

    //Dialog Components
    private ImageView imageView;

    private Bitmap bitmap;

    public ImageSaveHelper(Context context) {
        this.context = context;
    }

    /**
     * Each call makes a new ImageView and dialog, replacing the earlier ones, and returns this for
     * chaining.
     */
    public ImageSaveHelper buildDialog() {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        dialog =
                new androidx.appcompat.app.AlertDialog.Builder(context)
                        .setView(imageView)
                        .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The bitmap field is read at click time, so this saves whichever
                                // bitmap setBitmap set last.
                                BitmapUtil.saveToStorm(context, bitmap);
                                ToastUtil.showToast(context.getResources()
                                        .getString(R.string.text_image_save_to_gallery_can_share));
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
        return this;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // imageView is created in buildDialog, so that must run first or this throws
        // NullPointerException.
        imageView.setImageBitmap(bitmap);
    }

    public void show() {
        // Without buildDialog, show does nothing.
        if (dialog == null)
            return;

        dialog.show();

        // Size and centring are set once the dialog is showing; the image is a 128 dp square
        // converted to pixels by DisplayUtil.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                DisplayUtil.dpToPx(context, 128), DisplayUtil.dpToPx(context, 128)
        );
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        imageView.setLayoutParams(layoutParams);

    }
}
