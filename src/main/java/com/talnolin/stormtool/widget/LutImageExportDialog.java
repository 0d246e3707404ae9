/*
 * A dialog offering two export choices, merge or single, with a close icon and a status line.
 * Picking one hides the other option and the picked option's label, then calls the matching
 * ExportListener method; setStatus reveals the status line. Each show() restores both options and
 * hides the status line, so one dialog can be reused.
 */
package com.talnolin.stormtool.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talnolin.stormtool.R;

public class LutImageExportDialog extends androidx.appcompat.app.AlertDialog {

    private View rootView;
    private ImageView closeView;
    private LinearLayout mergeLayout;
    private LinearLayout singleLayout;
    private TextView mergeText;
    private TextView singleText;
    private TextView statusText;

    public LutImageExportDialog(@NonNull Context context) {
        super(context);
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_lut_image_export, null, false);
        closeView = rootView.findViewById(R.id.iv_lut_image_export_close);
        mergeLayout = rootView.findViewById(R.id.ll_lut_image_export_merge);
        singleLayout = rootView.findViewById(R.id.ll_lut_image_export_single);
        mergeText = rootView.findViewById(R.id.tv_lut_image_export_merge);
        singleText = rootView.findViewById(R.id.tv_lut_image_export_single);
        statusText = rootView.findViewById(R.id.tv_lut_image_export_status);
        closeView.setOnClickListener(this::onCloseClick);
        setView(rootView);
        create();
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * Until this is called the options have no click listener; calling it again replaces both
     * handlers with ones bound to the new listener.
     */
    public LutImageExportDialog setExportListener(ExportListener listener) {

        mergeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the single option and the merge label, leaving the rest of the merge
                // layout showing.
                singleLayout.setVisibility(View.GONE);
                mergeText.setVisibility(View.GONE);
                listener.onMergeExport();
            }
        });

        singleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mergeLayout.setVisibility(View.GONE);
                singleText.setVisibility(View.GONE);
                listener.onSingleExport();
            }
        });
        return this;
    }

    /**
     * The text stays set; the next show() hides the line again without clearing it.
     */
    public void setStatus(String status){
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(status);
    }

    /**
     * Every option and label is shown again; the status line ends GONE because the later call
     * wins.
     */
    private void resetViews(){
        singleLayout.setVisibility(View.VISIBLE);
        mergeLayout.setVisibility(View.VISIBLE);
        mergeText.setVisibility(View.VISIBLE);
        singleText.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        // The reset runs before super.show(), so a reopened dialog never shows the previous
        // export's state.
        resetViews();
        super.show();
    }

    public interface ExportListener {

        void onMergeExport();

        void onSingleExport();

    }
}
