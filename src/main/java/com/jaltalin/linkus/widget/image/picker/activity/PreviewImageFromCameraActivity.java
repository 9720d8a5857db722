/*
 * A two-button review screen for a camera shot: it decodes the scaled file for display, then
 * either hands both paths back or discards the shot. Both outcomes finish with RESULT_OK, so
 * callers tell them apart by the RESULT_SEND or RESULT_RETAKE boolean extra, not by the result
 * code.
 */
package com.jaltalin.linkus.widget.image.picker.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.daren.ring.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the photo just taken ("ImageFilePath", scaled; "OrigImageFilePath", as shot) with Send and Retake.
 * Send returns RESULT_SEND with the scaled and original paths; Retake deletes the photo and returns RESULT_RETAKE.
 */
public class PreviewImageFromCameraActivity extends Activity {
    private String imageFilePath;
    private String origImageFilePath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_preview_image_from_camera_activity);
        imageFilePath = getIntent().getStringExtra("ImageFilePath");
        origImageFilePath = getIntent().getStringExtra("OrigImageFilePath");
        ImageView imageView = findViewById(R.id.imageViewPreview);
        // Without the extra the preview stays empty, but Send and Retake still work.
        if (imageFilePath != null) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(imageFilePath));
        }
        findViewById(R.id.buttonSend).setOnClickListener(v -> send());
        findViewById(R.id.buttonRetake).setOnClickListener(v -> retake());
    }

    private void send() {
        ArrayList<String> scaled = new ArrayList<>();
        scaled.add(imageFilePath);
        ArrayList<String> orig = new ArrayList<>();
        // Falls back to the scaled path when no original was passed, so the original list always
        // holds exactly one entry.
        orig.add(origImageFilePath != null ? origImageFilePath : imageFilePath);
        Intent result = new Intent();
        result.putExtra("RESULT_SEND", true);
        result.putStringArrayListExtra("scaled_image_list", scaled);
        result.putStringArrayListExtra("orig_image_list", orig);
        // Always false, because this screen offers no choice to send the original.
        result.putExtra("is_original", false);
        setResult(RESULT_OK, result);
        finish();
    }

    private void retake() {
        if (imageFilePath != null) {
            // Only the scaled file is deleted; an original at a separate path stays on disk.
            new File(imageFilePath).delete();
        }
        Intent result = new Intent();
        result.putExtra("RESULT_RETAKE", true);
        setResult(RESULT_OK, result);
        finish();
    }
}
