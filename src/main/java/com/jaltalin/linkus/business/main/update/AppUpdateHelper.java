/*
 * Checks a server for a newer app version and offers the upgrade in a dialog. checkUpdate runs
 * requestUpdateInfo on a background task and then, on the main thread, shows either the dialog or
 * a toast. checkUpdateDaily limits silent checks to one per day. The dialog's confirm button
 * either starts DownloadServices or opens the app's page in the store app. The latest server
 * version is cached in preferences, so hasUpdate, hasUnseenUpdate and markUpdateSeen work without
 * a network call. Static fields carry state shared with DownloadServices and the beta and version
 * override settings.
 */
package com.jaltalin.linkus.business.main.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.daren.ring.R;
import com.jaltalin.linkus.im.common.util.sys.TimeUtil;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.AppUtils;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.EditTextHelper;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.widget.LoadingDialog;
import com.jaltalin.linkus.model.UpdateMsgModel;
import app.blur.BrandConfig;

import java.util.Locale;

import net.NetworkClient;

import app.http.CacheRequest;
import app.http.CallResult;
import log.Logger;

public class AppUpdateHelper {
    /**
     * When true, requestUpdateInfo adds stage=beta to the request; set through setBetaStage.
     */
    private static boolean betaStage;
    /**
     * When non-empty, this replaces the installed version name as the baseline that the server
     * version is compared against.
     */
    private static String versionOverride;
    /**
     * Last update handed to startDownload; DownloadServices falls back to it when its intent
     * carries no model.
     */
    static UpdateMsgModel pendingUpdate;
    /**
     * Download percentage from 0 to 100, written by DownloadServices.onProgress and read when its
     * notification is rebuilt.
     */
    public static int downloadProgress;

    /**
     * With showDialog true this is a manual check: it shows a spinner and toasts for "already
     * latest" or a failure. With false it is silent and only surfaces the dialog when an update is
     * needed.
     */
    public static void checkUpdate(final Activity activity, final boolean showDialog) {
        new BackgroundTask<Void, String, UpdateMsgModel>() {
            LoadingDialog loadingDialog = null;

            @Override
            protected void onPreExecute() {
                // The loading dialog is always built but only shown when showDialog is set, which
                // is why it is dismissed only in that branch.
                loadingDialog = new LoadingDialog(activity, R.string.setting_update_checking, true);
                if (showDialog) {
                    loadingDialog.show();
                }
            }

            @Override
            protected UpdateMsgModel doInBackground(Void... params) {
                return AppUpdateHelper.requestUpdateInfo(activity);
            }

            @Override
            protected void onPostExecute(UpdateMsgModel result) {

                if (showDialog) {
                    loadingDialog.dismiss();
                    if (result != null) {
                        if (result.isNeedToUpdate()) {
                            showUpdateDialog(activity, result);
                        } else {
                            ToastUtils.showBottomMessage(R.string.setting_tip_latest_version);
                        }
                    } else {
                        // A null result covers a failed request, success=false and any parse
                        // exception, so all of them produce the same network error toast.
                        ToastUtils.showBottomMessage(R.string.nonetworktip_error);
                    }
                } else if (result != null && result.isNeedToUpdate()) {
                    showUpdateDialog(activity, result);
                }
            }
        }.executeParallel();
    }

    @Nullable
    private static UpdateMsgModel requestUpdateInfo(Context context) {
        String url = AppSdk.getUpdateApkUrl();
        CacheRequest<String> request = NetworkClient.createStringRequest(url);
        String lang = languageCode();
        if (betaStage) {
            request.add("stage", "beta");
        }
        // The server only ever receives "cn" or "en", taken from languageCode.
        if("cn".equals(lang)){
            request.add("language", "cn");
        }else{
            request.add("language", "en");
        }
        CallResult<String> callResult = NetworkClient.startRequestSync(request);

        UpdateMsgModel result = null;
        if (callResult.isSuccessful()) {
            try {
                JSONObject jsonObj = JSON.parseObject(callResult.get());
                String version, discription, downloadUrl;
                // If "success" is absent, unboxing the null Boolean throws, and the catch below
                // turns that into a null result.
                if (jsonObj.getBoolean("success")) {
                    JSONObject data = jsonObj.getJSONObject("response");
                    Logger.info("官网升级信息 完整:"+ callResult.get());
                    version = data.getString("version");
                    discription = data.getString("content");
                    downloadUrl = data.getString("url");
                    String appVersion = TextUtils.isEmpty(versionOverride) ? AppUtils.getVersionName(context) : versionOverride;
                    // The server version is cached even when it is not newer, so the later
                    // hasUpdate checks compare against the most recent answer.
                    PreferenceUtils.putString(context, "appversionupdate", version);
                    // Argument order matters: the first is the candidate version and the second is
                    // the installed baseline.
                    boolean hasNewVersion = EditTextHelper.isNewerVersion(version, appVersion);
                    result = new UpdateMsgModel();
                    result.setLatestVersion(version);
                    result.setDescription(discription);
                    result.setDownloadFileUrl(downloadUrl);
                    result.setNeedToUpdate(hasNewVersion);
                }
            } catch (Exception e) {
                Logger.error("checkUpdateApp fail :"+e);
                e.printStackTrace();
            }
        }

        return result;
    }

    public static void checkUpdateDaily(Activity activity) {
        // A stored value of 0 counts as "never checked". The new timestamp is saved before the
        // check runs, so a failed check still waits a full day.
        long previous = PreferenceUtils.getLong(activity, "appUpdateTime");
        long now = System.currentTimeMillis();
        if (previous == 0 || TimeUtil.isOverOneDay(previous, now)) {
            PreferenceUtils.putLong(activity, "appUpdateTime", now);
            checkUpdate(activity, false);
        }
    }

    /**
     * pendingUpdate is set before the service starts, so the service can recover the model if the
     * serialized extra is missing.
     */
    private static void startDownload(Context activity, UpdateMsgModel dataBean) {
        Intent intent = new Intent(activity, DownloadServices.class);
        intent.putExtra("from", dataBean);
        pendingUpdate = dataBean;
        activity.startService(intent);
    }

    /**
     * Only the "zh" language maps to "cn", whatever the region (for example zh_TW gives "cn"); any
     * other language, such as "fr", gives "en".
     */
    private static String languageCode() {
        Locale locale = Locale.getDefault(); // 获取当前语言环境
        String languageCode = locale.getLanguage(); // 获取语言代码
        // 检查语言代码
        if("zh".equals(languageCode)){
            return "cn";
        }
        return "en"; // 默认回退到英语
    }

    /**
     * Uses only the cached server version; it stays false until a check has stored a version newer
     * than the installed one.
     */
    public static boolean hasUpdate(Context context) {
        String version = AppUtils.getVersionName(context);
        String newVersion = PreferenceUtils.getString(context, "appversionupdate", "");
        return EditTextHelper.isNewerVersion(newVersion, version);
    }

    /**
     * Also requires that no version has been marked seen, or that the cached version is newer than
     * the seen one. After markUpdateSeen it stays false until the server reports yet another
     * version.
     */
    public static boolean hasUnseenUpdate(Context context) {
        String version = AppUtils.getVersionName(context);
        String newVersion = PreferenceUtils.getString(context, "appversionupdate", "");
        String seenVersion = PreferenceUtils.getString(context, "app_version_already_see", "");
        return EditTextHelper.isNewerVersion(newVersion, version) && (TextUtils.isEmpty(seenVersion) || EditTextHelper.isNewerVersion(newVersion, seenVersion));
    }

    private static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    private static void confirmUpdate(AlertDialog dialog, Activity activity, UpdateMsgModel result, View v) {
        dialog.dismiss();
        if(BrandConfig.isChinaEdition()) {
            startDownload(activity, result);
        } else {
            Uri uri = Uri.parse("market://details?id=" + activity.getPackageName()); // 跳转app
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.android.vending");
            intent.setData(uri);
            // Resolving the intent first avoids an ActivityNotFoundException when the store app is
            // not installed, and shows a failure toast instead.
            if(CompatUtils.resolveActivityCompat(activity, intent, PackageManager.MATCH_DEFAULT_ONLY) != null){
                activity.startActivity(intent);
            }else {
                ToastUtils.showBottomMessage(R.string.setting_upgrade_failed);
            }
        }
    }

    public static void setBetaStage(boolean betaStage) {
        AppUpdateHelper.betaStage = betaStage;
    }

    public static void setVersionOverride(String versionOverride) {
        AppUpdateHelper.versionOverride = versionOverride;
    }
    /**
     * 弹出更新提示框显示
     * @param activity
     * @param dataBean
     */
    private static void showUpdateDialog(Activity activity, UpdateMsgModel dataBean) {
        // The check finishes asynchronously, so the activity may already be closing; showing a
        // dialog then would fail.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        Logger.info("===应用检测升级弹窗===");
        // The dialog is shown before its window content is replaced, so the custom layout takes
        // over the window that show() sets up.
        dialog.show();
        // Outside taps are ignored, so the dialog can only be closed with one of its two buttons.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window == null) return;
        window.setContentView(R.layout.layout_upgrade_dialog);
        // A fixed 320dp width is converted to pixels, and the height wraps the content.
        int dialogWidth = ScreenUtils.dp2px(activity, 320);
        window.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tvVersion = window.findViewById(R.id.tv_version);
        tvVersion.setText("V" + dataBean.getLatestVersion());
        TextView tvDesc = window.findViewById(R.id.tv_desc);
        // Makes long release notes scroll inside the text view instead of stretching the dialog.
        tvDesc.setMovementMethod(ScrollingMovementMethod.getInstance());
        tvDesc.setText(dataBean.getDescription());
        window.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismissDialog(dialog, v));
        window.findViewById(R.id.btn_ok).setOnClickListener(v -> confirmUpdate(dialog, activity, dataBean, v));
    }

    public static void markUpdateSeen(Context context) {
        // Copies the cached latest version into the seen key; if nothing is cached, an empty
        // string is stored.
        PreferenceUtils.putString(context, "app_version_already_see", PreferenceUtils.getString(context, "appversionupdate", ""));
    }
}
