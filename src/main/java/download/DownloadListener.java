package download;

import app.net.Headers;

/**
 * Hears how a download of a DownloadQueue goes, on the main thread; what is the number it was
 * added under.
 */
public interface DownloadListener {

    /** The server answered: resumed or not, bytes already there, the response's headers, the whole size (0 unknown). */
    void onStart(int what, boolean isResume, long rangeSize, Headers headers, long allCount);

    /** Percent done (0 while the size is unknown), bytes so far, bytes per second. */
    void onProgress(int what, int progress, long fileCount, long speed);

    /** Saved at filePath. */
    void onFinish(int what, String filePath);

    void onDownloadError(int what, Exception exception);

    void onCancel(int what);
}
