/*
 * Assembles the SDKOptions handed to the NIM SDK at startup. getSDKOptions sets the storage root
 * under the app cache directory, the database key, the notifier customization, the thumbnail and
 * sync flags, and the mixed push config. The status-bar notification config comes from saved user
 * preferences, or is built with defaults and saved when none exists. The mixed push config depends
 * on which brand edition BrandConfig reports.
 */
package com.jaltalin.linkus.im;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;

import com.daren.ring.R;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.mixpush.MixPushConfig;
import com.netease.nimlib.sdk.msg.MessageNotifierCustomization;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.jaltalin.linkus.business.WelcomeActivity;
import com.jaltalin.linkus.im.api.NimUIKit;
import com.jaltalin.linkus.im.api.wrapper.MessageRevokeTip;
import com.jaltalin.linkus.im.api.wrapper.NimUserInfoProvider;
import com.jaltalin.linkus.im.business.session.viewholder.MsgViewHolderThumbBase;
import com.jaltalin.linkus.im.impl.preference.UserPreferences;

import java.io.File;
import java.io.IOException;

import app.blur.BrandConfig;

public class NimSDKOptionConfig  {

    /**
     * 配置 APP 保存图片/语音/文件/log等数据的目录
     * 优先使用应用的外部缓存目录
     */
    public static String getAppCacheDir(Context context) {
        // The canonical path of the external cache directory is preferred; if that directory is
        // null or resolving it throws, the result is the external storage root plus "/" plus the
        // package name.
        String storageRootPath = null;
        try {
            File cacheDir = context.getExternalCacheDir();
            if (cacheDir != null) {
                storageRootPath = cacheDir.getCanonicalPath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(storageRootPath)) {
            // 外部存储根目录下以包名命名的目录
            storageRootPath = Environment.getExternalStorageDirectory() +
                    "/" + context.getPackageName();
        }
        return storageRootPath;
    }


    /**
     * Both push flags are always set. The standard edition fills several channel IDs and
     * certificate names, each other edition sets only fcmCertificateName, and if no edition
     * matches only the two flags remain.
     */
    private static MixPushConfig getMixPushConfig(Context context) {
        MixPushConfig config = new MixPushConfig();
        // 推送高级设置
        config.autoSelectPushType = true; // 自动选择推送类型, 开启后才使用下面的基础推送配置
        config.manualProvidePushToken = true; // 如果接入了别的推送服务（如极光推送、个推、小米自带推送等），可以设为true
        if (BrandConfig.isStandardEdition()) { // 标准版
            // 小米推送
            config.xmAppId = "YOUR_XIAOMI_APP_ID"; // 小米平台上申请的AppID和AppKey
            config.xmAppKey = "YOUR_XIAOMI_APP_KEY";
            config.xmCertificateName = "xiaomi"; // 网易云信控制后台上传的小米推送证书名称
            config.hwCertificateName = "huawei"; // 华为推送在网易云信控制后台上传的证书名称
            config.hwAppId = "YOUR_HUAWEI_APP_ID"; // 在华为开发者平台上创建应用的app id
            config.fcmCertificateName = "fcm_v1"; // 谷歌推送在网易云信控制台上传的证书名称
            config.vivoCertificateName = "vivo"; // vivo推送在网易云信控制台上传的证书名称
            config.honorCertificateName = "honor"; // 荣耀推送在网易云信控制台上传的证书名称
            config.vivoAgreePrivacyStatement = true; // 获取第三方推送信息之前，使用第三方服务的隐私说明
        } else if (BrandConfig.isAltPortEdition()) {
            config.fcmCertificateName = "google_esi";
        } else if (BrandConfig.isAppNameEdition()) { // 证书名称带应用名
            // With an app_name of Foo the certificate name is google_Foo.
            config.fcmCertificateName = "google_" + context.getString(R.string.app_name);
        } else if (BrandConfig.isLegacyEdition()) {
            config.fcmCertificateName =  "google_cu";
        } else if (BrandConfig.isHermesEdition()) {
            config.fcmCertificateName =  "google_hermes";
        } else if (BrandConfig.isGeoEdition()) {
            config.fcmCertificateName =  "google_geo";
        } else if (BrandConfig.isSsgEdition()) {
            config.fcmCertificateName =  "google_ssg";
        } else if (BrandConfig.isGoogleNexvoisEdition()) {
            config.fcmCertificateName =  "google_nexvois";
        }
        return config;
    }


    /**
     * NIM SDK 配置
     * @param databaseEncryptKey  数据库加密的密钥
     */
    public static SDKOptions getSDKOptions(Context context, String databaseEncryptKey)   {
        SDKOptions options = new SDKOptions();

        initStatusBarNotificationConfig(context, options);

        // 配置保存图片，文件，log等数据的目录
        String sdkPath = getAppCacheDir(context) + "/im";
        options.sdkStorageRootPath = sdkPath;
        options.databaseEncryptKey = databaseEncryptKey;
        // 定制通知栏提醒文案（可选，如果不定制将采用SDK默认文案）
        options.messageNotifierCustomization = messageNotifierCustomization;

        // 配置是否需要预下载附件缩略图
        options.preloadAttach = true;

        // 配置附件缩略图的尺寸大小，
        options.thumbnailSize = MsgViewHolderThumbBase.getImageMaxEdge();

        // 用户信息提供者（用户信息缓存到第三方本地，返回用户信息，包括昵称、头像）
        options.userInfoProvider = new NimUserInfoProvider(context);

        options.sessionReadAck = true;

        // 配置动图缩略图
        options.animatedImageThumbnailEnabled = true;

        // 是否异步初始化 SDK
        options.asyncInitSDK = true;

        options.reducedIM = false;

        // 是否检查manifest配置
        options.checkManifestConfig = false;

        options.disableAwake = true;

        options.mixPushConfig = getMixPushConfig(context);

       return options;
    }

    private static void initStatusBarNotificationConfig(Context context, SDKOptions options) {
        // load 用户的 StatusBarNotificationConfig 设置项
        NimUIKit.setContext(context);
        // A saved config takes precedence; only when none is saved are defaults built and
        // persisted, so ImCache.setNotificationConfig runs only on that path.
        StatusBarNotificationConfig config = UserPreferences.getStatusConfig(context);
        if (config == null) {
            config = loadStatusBarNotificationConfig(context);
            UserPreferences.setStatusConfig(context, config);
        }
        // 更新配置项
        options.statusBarNotificationConfig = config;
    }

    /**
     * Defaults: a click opens WelcomeActivity, the LED blinks green at 1000 ms on and 1500 ms off,
     * and badge, ring and vibrate are on. The config is also stored in ImCache.
     */
    private static StatusBarNotificationConfig loadStatusBarNotificationConfig(Context context) {
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        config.notificationEntrance = WelcomeActivity.class; // 点击通知后打开的Activity
        config.notificationSmallIconId = R.drawable.notifycation_100;
        config.notificationColor = context.getResources().getColor(R.color.color_message_default_bg);
        config.ledARGB = Color.GREEN;
        config.ledOnMs = 1000;
        config.ledOffMs = 1500;
        config.showBadge = true;
        config.ring = true;
        config.vibrate = true;
        ImCache.setNotificationConfig(config);

        return config;
    }






    /**
     * Returning null from makeNotifyContent, makeTicker and makeCategory leaves the SDK defaults
     * in place; only the revoke tip text is produced here, by MessageRevokeTip.
     */
    private static final MessageNotifierCustomization messageNotifierCustomization = new MessageNotifierCustomization() {
        @Override
        public String makeNotifyContent(String nick, IMMessage message) {
            return null; // 采用默认的
        }

        @Override
        public String makeTicker(String nick, IMMessage message) {
            return null; // 采用默认的
        }

        @Override
        public String makeRevokeMsgTip(String revokeAccount, IMMessage message) {
            return MessageRevokeTip.getRevokeTipContent(message,revokeAccount);
        }

        @Override
        public String makeCategory(IMMessage message){
            return null;
        }
    };


}
