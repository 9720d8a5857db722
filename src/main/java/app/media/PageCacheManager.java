/*
 * Sets up a local caching proxy for one media URL and reports progress and failures as sticky
 * EventBus events. startCache runs a background probe that fills in a missing content length. On
 * completion it replaces the previous MediaCacheServer, registers the progress and error listeners
 * for the task, and posts the proxy URL. Cache errors map to CacheErrorEvent codes; an HTTP error
 * during buffering first starts a waiting task. release shuts the server down and cancels both
 * tasks but keeps the singleton.
 */
package app.media;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.LoginStateManager;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.utils.multimediacache.ProxyCacheException;

import log.Logger;

import playback.AudioPlayerManager;

import java.io.File;

import app.mediacache.CacheErrorListener;
import app.mediacache.CacheProgressListener;
import app.mediacache.ContentSource;
import app.mediacache.DownloadTask;
import app.mediacache.MediaCacheServer;

import org.greenrobot.eventbus.EventBus;

import event.CacheErrorEvent;
import event.CacheProgressEvent;
import event.ProxyUrlEvent;

public class PageCacheManager {
    private static volatile PageCacheManager instance = null;
    /**
     * The current proxy server, replaced on each startCache and shut down by closeCache or
     * release.
     */
    private MediaCacheServer proxyCache;
    /**
     * Non-null while an HTTP retry wait is running, which stops a second wait from starting.
     */
    private BackgroundTask<Void, Void, Void> cacheTask;
    /**
     * Holds the probe from the latest startCache so release can cancel it.
     */
    private BackgroundTask<Void, Void, DownloadTask> probeTask;

    public static PageCacheManager getInstance() {
        if (instance == null) {
            synchronized (PageCacheManager.class) {
                if (instance == null) {
                    instance = new PageCacheManager();
                }
            }
        }
        return instance;
    }

    private static void onCacheProgress(File cacheFile, String url, int percentsAvailable) {
        Logger.info("\u7f13\u5b58\u8fdb\u5ea6\u66f4\u65b0..." + percentsAvailable);
        // A sticky post, so a subscriber that registers later still receives the latest
        // percentage.
        EventBus.getDefault().postSticky(new CacheProgressEvent(percentsAvailable));
    }

    public void release() {
        if (null != proxyCache) {
            //释放缓存
            Logger.info("\u9000\u51fa\u754c\u9762\u3000\u5173\u95ed\u7f13\u5b58");
            proxyCache.shutdown();
            proxyCache = null;

        }

        // The wait task is cancelled with true and the probe with false; the probe's onPostExecute
        // checks isCancelled and skips setup.
        if (cacheTask != null && !cacheTask.isCancelled()) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (probeTask != null) {
            probeTask.cancel(false);
            probeTask = null;
        }

    }


    public void startCache(DownloadTask task, final String originalUrl) {
        probeTask = new BackgroundTask<Void, Void, DownloadTask>() {
            @Override
            protected DownloadTask doInBackground(Void... voids) {
                DownloadTask downloadTask = task;
                // A contentLength of 0 is treated as unknown and triggers probing; any other value
                // passes the task through unchanged.
                if (downloadTask.contentLength == 0) {

                    ContentSource downloader = new ContentSource(downloadTask);
                    long totalSize = -1;
                    // Makes up to three attempts and returns a copy at the first length above -1.
                    // For example, a thrown exception followed by 5000 returns a task with length
                    // 5000 on the second try. If all three attempts fail, the original task comes
                    // back with length 0.
                    for (int i = 0; totalSize == -1 && i < 3; i++) {
                        try {
                            totalSize = downloader.getContentLength();
                            Logger.info("registerListener getContentLength=%d, countNum=%d", totalSize, i);
                        } catch (ProxyCacheException e) {
                            Logger.error(e, "registerListener");
                        }

                        if (totalSize > -1) {
                            return new DownloadTask(downloadTask.url, downloadTask.name, downloadTask.path, downloadTask.mimeType, (int) totalSize, downloadTask.extra);
                        }
                    }
                }

                return task;
            }

            @Override
            protected void onPostExecute(DownloadTask downloadTask) {
                super.onPostExecute(downloadTask);
                if (isCancelled()) {
                    return;
                }
                // The previous server is shut down before the field is reassigned, so the old
                // proxy stops before the new one starts.
                closeCache();

                proxyCache = new MediaCacheServer(App.getInstance());
                proxyCache.registerCacheListener(progressListener, downloadTask);
                proxyCache.registerErrorListener(errorListener, downloadTask);
                // The proxy URL for originalUrl goes to EventBus.getDefault().postSticky inside a ProxyUrlEvent.
                String proxyUrl = proxyCache.getProxyUrl(originalUrl, progressListener);
                EventBus.getDefault().postSticky(new ProxyUrlEvent(proxyUrl));
            }


        };
        probeTask.execute();


    }

    public void closeCache() {
        if (null != proxyCache) {
            //释放缓存
            Logger.info("\u5173\u95ed\u5f53\u524d\u7684\u7f13\u5b58");
            proxyCache.shutdown();

        }
    }

    private CacheErrorListener errorListener = new CacheErrorListener() {
        @Override
        public void onCacheError(Throwable error, CacheErrorListener.ErrorType type) {
            Logger.info("\u7f13\u5b58\u5931\u8d25\u5f02\u5e38type=" + type.ordinal() + " ..." + error.toString());

            // MD5 errors post code 0, HTTP errors post code 1 after the wait, and socket errors
            // post code 2; any other type posts nothing.
            if (type == CacheErrorListener.ErrorType.MD5) {
                EventBus.getDefault().postSticky(new CacheErrorEvent(0));
            } else if (type == CacheErrorListener.ErrorType.HTTP) {
                Logger.info("\u7f13\u5b58\u5931\u8d25\u4e8b\u4ef6 \u662f\u5426\u7f13\u51b2\u4e2d:" + AudioPlayerManager.getInstance().isBuffering());
                // The wait starts only while the player is buffering and no earlier wait task is
                // still running.
                if (AudioPlayerManager.getInstance().isBuffering()) {
                    if (cacheTask == null) {


                        cacheTask = new BackgroundTask<Void, Void, Void>() {
                            @Override
                            protected void onCancelled(Void aVoid) {
                                super.onCancelled(aVoid);
                                // Clearing the field on cancel lets a later HTTP error start a new
                                // wait.
                                cacheTask = null;
                            }

                            @Override
                            protected Void doInBackground(Void... voids) {
                                int i = 0;
                                // Sleeps one second per pass for at most 20 passes, leaving early
                                // once the network is available and LoginStateManager reports a
                                // login. For example, if both hold at the third check, the loop
                                // ends after about three seconds. The finally block counts every
                                // pass, including the one that breaks.
                                while (true) {
                                    try {
                                        if (!(i < 20)) break;
                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                            Thread.currentThread().interrupt();
                                            break;
                                        }
                                        Logger.debug("\u7f13\u5b58\u5931\u8d25\u4e8b\u4ef6 \u8fde\u63a5\u5931\u8d25\u91cd\u8bd5\u6b21\u657023333 = " + i);
                                        if (NetworkUtils.isNetworkAvailable(App.getInstance())) {
                                            if (LoginStateManager.isLoggedIn()) {
                                                Logger.debug("\u7f13\u5b58\u5931\u8d25\u4e8b\u4ef6 \u8fde\u63a5\u5931\u8d25\u91cd\u8bd5\u6b21\u6570=" + i);
                                                break;
                                            }
                                        }
                                    } finally {
                                        i++;
                                    }
                                }


                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                // Code 1 is posted whether the wait ended by reconnecting, timing
                                // out or being interrupted, so the event alone does not say which.
                                EventBus.getDefault().postSticky(new CacheErrorEvent(1));
                                cacheTask = null;
                                super.onPostExecute(aVoid);
                            }
                        };

                        cacheTask.execute();

                    }

                }
            } else if (type == CacheErrorListener.ErrorType.SOCKET) {
                EventBus.getDefault().postSticky(new CacheErrorEvent(2));
            }
        }
    };
    /**
     * Forwards to the static onCacheProgress and is passed both to registerCacheListener and to
     * getProxyUrl.
     */
    private CacheProgressListener progressListener = (cacheFile, url, percentsAvailable) -> onCacheProgress(cacheFile, url, percentsAvailable);
}
