/*
 * A started service that downloads the update APK into the app directory's cache folder, shows its
 * progress in notification 101, and hands the file to the installer. onStartCommand reads the
 * model from the intent, creates the download queue once, posts the notification and then queues
 * the download. The listener updates that notification and AppUpdateHelper.downloadProgress. It
 * stops the service after an error or a finished download, unless the user still has to grant
 * install permission. onDestroy cancels any request still running.
 */
package com.jaltalin.linkus.business.main.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.daren.ring.R;
import com.jaltalin.linkus.App;
import app.support.AppEnvironment;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.SystemUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.model.UpdateMsgModel;
import app.blur.BrandConfig;

import net.NetworkClient;
import app.net.Headers;

import download.DownloadListener;
import download.DownloadQueue;
import download.DownloadRequest;

public class DownloadServices extends Service {
    /**
     * Set in showProgressNotification, which onStartCommand calls before startDownload, so the
     * listener callbacks find it and notification already set.
     */
    private NotificationManager notificationManager;
    private Notification notification;
    private DownloadQueue downloadManager;
    private DownloadRequest downloadTask;

    /**
     * One listener is shared by every request queued by this service; every callback uses
     * notification id 101.
     */
    private final DownloadListener downloadListener = new DownloadListener() {

        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public void onFinish(int totalCount, String fileName) {
            notificationManager.cancel(101);

            // Installation is only attempted on China editions with a foreground activity; in
            // other cases the notification is removed and the service stops.
            if (App.getInstance().getCurrentActivity() != null && BrandConfig.isChinaEdition()) {
                SystemUtils.installApk(DownloadServices.this, fileName);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    boolean canInstall = getPackageManager().canRequestPackageInstalls();
                    // When install permission is missing, the dialog offers the settings page, and
                    // the early return skips stopSelf, so the service keeps running.
                    if (!canInstall) {
                        DialogUtils.showDialog(App.getInstance().getCurrentActivity(), R.string.public_tip, R.string.permission_grant_failed, R.string.public_ok, R.string.call_cancel, this::onSettingsConfirm, null, true);
                        return;
                    }
                }
            }

            stopSelf();
        }

        /**
         * 更新下载进度
         */
        @Override
        public void onProgress(int totalCount, int indexed, long offset, long length) {
            // indexed is treated as a percentage because the bar's maximum is 100.
            AppUpdateHelper.downloadProgress = indexed;
            // The cached Notification's content view is changed in place and then re-posted under
            // the same id to refresh it.
            notification.contentView.setProgressBar(R.id.update_notify_progressbar, 100, indexed, false);
            notification.contentView.setTextViewText(R.id.update_notify_tv_downloadprogress, getResources().getString(R.string.setting_downloading) + " " + indexed + "%");
            notificationManager.notify(101, notification);
        }

        /**
         * 下载出错
         */
        @Override
        public void onDownloadError(int totalCount, Exception ex) {
            ToastUtils.showBottomMessage(R.string.setting_upgrade_failed);
            notificationManager.cancel(101);
            stopSelf();
        }

        @Override
        public void onStart(int totalCount, boolean isCache, long length, Headers headers, long lastModified) {

        }

        @Override
        public void onCancel(int totalCount) {

        }


        private void onSettingsConfirm(DialogInterface dialog, int which) {
            openUnknownSourcesSettings();
        }
    };

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void openUnknownSourcesSettings() {
        // 打开本应用的“安装未知应用”权限设置页
        Uri packageUri = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void startDownload(UpdateMsgModel dataBean) {
        // A null argument means the intent had no model, so the one stored by
        // AppUpdateHelper.startDownload is used. If both are null nothing is queued, although the
        // notification has already been posted.
        if (dataBean == null) {
            dataBean = AppUpdateHelper.pendingUpdate;
        }
        if (dataBean == null) {
            return;
        }
        String downloadUrl = dataBean.getDownloadFileUrl();
        String downloadPath = AppEnvironment.getAppDir() + "/cache";//下载到的目标文件夹
        // The file is named after the version, so version 2.1.0 is saved as 2.1.0.apk.
        String fileName = dataBean.getLatestVersion() + ".apk";

        //下载
        downloadTask = NetworkClient.createDownloadRequest(downloadUrl, downloadPath, fileName, true, false);
        downloadManager.add(0, downloadTask, downloadListener);
    }

    public void showProgressNotification() {
        RemoteViews notificationViews = new RemoteViews(getPackageName(), R.layout.activity_about_update_notifycation);
        // The text starts from the last shared percentage while the bar starts at 0; the first
        // onProgress call brings both into line.
        notificationViews.setTextViewText(R.id.update_notify_tv_downloadprogress, getResources().getString(R.string.setting_downloading) + " " + AppUpdateHelper.downloadProgress + "%");
        notificationViews.setProgressBar(R.id.update_notify_progressbar, 100, 0, false);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "foreground")
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setContentTitle(getResources().getString(R.string.setting_upgrade))
                .setCustomContentView(notificationViews)
                .setSmallIcon(R.mipmap.ic_launcher);
        // Recent Android releases require PendingIntent flags to state mutability, hence
        // FLAG_MUTABLE alongside FLAG_UPDATE_CURRENT.
        mBuilder.setContentIntent(PendingIntent.getActivity(this, R.string.app_name, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
        notification = mBuilder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(101, notification);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also runs after stopSelf in the finish and error paths, where cancelling a completed
        // request has no further effect.
        if (downloadTask != null) {
            downloadTask.cancel();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips all setup, so no notification or download is started for it.
        if (intent != null) {
            UpdateMsgModel dataBean = CompatUtils.getSerializableExtraCompat(intent, "from", UpdateMsgModel.class);
            // The queue is created only once per service instance, so repeated start commands
            // reuse it.
            if (downloadManager == null) {
                downloadManager = NetworkClient.newDownloadQueue(1);
            }
            showProgressNotification();
            startDownload(dataBean);
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
