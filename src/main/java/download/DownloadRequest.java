package download;

/**
 * A file to download: its address, the folder and name it is saved under, whether a partial
 * earlier download is resumed, and whether a file already there is replaced. It can be cancelled
 * while it runs.
 */
public class DownloadRequest {
    final String url;
    final String dir;
    final String fileName;
    final boolean range;
    final boolean deleteOld;
    private volatile boolean canceled;

    public DownloadRequest(String url, String dir, String fileName, boolean range, boolean deleteOld) {
        this.url = url;
        this.dir = dir;
        this.fileName = fileName;
        this.range = range;
        this.deleteOld = deleteOld;
    }

    public void cancel() {
        canceled = true;
    }

    boolean isCanceled() {
        return canceled;
    }
}
