/*
 * Shows a single photo. It loads the file named by the path extra into the image view with Glide.
 */
package com.bs.videoeffects.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.videomaker.effects.glitchvideo.R;

import java.io.File;

/**
 * Shows the photo whose path is the intent extra "KEY_PHOTO_PATH" (ShareFragment).
 */
public class PreviewActivity extends AppCompatActivity {
    /**
     * The extra key callers must use.
     */
    public static final String KEY_PHOTO_PATH = "KEY_PHOTO_PATH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        ImageView photoView = findViewById(R.id.imgPreviewPhoto);
        String path = getIntent().getStringExtra(KEY_PHOTO_PATH);
        // Without the extra, nothing is loaded and the view keeps what the layout gives it.
        if (path != null) {
            Glide.with(this).load(new File(path)).into(photoView);
        }
    }
}
