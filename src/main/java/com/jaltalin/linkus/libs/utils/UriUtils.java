package com.jaltalin.linkus.libs.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import log.Logger;

/**
 * Turns a picked file's Uri into a file path the app can read.
 */
public class UriUtils {

    /**
     * A file: Uri gives its path. A content: Uri gives the provider's file path when it reports
     * one; otherwise its content is copied into the app's cache under the document's name and
     * that copy's path is returned. Null when nothing can be read.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (data >= 0 && cursor.getString(data) != null && new File(cursor.getString(data)).canRead()) {
                    return cursor.getString(data);
                }
                int display = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (display >= 0) {
                    name = cursor.getString(display) == null ? null : new File(cursor.getString(display)).getName();
                }
            }
        } catch (Exception e) {
            Logger.error(e, "getPathFromUri query");
        }
        if (name == null) {
            name = uri.getLastPathSegment() == null ? "picked_file" : new File(uri.getLastPathSegment()).getName();
        }
        File copy = new File(context.getCacheDir(), name);
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            Logger.error(e, "getPathFromUri copy");
            return null;
        }
    }

    public static String getPath(Context context, Uri uri) {
        return getPathFromUri(context, uri);
    }
}
