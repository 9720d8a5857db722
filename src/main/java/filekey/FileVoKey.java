/*
 * Glide keys a message image on its file id alone, so two FileVo objects with the same id share
 * one cache entry.
 */
package filekey;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.jaltalin.linkus.message.vo.FileVo;

import java.security.MessageDigest;

/**
 * Glide signature of a message image: the file id, which names one stored file.
 */
public class FileVoKey implements Key {
    private final String id;

    public FileVoKey(FileVo fileVo) {
        // The id is kept as text so the digest, equals and hashCode all rest on the same value.
        this.id = String.valueOf(fileVo.getId());
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Only the id feeds the disk cache key. A different request size or other FileVo fields
        // never split the entry.
        messageDigest.update(id.getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        // Equality matches the digest.
        return o instanceof FileVoKey && id.equals(((FileVoKey) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
