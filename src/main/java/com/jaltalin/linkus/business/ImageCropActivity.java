/*
 * Two static starters launch this screen for a result, one passing a file path as an extra and the
 * other a Uri as the intent data. findView decodes the picture once into source and wires the two
 * buttons. Confirm passes source to saveCrop, and its outcome becomes the result code. A picture
 * that cannot be loaded ends the screen as cancelled before either button is wired, so saveCrop
 * only runs with a non-null source.
 */
package com.jaltalin.linkus.business;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.base.BaseActivity;
import com.jaltalin.linkus.libs.utils.BitmapUtils;
import com.jaltalin.linkus.libs.utils.PhotoUtils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.support.AppEnvironment;
import log.Logger;

/**
 * Crops a picture to the square avatar: the centre square of the image, scaled to
 * OUTPUT_SIZE, written as JPEG to AppEnvironment.getTempPhotoPath(). The caller gets
 * PhotoUtils.REQUEST_CROP back with RESULT_OK once the file is written, and reads it from that
 * path.
 */
public class ImageCropActivity extends BaseActivity {

    private static final String EXTRA_PATH = "path";
    private static final int OUTPUT_SIZE = 300;

    private Bitmap source;

    public ImageCropActivity() {
        super(R.layout.activity_image_crop);
    }

    /** Crops the picture at the file path (the camera's output). */
    public static void startCropFromPath(Activity activity, String path) {
        Intent intent = new Intent(activity, ImageCropActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        activity.startActivityForResult(intent, PhotoUtils.REQUEST_CROP);
    }

    /** Crops the picture behind the Uri (the gallery's pick). */
    public static void startCropFromUri(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, ImageCropActivity.class);
        intent.setData(uri);
        activity.startActivityForResult(intent, PhotoUtils.REQUEST_CROP);
    }

    @Override
    public void findView() {
        ImageView cropView = findViewById(R.id.iv_crop);
        source = loadSource();
        // Finishing here leaves the buttons unwired, so no later tap can reach saveCrop with a
        // null source.
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropView.setImageBitmap(source);
        findViewById(R.id.tv_crop_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.tv_crop_confirm).setOnClickListener(v -> {
            setResult(saveCrop() ? RESULT_OK : RESULT_CANCELED);
            finish();
        });
    }

    /**
     * The path extra wins when both a path and a Uri are present. decodeFile returns null for a
     * missing or undecodable file, and findView treats that as a cancel.
     */
    private Bitmap loadSource() {
        String path = getIntent().getStringExtra(EXTRA_PATH);
        if (path != null) {
            return BitmapFactory.decodeFile(path);
        }
        Uri uri = getIntent().getData();
        if (uri == null) {
            return null;
        }
        // Open or decode failures are logged and turned into null, the same outcome as an
        // undecodable stream.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Logger.error(e, "ImageCrop load");
            return null;
        }
    }

    private boolean saveCrop() {
        // Without a temp path nothing is written, and the caller gets RESULT_CANCELED.
        String target = AppEnvironment.getTempPhotoPath();
        if (target == null) {
            return false;
        }
        // Example: a 400×300 picture gives side 300, x offset 50 and y offset 0. Integer division
        // drops an odd leftover pixel, so 401 wide also gives offset 50.
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                (source.getHeight() - side) / 2, side, side);
        Bitmap scaled = BitmapUtils.scale(square, OUTPUT_SIZE, OUTPUT_SIZE);
        try (OutputStream out = new FileOutputStream(target)) {
            // compress returning false, or a write exception, both become RESULT_CANCELED through
            // the confirm handler.
            return scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            Logger.error(e, "ImageCrop save");
            return false;
        }
    }
}
