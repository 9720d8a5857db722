package app.mediacache;

/**
 * Told why caching a media file failed.
 */
public interface CacheErrorListener {

    enum ErrorType {
        /** The file arrived but does not match its MD5. */
        MD5,
        /** The source could not be reached or answered with an error. */
        HTTP,
        /** The player's connection to the local proxy broke. */
        SOCKET
    }

    void onCacheError(Throwable error, ErrorType type);
}
