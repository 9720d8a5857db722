/*
 * Plays a registered DownloadTask through a loopback HTTP socket while one background download
 * fills its cache file. Each accepted connection reads an optional range start, calls
 * startDownload (only the first call starts a download), waits under lock until the total length
 * is known, writes a 200 or 206 head and then streams the file, blocking while it grows. download
 * writes the file, sets total, complete and failed under lock and wakes waiters with notifyAll,
 * while notifyProgress and reportError pass the outcome to the listeners. The task must be
 * registered before the player connects, because download and cacheFile read it when they run.
 */
package app.mediacache;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.jaltalin.linkus.utils.multimediacache.ProxyCacheException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.support.AppEnvironment;
import log.Logger;

/**
 * A local HTTP proxy that lets the media player play a file while it downloads: the player reads
 * the proxy URL, the proxy fetches the registered task's file once into the download directory
 * and serves it from there as the bytes arrive (ranges included), telling the listeners how much
 * is cached and why caching failed. A file already complete in the cache is played directly.
 * One server serves one task; shutdown stops it.
 */
public class MediaCacheServer {
    /**
     * Chunk size for network reads, file copying and MD5 hashing.
     */
    private static final int BUFFER_SIZE = 8192;

    private final File cacheDir;
    private final ServerSocket serverSocket;
    private final int port;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    /**
     * Monitor for the guarded fields below and for wait/notifyAll between the download thread and
     * the serving threads.
     */
    private final Object lock = new Object();

    /**
     * Volatile because these are set on the caller's thread and read on pool threads.
     */
    private volatile DownloadTask task;
    private volatile CacheProgressListener cacheListener;
    private volatile CacheErrorListener errorListener;
    private volatile String sourceUrl;
    private volatile boolean closed;

    // Guarded by lock.
    private long total = -1;
    /**
     * Set once by the first startDownload and never reset, so a server downloads at most once.
     */
    private boolean downloadStarted;
    private boolean complete;
    private boolean failed;
    /**
     * Starts at -1 so the first report, even 0 percent, passes the duplicate filter in
     * notifyProgress.
     */
    private int lastPercent = -1;

    public MediaCacheServer(Context context) {
        String dir = AppEnvironment.getDownloadDir();
        // An empty download directory falls back to the app's cache directory.
        cacheDir = TextUtils.isEmpty(dir) ? context.getCacheDir() : new File(dir);
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("media cache proxy could not listen", e);
        }
        port = serverSocket.getLocalPort();
        // The accept loop starts at once, before any task is registered.
        pool.execute(this::acceptLoop);
    }

    public void registerCacheListener(CacheProgressListener listener, DownloadTask task) {
        this.cacheListener = listener;
        // Both register methods replace task, so the last call decides what every later connection
        // serves.
        this.task = task;
    }

    public void registerErrorListener(CacheErrorListener listener, DownloadTask task) {
        this.errorListener = listener;
        this.task = task;
    }

    /**
     * The address the player opens for url: the cached file itself when it is complete, else
     * this proxy.
     */
    public String getProxyUrl(String url, CacheProgressListener listener) {
        // A null listener keeps the one already registered.
        if (listener != null) {
            cacheListener = listener;
        }
        sourceUrl = url;
        DownloadTask current = task;
        File file = cacheFile();
        // The file counts as complete only when the size is known and matches exactly: for a task
        // of 48000 bytes, a 48000-byte file is returned as a path, while a 30000-byte file goes
        // through the proxy.
        if (current != null && current.contentLength > 0 && file.length() == current.contentLength) {
            synchronized (lock) {
                total = current.contentLength;
                complete = true;
            }
            notifyProgress(file, 100);
            return file.getAbsolutePath();
        }
        // The path is ignored when a request is served (readRangeStart reads only headers), so the
        // registered task, not the URL, decides the content.
        return "http://127.0.0.1:" + port + "/" + Uri.encode(url);
    }

    public void shutdown() {
        // closed is set first so the accept and serving loops treat the exceptions caused by
        // closing as shutdown, not as errors.
        closed = true;
        try {
            serverSocket.close();
        } catch (IOException e) {
            Logger.error(e, "MediaCacheServer shutdown");
        }
        // shutdownNow interrupts the pool threads, and notifyAll wakes any thread waiting on lock
        // so it sees closed.
        pool.shutdownNow();
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    private File cacheFile() {
        DownloadTask current = task;
        // Without a task or path the name "media.cache" is used.
        String name = current == null || TextUtils.isEmpty(current.path) ? "media.cache" : current.path;
        return new File(cacheDir, name);
    }

    private void acceptLoop() {
        while (!closed) {
            try {
                Socket socket = serverSocket.accept();
                // Each connection gets its own pool thread.
                pool.execute(() -> serve(socket));
            } catch (IOException e) {
                if (!closed) {
                    Logger.error(e, "MediaCacheServer accept");
                }
                return;
            } catch (java.util.concurrent.RejectedExecutionException e) {
                // The pool rejects new work after shutdownNow, which ends the loop.
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            long offset = readRangeStart(s.getInputStream());
            startDownload();
            long length;
            synchronized (lock) {
                // The 500 ms timeout rechecks closed even without a notify. When the length is
                // unknown (-1), total stays negative until download finishes and sets it to the
                // bytes written, so the response waits for the whole file.
                while (total < 0 && !failed && !closed) {
                    lock.wait(500);
                }
                if (failed || closed) {
                    // No body follows, and a content length of -1 leaves out the Content-Length
                    // header.
                    writeHead(s.getOutputStream(), "HTTP/1.1 502 Bad Gateway", 0, -1, -1);
                    return;
                }
                length = total;
            }
            if (offset > 0) {
                // Example: offset 1000 of 5000 gives Content-Length 4000 and Content-Range bytes
                // 1000-4999/5000.
                writeHead(s.getOutputStream(), "HTTP/1.1 206 Partial Content", length - offset, offset, length);
            } else {
                writeHead(s.getOutputStream(), "HTTP/1.1 200 OK", length, -1, length);
            }
            streamFile(s.getOutputStream(), offset);
        } catch (IOException e) {
            if (!closed) {
                // Errors such as the player dropping the socket mid-stream are reported as SOCKET,
                // unless the server is shutting down.
                reportError(e, CacheErrorListener.ErrorType.SOCKET);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Reads the request head; returns the start of a "Range: bytes=N-" request, else 0. */
    private long readRangeStart(InputStream in) throws IOException {
        // readLine stops at the blank line that ends the head. Only the start of the range is
        // kept, and a suffix range such as bytes=-500 leaves dash at 0, so it is served from the
        // start.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII));
        long offset = 0;
        String line;
        while ((line = reader.readLine()) != null && !line.isEmpty()) {
            String lower = line.toLowerCase(Locale.ROOT);
            if (lower.startsWith("range:") && lower.contains("bytes=")) {
                String spec = lower.substring(lower.indexOf("bytes=") + 6).trim();
                int dash = spec.indexOf('-');
                if (dash > 0) {
                    offset = Long.parseLong(spec.substring(0, dash).trim());
                }
            }
        }
        return offset;
    }

    private void writeHead(OutputStream out, String status, long contentLength, long rangeStart, long total)
            throws IOException {
        StringBuilder head = new StringBuilder(status).append("\r\n");
        DownloadTask current = task;
        // The content type comes from the cache file name's extension.
        String type = current != null && current.path != null && current.path.endsWith(".wav") ? "audio/x-wav" : "application/octet-stream";
        head.append("Content-Type: ").append(type).append("\r\n");
        head.append("Accept-Ranges: bytes\r\n");
        if (contentLength >= 0) {
            head.append("Content-Length: ").append(contentLength).append("\r\n");
        }
        // total - 1 is the index of the last byte. The header is written only for a range start
        // and a positive total.
        if (rangeStart >= 0 && total > 0) {
            head.append("Content-Range: bytes ").append(rangeStart).append('-').append(total - 1).append('/').append(total).append("\r\n");
        }
        // One request per socket, which serve closes through try-with-resources.
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    /** Sends the cache file from offset, waiting for bytes still on their way. */
    private void streamFile(OutputStream out, long offset) throws IOException, InterruptedException {
        File file = cacheFile();
        byte[] buffer = new byte[BUFFER_SIZE];
        long position = offset;
        while (!closed) {
            long available;
            synchronized (lock) {
                // Waits until the file has grown past position or the download has ended.
                while (file.length() <= position && !complete && !failed && !closed) {
                    lock.wait(500);
                }
                if (failed || closed) {
                    return;
                }
                // Uses the file length at this moment. Bytes appended later are sent on the next
                // pass of the outer loop.
                available = file.length() - position;
                // The stream ends only once the download is complete and every byte has been sent.
                if (available <= 0 && complete) {
                    return;
                }
            }
            // The file is reopened on each pass so that its new length can be read.
            try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
                raf.seek(position);
                while (available > 0) {
                    int read = raf.read(buffer, 0, (int) Math.min(buffer.length, available));
                    if (read < 0) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    position += read;
                    available -= read;
                }
            }
            out.flush();
        }
    }

    private void startDownload() {
        synchronized (lock) {
            // The flag is checked and set under one lock, so two first connections at once still
            // start only one download.
            if (downloadStarted) {
                return;
            }
            downloadStarted = true;
        }
        pool.execute(this::download);
    }

    private void download() {
        DownloadTask current = task;
        File file = cacheFile();
        try {
            if (current == null) {
                throw new ProxyCacheException("no task registered");
            }
            ContentSource source = new ContentSource(current);
            // Comes from the task or the server, and may be -1 when unknown.
            long length = source.getContentLength();
            long have = file.exists() ? file.length() : 0;
            // A file longer than the source, or a partial file of a source that cannot resume,
            // is fetched again from the start.
            if ((length > 0 && have > length) || (have > 0 && !current.extra && (length <= 0 || have < length))) {
                // Example: with length 5000, a 6000-byte file is deleted. A 2000-byte file is
                // deleted when extra is false and resumed from 2000 when it is true.
                file.delete();
                have = 0;
            }
            synchronized (lock) {
                // Published before copying so waiting connections can answer at once. A value of
                // -1 keeps them waiting.
                total = length;
                lock.notifyAll();
            }
            // A file whose length already equals the source length skips copying and goes straight
            // to the MD5 check.
            if (length <= 0 || have < length) {
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                // Reading resumes at have, and the output appends when have > 0.
                try (InputStream in = source.open(have);
                     FileOutputStream out = new FileOutputStream(file, have > 0)) {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int read;
                    while (!closed && (read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        // Each chunk is flushed so the file length that streamFile reads includes
                        // it, and notifyAll wakes the streamers.
                        out.flush();
                        have += read;
                        synchronized (lock) {
                            lock.notifyAll();
                        }
                        if (length > 0) {
                            // Integer percent computed as a long first: 2500 of 5000 gives 50.
                            notifyProgress(file, (int) (have * 100 / length));
                        }
                    }
                }
            }
            if (closed) {
                return;
            }
            if (length <= 0) {
                synchronized (lock) {
                    // With an unknown length, total becomes the bytes written, which releases
                    // connections waiting on total.
                    total = have;
                }
            }
            // mimeType holds the expected MD5 and is compared case-insensitively with the
            // lowercase hex digest. An empty value skips the check.
            if (!TextUtils.isEmpty(current.mimeType) && !current.mimeType.equalsIgnoreCase(md5(file))) {
                file.delete();
                synchronized (lock) {
                    // failed stops the streamers and makes new connections answer 502.
                    failed = true;
                    lock.notifyAll();
                }
                reportError(new ProxyCacheException("MD5 mismatch for " + current.path), CacheErrorListener.ErrorType.MD5);
                return;
            }
            synchronized (lock) {
                complete = true;
                lock.notifyAll();
            }
            notifyProgress(file, 100);
        } catch (ProxyCacheException | IOException e) {
            // Any failure, including a missing task or a file write error, is reported as HTTP.
            synchronized (lock) {
                failed = true;
                lock.notifyAll();
            }
            if (!closed) {
                reportError(e, CacheErrorListener.ErrorType.HTTP);
            }
        }
    }

    private void notifyProgress(File file, int percent) {
        synchronized (lock) {
            // Repeated percentages are dropped, so the listener hears each value only once in a
            // row.
            if (percent == lastPercent) {
                return;
            }
            lastPercent = percent;
        }
        // The listener is called outside the lock so that a slow listener cannot hold up
        // streaming.
        CacheProgressListener listener = cacheListener;
        if (listener != null) {
            listener.onCacheAvailable(file, sourceUrl, percent);
        }
    }

    private void reportError(Throwable error, CacheErrorListener.ErrorType type) {
        // Errors are logged even when no listener is registered.
        Logger.error(error, "MediaCacheServer " + type);
        CacheErrorListener listener = errorListener;
        if (listener != null) {
            listener.onCacheError(error, type);
        }
    }

    private static String md5(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each byte becomes two lowercase hex digits.
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Wrapped as an IOException so that download handles it like other failures.
            throw new IOException(e);
        }
    }
}
