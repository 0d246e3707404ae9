package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * STAND-IN for Matisse's picker screen (Matisse isn't served here): the pictures of the device's
 * Pictures and DCIM folders that match the chosen types, newest first, with thumbnails from the
 * image engine; with capture on, the first row takes a photo. A tap answers with that path.
 */
public class MatisseActivity extends Activity {

    private static final int REQUEST_CAPTURE = 1;

    private final List<File> pictures = new ArrayList<>();
    private File captureFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Matisse.themeId != 0) {
            setTheme(Matisse.themeId);
        }
        super.onCreate(savedInstanceState);
        if (Matisse.capture) {
            pictures.add(null);
        }
        for (String folder : new String[]{Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM}) {
            File[] files = Environment.getExternalStoragePublicDirectory(folder).listFiles();
            for (File file : files == null ? new File[0] : files) {
                if (matches(file.getName())) {
                    pictures.add(file);
                }
            }
        }
        pictures.subList(Matisse.capture ? 1 : 0, pictures.size()).sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<File>(this, 0, pictures) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout row = new LinearLayout(MatisseActivity.this);
                ImageView thumbnail = new ImageView(MatisseActivity.this);
                TextView name = new TextView(MatisseActivity.this);
                row.addView(thumbnail, new LinearLayout.LayoutParams(120, 120));
                row.addView(name);
                File file = getItem(position);
                if (file == null) {
                    name.setText("拍照");
                } else {
                    name.setText(file.getName());
                    Matisse.imageEngine.loadThumbnail(MatisseActivity.this, 120, null, thumbnail, Uri.fromFile(file));
                }
                return row;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (pictures.get(position) == null) {
                capture();
            } else {
                answer(pictures.get(position));
            }
        });
        setContentView(list);
    }

    private boolean matches(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        for (MimeType type : Matisse.mimeTypes) {
            if (Arrays.asList(type.extensions).contains(extension)) {
                return true;
            }
        }
        return false;
    }

    private void capture() {
        File folder = Matisse.captureStrategy.isPublic
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                : getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        captureFile = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, Matisse.captureStrategy.authority, captureFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK) {
            answer(captureFile);
        }
    }

    private void answer(File file) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getAbsolutePath());
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths));
        finish();
    }
}
