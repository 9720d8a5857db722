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

    /** Request code of the album pick started by cropImage (the caller crops the picked image). */
    public static final int REQUEST_ALBUM = 1;

    /** Request code of the crop of a picked or taken photo. */
    public static final int REQUEST_CROP = 2;

    /** The file Uri of the path; null for an empty path. */
    public static Uri toUri(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return Uri.fromFile(new File(path));
    }

    /**
     * Opens the album to pick an image for the avatar, asking a gallery that crops for a square
     * of width x height written to the Uri; the pick comes back as REQUEST_ALBUM with the image's
     * Uri as the result's data.
     */
    public static void cropImage(Activity activity, Uri uri, int width, int height) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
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
            activity.startActivityForResult(intent, REQUEST_ALBUM);
        } catch (Exception e) {
            Logger.error(e, "cropImage");
        }
    }
}
