package com.leon.lfilepickerlibrary.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for LFilePicker's screen (not served here): every file under the device's shared
 * storage, by path; in multi mode several are checked and the button answers with them (with
 * none checked it asks for a file and stays open), otherwise a tap answers with one. The paths
 * come back under "paths".
 */
public class LFilePickerActivity extends Activity {

    public static final String EXTRA_MULTI_MODE = "multi_mode";

    private final List<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This stub walks the whole shared storage at once into one flat list of file paths, where
        // LFilePicker browses folder by folder.
        collect(Environment.getExternalStorageDirectory());
        boolean multi = getIntent().getBooleanExtra(EXTRA_MULTI_MODE, false);
        ListView list = new ListView(this);
        list.setChoiceMode(multi ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        list.setAdapter(new ArrayAdapter<>(this, multi ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_1, paths));
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> {
            ArrayList<String> picked = new ArrayList<>();
            SparseBooleanArray checked = list.getCheckedItemPositions();
            for (int i = 0; i < paths.size(); i++) {
                if (checked != null && checked.get(i)) {
                    picked.add(paths.get(i));
                }
            }
            if (picked.isEmpty()) {
                Toast.makeText(this, "请选择文件", Toast.LENGTH_SHORT).show();
                return;
            }
            answer(picked);
        });
        if (!multi) {
            list.setOnItemClickListener((parent, view, position, id) -> {
                ArrayList<String> picked = new ArrayList<>();
                picked.add(paths.get(position));
                answer(picked);
            });
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        if (multi) {
            root.addView(done);
        }
        setContentView(root);
    }

    private void collect(File folder) {
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                collect(file);
            } else {
                paths.add(file.getAbsolutePath());
            }
        }
    }

    private void answer(ArrayList<String> picked) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("paths", picked));
        finish();
    }
}
