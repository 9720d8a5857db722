package app.image;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.jaltalin.linkus.message.vo.FileVo;

import java.security.MessageDigest;

/**
 * Glide signature of a previewed image: a message file by its id, any other model by its text.
 */
public class ImageSignature implements Key {
    private final String value;

    public ImageSignature(Object item) {
        this.value = item instanceof FileVo ? String.valueOf(((FileVo) item).getId()) : String.valueOf(item);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(value.getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageSignature && value.equals(((ImageSignature) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
