package app.mediacache;

import java.io.File;

/**
 * Told how much of a media file is cached, in percent, as its bytes arrive.
 */
public interface CacheProgressListener {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
