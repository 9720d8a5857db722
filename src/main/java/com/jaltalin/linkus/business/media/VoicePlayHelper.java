/*
 * Drives playback of the audio records shown in a RecyclerView. A click on a row either plays a
 * complete local .wav at once or starts a cached download, asking for confirmation first when the
 * app is in the foreground. Event handlers then react to cache progress, player readiness,
 * completion and cache errors. State is shared through the AudioPlayerManager singleton (playing
 * position and tag, play and cache progress, seek-pending and cache flags) and through each
 * VoiceRecordModel's playing and pause flags, which the methods keep in step before refreshing
 * rows through the adapter. Transitions are reported to the owner as handler messages with numeric
 * what codes. Deleting, read toggling and call-back run alongside, using SDK calls on
 * BackgroundTask.
 */
package com.jaltalin.linkus.business.media;

import android.app.Activity;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.AbsSeekBar;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.daren.ring.R;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.DateTimeUtils;
import com.jaltalin.linkus.libs.utils.EditTextHelper;
import com.jaltalin.linkus.libs.utils.FileUtils2;
import com.jaltalin.linkus.libs.utils.LoginStateManager;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.SystemUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.model.GVReadStatusModel;
import com.jaltalin.linkus.model.VoiceRecordModel;

import app.media.MediaManager;
import app.media.PageCacheManager;
import app.media.VoiceRecordBasePresenter;
import app.media.VoiceRecordView;

import log.Logger;

import app.blur.CallDialogs;
import app.blur.MathUtil;

import app.directory.ExtensionManager;

import app.login.CallManager;
import app.login.LoginManager;
import app.login.RouteManager;
import app.login.SdkApiHolder;
import app.login.VoiceMailManager;

import app.support.AppManager;

import playback.AudioPlayerManager;
import playback.PlayPositionFinder;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

import app.mediacache.DownloadTask;

import event.CacheErrorEvent;
import event.CacheProgressEvent;
import event.MediaPlayerEvent;
import event.ProxyUrlEvent;

/**
 * Presenter helper whose package-private methods are called by the owning view's event and handler
 * callbacks. It holds no player of its own and drives the MediaManager and AudioPlayerManager
 * singletons.
 */
public class VoicePlayHelper extends VoiceRecordBasePresenter {

    /**
     * Kept so that checkNetworkAndDownload can tell whether a confirm dialog is already showing
     * and does not stack a second one.
     */
    private AlertDialog downloadDialog;
    /**
     * 是否支持断点下传标志,不支持时为true
     */
    private boolean resumeSupported;
    /**
     * Defaults to true. When set, completion sends message 4 instead of 1, and both drag-stop and
     * resume call startNewPlay again for the same row.
     */
    private boolean autoPlayEnabled = true;
    /**
     * Must be set through setAdapter before any list method runs. Every position passed to this
     * class indexes into its getData() list.
     */
    private BaseRecordAdapter adapter;
    /**
     * Receives the what codes 0 to 4 sent by this class. onCacheChanged sends code 3 with the
     * cache percent in obj.
     */
    private Handler handler;
    private Activity activity;
    /**
     * Supplies the records list that deleteRecord prunes, and the refresh call made when the
     * adapter becomes empty.
     */
    private VoiceRecordView listCallback;
    /**
     * Read only for visibility checks. setLayoutManager casts its argument, so a layout manager
     * that is not linear throws ClassCastException there.
     */
    private LinearLayoutManager layoutManager;
    private String listTag;
    //留言中心为false
    private boolean monitorMode;

    /**
     * Stores the collaborators and passes the view to the base presenter through setValue. The
     * adapter and layout manager are not set here, so setAdapter and setLayoutManager must follow
     * before any list method is called.
     */
    VoicePlayHelper(VoiceRecordView listCallback, Activity activity, Handler handler, boolean monitorMode) {
        this.listCallback = listCallback;
        this.activity = activity;
        this.handler = handler;
        this.monitorMode = monitorMode;
        setValue(listCallback);
    }

    // ========== Playback Position Helpers ==========

    private boolean isPositionVisible(int position) {
        // A position counts as visible only if it lies within the inclusive range of laid-out
        // rows. When no rows are laid out, both finds return RecyclerView.NO_POSITION (-1), and
        // callers here only pass positions other than -1.
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        return position >= first && position <= last;
    }

    /**
     * Used from a runnable posted by onProgressDragStop, so the row refresh runs after the
     * RecyclerView has finished computing its layout.
     */
    private void refreshItem(int position) {
        adapter.notifyItemChanged(position);
    }

    // ========== Download Dialog Callbacks ==========

    private void onDownloadCancel(DialogInterface dialog, int which) {
        // Declining the download sends message 4 and starts no download. The playing state set
        // earlier by startNewPlay is left as it is.
        handler.sendEmptyMessage(4);
    }

    private void onDownloadContinue(VoiceRecordModel model, int position, String globalTimeName, DialogInterface dialog, int which) {
        // Unread voicemail is marked read before the download starts, and the app is flagged
        // offline. In this path globalTimeName carries the msgId chosen by startNewPlay.
        if (!monitorMode && "no".equalsIgnoreCase(model.getIsread())) {
            markReadStatus(position);
        }
        App.getInstance().setOffline(true);
        enqueueDownload(model, globalTimeName);
    }

    // ========== Playback Logic ==========

    private void startPlayback() {
        //播放成功操作
        Logger.info("准备好了开始播放");
        // Runs when the player reports it is prepared, and again on resume or once the cache is
        // complete. If the app's notify flag is on, the current row is paused instead of started.
        if (App.getInstance().isNotifyEnabled()) {
            Logger.info("后台先暂停处理");
            pausePlayback();
            return;
        }
        // Finds the row whose tag matches the playing tag in AudioPlayerManager. A result of -1
        // means no row matches, so nothing starts.
        int position = findPlayingPosition();
        if (position == -1) {
            return;
        }
        boolean progressTag = AudioPlayerManager.getInstance().isProgressTag();
        int progress = AudioPlayerManager.getInstance().getPlayProgress();
        VoiceRecordModel model = adapter.getData().get(position);
        ProgressBar seekBar = model.getSeekBar();
        if (seekBar == null) {
            return;
        }
        // Scales the stored progress onto the player's duration: progress × duration ÷ seek bar
        // max. Example: progress 60 on a bar with max 60 gives exactly the full duration, which
        // the next check treats as the end of the track, so it sends message 1 unless the progress
        // tag is set.
        int currentProgress = MathUtil.divideFloor((double) progress * MediaManager.getInstance().getDuration(), seekBar.getMax());
        if (currentProgress == MediaManager.getInstance().getDuration() && !progressTag) {
            handler.sendEmptyMessage(1);
            return;
        }

        //手动取消暂停恢复播放操作
        if (model.isPause()) {
            Logger.info("准备好开始播放，当前item已暂停");
            return;
        }
        Logger.info("准备好了开始播放 播放进度：" + progress + ";progressTag:" + progressTag + ";播放器进度:" + currentProgress);
        // With resumeSupported set, the player starts only when the cache reports 100 and the row
        // is still flagged as playing. Otherwise the method returns and waits for onCacheProgress,
        // which calls it again at 100.
        if (resumeSupported) {
            int cachePercent = AudioPlayerManager.getInstance().getCachePercent();
            Logger.info("准备好了开始播放 cachePercent：" + cachePercent);
            if (cachePercent == 100) {
                if (model.isPlaying()) {
                    MediaManager.getInstance().start();
                    if (currentProgress != 0) {
                        MediaManager.getInstance().seekTo(progress * 1000);
                    }
                }
            }
            return;
        }
        //触发播放
        SystemUtils.keepScreenOn(activity, true);
        MediaManager.getInstance().start();
        if (progressTag) {
            MediaManager.getInstance().pause();
        } else {
            if (currentProgress != 0) {
                MediaManager.getInstance().seekTo(progress * 1000);
            }
        }
    }

    private void enqueueDownload(VoiceRecordModel model, String globalTimeName) {
        // In monitorMode, a supported server downloads by msgId under "p_recording", and any other
        // server downloads by filename under "monitor". Otherwise the voicemail is downloaded by
        // msgId with ".wav" appended to the name. In every case the cache is keyed by
        // globalTimeName.
        if (monitorMode) {
            //ps系列本地录音 需特别处理
            DownloadTask task = LoginManager.getInstance().isSupportedServer() ? new DownloadTask(model.getMsgId(), "p_recording", globalTimeName,
                    model.getFilemd5sum(), model.getFileSize(), resumeSupported)
                    : new DownloadTask(model.getFilename(), "monitor", globalTimeName, model.getFilemd5sum(), model.getFileSize(), resumeSupported);
            PageCacheManager.getInstance().startCache(task, globalTimeName);
        } else {
            DownloadTask task = new DownloadTask(model.getMsgId(),
                    "voicemail",
                    globalTimeName + ".wav", model.getFilemd5sum(),
                    model.getFileSize(), resumeSupported);
            PageCacheManager.getInstance().startCache(task, globalTimeName);
        }
    }

    // ========== Playback Setup ==========

    private void startNewPlay(int position, VoiceRecordModel model) {
        Logger.info("startNewPlay position=%d,model=%s", position, model.toString());
        // The position and tag are recorded before any file lookup so that later events can locate
        // this row: findPlayingPosition, and the tag comparisons in onCacheProgress and
        // updatePlayProgress.
        AudioPlayerManager.getInstance().setPlayingPosition(position);
        AudioPlayerManager.getInstance().setListTag(model.getTag(!monitorMode));
        String msgId;
        if (monitorMode) {
            // Derives the local name: the part before the first '&', then its last path segment,
            // with ".yswav" mapped to ".wav". Example: "dir/rec1.yswav&k=v" becomes "rec1.wav".
            // localFileName applies the same rule.
            String[] split = model.getFilename().split("&")[0].split("/");
            msgId = split[split.length - 1];
            if (msgId.endsWith(".yswav")) {
                msgId = msgId.replace(".yswav", ".wav");
            }
        } else {
            msgId = model.getMsgId();
        }
        // Reloads the download list so that findDownloadFile sees files written since the last
        // lookup.
        VoiceMailManager.getInstance().loadDownloadFiles();
        String path = VoiceMailManager.getInstance().findDownloadFile(msgId);
        Logger.info("临时文件路径：" + path + ";文件名：" + msgId);
        int totalSize = model.getFileSize();
        // A file size of -1 posts error type 3. onCacheFailed turns that into the URL-not-found
        // toast and message 1.
        if (totalSize == -1) {
            EventBus.getDefault().post(new CacheErrorEvent(3));
        } else if (path != null && new File(path).exists()) {
            File tempFile = new File(path);
            long tempSize = tempFile.length();
            Logger.info("临时文件大小：" + tempSize + ";总文件大小：" + totalSize);
            // A file counts as complete only if its length equals the expected size and its path
            // ends in ".wav". Anything else goes through the network path. The two posted events
            // reuse the normal path: onProxyUrlEvent plays the file, and onCacheChanged forwards
            // 100 to the handler.
            if (totalSize == tempSize && tempFile.getAbsolutePath().endsWith(".wav")) {
                //证明本地有完整文件
                //标记已读
                if (!monitorMode && "no".equalsIgnoreCase(model.getIsread())) {
                    markReadStatus(position);
                }
                Logger.info("本地有完整文件直接播放");
                AudioPlayerManager.getInstance().setSeekPending(false);
                EventBus.getDefault().post(new ProxyUrlEvent(tempFile.getAbsolutePath()));
                EventBus.getDefault().post(new CacheProgressEvent(100));
            } else {
                checkNetworkAndDownload(model, msgId, position);
            }
        } else {
            checkNetworkAndDownload(model, msgId, position);
        }
    }

    /**
     * For each group entry whose number equals the logged-in user's number and that is still
     * unread, sets the local flag. The SDK "read" call is made only when the record itself is
     * already "yes".
     */
    private void markGvReadStatus(VoiceRecordModel model) {
        //标记群呼已读
        List<GVReadStatusModel> gvModels = model.getGvReadStatusModelList();
        if (CollectionUtils.isNotEmpty(gvModels)) {
            for (GVReadStatusModel gv : gvModels) {
                if (Objects.equals(gv.getNumber(), ExtensionManager.getInstance().getLoginUserName()) && !gv.isRead()) {
                    gv.setRead(true);
                    if ("yes".equalsIgnoreCase(model.getIsread())) {
                        //同时标记已读
                        AppSdk.operaVoiceMailBlock(model.getMsgId(), "read");
                    }
                }
            }
        }
    }

    private void checkNetworkAndDownload(VoiceRecordModel model, String msgId, int position) {
        //网络检查
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            Logger.info("网络检查 提示无网络");
            ToastUtils.showBottomMessage(R.string.nonetworktip_error);
        } else {
            //静默下载并播放
            if (App.getInstance().isBackground()) {
                //标记已读
                if (!monitorMode && "no".equalsIgnoreCase(model.getIsread())) {
                    markReadStatus(position);
                }
                enqueueDownload(model, msgId);
                return;
            }
            // Shows at most one confirm dialog at a time. It is not cancelable, so the user must
            // pick one of the two buttons.
            if (downloadDialog == null || !downloadDialog.isShowing()) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                dialogBuilder.setTitle(EditTextHelper.createColoredText(activity, R.string.public_tip, R.color.text_title));
                downloadDialog = dialogBuilder
                        .setCancelable(false)
                        .setMessage(R.string.voicemail_tip_download)
                        .setNegativeButton(R.string.call_cancel, (dialog, which) -> onDownloadCancel(dialog, which))
                        .setPositiveButton(R.string.voicemail_continue, (dialog, which) -> onDownloadContinue(model, position, msgId, dialog, which))
                        .create();
                downloadDialog.show();
            }

        }
    }

    /**
     * Synchronized on this helper. Removes every entry whose msgId equals the model's msgId,
     * duplicates included; Objects.equals also treats two null msgIds as a match. Removing through
     * the iterator avoids ConcurrentModificationException.
     */
    private synchronized void removeFromList(List<VoiceRecordModel> list, VoiceRecordModel model) {
        if (!CollectionUtils.isNotEmpty(list)) {
            return;
        }
        if (model == null) {
            Logger.info("删除项数据为空不执行后续操作");
            return;
        }

        ListIterator<VoiceRecordModel> iterator1 = list.listIterator();
        while (iterator1.hasNext()) {
            VoiceRecordModel item = iterator1.next();
            if (Objects.equals(item.getMsgId(), model.getMsgId())) {
                iterator1.remove();
            }
        }
    }

    /**
     * Same derivation as in startNewPlay. Example: "a/b/x.yswav&t=1" gives "x.wav", and "a/y.wav"
     * gives "y.wav".
     */
    private String localFileName(String filename) {
        String[] split = filename.split("&")[0].split("/");
        String name = split[split.length - 1];
        return name.endsWith(".yswav") ? name.replace(".yswav", ".wav") : name;
    }

    /**
     * Reloads the download list, then deletes every non-empty path that contains msgId anywhere,
     * because matching is by substring.
     */
    private void deleteLocalWav(String msgId) {
        VoiceMailManager.getInstance().loadDownloadFiles();
        List<String> list = VoiceMailManager.getInstance().getDownloadFiles();
        Logger.debug("deleteLocalWavWhenDeleteClick list:%s", list.toString());
        for (String path : list) {
            if (!TextUtils.isEmpty(path) && path.contains(msgId)) {
                Logger.debug("deleteLocalWavWhenDeleteClick msgId:%s, path:%s", msgId, path);
                //删除关联的wav
                FileUtils2.deleteRecursively(path);
            }
        }
    }

    /**
     * The tag lookup compares either voicemail or recording tags, chosen by !monitorMode, the same
     * flag used when the tag was stored in startNewPlay.
     */
    private int findPlayingPosition() {
        List<VoiceRecordModel> data = adapter.getData();
        String tag = AudioPlayerManager.getInstance().getPlayingTag();
        return PlayPositionFinder.getInstance().findPosition(data, tag, !monitorMode);
    }

    // ========== EventBus Handlers ==========

    void onMediaPlayerEvent(MediaPlayerEvent event) {
        // Type 1 means the player is prepared and starts playback. Any other type is handled as
        // completion: message 1 without autoplay, message 4 with it.
        Logger.info("处理MediaPlayerEvent事件" + event.getType() + "(1:准备完毕，2:播放完毕)");
        if (event.getType() == 1) {
            startPlayback();
        } else {
            if (!isAutoPlay()) {
                handler.sendEmptyMessage(1);
            } else {
                handler.sendEmptyMessage(4);
            }
        }
    }

    void onProxyUrlEvent(ProxyUrlEvent event) {
        //缓存成功操作
        handler.sendEmptyMessage(0);
        Logger.info("处理代理url事件");
        String url = event.getUrl();
        MediaManager.getInstance().play(url);
    }

    void onSystemCallOrTimer(String reason) {
        Logger.info("收到了系统来电或计时器通知:" + reason);
        // The reason strings are matched exactly. The incoming-call reason pauses playback, the
        // progress reason sends message 2, and any other reason is ignored.
        if ("系统来电".equals(reason)) {
            pausePlayback();
        } else if ("播放进度".equals(reason)) {
            handler.sendEmptyMessage(2);
        }
    }

    // ========== Public API ==========

    public boolean isAutoPlay() {
        return autoPlayEnabled;
    }

    void pausePlayback() {
        Logger.info("切换后台或来电　暂停播放录音");
        // Acts only when a row matches the playing tag and that row is flagged as playing. Both
        // the global and the row flags switch to paused, and only that row is refreshed.
        int position = findPlayingPosition();
        if (position == -1) {
            return;
        }
        List<VoiceRecordModel> list = adapter.getData();
        VoiceRecordModel model = list.get(position);
        if (model == null) {
            return;
        }
        if (model.isPlaying()) {
            MediaManager.getInstance().pause();
            AudioPlayerManager.getInstance().setPlaying(false);
            AudioPlayerManager.getInstance().setPaused(true);
            model.setPlaying(false);
            model.setPause(true);
            adapter.notifyItemChanged(position);
        }

    }

    void onCacheProgress(int playingPosition, String tag, Message msg) {
        // msg.obj must hold an Integer; onCacheChanged supplies one. A cache below 100 is recorded
        // as incomplete.
        int cachePercent = (int) msg.obj;
        AudioPlayerManager.getInstance().setCachePercent(cachePercent);
        AudioPlayerManager.getInstance().setCacheIncomplete(cachePercent != 100);
        MediaPlayer player = MediaManager.getInstance().getPlayer();
        boolean progressTag = AudioPlayerManager.getInstance().isProgressTag();
        int playProgress = AudioPlayerManager.getInstance().getPlayProgress();
        if (playingPosition != -1) {
            VoiceRecordModel playingModel = adapter.getData().get(playingPosition);
            // The row's duration string is parsed as an int. A non-numeric value throws
            // NumberFormatException here.
            int totalTime = Integer.parseInt(playingModel.getDuration());
            boolean playing = playingModel.isPlaying();
            int cacheTimeProgress;
            if (cachePercent == 0) {
                cacheTimeProgress = 0;
            } else {
                // Converts the percent into the unit used for play progress, with integer
                // truncation. Example: 40% of 120 gives 48, and 33% of 10 gives 3.
                cacheTimeProgress = cachePercent * totalTime / 100;
            }
            Logger.debug("progressTag=%b,cacheTimeProgress=%d,playProgress=%d,playProgress+(totalTime/100)=%d", progressTag, cacheTimeProgress, playProgress, playProgress + (totalTime / 100));
            boolean prepared = MediaManager.getInstance().isPrepared();
            // The cache counts as ahead once the buffered point has reached the stored play
            // progress. Example: cache 48 and play 45 counts as ahead, so the seek-pending flag is
            // cleared.
            boolean cachePositive = cacheTimeProgress >= playProgress;
            if (cachePositive) {
                //多次设置是否拖拽拦截
                AudioPlayerManager.getInstance().setSeekPending(false);
            }
            // The seek-and-start path runs only when resumeSupported is false, the row is not
            // paused, it is playing, the player is prepared, the progress tag is set and the cache
            // is ahead.
            if (resumeSupported && cachePositive) {
                AudioPlayerManager.getInstance().setSeekPending(false);
            } else {
                if (playingModel.isPause() && cachePositive) {
                    AudioPlayerManager.getInstance().setSeekPending(false);
                } else {
                    if (playing && prepared) {
                        if (progressTag) {
                            if (cachePositive) {
                                AudioPlayerManager.getInstance().setSeekPending(false);
                                SystemUtils.keepScreenOn(activity, true);
                                ProgressBar seekBar = playingModel.getSeekBar();
                                if (seekBar != null) {
                                    int maxProgress = seekBar.getMax();
                                    // Uses the player's own duration for the end check. If the
                                    // scaled progress lands exactly on it, message 1 is sent
                                    // instead of seeking.
                                    int seekToProgress = MathUtil.divideFloor((double) playProgress * player.getDuration(), maxProgress);
                                    Logger.info("缓存进度大于播放进度：" + playProgress + ";" + seekToProgress + ";" + player.getDuration());
                                    if (seekToProgress == player.getDuration()) {
                                        handler.sendEmptyMessage(1);
                                        return;
                                    }
                                }
                                MediaManager.getInstance().seekTo(playProgress * 1000);
                                MediaManager.getInstance().start();
                            }
                        }
                    }
                }

            }
            // Once the whole file is cached and the player is prepared, startPlayback is retried.
            // startPlayback itself checks again for 100 before starting.
            if (resumeSupported) {
                if (cachePercent == 100) {
                    if (prepared) {
                        // continue play
                        startPlayback();
                    }
                }
            }
            AudioPlayerManager.getInstance().setCacheTimeProgress(cacheTimeProgress);
            // The cache value is stored globally for onProgressDragStop. The row and its bar are
            // updated only if the row's tag still matches the tag passed in, and the bar only
            // while the row is visible.
            if (Objects.equals(playingModel.getTag(!monitorMode), tag)) {
                playingModel.setCacheProgress(cacheTimeProgress);
                boolean positionVisible = isPositionVisible(playingPosition);
                //刷新当前真正播放的item 避免刷新其他理应不显示缓冲进度的进度条
                if (playingModel.getSeekBar() != null && positionVisible) {
                    playingModel.getSeekBar().setSecondaryProgress(cacheTimeProgress);
                }
            }
        }
    }

    void resetAllPlayState() {
        List<VoiceRecordModel> list = adapter.getData();
        // Stops the player, zeroes the global progress, clears the flags and progress of every
        // row, then redraws the whole list.
        AudioPlayerManager.getInstance().setPlayProgress(0);
        MediaManager.getInstance().stop();
        for (int i = 0; i < list.size(); i++) {
            VoiceRecordModel model = list.get(i);
            model.setPlaying(false);
            model.setPause(false);
            model.setCacheProgress(0);
            model.setPlayProgress(0);
        }

        AudioPlayerManager.getInstance().setPlaying(false);
        AudioPlayerManager.getInstance().setPaused(false);
        adapter.notifyDataSetChanged();
    }

    void pauseAllPlaying() {
        List<VoiceRecordModel> list = adapter.getData();
        // Pauses the player unconditionally. Only rows flagged as playing switch to paused, and
        // each of them is refreshed individually.
        MediaManager.getInstance().pause();
        for (int i = 0; i < list.size(); i++) {
            VoiceRecordModel model = list.get(i);
            if (model.isPlaying()) {
                model.setPlaying(false);
                model.setPause(true);
                AudioPlayerManager.getInstance().setPlaying(false);
                AudioPlayerManager.getInstance().setPaused(true);
                adapter.notifyItemChanged(i);
            }
        }
    }

    void updatePlayProgress(int playingPosition, String tag) {
        if (playingPosition != -1) {
            int lastPlayProgress = AudioPlayerManager.getInstance().getPlayProgress();
            VoiceRecordModel model = adapter.getData().get(playingPosition);
            // Compares the last stored progress with the player-derived position for this row. Any
            // change clears seek-pending and swaps the seek bar thumb drawable.
            int currentPlayProgress = PlayPositionFinder.getInstance().getPosition(model);
            Logger.info("计算已播放时间 更新播放进度：上次进度=" + lastPlayProgress + ";最新进度=" + currentPlayProgress);
            if (lastPlayProgress != currentPlayProgress) {
                AudioPlayerManager.getInstance().setSeekPending(false);
                AbsSeekBar seekBar = model.getSeekBar();
                if (seekBar != null) {
                    seekBar.setThumb(activity.getResources().getDrawable(R.drawable.shape_seekbar_paly));
                }
            }
            // While the progress tag is set, the stored progress wins over the player's position,
            // so the label and bar show the stored value.
            if (!AudioPlayerManager.getInstance().isProgressTag()) {
                AudioPlayerManager.getInstance().setPlayProgress(currentPlayProgress);
            } else {
                currentPlayProgress = AudioPlayerManager.getInstance().getPlayProgress();
            }
            Logger.info("播放进度更新：当前播放的文件名=" + model.getFilename() + ";tag=" + tag);
            // As in onCacheProgress, the row's label and bar change only when its tag matches and
            // the row is visible. The time text is formatted with formatDurationHms.
            if (Objects.equals(model.getTag(!monitorMode), tag)) {
                model.setPlayProgress(currentPlayProgress);
                String currentTime = DateTimeUtils.formatDurationHms(currentPlayProgress);
                boolean positionVisible = isPositionVisible(playingPosition);
                if (model.getTvPlayTime() != null && positionVisible) {
                    model.getTvPlayTime().setText(currentTime);
                }
                if (model.getSeekBar() != null && positionVisible) {
                    model.getSeekBar().setProgress(currentPlayProgress);
                }
            }
        }
    }

    /**
     * The target row becomes playing unless it is paused, in which case neither it nor the global
     * flags change. Every other row is reset, including its play and cache progress.
     */
    void setPlayingPosition(int position) {
        List<VoiceRecordModel> list = adapter.getData();
        for (int i = 0; i < list.size(); i++) {
            VoiceRecordModel model = list.get(i);
            if (i == position) {
                if (!model.isPause()) {
                    model.setPlaying(true);
                    model.setPause(false);
                    AudioPlayerManager.getInstance().setPlaying(true);
                    AudioPlayerManager.getInstance().setPaused(false);
                }
            } else {
                model.setPlaying(false);
                model.setPause(false);
                model.setPlayProgress(0);
                model.setCacheProgress(0);
            }
        }
        adapter.notifyDataSetChanged();
    }

    // ========== Setters ==========

    public void setAdapter(BaseRecordAdapter adapter) {
        this.adapter = adapter;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = (LinearLayoutManager) layoutManager;
    }

    public void setAutoPlayEnabled(boolean autoPlayEnabled) {
        this.autoPlayEnabled = autoPlayEnabled;
    }

    public void setListTag(String listTag) {
        this.listTag = listTag;
    }

    void setResumeSupported(boolean supported) {
        Logger.info("设置是否支持断点续传:" + !supported);
        this.resumeSupported = supported;
    }

    // ========== Data Helpers ==========

    void markLastItem(List<VoiceRecordModel> list) {
        // Does nothing for a null or empty list. Otherwise only the final index is flagged.
        // Example: a list of size 3 flags index 2 and clears indexes 0 and 1.
        if (CollectionUtils.isNotEmpty(list)) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                if (i == size - 1) {
                    list.get(i).setLast(true);
                } else {
                    list.get(i).setLast(false);
                }
            }
        }
    }

    void onProgressDragStop(int playingPosition, SeekBar seekBar, RecyclerView recyclerView) {
        Logger.info("拖动进度条结束啦");
        int bufferProgress = AudioPlayerManager.getInstance().getCacheTimeProgress();
        int seekBarProgress = seekBar.getProgress();

        final boolean prepared = MediaManager.getInstance().isPrepared();
        //拖动进度大于缓冲进度，启动默认粘滞地点，再次拖动不再跟随
        if (bufferProgress < seekBarProgress) {
            AudioPlayerManager.getInstance().setSeekPending(true);
        } else {
            AudioPlayerManager.getInstance().setSeekPending(false);
        }

        VoiceRecordModel model = adapter.getData().get(playingPosition);
        // A paused row is resumed. With resumeSupported set, the player starts only at 100% cache;
        // otherwise it starts whenever it is prepared. The flags switch to playing in either case.
        if (model.isPause()) {
            if (resumeSupported) {
                int cachePercent = AudioPlayerManager.getInstance().getCachePercent();
                if (cachePercent == 100) {
                    if (prepared) {
                        MediaManager.getInstance().start();
                    }
                }
            } else {
                if (prepared) {
                    MediaManager.getInstance().start();
                }
            }
            AudioPlayerManager.getInstance().setPlaying(true);
            AudioPlayerManager.getInstance().setPaused(false);
            model.setPlaying(true);
            model.setPause(false);
        } else {
            if (model.isPlaying()) {
                if (prepared && !AudioPlayerManager.getInstance().isProgressTag()) {
                    MediaManager.getInstance().start();
                }
            }
        }

        model.setPlayProgress(seekBarProgress);
        // Calling notifyItemChanged while the RecyclerView computes its layout throws
        // IllegalStateException, so the refresh is posted in that case.
        if (recyclerView.isComputingLayout()) {
            recyclerView.post(() -> refreshItem(playingPosition));
        } else {
            adapter.notifyItemChanged(playingPosition);
        }
        AudioPlayerManager.getInstance().setPlayProgress(seekBarProgress);
        MediaPlayer player = MediaManager.getInstance().getPlayer();
        Logger.info("拖动进度条结束：缓存进度=" + bufferProgress + ";拖动进度=" + seekBarProgress);
        // A playing player pauses if the drag went past the buffer. Otherwise it seeks to the drag
        // point in milliseconds, for example progress 30 gives seekTo(30000).
        if (MediaManager.getInstance().isPlaying()) {
            if (bufferProgress < seekBarProgress) {
                Logger.info("拖动进度条结束: 暂停播放");
                MediaManager.getInstance().pause();
            } else {
                Logger.info("拖动进度条结束: 播放器seekTo位置=" + MathUtil.divideFloor((double) seekBarProgress * player.getDuration(),
                        seekBar.getMax()) + ";总播放时长=" + player.getDuration());
                MediaManager.getInstance().seekTo(seekBarProgress * 1000);
            }
        }

        // With autoplay on, startNewPlay runs again for the same row, which checks the local file
        // again or downloads it again.
        if (isAutoPlay()) {
            startNewPlay(playingPosition, model);
        }
    }

    /**
     * Handles three cases. A playing row pauses. A paused row resumes, with the same cache and
     * progress-tag gates as onProgressDragStop. Any other row starts fresh.
     */
    void onItemPlayClick(int position) {
        VoiceRecordModel model = adapter.getData().get(position);
        markGvReadStatus(model);
        if (model.isPlaying()) {
            //进行暂停
            Logger.info("暂停播放");
            MediaManager.getInstance().pause();
            AudioPlayerManager.getInstance().setPlaying(false);
            AudioPlayerManager.getInstance().setPaused(true);
            model.setPlaying(false);
            model.setPause(true);
            adapter.notifyItemChanged(position);
        } else {
            if (model.isPause()) {
                AudioPlayerManager.getInstance().setPlaying(true);
                AudioPlayerManager.getInstance().setPaused(false);
                Logger.info("重新播放：" + isAutoPlay() + ";" + AudioPlayerManager.getInstance().getPlayState());
                model.setPlaying(true);
                model.setPause(false);
                adapter.notifyItemChanged(position);
                //标记已读
                if (!monitorMode && "no".equalsIgnoreCase(model.getIsread())) {
                    markReadStatus(position);
                }
                //重新播放
                SystemUtils.keepScreenOn(activity, true);
                boolean progressTag = AudioPlayerManager.getInstance().isProgressTag();
                MediaManager.getInstance().isPrepared();
                boolean prepared = MediaManager.getInstance().isPrepared();
                if (resumeSupported) {
                    int cachePercent = AudioPlayerManager.getInstance().getCachePercent();
                    if (cachePercent == 100) {
                        if (!progressTag) {
                            if (prepared) {
                                startPlayback();
                            }
                        }
                    }
                } else {
                    if (!progressTag) {
                        if (prepared) {
                            startPlayback();
                        }
                    }
                }
                if (isAutoPlay()) {
                    startNewPlay(position, model);
                }
            } else {
                //发起全新播放
                //关闭缓存  清空状态
                PageCacheManager.getInstance().closeCache();
                handler.sendEmptyMessage(1);
                startNewPlay(position, model);
            }
        }
    }

    void deleteRecord(int position, boolean isRecording) {
        //网络判断
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.showBottomMessage(R.string.nonetworktip_error);
            return;
        }
        VoiceRecordModel model = adapter.getItem(position);
        if (model == null) {
            return;
        }
        new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void[] voids) {
                // isRecording是true表示录音页面，false表示留言页面
                int ret = -1;
                // Recordings on a supported server are deleted by a numeric msgId, and parseInt
                // throws on a non-numeric one. Other servers need the multi-call capability and a
                // JSON of datetime, src, dst and filepath. Voicemail is deleted with "del".
                // Missing preconditions return -1.
                if (isRecording) {
                    if (LoginManager.getInstance().isSupportedServer()) {
                        if (TextUtils.isEmpty(model.getMsgId())) {
                            return ret;
                        }
                        ret = AppSdk.pSeriesRecordingDelete(Integer.parseInt(model.getMsgId()));
                    } else {
                        if (!LoginManager.getInstance().supportsMultiCallAbove6()) {
                            return ret;
                        }
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("datetime", model.getDateTime());
                        jsonObject.put("src", model.getSrc());
                        jsonObject.put("dst", model.getDst());
                        jsonObject.put("filepath", model.getFilename());
                        ret = SdkApiHolder.getInstance().getSdkApi().commonJniOperateBlock(1, JSON.toJSONString(jsonObject)).getCode();
                    }
                } else {
                    // 删除留言
                    ret = AppSdk.operaVoiceMailBlock(model.getMsgId(), "del");
                }
                return ret;
            }

            @Override
            protected void onPostExecute(Integer ret) {
                super.onPostExecute(ret);
                // Only a result of 0 updates the UI. If the deleted row is the current playing
                // position, message 1 is sent first.
                if (ret == 0) {
                    //删除的是当前播放项时候
                    if (AudioPlayerManager.getInstance().getPlayingPosition() == position) {
                        handler.sendEmptyMessage(1);
                    }
                    if (LoginManager.getInstance().isSupportedServer()) {
                        //删除本地wav
                        deleteLocalWav(model.getMsgId());
                    } else {
                        // A supported server matches local files by msgId. Otherwise monitor
                        // records use the derived file name and voicemail uses msgId.
                        deleteLocalWav(monitorMode ? localFileName(model.getFilename()) : model.getMsgId());
                    }
                    // 删除集合中的数据
                    adapter.getData().remove(model);
                    adapter.notifyDataSetChanged();
                    removeFromList(listCallback.getRecords(), model);
                    if (adapter.getData().size() == 0) {
                        listCallback.refresh();
                    }
                }
            }
        }.execute();
    }

    void callBackRecord(int position) {
        VoiceRecordModel record = adapter.getData().get(position);
        // Dials only when a callback number exists. A missing caller name falls back to
        // AppManager's display name for that number.
        String callbackNumber = record.getCallbackNumber();
        String callerName = record.getCallername();
        if (!TextUtils.isEmpty(callbackNumber)) {
            if (!TextUtils.isEmpty(callerName)) {
                CallManager.getInstance().dialAudio(activity, callbackNumber, callerName);
            } else {
                CallManager.getInstance().dialAudio(activity, callbackNumber, AppManager.getDisplayName(callbackNumber));
            }
        }
    }

    void callNumberWithCheck(int position) {
        VoiceRecordModel model = adapter.getData().get(position);
        String callbackNumber = model.getCallbackNumber();
        String callName = model.getCallername();
        if (!TextUtils.isEmpty(callbackNumber)) {
            // Builds the route list before dialing. Numbers with call logs are dialed directly;
            // any other number goes through CallDialogs.dial.
            RouteManager.getInstance().buildRouteList(activity);
            if (TextUtils.isEmpty(callName)) {
                callName = AppManager.getDisplayName(callbackNumber);
            }
            if (AppManager.hasCallLogs(callbackNumber)) {
                CallManager.getInstance().dialAudio(activity, callbackNumber, callName);
            } else {
                CallDialogs.dial(activity, callbackNumber, callName);
            }
        }
    }

    void markReadStatus(int position) {
        //网络判断
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.showBottomMessage(R.string.nonetworktip_error);
            Logger.info("网络不可用导致　标记已读未读操作失败");
            return;
        }
        VoiceRecordModel model = adapter.getItem(position);
        if (model == null) {
            return;
        }
        // Only exactly "yes" counts as read and is sent as "unread". Any other value, null
        // included, is sent as "read". The local flag flips only when the SDK returns 0.
        boolean isRead = "yes".equals(model.getIsread());
        String handleType = isRead ? "unread" : "read";
        new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void[] voids) {
                return AppSdk.operaVoiceMailBlock(model.getMsgId(), handleType);
            }

            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                if (integer == 0) {
                    if (isRead) {
                        model.setIsread("no"); // 已读 ==> 未读
                    } else {
                        model.setIsread("yes"); // 未读 ==> 已读
                    }
                    adapter.notifyItemChanged(position);
                }
            }
        }.execute();
    }

    String formatCallerName(VoiceRecordModel model) {
        String callerName = model.getCallername();
        // A non-empty group name is appended in parentheses. Example: "Front desk" with "Sales"
        // gives "Front desk(Sales)".
        if (!TextUtils.isEmpty(model.getGvName())) {
            callerName += ("(" + model.getGvName() + ")");
        }
        return callerName;
    }

    public String getListTag() {
        return listTag;
    }

    void onCacheFailed(CacheErrorEvent event) {
        // Every error is recorded in AudioPlayerManager first. Type 0 shows the md5 toast and type
        // 3 the URL-not-found toast. Type 2 and any other type fall to the download-failed toast,
        // and each of these sends message 1.
        Logger.info("缓存失败事件：类型=" + event.getErrorType() + "(0:md5错误,1:http错误,2:SOCKET错误,3:文件不存在)");
        int type = event.getErrorType();
        AudioPlayerManager.getInstance().setCacheError(true);
        AudioPlayerManager.getInstance().setCacheErrorType(type);
        if (type == 0) {
            ToastUtils.showBottomMessage(R.string.public_md5_error);
            handler.sendEmptyMessage(1);
            return;
        } else if (type == 1) {
            // Type 1 retries only when network is available, when it is not the case that the
            // network changed without a real login, and when a real login is active. The retry
            // restarts startNewPlay for the row that matches the playing tag.
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                Logger.info("重试下载操作　提示无网络");
                ToastUtils.showBottomMessage(R.string.nonetworktip_error);
                return;
            }
            if (NetworkUtils.isNetworkChanged(activity) && !LoginStateManager.isRealLoggedIn()) {
                Logger.info("重试下载操作　提示网络变更");
                ToastUtils.showBottomMessage(R.string.public_network_change);
                return;
            }
            if (LoginStateManager.isRealLoggedIn()) {
                List<VoiceRecordModel> list = adapter.getData();
                int position = findPlayingPosition();
                if (position != -1) {
                    VoiceRecordModel model = list.get(position);
                    startNewPlay(position, model);
                }
            }
        } else if (type == 3) {
            ToastUtils.showBottomMessage(R.string.public_urlnotfound_tip);
            handler.sendEmptyMessage(1);
        } else {
            ToastUtils.showBottomMessage(R.string.voicemail_tip_download_failed);
            handler.sendEmptyMessage(1);
        }
    }

    void onCacheChanged(CacheProgressEvent event) {
        Logger.info("处理缓存变更事件");
        // Clears the error state, then forwards the percent as an Integer in obj with what code 3,
        // the form onCacheProgress unboxes.
        AudioPlayerManager.getInstance().setCacheError(false);
        AudioPlayerManager.getInstance().setCacheErrorType(-1);
        int percent = event.getPercent();
        Message message = new Message();
        message.what = 3;
        message.obj = percent;
        handler.sendMessage(message);
    }
}
