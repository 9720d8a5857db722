package urlkey;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/**
 * Glide signature of an avatar request: the avatar's photo string, so the same photo shares one
 * cache entry and a changed photo makes a new one.
 */
public class UrlKey implements Key {
    private final String url;

    public UrlKey(String url) {
        this.url = String.valueOf(url);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(url.getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UrlKey && url.equals(((UrlKey) o).url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }
}
