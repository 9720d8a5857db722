/*
 * Shows one file attachment, passed as a FileVo under "file_vo", and lets the user download it,
 * cancel the download or open it. findView fills in the name, size and icon, then queries the
 * download state on a background task. When the query returns, it picks one of three panel modes
 * (button, progress or failure text) and binds the button to act on that state. Later progress,
 * completion and errors arrive as MsgFileDownloadEvent on the EventBus; the activity registers in
 * findView, unregisters in onDestroy, and handlerCallStatus updates the same views for the
 * matching file id. fileVo is set in findView and is read by every later handler.
 */
package com.jaltalin.linkus.message;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.StringRes;

import com.daren.ring.R;
import com.jaltalin.linkus.databinding.ActivityFileDownloadBinding;
import com.jaltalin.linkus.libs.base.ToolBarBindingActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.FileUtils2;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.message.vo.FileDownloadState;
import com.jaltalin.linkus.message.vo.FileVo;

import java.io.File;
import java.util.Objects;

import app.login.ConversationManager;
import app.login.FloatWindowManager;
import app.login.VideoCallManager;

import filedownload.FileDownloader;
import filedownload.FileTypes;

import opener.FileOpener;

import log.Logger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import event.MsgFileDownloadEvent;

public class FileDownloadActivity extends ToolBarBindingActivity<ActivityFileDownloadBinding> {
    /**
     * Set once in findView from the intent; the activity finishes at once if it is missing.
     */
    private FileVo fileVo;
    private void cancelDownload() {
        // 取消下载
        FileDownloader.getInstance().cancelDownload(fileVo.getId());
        // Resets the panel to the download button right away, without waiting for an event from
        // the downloader.
        showDownloadButton(R.string.im_download);
    }

    /**
     * Each show method makes exactly one of tvDownload, clProgress and tvFailed visible, so the
     * panel is always in a single mode.
     */
    private void showDownloadButton(@StringRes int resId) {
        getBinding().tvDownload.setVisibility(View.VISIBLE);
        getBinding().tvDownload.setText(resId);
        getBinding().clProgress.setVisibility(View.GONE);
        getBinding().tvFailed.setVisibility(View.GONE);
    }

    private void showDownloadProgress(FileDownloadState downloadState) {
        getBinding().tvDownload.setVisibility(View.GONE);
        getBinding().clProgress.setVisibility(View.VISIBLE);
        getBinding().tvFailed.setVisibility(View.GONE);
        // Builds "current/total" from the byte counts, each formatted by formatFileSize, for the
        // downloading message.
        String fileSizeStr = FileUtils2.formatFileSize(downloadState.getCurrentBytes()) + "/" +
                FileUtils2.formatFileSize(downloadState.getContentLength());
        String progressNeedText = getString(R.string.message_downloading, fileSizeStr);
        getBinding().tvProgressTitle.setText(progressNeedText);
        getBinding().progressBar.setProgress(downloadState.getProgress());
    }

    private void showDownloadFailed(@StringRes int resId) {
        // A failure also swaps the type icon for the expired icon, and nothing in this class
        // restores the original icon.
        getBinding().ivTypeIcon.setImageResource(R.mipmap.icon_file_expired);
        getBinding().tvDownload.setVisibility(View.GONE);
        getBinding().clProgress.setVisibility(View.GONE);
        getBinding().tvFailed.setVisibility(View.VISIBLE);
        getBinding().tvFailed.setText(resId);
    }

    private void openDownloadedFile() {
        // The downloaded file is looked up in the message file directory by its id, not by its
        // display name.
        File file = new File(ConversationManager.getInstance().getMessageFileDir()+ "/" + fileVo.getId());
        FileOpener.openFile(getApplicationContext(), file, fileVo.getType());
    }

    public static void start(Context context, FileVo fileVo) {
        Intent extras = new Intent(context, FileDownloadActivity.class);
        extras.putExtra("file_vo", fileVo);
        context.startActivity(extras);
    }

    @Override
    public ActivityFileDownloadBinding createBinding() {
        return ActivityFileDownloadBinding.inflate(getLayoutInflater());
    }

    @Override
    public void beforeSetView() {
    }

    @Override
    public void findView() {
        // EventBus throws if the same subscriber registers twice, so a repeated findView call
        // checks first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // 获取文件信息
        fileVo = CompatUtils.getSerializableExtraCompat(getIntent(), "file_vo", FileVo.class);
        if (fileVo == null) {
            // Returns before any view or listener is set up. The registration above has already
            // happened, and onDestroy still removes it.
            finish();
            return;
        }

        // 设置文件名称
        String fileName = TextUtils.isEmpty(fileVo.getName()) ? getString(R.string.message_file_unknown) : fileVo.getName();
        getBinding().tvFileName.setText(fileName);

        // 设置文件大小
        String fileSize = fileVo.getSize() == 0 ? "-" : FileUtils2.formatFileSize(fileVo.getSize());
        getBinding().tvFileInfo.setText(getString(R.string.message_file_size, fileSize));

        // 设置文件Icon
        int iconRes = FileTypes.getFileIcon(fileVo.getType());
        getBinding().ivTypeIcon.setImageResource(iconRes);

        // 查询文件的下载状态
        BackgroundTask<Void, Void, FileDownloadState> task = new BackgroundTask<Void, Void, FileDownloadState>() {
            @Override
            protected FileDownloadState doInBackground(Void... unused) {
                // Runs off the main thread, and passes the current connectivity so the reported
                // state can depend on it.
                return FileDownloader.getInstance().queryDownloadState(fileVo, NetworkUtils.isNetworkConnected(activity));
            }

            @Override
            protected void onPostExecute(FileDownloadState downloadState) {
                // Maps the query's state codes to the panel: 0 shows download, 1 shows progress, 2
                // shows open, 3 shows expired, and any other value shows lost.
                if (downloadState.getState() == 0) {
                    showDownloadButton(R.string.im_download);
                } else if (downloadState.getState() == 1) {
                    showDownloadProgress(downloadState);
                } else if (downloadState.getState() == 2) {
                    showDownloadButton(R.string.im_open_another);
                } else if (downloadState.getState() == 3) {
                    showDownloadFailed(R.string.message_file_expired);
                } else {
                    showDownloadFailed(R.string.message_file_lost);
                }

                // 设置点击事件
                getBinding().tvDownload.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        // An in-progress state (1) also starts downloadFile again when tapped, but
                        // only when a network is connected.
                        if (downloadState.getState() == 0 || downloadState.getState() == 1) {
                            if (NetworkUtils.isNetworkConnected(activity)) {
                                downloadFile();
                            } else {
                                showToast(R.string.nonetworktip_error);
                            }
                        } else if (downloadState.getState() == 2) {
                            // Audio and video files are recognised by their icon resource; opening
                            // them is refused while a float window is shown during a video call.
                            if ((iconRes == R.mipmap.icon_file_mp3 || iconRes == R.mipmap.icon_file_mp4)) {
                                if (FloatWindowManager.getInstance().isFloatWindowShown()
                                && VideoCallManager.getInstance().isVideoCall()) {
                                    ToastUtils.showCenterToast(R.string.call_floatboard_notAllowed);
                                    Logger.log("悬浮窗不支持该操作");
                                    return;
                                }
                            }
                            openDownloadedFile();
                        }
                    }
                });
            }
        };
        task.execute();

        // 设置取消下载的事件监听
        getBinding().ivCancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                cancelDownload();
            }
        });
    }

    /**
     * Shows the progress panel straight away with 0 bytes out of the file's known size, before the
     * downloader sends its first event.
     */
    private void downloadFile() {
        FileDownloadState downloadState = new FileDownloadState(fileVo.getId(),
                0, 0L, fileVo.getSize());
        showDownloadProgress(downloadState);
        // 下载文件
        FileDownloader.getInstance().downloadFile(fileVo);
    }

    /**
     * Delivered on the main thread, and events for other file ids are ignored. The event codes
     * differ from the query codes: 0 with progress 100 means finished, 1 means progress, and any
     * other value means failure.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerCallStatus(MsgFileDownloadEvent event) {
        if (Objects.equals(event.getFileId(), fileVo.getId())) {
            int state = event.getState();
            if (state == 0) {
                // A state-0 event with any progress other than 100 leaves the UI unchanged.
                if (event.getProgress() == 100) {
                    getBinding().tvDownload.setVisibility(View.VISIBLE);
                    getBinding().tvDownload.setText(R.string.im_open_another);
                    // Replaces the listener bound after the query, so the button now opens the
                    // file whatever state that listener had captured.
                    getBinding().tvDownload.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        protected void onNoDoubleClick(View v) {
                            openDownloadedFile();
                        }
                    });
                    getBinding().clProgress.setVisibility(View.GONE);
                    getBinding().tvFailed.setVisibility(View.GONE);
                }
            } else if (state == 1) {
                // Progress updates of 0 are skipped, so the panel keeps the values shown by
                // downloadFile until real progress arrives.
                if (event.getProgress() != 0 && event.getState() != 0) {
                    String fileSizeStr = FileUtils2.formatFileSize(event.getCurrentBytes()) + "/" +
                            FileUtils2.formatFileSize(event.getTotalBytes());
                    String progressNeedText = getString(R.string.message_downloading, fileSizeStr);
                    getBinding().tvProgressTitle.setText(progressNeedText);
                    getBinding().progressBar.setProgress(event.getProgress());
                }
            } else {
                ToastUtils.showBottomToastText(event.getMessage());
                // On failure the state is read again on the main thread, so an expired file shows
                // the expired text and anything else returns to the download button.
                FileDownloadState downloadState = FileDownloader.getInstance().getDownloadState(fileVo);
                if (downloadState.getState() == 3) {
                    showDownloadFailed(R.string.message_file_expired);
                } else {
                    showDownloadButton(R.string.im_download);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in findView.
        EventBus.getDefault().unregister(this);
    }
}
