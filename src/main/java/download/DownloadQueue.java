/*
 * Downloads files on a worker pool and reports each step to a listener on the main thread. add
 * hands the job to the executor. download then settles the existing target and temp file, builds
 * the request, streams the body into the temp file and renames it to the target. Every callback is
 * posted through one main-thread Handler, so it runs on the main thread whichever worker ran the
 * download. Each download's result arrives as onFinish, onCancel or onDownloadError.
 */
package download;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.net.Headers;
import app.net.NetworkConfig;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Runs downloads with OkHttp on a fixed number of threads. A download is written to
 * fileName + ".tmp" and renamed when complete; with range, an existing ".tmp" is resumed (Range
 * header). The listener hears each step on the main thread.
 */
public class DownloadQueue {
    private final ExecutorService executor;
    private final OkHttpClient client;
    private final Handler main = new Handler(Looper.getMainLooper());

    public DownloadQueue(int threadCount, NetworkConfig config) {
        // A count of 0 or less becomes 1, since a fixed pool needs at least one thread.
        executor = Executors.newFixedThreadPool(Math.max(1, threadCount));
        // Without NetworkClient.init, OkHttp's own timeouts (10 s) apply.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (config != null) {
            builder.connectTimeout(config.getConnectTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(config.getReadTimeout(), TimeUnit.MILLISECONDS);
        }
        client = builder.build();
    }

    public void add(int what, DownloadRequest request, DownloadListener listener) {
        executor.execute(() -> download(what, request, listener));
    }

    private void download(int what, DownloadRequest request, DownloadListener listener) {
        File dir = new File(request.dir);
        File target = new File(dir, request.fileName);
        File temp = new File(dir, request.fileName + ".tmp");
        try {
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            // When the file already exists and may not be replaced, it is reported as finished
            // without any network call.
            if (target.exists()) {
                if (!request.deleteOld) {
                    main.post(() -> listener.onFinish(what, target.getAbsolutePath()));
                    return;
                }
                target.delete();
            }
            // Without resuming, a leftover partial file is dropped so the download starts from
            // byte 0.
            if (!request.range) {
                temp.delete();
            }
            long rangeSize = temp.exists() ? temp.length() : 0;
            Request.Builder builder = new Request.Builder().url(request.url);
            if (rangeSize > 0) {
                // Asks only for the bytes after those already saved. With no partial file, no
                // Range header is sent.
                builder.header("Range", "bytes=" + rangeSize + "-");
            }
            try (Response response = client.newCall(builder.build()).execute()) {
                // Any other status, including a refused range, ends up in onDownloadError through
                // the catch below.
                if (response.code() != 200 && response.code() != 206) {
                    throw new IOException("HTTP " + response.code() + " for " + request.url);
                }
                // A server may ignore Range and answer 200. Then start is 0 and the temp file is
                // opened without append, so the old bytes are overwritten rather than doubled.
                boolean resume = response.code() == 206;
                long start = resume ? rangeSize : 0;
                ResponseBody body = response.body();
                long length = body == null ? -1 : body.contentLength();
                // A 4000-byte partial file with a 206 of 6000 bytes gives allCount 10000. An
                // unknown length gives 0, and progress then stays at 0.
                long allCount = length < 0 ? 0 : start + length;
                Headers headers = new Headers();
                for (String name : response.headers().names()) {
                    headers.put(name, String.join(", ", response.headers(name)));
                }
                // Adds the status code as an extra header, next to the server's own headers.
                headers.put("ResponseCode", String.valueOf(response.code()));
                main.post(() -> listener.onStart(what, resume, start, headers, allCount));

                long count = start;
                int lastProgress = -1;
                long begin = SystemClock.elapsedRealtime();
                // Append mode only when resuming, so new bytes follow the 4000 already saved.
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp, resume)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        // Cancellation is checked after each read. The partial .tmp is kept, so a
                        // later ranged request can resume it, and onFinish is not sent.
                        if (request.isCanceled()) {
                            main.post(() -> listener.onCancel(what));
                            return;
                        }
                        out.write(buffer, 0, n);
                        count += n;
                        int progress = allCount > 0 ? (int) (count * 100 / allCount) : 0;
                        // Posts only when the whole percent changes, which keeps main-thread
                        // messages to at most about a hundred per download.
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            // At least 1 ms, so a fast first chunk cannot divide by zero.
                            long elapsed = Math.max(1, SystemClock.elapsedRealtime() - begin);
                            long fileCount = count;
                            // Counts only bytes fetched in this session: 6000 bytes over 2000 ms
                            // gives 3000 bytes per second.
                            long speed = (count - start) * 1000 / elapsed;
                            main.post(() -> listener.onProgress(what, progress, fileCount, speed));
                        }
                    }
                }
            }
            // Runs after both streams are closed, so the target only ever appears complete.
            if (!temp.renameTo(target)) {
                throw new IOException("cannot save " + target);
            }
            main.post(() -> listener.onFinish(what, target.getAbsolutePath()));
        } catch (Exception e) {
            // Any exception, from the folder check to the rename, becomes onDownloadError.
            main.post(() -> listener.onDownloadError(what, e));
        }
    }
}
