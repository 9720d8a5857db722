package com.jaltalin.linkus.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.daren.ring.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.NimStrings;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.WelcomeActivity;
import com.jaltalin.linkus.business.call.CallContainerActivity;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.im.api.NimUIKit;
import com.jaltalin.linkus.im.business.uinfo.UserInfoHelper;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.PinyinModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ImInfoModel;
import com.jaltalin.linkus.model.LoginResultModel;
import com.jaltalin.linkus.model.PSeriesUserInfo;
import com.jaltalin.linkus.model.PhotoModel;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

import app.db.AppDatabase;

import app.directory.ExtensionManager;

import event.ChatUnreadCountEvent;
import event.ImLoginResultEvent;
import event.ImStatusChangedEvent;

import app.holder.FeatureManager;

import log.Logger;

import app.login.CommonVersionManager;
import app.login.LoginManager;

import app.support.AppEnvironment;
import app.support.AppManager;

import app.threadpool.ThreadPoolManager;

public class ImCache {

    private static String account;

    private static final AtomicInteger autoLogin = new AtomicInteger(-1);

    private static int unReadImCount = 0;

    private static Map<MsgTypeEnum, String> msgTypeMap = new HashMap<>();

    public static void clear() {
        account = null;
    }

    public static String getAccount() {
        return account;
    }

    private static void clearLoginInfo() {
        Logger.info("im退出登录 清空im登录信息");
        PreferenceUtils.remove("im_info");
    }

    /**
     * Builds the pinyin model of the extension.
     * @param extensionModel
     */
    private static void extension2Pinyin(ExtensionModel extensionModel){
        PinyinModel pinyinModel = new PinyinModel();
        pinyinModel.setSortLetter(extensionModel.getSortLetters().charAt(0));
        pinyinModel.setPinyin(extensionModel.getDisplayNamePinyin());
        pinyinModel.setAcronym(extensionModel.getDisplayNameAcronym());
        pinyinModel.setPinyinNum(extensionModel.getDisplayNamePinyinNum());
        pinyinModel.setAcronymNum(extensionModel.getDisplayNameAcronymNum());
        pinyinModel.setPinyinPosition((ArrayList<Integer>) JSON.parseArray(extensionModel.getDisplayNamePinyinPosition(), Integer.class));
        extensionModel.setPinyinModel(pinyinModel);
    }

    public static boolean getAutoLogin() {
        int value = autoLogin.get();
        if (value == -1) {
            value = PreferenceUtils.getInt("im_auto_login", 0);
            autoLogin.set(value);
        }
        return value == 1;
    }

    public static String getAvatarByImId(String id) {
        return getAvatarByImId(id, false);
    }

    public static String getAvatarByImId(String id, boolean containExternal) {
        final ExtensionModel extension = getExtensionModelByImId(id);
        if (extension == null) {
            String name = getUserNameByImId(id);
            PhotoModel photoModel = new PhotoModel(AppEnvironment.getPhotoFilePath("uploadphoto2.jpg"), "", false, name);
            return JSON.toJSONString(photoModel);
        } else if (isExternal(extension) && !containExternal) {
            //IM对外关闭，返回分机号作为昵称，显示分机号
            PhotoModel photoModel = new PhotoModel(AppEnvironment.getPhotoFilePath("uploadphoto2.jpg"), "", false, extension.getExtension());
            return JSON.toJSONString(photoModel);
        } else {
            return AppManager.getExtensionPhotoJson(extension);
        }
    }

    public static Context getContext() {
        return App.getInstance().getAppContext();
    }

    public static String getNickNameByImId(String id) {
        return getNickNameByImId(id, false);
    }

    public static String getNickNameByImId(String id, boolean containExternal) {
        if (CommonVersionManager.getInstance().getExtVersion() > 0) {
            ExtensionModel extensionModel = getExtensionModelByImId(id);
            if (null != extensionModel) {
                return isExternal(extensionModel) && !containExternal ? extensionModel.getExtension() :
                        (TextUtils.isEmpty(extensionModel.getName()) ? extensionModel.getExtension() : extensionModel.getName());
            }
        }
        return getUserNameByImId(id);
    }

    /**
     * Query database
     * @return ExtensionModel
     */
    public static ExtensionModel getExtensionModelByImId(String imId) {
        ExtensionModel extension = null;
        if (!TextUtils.isEmpty(imId)) {
            extension = AppDatabase.getInstance().getDaoSession().getExtensionDao().queryByImId(imId);
        }
        return extension;
    }

    /**
     * IM 对外关闭时显示分机号
     *
     */
    public static ExtensionModel getExtensionModelByP2P(String id) {

        ExtensionModel extension = getExtensionModelByImId(id);
        if (null == extension) {
            extension = new ExtensionModel();
            extension.setName(getUserNameByImId(id));
            extension.setImId(id);
            extension.setPhotoUri(AppEnvironment.getPhotoFilePath("uploadphoto2.jpg"));
            extension.setOssphotoaddr("");

        } else if (isExternal(extension)) {
            //IM对外关闭，返回分机号作为昵称，显示分机号
            ExtensionModel newModel = new ExtensionModel();
            newModel.setName(extension.getExtension());
            newModel.setExtension(extension.getExtension());
            newModel.setImId(id);
            newModel.setPhotoUri(AppEnvironment.getPhotoFilePath("uploadphoto2.jpg"));
            newModel.setOssphotoaddr("");
            extension = newModel;
        }
        return extension;
    }

    public static ExtensionModel getExtensionModelByTeam(String imId) {
        ExtensionModel extensionModel = getExtensionModelByImId(imId);
        if (extensionModel == null) {
            // unknown team member, show account instead.
            extensionModel = new ExtensionModel();
            extensionModel.setName(getUserNameByImId(imId));
            ExtensionManager.getInstance().fillSortKeys(extensionModel);
            extensionModel.setPhotoUri(AppEnvironment.getPhotoFilePath("uploadphoto2.jpg"));
            extensionModel.setOssphotoaddr("");
        }
        extension2Pinyin(extensionModel);
        return extensionModel;
    }

    public static ImInfoModel getImInfoModel() {

        ImInfoModel imInfoModel = null;
        String imInfo = PreferenceUtils.getString("im_info", "");

        if (!TextUtils.isEmpty(imInfo)) {
            String imInfoDecrypt = AppSdk.decrypt(imInfo.getBytes());
            try {
                imInfoModel = JSON.parseObject(imInfoDecrypt, ImInfoModel.class);
            } catch (Exception e) {
                Logger.info("getImInfoModel exception:%s", e.toString());
            }
        } else {
            Logger.info("getImInfoModel imInfoDecrypt 为空");
        }

        return imInfoModel;
    }

    public static String getImStatus() {
        LoginResultModel loginResultModel = LoginManager.getInstance().getLoginResultModel();
        return null != loginResultModel ? loginResultModel.getImStatus() : "";
    }

    public static String getImRevokeTime(){
        LoginResultModel loginResultModel = LoginManager.getInstance().getLoginResultModel();
        return null != loginResultModel ? loginResultModel.getImRevokeTime() : "";
    }

    public static LoginInfo getLoginInfo() {
        LoginInfo loginInfo = null;
        ImInfoModel imInfoModel = getImInfoModel();

        if (imInfoModel != null && isShowIm(imInfoModel.getImStatus())) {
            loginInfo = new LoginInfo(imInfoModel.getImId(), imInfoModel.getImToken(), imInfoModel.getImAppkey());
        }
        Logger.info("imAccount isNull:%b", loginInfo == null);
        return loginInfo;
    }

    public static String getMsgTypeName(MsgTypeEnum msgType) {
        if (!CollectionUtils.isMapNotEmpty(msgTypeMap)) {
            msgTypeMap = new HashMap<>();
        }

        if (msgTypeMap.containsKey(msgType)) {
            return msgTypeMap.get(msgType);
        }

        switch (msgType) {
            case image:
                String image = String.format("[%s]", App.getInstance().getAppContext().getString(R.string.im_photo));
                msgTypeMap.put(MsgTypeEnum.image, image);
                return image;
            case video:
                String video = String.format("[%s]", App.getInstance().getAppContext().getString(R.string.im_video));
                msgTypeMap.put(MsgTypeEnum.video, video);
                return video;
            case tip:
                String tip = String.format("[%s]", App.getInstance().getAppContext().getString(R.string.im_tip));
                msgTypeMap.put(MsgTypeEnum.tip, tip);
                return tip;
            default:
                String unKnown = String.format("[%s]", App.getInstance().getAppContext().getString(R.string.im_custom_msg));
                msgTypeMap.put(MsgTypeEnum.custom, unKnown);
                return unKnown;
        }
    }

    public static int getRecentIndex(List<RecentContact> recents, int onVoiceIndex, int unreadIndex,
                                     int index, boolean notForward) {
        if (!CollectionUtils.isNotEmpty(recents)) {
            return -1;
        }

        unreadIndex = index >= recents.size() - 1 ? 0 : (notForward ? unreadIndex : unreadIndex + 1);
        if (onVoiceIndex > 0) {
            for (int i = unreadIndex; i < recents.size(); i++) {
                RecentContact recentContact = recents.get(i);
                boolean onVoice = true;
                Map<String, Object> map = recentContact.getExtension();
                if (map != null) {
                    onVoice = false;
                    if (map.containsKey("mute")) {
                        int mute = (int) map.get("mute");
                        onVoice = mute == 0;
                    }
                }
                boolean unread = recentContact.getUnreadCount() > 0;
                if (unread && onVoice) {
                    return i;
                }
            }
        } else {
            for (int i = unreadIndex; i < recents.size(); i++) {
                Integer unread = recents.get(i).getUnreadCount();
                boolean unRead = unread > 0;
                if (unRead) {
                    return i;
                }
            }
        }
        return 0;
    }

    public static int getUnReadImCount() {
        return unReadImCount;
    }

    private static String getUserNameByImId(String id) {
        String name = UserInfoHelper.getUserName(id);
        if (TextUtils.isEmpty(name) || name.equals(id)) {
            name = id;
        }
        return name;
    }

    private static void initStringRes(Context context) {
        String label = String.format("[%s]", context.getString(R.string.im_photo));
        msgTypeMap.put(MsgTypeEnum.image, label);

        label = String.format("[%s]", context.getString(R.string.im_video));
        msgTypeMap.put(MsgTypeEnum.video, label);

        label = String.format("[%s]", context.getString(R.string.im_tip));
        msgTypeMap.put(MsgTypeEnum.tip, label);

        label = String.format("[%s]", context.getString(R.string.im_custom_msg));
        msgTypeMap.put(MsgTypeEnum.custom, label);
    }

    public static void initUnReadCount() {
        if (ImCache.getAutoLogin() && ImCache.isShowIm() && App.getInstance().isImMultiEnabled()) {
            BackgroundTask<Void, Void, Integer> backgroundTask = new BackgroundTask<Void, Void, Integer>() {
                @Override
                protected Integer doInBackground(Void... params) {
                    return NIMSDK.getMsgService().getTotalUnreadCount(true);
                }

                @Override
                protected void onPostExecute(Integer integer) {
                    ImCache.setUnReadImCount(integer);
                    EventBus.getDefault().post(new ChatUnreadCountEvent(1));
                    super.onPostExecute(integer);

                }
            };
            backgroundTask.execute();
        }
    }

    public static boolean isExternal(ExtensionModel model) {
        return model.getVisibility() == 0;
    }

    public static boolean isImStop() {
        return !TextUtils.isEmpty(getImStatus()) && ("stop".equals(getImStatus()) || "p_stop".equals(getImStatus()));
    }

    public static boolean isShowIm() {
        //如果 im 状态不为空，并且 im 状态不为disable,并且 im 权益开启，则显示im
        return !TextUtils.isEmpty(ImCache.getImStatus()) && !"disable".equals(ImCache.getImStatus()) && !"p_disable".equals(ImCache.getImStatus())
                && FeatureManager.getInstance().isEnabled(6);
    }

    public static boolean isShowIm(String imStatus) {
        return !TextUtils.isEmpty(imStatus) && !"disable".equals(imStatus) && !"p_disable".equals(imStatus);
    }

    public static boolean isShowImMulti() {
        return !TextUtils.isEmpty(ImCache.getImStatus()) && !"disable".equals(ImCache.getImStatus()) && !"p_disable".equals(ImCache.getImStatus());
    }

    public static void loginIm(final int count) {
        Logger.info("loginIm retryCount=" + count + " autoLogin=" + getAutoLogin());
        if (getAutoLogin() && !App.getInstance().isImMultiEnabled()) {
            return;
        }
        final LoginInfo loginInfo = getLoginInfo();
        if (loginInfo != null && count < 10) {
            NimUIKit.login(loginInfo, new RequestCallback() {
                @Override
                public void onException(Throwable exception) {
                    updateLoginInfoReLogin(count + 1);
                    Logger.info("im登录异常：" + exception.toString());
                    Logger.info("im登录异常信息：account=" + loginInfo.getAccount() + ";AppKey=" + loginInfo.getAppKey());
                }

                @Override
                public void onFailed(int code) {
                    Logger.info("im登录失败:" + code);
                    switch (code) {
                        case 302:
                        case 422:
                            updateLoginInfoReLogin(count + 1);
                            break;
                        case 416:
                            // retry after one minute
                            new Handler().postDelayed(() -> loginIm(count + 1), 60000);
                            break;
                        default:
                            loginIm(count + 1);
                    }
                }

                @Override
                public void onSuccess(Object param) {
                    Logger.info("im登录成功");
                    setAutoLogin(true);
                    // The IM data is in step once logged in; AppLifecycleCallbacks reads this before it lets notifications show.
                    PreferenceUtils.putString("syncStatus", "SYNC_COMPLETED");
                    EventBus.getDefault().post(new ImLoginResultEvent(true));
                }
            });

            setAccount(loginInfo.getAccount());
        } else if (loginInfo == null && count < 10) {
            Logger.info("im登录信息为空，重试中,次数为" + (count + 1));
            updateLoginInfoReLogin(count + 1);
        }
    }

    public static void logoutIm() {
        Logger.info("im退出登录");
        AppSdk.handler.sendEmptyMessage(1006);
        ImCache.clearLoginInfo();
        ImCache.setAutoLogin(false);
        PreferenceUtils.remove("syncStatus");
        unReadImCount = 0;
        EventBus.getDefault().post(new ChatUnreadCountEvent(1));
    }

    public static void setAccount(String account) {
        ImCache.account = account;
        NimUIKit.setAccount(account);
    }

    public static void setAutoLogin(boolean autoLogin) {
        if (autoLogin) {
            ImCache.autoLogin.set(1);
            PreferenceUtils.putInt("im_auto_login", 1);
        } else {
            ImCache.autoLogin.set(0);
            PreferenceUtils.putInt("im_auto_login", 0);
        }
    }

    public static void setContext() {
        initStringRes(App.getInstance().getAppContext());
    }

    public static void setNotificationConfig(StatusBarNotificationConfig notificationConfig) {
    }

    public static void setUnReadImCount(int unReadImCount) {
        ImCache.unReadImCount = unReadImCount;
    }

    public static void synchronizeImInfo(String oldImStatus, String newImStatus) {
        if (TextUtils.isEmpty(oldImStatus) && !TextUtils.isEmpty(newImStatus)) {
            CommonVersionManager.getInstance().resetExtVersion();
            CommonVersionManager.getInstance().getExtVersion();
            ExtensionManager.getInstance().syncExtension();
        }
        //IM状态改变后，禁用需要切回主页面
        SoftReference<Activity> activityRef = App.getInstance().getActivityRef();
        Logger.info("获取im信息之新旧状态分别：" + newImStatus + ";" + oldImStatus);
        if (null != activityRef) {
            Activity activity = activityRef.get();
            boolean fort = activity instanceof MainActivity;
            boolean callContainerActivity = activity instanceof CallContainerActivity;
            boolean oldEqualsNew = Objects.equals(oldImStatus, newImStatus);
            boolean disable = ("disable".equals(newImStatus) || "p_disable".equals(newImStatus)) && !oldEqualsNew;
            Logger.info("im禁用是否切回主页："  + activity + ";" + !fort + ";" + disable + ";" + !callContainerActivity);
            if (null != activity && !fort && disable && !callContainerActivity) {
                Intent intentToMain = new Intent(activity, WelcomeActivity.class);
                // 任务栈中已存在则会被重置到栈顶
                intentToMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intentToMain);
            }
        }

        EventBus.getDefault().postSticky(new ImStatusChangedEvent(newImStatus));
    }

    public static void updateImInfoModel(LoginResultModel loginResultModel) {
        if (!TextUtils.isEmpty(loginResultModel.getImStatus())) {
            ImInfoModel imInfoModel = new ImInfoModel();
            imInfoModel.setImType(loginResultModel.getImType());
            imInfoModel.setImStatus(loginResultModel.getImStatus());
            imInfoModel.setImfilesize(loginResultModel.getImFileSize());
            imInfoModel.setImRevokeTime(loginResultModel.getImRevokeTime());
            if (TextUtils.isEmpty(loginResultModel.getImToken()) || TextUtils.isEmpty(loginResultModel.getImId())
                    || TextUtils.isEmpty(loginResultModel.getImAppkey())) {
                ImInfoModel im = getImInfoModel();
                if (null != im && !TextUtils.isEmpty(im.getImToken()) && !TextUtils.isEmpty(im.getImId())
                        && !TextUtils.isEmpty(im.getImAppkey())) {
                    imInfoModel.setImToken(im.getImToken());
                    imInfoModel.setImAppkey(im.getImAppkey());
                    imInfoModel.setImId(im.getImId());
                }
            } else {
                imInfoModel.setImToken(loginResultModel.getImToken());
                imInfoModel.setImAppkey(loginResultModel.getImAppkey());
                imInfoModel.setImId(loginResultModel.getImId());
            }
            //保存到sp文件
            PreferenceUtils.putString("im_info", AppSdk.encrypt(JSON.toJSONString(imInfoModel)));
        }
    }

    public static void updateLocale() {
        NimStrings strings = new NimStrings();
        strings.status_bar_multi_messages_incoming = App.getInstance().getAppContext().getString(R.string.im_message_new);
        NIMClient.updateStrings(strings);
    }

    public static void updateLoginInfoReLogin(final int count) {
        FutureTask<Void> futureTask = new FutureTask<>(
                () -> {
                    try {
                        Logger.info("updateLoginInfoReLogin count=%d", count);
                        LoginManager.getInstance().syncImInfo();
                        loginIm(count);
                    } catch (Exception e) {
                        AppEnvironment.handleCrash(e, "updateLoginInfoReLogin");
                    } finally {
                        ThreadPoolManager.getInstance().removeFirstSdkTask();
                    }
                    return null;
                });
        ThreadPoolManager.getInstance().submitSdkTask(futureTask);
    }


    public static void updatePSeriesImInfoModel(PSeriesUserInfo model) {
        LoginResultModel loginResultModel = LoginManager.getInstance().getLoginResultModel();
        if (TextUtils.isEmpty(model.getIm_token()) || TextUtils.isEmpty(model.getIm_id())
                || TextUtils.isEmpty(model.getIm_app_key()) || null == loginResultModel) return;

        ImInfoModel imInfoModel = new ImInfoModel();
        imInfoModel.setImToken(model.getIm_token());
        imInfoModel.setImId(model.getIm_id());
        imInfoModel.setImAppkey(model.getIm_app_key());
        imInfoModel.setImfilesize(loginResultModel.getImFileSize());
        imInfoModel.setImRevokeTime(loginResultModel.getImRevokeTime());
        imInfoModel.setImStatus(loginResultModel.getImStatus());
        imInfoModel.setImType(loginResultModel.getImType());
        //保存到sp文件
        PreferenceUtils.putString("im_info", AppSdk.encrypt(JSON.toJSONString(imInfoModel)));
    }

}
