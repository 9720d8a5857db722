package com.jaltalin.linkus.libs.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

import log.Logger;

/**
 * Bitmap scaling and conversion.
 */
public class BitmapUtils {

    /** The bitmap resized to width x height (at least 1 x 1). */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
    }

    /**
     * Loads the image at srcPath scaled to fit size x size and writes it as JPEG to dstPath, at
     * the highest quality that keeps the file within maxBytes. Returns the scaled bitmap, or null
     * when the image can't be read or written.
     */
    public static Bitmap loadScaledBitmap(String srcPath, String dstPath, int size, long maxBytes) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= size && bounds.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(srcPath, options);
        if (decoded == null) {
            return null;
        }
        float ratio = Math.min(1f, (float) size / Math.max(decoded.getWidth(), decoded.getHeight()));
        Bitmap scaled = ratio < 1f ? scale(decoded, Math.round(decoded.getWidth() * ratio),
                Math.round(decoded.getHeight() * ratio)) : decoded;
        byte[] data = null;
        for (int quality = 100; quality >= 10; quality -= 10) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
            data = out.toByteArray();
            if (data.length <= maxBytes) {
                break;
            }
        }
        try (FileOutputStream out = new FileOutputStream(dstPath)) {
            out.write(data);
        } catch (Exception e) {
            Logger.error(e, "loadScaledBitmap");
            return null;
        }
        return scaled;
    }

    /**
     * The bitmap as YUV 4:2:0 (NV21) bytes: the luminance plane, then the interleaved V/U
     * plane at half resolution.
     */
    public static byte[] toYuvBytes(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] yuv = new byte[width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2)];
        int uvIndex = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int pixel = argb[j * width + i];
                int r = (pixel >> 16) & 0xff;
                int g = (pixel >> 8) & 0xff;
                int b = pixel & 0xff;
                int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                yuv[j * width + i] = (byte) Math.max(0, Math.min(255, y));
                if (j % 2 == 0 && i % 2 == 0 && uvIndex + 1 < yuv.length) {
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    yuv[uvIndex++] = (byte) Math.max(0, Math.min(255, v));
                    yuv[uvIndex++] = (byte) Math.max(0, Math.min(255, u));
                }
            }
        }
        return yuv;
    }
}
