package app.mediacache;

import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.utils.multimediacache.ProxyCacheException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The remote side of a DownloadTask: its length and its bytes from an offset, over HTTP(S). A task
 * that names a PBX media file by its id (a voicemail's or a recording's, with its kind as the
 * task's name) is fetched from the address the library gives for it.
 */
public class ContentSource {
    private static final int TIMEOUT_MILLIS = 15000;
    private final DownloadTask task;
    private String address;

    public ContentSource(DownloadTask task) {
        this.task = task;
    }

    /**
     * The length the task gives, else the length the server reports; -1 when it reports none.
     */
    public long getContentLength() throws ProxyCacheException {
        if (task.contentLength > 0) {
            return task.contentLength;
        }
        HttpURLConnection connection = connect(0);
        try {
            return connection.getContentLengthLong();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The bytes from offset on. The caller closes the stream.
     */
    public InputStream open(long offset) throws ProxyCacheException {
        HttpURLConnection connection = connect(offset);
        try {
            InputStream in = connection.getInputStream();
            // A server that ignores Range sends the whole file with 200; its first offset bytes
            // are skipped so the stream still starts at offset.
            if (offset > 0 && connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                for (long left = offset; left > 0; ) {
                    long skipped = in.skip(left);
                    if (skipped <= 0) {
                        if (in.read() < 0) {
                            throw new IOException("end of stream before offset " + offset);
                        }
                        skipped = 1;
                    }
                    left -= skipped;
                }
            }
            return in;
        } catch (IOException e) {
            connection.disconnect();
            throw new ProxyCacheException("reading " + task.url, e);
        }
    }

    /** The task's own web address, else the one the library gives for the PBX file it names. */
    private String address() {
        if (address == null) {
            address = isWebAddress(task.url) || task.url == null ? task.url
                    : AppSdk.getRecordingUrlBlock(task.url, task.name, 0, 0, 0);
        }
        return address;
    }

    private static boolean isWebAddress(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    private HttpURLConnection connect(long offset) throws ProxyCacheException {
        String url = address();
        if (!isWebAddress(url)) {
            throw new ProxyCacheException("no web address for " + task.name + " " + task.url);
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            if (code >= 400) {
                connection.disconnect();
                throw new ProxyCacheException("HTTP " + code + " for " + task.url);
            }
            return connection;
        } catch (IOException e) {
            throw new ProxyCacheException("connecting to " + task.url, e);
        }
    }
}
