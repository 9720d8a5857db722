package app.image;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/**
 * Glide signature of a blurred call background: the cover string it is made from.
 */
public class CoverSignature implements Key {
    private final String cover;

    public CoverSignature(String cover) {
        this.cover = String.valueOf(cover);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(cover.getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CoverSignature && cover.equals(((CoverSignature) o).cover);
    }

    @Override
    public int hashCode() {
        return cover.hashCode();
    }
}
