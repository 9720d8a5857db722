/*
 * Downloads files over one shared OkHttp client and tracks progress for each file. The
 * message-file path, downloadFile(FileVo), registers the Call under the file id and streams the
 * body into an id + "_temp" file. While streaming, it posts progress events on EventBus and
 * records FileDownloadState in a synchronized map. When the byte count matches, it renames the
 * temp file to the id. cancelDownload and cancelAll act on the same Call map, and
 * queryDownloadState answers from the saved file first, then from the state map, then optionally
 * from a server check. The second downloadFile overload reports to a caller's callback instead of
 * EventBus and keeps no state.
 */
package filedownload;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.daren.ring.R;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.SslContextFactory;
import com.jaltalin.linkus.message.vo.FileDownloadState;
import com.jaltalin.linkus.message.vo.FileVo;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import log.Logger;
import app.login.ConversationManager;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.greenrobot.eventbus.EventBus;

import event.MsgFileDownloadEvent;

/**
 * Lazily created singleton, so every caller shares one client and both maps.
 */
public class FileDownloader {

    /**
     * Marked volatile so that the double-checked locking in getInstance hands other threads a
     * fully built instance.
     */
    private static volatile FileDownloader instance;
    private final OkHttpClient client;
    /**
     * Keyed by file id. An entry lives from enqueue until the response is handled, the call fails,
     * or it is cancelled. The read loop's error handler checks this map to tell a cancelled
     * download from a real failure.
     */
    private final Map<String, Call> downloadTasks = Collections.synchronizedMap(new HashMap<>());
    /**
     * Holds the last known state per file id and is read by queryDownloadState. It is replaced on
     * every progress step and cleared only by cancelAll; cancelDownload does not change it.
     */
    private final Map<String, FileDownloadState> downloadStates = Collections.synchronizedMap(new HashMap<>());

    private FileDownloader() {
        // Client built on the app's SSL context
        SSLContext sc = SslContextFactory.create();
        client = new OkHttpClient.Builder()
                .hostnameVerifier((hostname, session) -> verifyHostname(hostname, session)) // 校验主机名
                .sslSocketFactory(sc.getSocketFactory())
                .build();
    }

    /**
     * The unlocked read skips the lock once the instance exists. The second check inside the lock
     * stops two threads that both saw null from building two clients.
     */
    public static FileDownloader getInstance() {
        if (instance == null) {
            synchronized (FileDownloader.class) {
                if (instance == null) {
                    instance = new FileDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * Delegates to HttpsURLConnection's default verifier, which matches the hostname against the
     * certificate in the session.
     */
    private static boolean verifyHostname(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

    /**
     * The entry is removed before the call is cancelled, so the read loop's IOException handler
     * finds the id gone and posts no failure event. Unknown or finished ids do nothing.
     */
    public void cancelDownload(String fileId) {
        Call call = downloadTasks.remove(fileId);
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }

    /**
     * Cancels every tracked call while holding the map's lock, as iterating a synchronizedMap view
     * requires, then forgets all calls and states. With no tracked calls, the state map is left as
     * it is.
     */
    public void cancelAll() {
        if (downloadTasks.size() > 0) {
            synchronized (downloadTasks) {
                for (Call call : downloadTasks.values()) {
                    if (call != null && !call.isCanceled()) {
                        call.cancel();
                    }
                }
            }
            downloadTasks.clear();
            downloadStates.clear();
        }
    }

    /**
     * The state is set to 1 and the Call is stored before enqueueing, so queryDownloadState and
     * cancelDownload see the download at once. Accept-Encoding identity keeps OkHttp from
     * decompressing transparently, so contentLength matches the bytes written to disk. Calling
     * this again for the same id replaces the stored Call.
     */
    public void downloadFile(FileVo fileVo) {
        downloadStates.put(fileVo.getId(), new FileDownloadState(fileVo.getId(), 1));
        String fileUrl = ConversationManager.getInstance().getFileUrl(fileVo);
        // The temp file sits in the same directory as the final file, so the rename at completion
        // stays within that directory.
        String tempFile = ConversationManager.getInstance().getMessageFileDir() + "/" + fileVo.getId() + "_temp";
        Request request = new Request.Builder()
                .url(fileUrl)
                .header("Accept-Encoding", "identity")
                .build();

        Call call = client.newCall(request);
        downloadTasks.put(fileVo.getId(), call);

        FirebasePerfOkHttpClient.enqueue(call, new Callback() {
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (response.isSuccessful()) {
                    BufferedSink sink = null;
                    BufferedSource source = null;
                    try {
                        File tempF = new File(tempFile);
                        // A leftover temp file from an earlier attempt is removed before writing
                        // starts.
                        if (tempF.exists()) {
                            tempF.delete();
                        }

                        ResponseBody responseBody = response.body();
                        source = responseBody.source();
                        sink = Okio.buffer(Okio.sink(tempF));

                        long bytesWritten = 0;
                        // contentLength is -1 when the server sends no length. The size stored on
                        // the FileVo is used instead, so progress and the completion check still
                        // have a total.
                        long contentLength = responseBody.contentLength();
                        if (contentLength == -1) {
                            contentLength = fileVo.getSize();
                        }

                        long total = contentLength;
                        byte[] buffer = new byte[8192];
                        int bytesRead;
                        int lastProgress = 0;

                        while ((bytesRead = source.read(buffer)) != -1) {
                            sink.write(buffer, 0, bytesRead);
                            bytesWritten += bytesRead;

                            // Progress is a whole percentage: 4096 of 8192 bytes gives 409600 /
                            // 8192 = 50. The multiplication is done in long, so large files do not
                            // overflow. A total of 0 or less keeps progress at 0.
                            int progress = total > 0 ? (int) ((bytesWritten * 100) / total) : 0;
                            // State updates and events go out only when the percentage changes, so
                            // a large file posts about a hundred progress events instead of one
                            // per 8 KB read.
                            if (progress != lastProgress) {
                                FileDownloadState state = new FileDownloadState(fileVo.getId(), progress, bytesWritten, total);
                                downloadStates.put(fileVo.getId(), state);
                                EventBus.getDefault().post(new MsgFileDownloadEvent(fileVo.getId(), progress, bytesWritten, total, 1));
                                lastProgress = progress;
                            }
                        }

                        sink.flush();

                        // Success needs exactly the expected size. A shorter or longer body, or a
                        // FileVo size that differs when no length was sent, takes the failure
                        // branch with state 0 and leaves the temp file in place.
                        if (bytesWritten == total) {
                            new File(tempFile).renameTo(new File(ConversationManager.getInstance().getMessageFileDir() + "/" + fileVo.getId()));
                            downloadStates.put(fileVo.getId(), new FileDownloadState(fileVo.getId(), 2));
                            EventBus.getDefault().post(new MsgFileDownloadEvent(fileVo.getId(), 100, bytesWritten, total, 0));
                        } else {
                            downloadStates.put(fileVo.getId(), new FileDownloadState(fileVo.getId(), 0));
                            String errorMsg = App.getInstance().getString(R.string.im_tip_download_fail);
                            EventBus.getDefault().post(new MsgFileDownloadEvent(fileVo.getId(), -1, errorMsg));
                        }

                    } catch (IOException e) {
                        downloadStates.put(fileVo.getId(), new FileDownloadState(fileVo.getId(), 0));
                        Logger.warn("FileDownloader downloadFile: " + e.getMessage());
                        // No event is posted when the id is gone from downloadTasks, which is the
                        // case after cancelDownload or cancelAll removed it before cancelling the
                        // call.
                        if(downloadTasks.containsKey(fileVo.getId())) {
                            String errorMsg = App.getInstance().getString(R.string.im_tip_download_fail);
                            EventBus.getDefault().post(new MsgFileDownloadEvent(fileVo.getId(), -1, errorMsg));
                        }
                    } finally {
                        if (sink != null) {
                            sink.close();
                        }
                        if (source != null) {
                            source.close();
                        }
                    }
                    // Reached after success and after a caught IOException alike, so the task
                    // entry is dropped either way.
                    response.close();
                    downloadTasks.remove(fileVo.getId());
                } else {
                    Logger.warn("FileDownloader downloadFile: " + response.code() + response.message());
                    // A non-2xx status sets state 3 and posts the HTTP status code as the event's
                    // second argument instead of -1.
                    downloadStates.put(fileVo.getId(), new FileDownloadState(fileVo.getId(), 3));
                    String errorMsg = App.getInstance().getString(R.string.im_tip_download_fail);
                    EventBus.getDefault().post(new MsgFileDownloadEvent(fileVo.getId(), response.code(), errorMsg));
                    response.close();
                    downloadTasks.remove(fileVo.getId());
                }
            }

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Connection errors and cancellations both arrive here. A cancelled call still
                // gets state 0 but posts no event, so a user cancel stays silent.
                downloadStates.put(fileVo.getId(), new FileDownloadState(fileVo.getId(), 0));
                downloadTasks.remove(fileVo.getId());
                Logger.warn("downloadFile onFailure: " + e.getMessage());
                String errorMsg = App.getInstance().getString(R.string.im_tip_download_fail);
                // With no network available, the no-network message replaces the generic failure
                // text.
                if (!NetworkUtils.isNetworkAvailable(App.getInstance().getAppContext())) {
                    errorMsg = App.getInstance().getAppContext().getString(R.string.nonetworktip_error);
                    downloadTasks.remove(fileVo.getId());
                }
                if (!call.isCanceled()) {
                    EventBus.getDefault().post(new MsgFileDownloadEvent(fileVo.getId(), -1, errorMsg));
                }
            }
        });
    }

    /**
     * Same as queryDownloadState without the server check, so no request is made from here.
     */
    public FileDownloadState getDownloadState(FileVo vo) {
        return queryDownloadState(vo, false);
    }

    /**
     * Checks run in this order. An empty id gives state 4, and a finished file on disk gives 2
     * whatever the map holds. Next comes the tracked state. Otherwise, with fromDetail,
     * FileTypes.checkFileStatus makes a blocking HEAD request, so this path must run off the main
     * thread; its result is cached in downloadStates so later calls skip the request. Without
     * fromDetail, the default is 0 and nothing is cached.
     */
    public FileDownloadState queryDownloadState(FileVo vo, boolean fromDetail) {
        if (TextUtils.isEmpty(vo.getId())) {
            return new FileDownloadState(vo.getId(), 4);
        }

        File file = new File(ConversationManager.getInstance().getMessageFileDir(), vo.getId());
        if (file.exists()) {
            return new FileDownloadState(vo.getId(), 2);
        } else if (downloadStates.containsKey(vo.getId())) {
            return downloadStates.get(vo.getId());
        } else {
            if(fromDetail) {
                int code = FileTypes.checkFileStatus(vo);
                FileDownloadState fileDownloadState = new FileDownloadState(vo.getId(), code);
                downloadStates.put(vo.getId(), fileDownloadState);
                return fileDownloadState;
            } else {
                return new FileDownloadState(vo.getId(), 0);
            }
        }
    }

    /** Told how a downloadFile(url, dir, name, callback) ended; called on the download thread. */
    public interface DownloadCallback {
        /** The file is saved; mimeType is the server's Content-Type (may be null). */
        void onSuccess(String mimeType);

        /**
         * Receives an IOException carrying the HTTP status, a write or rename failure, or the
         * connection error from OkHttp.
         */
        void onError(Exception e);
    }

    /**
     * Downloads url into dir/name with the app's client. The body goes to name + "_temp" first
     * and is renamed when complete; an HTTP error or a failed transfer reaches onError.
     */
    public void downloadFile(String url, String dir, String name, DownloadCallback callback) {
        // Target and temp share dir, so the final renameTo is a move within one directory.
        File target = new File(dir, name);
        File temp = new File(dir, name + "_temp");
        Request request = new Request.Builder().url(url).build();
        FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    // A null body is treated like an HTTP error. The response is still closed by
                    // finally after the early return.
                    if (!response.isSuccessful() || response.body() == null) {
                        callback.onError(new IOException("HTTP " + response.code() + " " + response.message()));
                        return;
                    }
                    File parent = target.getParentFile();
                    if (parent != null && !parent.exists()) {
                        // If the folder still cannot be created, opening the temp sink throws and
                        // the catch reports that IOException.
                        parent.mkdirs();
                    }
                    // try-with-resources closes, and so flushes, the sink before the rename, so
                    // every byte is in the temp file first.
                    try (BufferedSink sink = Okio.buffer(Okio.sink(temp))) {
                        sink.writeAll(response.body().source());
                    }
                    // An older target file is removed so that only the new download remains under
                    // that name.
                    if (target.exists()) {
                        target.delete();
                    }
                    // A failed rename reports through onError and keeps the temp file. No
                    // exception is thrown, so the catch's delete does not run.
                    if (!temp.renameTo(target)) {
                        callback.onError(new IOException("cannot move " + temp + " to " + target));
                        return;
                    }
                    callback.onSuccess(response.header("Content-Type"));
                } catch (IOException e) {
                    // Only a caught IOException removes the partial temp file. The HTTP-error
                    // return happens before the temp file is created.
                    temp.delete();
                    callback.onError(e);
                } finally {
                    response.close();
                }
            }

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callback.onError(e);
            }
        });
    }

}
