package app.mediacache;

/**
 * A media file to fetch and cache for playback.
 */
public class DownloadTask {
    /** Where the file is fetched from: a web address, or the id of a PBX voicemail or recording. */
    public final String url;
    /** The kind of file: "voicemail", "p_recording", "monitor". */
    public final String name;
    /** The cache file's name, under the app's download directory. */
    public final String path;
    /** The file's MD5 as the PBX lists it (empty when unknown); a cached file must match it. */
    public final String mimeType;
    /** The file's size in bytes, 0 while unknown. */
    public final int contentLength;
    /** The source can resume a download from an offset. */
    public final boolean extra;

    public DownloadTask(String url, String name, String path, String mimeType, int contentLength, boolean extra) {
        this.url = url;
        this.name = name;
        this.path = path;
        this.mimeType = mimeType;
        this.contentLength = contentLength;
        this.extra = extra;
    }
}
