package com.jaltalin.linkus.libs.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

import log.Logger;

/**
 * Photo helpers for the avatar: file Uris and the system crop screen.
 */
public class PhotoUtils {

    /** Request code of the crop started by cropImage. */
    public static final int REQUEST_CROP = 2;

    /** The file Uri of the path; null for an empty path. */
    public static Uri toUri(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return Uri.fromFile(new File(path));
    }

    /**
     * Opens the system crop screen on the image, square, scaled to width x height, writing the
     * JPEG result back to the same Uri; the result comes back as REQUEST_CROP.
     */
    public static void cropImage(Activity activity, Uri uri, int width, int height) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, REQUEST_CROP);
        } catch (Exception e) {
            Logger.error(e, "cropImage");
        }
    }
}
