// Stand-in for com.bs.mygallery.ui.activity.MediaPickerActivity of the gallery picker library (not
// served): a plain list of the image and video files on external storage, newest first. A tap
// returns the file's absolute path (extra EXTRA_PATH) with RESULT_OK; Back returns RESULT_CANCELED.
package com.bs.mygallery.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MediaPickerActivity extends Activity {

    public static final String EXTRA_PATH = "path";

    private static final String[] EXTENSIONS = {"jpeg", "jpg", "png", "gif", "bmp", "webp",
            "mpeg", "mpg", "mp4", "m4v", "mov", "3gp", "3gpp", "3g2", "3gpp2", "mkv", "webm", "ts", "avi"};

    private final List<File> files = new ArrayList<>();

    /**
     * The stand-in always picks one file of either kind, whatever maxCount and mediaType say.
     */
    public static void start(Activity activity, int maxCount, int mediaType, int requestCode) {
        activity.startActivityForResult(new Intent(activity, MediaPickerActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        collect(Environment.getExternalStorageDirectory());
        files.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));

        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATH, files.get(position).getAbsolutePath()));
            finish();
        });
        setContentView(listView);
    }

    private void collect(File directory) {
        File[] children = directory.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child);
            } else if (isMedia(child.getName())) {
                files.add(child);
            }
        }
    }

    private static boolean isMedia(String name) {
        String lowerCaseName = name.toLowerCase(Locale.ROOT);
        for (String extension : EXTENSIONS) {
            if (lowerCaseName.endsWith("." + extension)) {
                return true;
            }
        }
        return false;
    }
}
