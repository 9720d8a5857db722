/*
 * A headless helper activity. start launches it for a result, onCreate fires either the camera or
 * a content picker, and onActivityResult finishes with the image path. A camera shot is written
 * straight into filePath through a FileProvider uri, while a gallery pick is copied there by copy.
 * Both fields are read from the launching intent on every create, so they survive recreation
 * without saved state.
 */
package com.jaltalin.linkus.widget.image.picker.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets one image into filePath: from the camera (from = 2) or the gallery (from = 1), then returns
 * RESULT_OK with "file_path" and "from_local" (false for a camera shot, which the caller may delete).
 */
public class PickImageActivity extends Activity {
    public static final int FROM_LOCAL = 1;
    public static final int FROM_CAMERA = 2;
    private static final String EXTRA_FROM = "from";
    private static final String EXTRA_FILE_PATH = "file_path";
    private static final int REQUEST_PICK = 1;
    private String filePath;
    private int from;

    public static void start(Activity activity, int requestCode, int from, String outPath) {
        Intent intent = new Intent(activity, PickImageActivity.class);
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra(EXTRA_FILE_PATH, outPath);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any value other than FROM_CAMERA, including a missing extra, takes the gallery path.
        from = getIntent().getIntExtra(EXTRA_FROM, FROM_LOCAL);
        filePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
        // After recreation the external picker is already running. Launching it again would open a
        // second one, so only the fields are restored.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent;
        if (from == FROM_CAMERA) {
            File file = new File(filePath);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            // The authority must match a provider declared as the package name plus
            // ".fileprovider", or getUriForFile throws.
            Uri output = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            // Lets the camera app write into the uri it is handed.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        try {
            startActivityForResult(intent, REQUEST_PICK);
        } catch (android.content.ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK || resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // A camera shot is already in filePath, so only a gallery pick is copied. A gallery result
        // without data skips the copy and is still reported as OK.
        if (from != FROM_CAMERA && data != null && data.getData() != null) {
            File to = new File(filePath);
            copy(data.getData(), to);
            // copy deletes the target when it fails, so a missing file means the pick could not be
            // read.
            if (!to.exists()) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
        }
        Intent result = new Intent();
        result.putExtra(EXTRA_FILE_PATH, filePath);
        result.putExtra("from_local", from != FROM_CAMERA);
        setResult(RESULT_OK, result);
        finish();
    }

    private void copy(Uri uri, File to) {
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(to)) {
            if (in == null) {
                to.delete();
                return;
            }
            // Copies in 8 KB chunks until read returns -1.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (Exception ignored) {
            to.delete();
            // an unreadable pick leaves no file; the caller reports it
        }
    }
}
