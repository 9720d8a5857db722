package com.jaltalin.linkus.im.common.util.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jaltalin.linkus.im.common.util.storage.StorageType;
import com.jaltalin.linkus.im.common.util.storage.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/** Images of messages: scaling before sending, thumbnails and the size a thumbnail is shown at. */
public class ImageUtil {
    /** The longest edge a sent image is scaled down to. */
    private static final int MAX_EDGE = 1280;

    public static class ImageSize {
        public int width;
        public int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Scales the image down to at most MAX_EDGE on its longest edge and writes it as JPEG to a temp file named by
     * the MD5 of its bytes. Null when the file is no image.
     */
    public static File getScaledImageFileWithMD5(File imageFile, String mimeType) {
        Bitmap bitmap = decode(imageFile, MAX_EDGE);
        if (bitmap == null) {
            return null;
        }
        try {
            File tmp = new File(StorageUtil.getWritePath(imageFile.getName() + ".scaled", StorageType.TYPE_TEMP));
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                bitmap.compress("image/png".equals(mimeType) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 80, out);
            }
            File named = new File(tmp.getParentFile(), md5(tmp) + ("image/png".equals(mimeType) ? ".png" : ".jpg"));
            if (!tmp.renameTo(named)) {
                return tmp;
            }
            return named;
        } catch (Exception e) {
            return null;
        }
    }

    /** Writes a small copy of the image beside it ("&lt;name&gt;.thumb"); null when it is no image. */
    public static File makeThumbnail(Context context, File imageFile) {
        Bitmap bitmap = decode(imageFile, 270);
        if (bitmap == null) {
            return null;
        }
        File thumb = new File(imageFile.getParentFile(), imageFile.getName() + ".thumb");
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
            return thumb;
        } catch (Exception e) {
            return null;
        }
    }

    /** The size a thumbnail of width x height is shown at: the aspect ratio kept, between minEdge and maxEdge. */
    public static ImageSize getThumbnailDisplaySize(float srcWidth, float srcHeight, float maxEdge, float minEdge) {
        if (srcWidth <= 0 || srcHeight <= 0) {
            return new ImageSize((int) minEdge, (int) minEdge);
        }
        float w = srcWidth;
        float h = srcHeight;
        float longer = Math.max(w, h);
        if (longer > maxEdge) {
            w = w * maxEdge / longer;
            h = h * maxEdge / longer;
        }
        float shorter = Math.min(w, h);
        if (shorter < minEdge) {
            float scale = minEdge / shorter;
            w = Math.min(maxEdge, w * scale);
            h = Math.min(maxEdge, h * scale);
        }
        return new ImageSize((int) w, (int) h);
    }

    private static Bitmap decode(File file, int maxEdge) {
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        int sample = 1;
        while (bounds.outWidth / sample > maxEdge * 2 || bounds.outHeight / sample > maxEdge * 2) {
            sample *= 2;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        if (bitmap == null) {
            return null;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > maxEdge) {
            float scale = (float) maxEdge / longer;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        }
        return bitmap;
    }

    private static String md5(File file) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
        }
        return String.format("%032x", new BigInteger(1, md.digest()));
    }
}
