/*
 * Keeps the signed-in PBX login result in a process-wide singleton and answers feature questions
 * from it, mostly by comparing its server type, P API version and yes/enable flags.
 * getLoginResultModel is the shared read path. It returns null unless the login_status preference
 * is 2, and otherwise lazily loads the single stored row from the database into a volatile static
 * cache, which saveLoginResultModel later replaces. On a successful login, onLoginSuccess stores
 * preferences and compares the new result with the stored one, resetting extension, contact and
 * PBX caches when key values change; it then inserts the row and probes ICE support through the
 * SDK. Other methods parse account links from QR codes or the clipboard, refresh data from the
 * server, rename per-serial storage on hot standby, and show dialogs that share static dialog
 * fields.
 */
package app.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.daren.ring.R;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.login.LoginInfoView;
import com.jaltalin.linkus.business.setting.SettingPasswordActivity;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.jni.AppSdk2;
import com.jaltalin.linkus.libs.utils.ActivityTracker;
import com.jaltalin.linkus.libs.utils.EditTextHelper;
import com.jaltalin.linkus.libs.utils.LoginStateManager;
import com.jaltalin.linkus.libs.utils.NotificationUtils;
import com.jaltalin.linkus.libs.utils.FileUtils2;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;
import com.jaltalin.linkus.libs.widget.CleanAbleEditText;
import com.jaltalin.linkus.model.AccountModel;
import com.jaltalin.linkus.model.ImInfoModel;
import com.jaltalin.linkus.model.LoginResultModel;
import com.jaltalin.linkus.model.ResultModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.contacts.pseries.ContactsManager;
import app.directory.ExtensionManager;
import app.support.AppEnvironment;
import app.support.AppManager;
import app.config.general.GeneralConfigManager;
import app.blur.BrandConfig;
import app.holder.FeatureManager;
import log.Logger;
import com.lxj.xpopup.XPopup;
import app.db.AppDatabase;

public class LoginManager {
    /**
     * Published through double-checked locking in getInstance; volatile makes the fully built
     * instance visible to other threads.
     */
    private volatile static LoginManager instance;
    /**
     * In-memory copy of the stored login result, shared by every instance method. Null means it is
     * not loaded yet or was cleared by clearLoginResultModel, and getLoginResultModel reloads it
     * from the database on the next read.
     */
    private volatile static LoginResultModel loginResultModel;
    private static Dialog dialog;
    /**
     * Last dialog built by showMessageDialog or showConfirmDialog. It is static so a later call
     * can dismiss it before showing a new one, even from another activity.
     */
    private static AlertDialog alertDialog;
    /**
     * Set by setPendingQrCode and cleared at the start of every parseQrCode call.
     */
    private volatile String pendingQrCode = null;

    /**
     * 同步新旧登录结果，若影响分机列表则进行相应同步操作
     * 1. 如果旧的 nameDisplayFmt 非空且与新的不一致，则重置分机列表
     * 2. 如果 apiversion 从空变为 "v1"，则重置分机列表
     */
    private void syncLoginResultModel(LoginResultModel newResultModel, LoginResultModel oldLoginResultModel) {
        // Both arguments must be non-null. updateLoginResult drops the call when the old model is
        // null, and the new model is read here directly.
        Logger.info("syncLoginResultModel newModel==(userName:%s, sn:%s); oldModel==(userName:%s, sn:%s)",
                newResultModel.getUserName(), newResultModel.getSn(),
                oldLoginResultModel.getUserName(), oldLoginResultModel.getSn());
        // 是否由 null 变为 "v1"
        boolean isNewToV1 = false;
        // nameDisplayFmt 是否发生变化（由非空变为其他值）
        boolean isNameDisplayFmtChanged = false;

        // 若旧的 nameDisplayFmt 非空且与新的不一致，认为 nameDisplayFmt 发生变化
        if (!TextUtils.isEmpty(oldLoginResultModel.getNameDisplayFmt()) &&
                !Objects.equals(oldLoginResultModel.getNameDisplayFmt(), newResultModel.getNameDisplayFmt())) {
            Logger.info("syncLoginResultModel nameDisplayFmt 变更----"
                    + "oldNameDisplayFmt=" + oldLoginResultModel.getNameDisplayFmt()
                    + " newNameDisplayFmt=" + newResultModel.getNameDisplayFmt());
            // Example: an old format lastfirst with a new format firstlast sets this flag. An
            // empty old format never does, so the first result that carries a format does not
            // trigger a reset.
            isNameDisplayFmtChanged = true;
        }
        // 若 apiversion 从空变为 "v1"，认为登录结果发生变化
        if (TextUtils.isEmpty(oldLoginResultModel.getApiversion()) && "v1".equals(newResultModel.getApiversion())) {
            Logger.info("syncLoginResultModel v1 变更");
            // Only the empty-to-v1 step counts; an old v1 with a new empty value, or any other
            // version pair, leaves the flag false.
            isNewToV1 = true;
        }
        // 若已变更，清空分机列表，触发重新拉取
        if (isNewToV1 || isNameDisplayFmtChanged) {
            // Resetting the version markers and clearing cached extensions makes the next sync
            // fetch the full list again under the new format or API. Contact versions are cleared
            // for the same reason.
            CommonVersionManager.getInstance().resetExtVersion();
            CommonVersionManager.getInstance().resetPermissionVersion();
            ExtensionManager.getInstance().clearExtensions();

            ContactsManager.getInstance().clearContactsVersion();
        }
    }

    /**
     * 处理 firstStartTime 变化逻辑
     * 若两次登录之间的 firstStartTime 不同
     * 1. 重置PBX相关的本地缓存
     * 2. 退出IM
     * 3. 使用新的登录结果更新IM信息
     */
    private void handleFirstStartTimeChange(LoginResultModel newResultModel, LoginResultModel oldLoginResultModel) {
        // The old model is non-null here because updateLoginResult returns early on null. A
        // differing first start time, including null versus a value, resets all PBX caches and
        // routes and logs IM out before IM info is rebuilt from the new result.
        if (newResultModel != null && !Objects.equals(oldLoginResultModel.getFirstStartTime(), newResultModel.getFirstStartTime())) {
            resetPbx(true);
            ImCache.logoutIm();
            ImCache.updateImInfoModel(newResultModel);
        }
    }

    /**
     * Dismisses both shared dialogs before a new one is shown, nulling each reference once it is
     * dismissed.
     */
    private void dismissDialogs(Activity activity) {
        // Returns without touching either dialog when the activity is going away, so the static
        // fields keep their old references until the next assignment replaces them.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private LoginResultModel loadLoginResultModel() {
        // Returns null while no database is open; getLoginResultModel then keeps its cache null
        // and tries again on the next call.
        if (AppDatabase.getInstance().getDatabase() == null) {
            return null;
        }
        return AppDatabase.getInstance().getDatabase().loginResultDao().getLoginResult();
    }

    /**
     * 读取剪切板中的文本
     *
     * @return 剪切板中的文本，若无则返回 null
     */
    private CharSequence readClipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        CharSequence pasteText = null;

        if (clipboard != null) {
            ClipData clip = clipboard.getPrimaryClip();

            if (clip != null && clip.getItemCount() > 0) {
                // Only the first clip item is read. coerceToText turns non-text items such as URIs
                // into text, so a shared link is also picked up.
                ClipData.Item item = clip.getItemAt(0);
                if (item != null) {
                    pasteText = item.coerceToText(context);
                }
            }
        }

        return pasteText;
    }

    /**
     * 获取LoginManager单例实例
     *
     * @return LoginManager 单例实例
     */
    public static LoginManager getInstance() {
        // Double-checked locking: the unsynchronized check keeps later calls lock-free, and the
        // second check inside the lock stops two threads that both saw null from creating two
        // instances.
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取 IM 相关信息（im_id 和 im_token）
     */
    private void fetchImInfo(LoginResultModel model) {
        JSONObject jsonObject = new JSONObject();
        // Needs a login extension, because getLoginExtension must return non-null here. Operation
        // 2 is sent with a JSON body holding only ext_id.
        jsonObject.put("ext_id", ExtensionManager.getInstance().getLoginExtension().getExtId());
        ResultModel imInfoResult = SdkApiHolder.getInstance().getSdkApi().commonJniOperateBlock(2, JSON.toJSONString(jsonObject));
        // A non-zero SDK code, or a missing or non-zero errcode in the returned JSON, leaves both
        // the model and the IM cache untouched.
        if (imInfoResult.getCode() != 0) {
            return;
        }
        JSONObject imInfoObject = JSON.parseObject((String) imInfoResult.getObject());
        Integer errCode = imInfoObject.getInteger("errcode");
        if (errCode == null || errCode != 0) {
            return;
        }
        String imId = imInfoObject.getString("im_id");
        String imToken = imInfoObject.getString("im_token");
        model.setImId(imId);
        model.setImToken(imToken);
        // Persists the new id and token to the single database row and makes this model the
        // in-memory cache.
        saveLoginResultModel(model);

        ImInfoModel imInfoModel = ImCache.getImInfoModel();
        if (imInfoModel != null) {
            imInfoModel.setImId(imId);
            imInfoModel.setImToken(imToken);
            // The cached IM info is written back to the im_info preference, encrypted by the SDK,
            // so it carries the same id and token. If no IM info is cached, only the login result
            // changes.
            PreferenceUtils.putString("im_info", AppSdk.encrypt(JSON.toJSONString(imInfoModel)));
        }
    }

    /**
     * 更新呼叫等待状态到SDK
     */
    private void updateCallWaiting() {
        // Pushes the local setting to the SDK as the string enable or disable; updateFromServer
        // calls this on each refresh.
        if (SettingManager.getInstance().isCallWaitingEnabled()) {
            AppSdk.setCallWaiting("enable");
        } else {
            AppSdk.setCallWaiting("disable");
        }
    }

    private void setLoginResultModel(LoginResultModel loginResultModel) {
        LoginManager.loginResultModel = loginResultModel;
    }

    /**
     * 初始化ICE信息
     */
    private int initIceInfo(int retry) {
        // Decrements first, so a call with 3 makes at most two SDK requests. 3 becomes 2 and
        // queries, the retry becomes 1 and queries, and the next retry becomes 0 and returns at
        // once.
        retry--;
        if (retry <= 0) {
            return retry;
        }
        int code;
        ResultModel resultModel = SdkApiHolder.getInstance().getSdkApi().commonJniOperateBlock(3, "sip.ice");
        Logger.info("initICEInfo code=%d", resultModel.getCode());
        // Code 0 stores ICE support as 1 and code 100 stores it as 0. Code -9001000 stops without
        // changing the preference, and any other code retries.
        switch ((code = resultModel.getCode())) {
            case 0:
                PreferenceUtils.putInt("server_support_ice", 1);
                break;
            case 100:
                PreferenceUtils.putInt("server_support_ice", 0);
                break;
            case -9001000:
                break;
            default:
                // The retry's return value is not used, so the method returns its own decremented
                // count, for example 2 for an initial 3.
                initIceInfo(retry);
        }
        return retry;
    }

    /**
     * 保存登录信息
     */
    private void saveLoginInfo(LoginResultModel loginResultModel) {
        PreferenceUtils.putString("accountNo", loginResultModel.getUserName());
        PreferenceUtils.putString("sncode", loginResultModel.getSn());
        // login_status is set to 2 before getLoginResultModel is called below. Otherwise that call
        // returns null and updateLoginResult skips every cache reset.
        PreferenceUtils.putInt("login_status", 2);
        // The login result table holds one row with id 1, and saveLoginResultModel updates that
        // same row later.
        loginResultModel.setId(1L);
        // The new result is compared with the previously stored one before the insert replaces it,
        // so changes in name format, API version or first start time are detected.
        updateLoginResult(loginResultModel, getLoginResultModel());
        AppDatabase.getInstance().getDatabase().loginResultDao().insert(loginResultModel);
    }

    /**
     * 是否使用LCS登录
     *
     * @return 如果使用LCS登录返回true，否则返回false
     */
    public boolean isLcsLogin() {
        LoginResultModel model = getLoginResultModel();
        return model != null && "yes".equals(model.getLcsLogin());
    }

    /**
     * 检查用户是否已登录
     *
     * @return 如果已登录返回true，否则返回false
     */
    public boolean isLoggedIn() {
        // login_status 2 means logged in and 1 means pending (see isLoginStatusPending); an absent
        // value reads as 0.
        return PreferenceUtils.getInt("login_status", 0) == 2;
    }

    /**
     * 检查是否为PCloud服务器
     *
     * @param model 登录结果模型
     * @return 如果是PCloud返回true，否则返回false
     */
    public boolean isPCloud(LoginResultModel model) {
        return model != null && Objects.equals("p_cloud", model.getServerType());
    }

    /**
     * 检查是否是支持的服务器
     *
     * @return 如果是支持的服务器返回true，否则返回false
     */
    public boolean isSupportedServer() {
        return isSupportedServerType(getLoginResultModel());
    }

    /**
     * 检查指定的服务器类型是否被支持
     *
     * @param model 登录结果模型
     * @return 如果是支持的服务器类型返回true，否则返回false
     */
    public boolean isSupportedServerType(LoginResultModel model) {
        // Only these three server types are supported; a null model or any other type gives false.
        return model != null && (Objects.equals("p_series", model.getServerType()) ||
                Objects.equals("p_cloud", model.getServerType()) ||
                Objects.equals("p_software", model.getServerType()));
    }

    /**
     * 检查是否支持四方通话
     *
     * @return 如果支持四方通话返回true，否则返回false
     */
    public boolean supportsFourMultiCall() {
        // Reads the static field directly instead of calling getLoginResultModel, so it neither
        // loads from the database nor checks login_status. It returns false until something has
        // filled the cache.
        if (loginResultModel == null) {
            return false;
        }
        if (!isSupportedServerType(loginResultModel)) {
            return false;
        }
        // Example: supportMultiCall 4 on a p_cloud server gives true, and 3 gives false.
        return loginResultModel.getSupportMultiCall() >= 4;
    }

    /**
     * 检查电话本功能是否已启用
     *
     * @return 如果电话本功能已启用返回true，否则返回false
     */
    public boolean isPhoneBookEnabled() {
        LoginResultModel model = getLoginResultModel();
        if (model == null) {
            return false;
        }
        return "enable".equals(model.getPhoneBookStatus());
    }

    /**
     * 检查是否支持在线状态功能
     *
     * @return 如果支持在线状态功能返回true，否则返回false
     */
    public boolean isPresenceSupported() {
        LoginResultModel model_login = getLoginResultModel();
        return model_login != null && Objects.equals(model_login.getSupportpresence(), "yes");
    }

    /**
     * 检查通用配置中的 redundancy 是否为 1
     *
     * @return 为 1 时返回true，否则返回false
     */
    public boolean isPrivacyAccepted() {
        return GeneralConfigManager.getInstance().getRedundancy() == 1;
    }

    /**
     * 检查是否同意隐私策略
     *
     * @param policyValue 隐私策略值
     * @return 如果同意隐私策略返回true，否则返回false
     */
    public boolean isPrivacyPolicyAgreed(String policyValue) {
        Logger.info("showPrivacyPolicy == " + policyValue);
        return "yes".equals(policyValue);
    }

    /**
     * 检查视频通话功能是否可用
     *
     * @return 如果视频通话功能可用返回true，否则返回false
     */
    public boolean isVideoCallable() {
        LoginResultModel model = getLoginResultModel();
        if (model != null) {
            boolean videoEnabled = false;
            // Video needs P API 9 or above and videoStatus enable, and LCS logins also need a
            // positive getIceSupport. Example: P API 9, enable, LCS login and an ICE preference of
            // 0 give false; the same values without LCS give true.
            if (model.getPApiVersion() >= 9 && Objects.equals(model.getVideoStatus(), "enable")) {
                videoEnabled = true;
            }
            return isLcsLogin() ? videoEnabled && getIceSupport() > 0 : videoEnabled;
        }
        return false;
    }

    /**
     * 检查是否支持P API版本8
     *
     * @return 如果支持P API版本8返回true，否则返回false
     */
    public boolean supportsPApi8() {
        LoginResultModel model = getLoginResultModel();
        if (model == null) {
            return false;
        }
        return model.getPApiVersion() >= 8;
    }

    /**
     * 检查多方通话支持级别是否大于6
     *
     * @return 如果大于6返回true，否则返回false
     */
    public boolean supportsMultiCallAbove6() {
        LoginResultModel model = getLoginResultModel();
        if (model == null) {
            return false;
        }
        return model.getSupportMultiCall() > 6;
    }

    /**
     * 检查是否支持P API版本5
     *
     * @return 如果支持P API版本5返回true，否则返回false
     */
    public boolean supportsPApi5() {
        LoginResultModel model = getLoginResultModel();
        return model != null && model.getPApiVersion() >= 5;
    }

    /**
     * 检查是否支持翻转开关功能
     *
     * @return 如果支持翻转开关功能返回true，否则返回false
     */
    public boolean isSupportFlipSwitch() {
        // isSupportedServer already returns false for a null model, and && short-circuits, so the
        // second getLoginResultModel call only runs when a model exists.
        boolean supported = getInstance().isSupportedServer() &&
                getInstance().getLoginResultModel().getPApiVersion() >= 7;
        Logger.info("isSupportFlipSwitch:%b", supported);
        return supported;
    }

    /**
     * 检查是否支持P API
     *
     * @return 如果支持P API返回true，否则返回false
     */
    public boolean hasPApiVersion() {
        LoginResultModel model = getLoginResultModel();
        if (model == null) {
            return false;
        }
        return model.getPApiVersion() > 0;
    }

    /**
     * 检查是否支持大容量分机号
     *
     * @return 如果支持大容量分机号返回true，否则返回false
     */
    public boolean supportsLargeExt() {
        LoginResultModel model = getLoginResultModel();
        return model != null && "yes".equals(model.getSupportLargeExt());
    }

    /**
     * 检查是否支持P API版本6
     *
     * @return 如果支持P API版本6返回true，否则返回false
     */
    public boolean supportsPApi6() {
        LoginResultModel model = getLoginResultModel();
        if (model == null) {
            return false;
        }
        return model.getPApiVersion() >= 6;
    }

    /**
     * 检查是否有电话簿状态
     *
     * @return 如果有电话簿状态返回true，否则返回false
     */
    public boolean hasPhoneBookStatus() {
        LoginResultModel model = getLoginResultModel();
        if (model == null) {
            return false;
        }
        return !TextUtils.isEmpty(model.getPhoneBookStatus());
    }

    /**
     * 检查是否支持P API版本4
     *
     * @return 如果支持P API版本4返回true，否则返回false
     */
    public boolean supportsPApi4() {
        LoginResultModel model = getLoginResultModel();
        if (model == null) {
            return false;
        }
        // For integer versions, greater than 3 is the same as at least 4.
        return model.getPApiVersion() > 3;
    }

    /**
     * 检查是否支持P API版本9
     *
     * @return 如果支持P API版本9返回true，否则返回false
     */
    public boolean supportsPApi9() {
        LoginResultModel model = getLoginResultModel();
        return model != null && model.getPApiVersion() >= 9;
    }

    /**
     * 检查登录状态是否处于挂起状态
     *
     * @return 如果登录状态处于挂起状态返回true，否则返回false
     */
    public boolean isLoginStatusPending() {
        return PreferenceUtils.getInt("login_status", 0) == 1;
    }

    /**
     * 检查视频功能是否已启用
     *
     * @return 如果视频功能已启用返回true，否则返回false
     */
    public boolean isVideoEnabled() {
        LoginResultModel model = getLoginResultModel();
        return model != null && Objects.equals(model.getVideoStatus(), "enable");
    }

    /**
     * 登录成功后的处理逻辑
     *
     * @param loginResultModel 登录成功后的结果模型
     */
    public void onLoginSuccess(LoginResultModel loginResultModel, AccountModel account) {
        // Order matters. saveLoginInfo stores preferences and inserts the row before ICE is
        // probed, and initIceInfo writes server_support_ice before getIceSupport reads it for
        // AppSdk2.
        Logger.info("loginSuccess loginResult:%s,sn:%s", loginResultModel.getUserName(),
                loginResultModel.getSn());
        saveLoginInfo(loginResultModel);
        initIceInfo(3);
        AppSdk2.setIceEnable(getIceSupport());
        account.setSnCode(loginResultModel.getSn());
        // The account is saved to preferences before its SSO tag is set, so the tag reaches
        // storage only through the saveLoginResult call below.
        AccountManager.getInstance().saveToPrefs(account);
        account.setSsoTag(loginResultModel.getIsSSO());
        // SSO logins store an empty login_passwd, and other logins store the literal string
        // password.
        if ("yes".equals(loginResultModel.getIsSSO())) {
            PreferenceUtils.putString("login_passwd", "");
        } else {
            PreferenceUtils.putString("login_passwd", "password");
        }
        AccountManager.getInstance().saveLoginResult(loginResultModel, account);
        Logger.info("loginSuccess end");
    }

    /**
     * 重置PBX相关的本地缓存
     */
    public void resetPbx(boolean isReset) {
        // isReset only decides whether routes are cleared. Version markers, the conference and
        // call-log caches, and the photo, blur and download folders under the app directory are
        // always cleared.
        Logger.info("pbx reset!!!");
        CommonVersionManager.getInstance().resetExtVersion();
        CommonVersionManager.getInstance().resetPermissionVersion();
        ContactsManager.getInstance().clearContactsVersion();
        ConferenceManager.getInstance().clearCache();
        CallLogManager.getInstance().clearCdr();
        if (isReset) {
            RouteManager.getInstance().clearRoutes();
        }
        FileUtils2.deletePath(AppEnvironment.getAppDir() + "/photo", true);
        FileUtils2.deletePath(AppEnvironment.getAppDir() + "/blur", true);
        FileUtils2.deletePath(AppEnvironment.getAppDir() + "/download", true);
    }

    void clearLoginResultModel() {
        // Package-private. The next getLoginResultModel call reloads the row from the database if
        // login_status is still 2.
        loginResultModel = null;
    }

    /**
     * 解析剪贴板中的账户信息
     *
     * @param context 上下文
     * @param needClear 为 true 时不保存登录模式
     * @return 解析出的账户信息
     */
    public AccountModel parseClipboardAccount(Context context, boolean needClear) {
        // 获取剪贴板中的文本
        CharSequence pasteText = readClipboardText(context);
        // A clipboard holding only spaces passes this check, but it cleans to text without a link
        // marker, so parseQrCode returns null. parseQrCode itself leaves such a single-space clip
        // after a successful parse.
        if (!TextUtils.isEmpty(pasteText)) {
            String text = pasteText.toString();
            String urlClean = EditTextHelper.cleanText(text.trim());
            return parseQrCode(context, urlClean, needClear);
        }
        return null;
    }

    /**
     * 设置EditText的可编辑状态
     *
     * @param et 需要设置的EditText
     * @param editable 是否可编辑
     */
    public void setEditTextEnabled(CleanAbleEditText et, boolean editable) {
        // All five input flags are switched together so a disabled field can neither take focus,
        // be clicked nor be long-pressed; text colour, hint colour and background follow the same
        // state.
        et.setFocusable(editable);
        et.setFocusableInTouchMode(editable);
        et.setEnabled(editable);
        et.setClickable(editable);
        et.setLongClickable(editable);
        if (editable) {
            et.setTextColor(ContextCompat.getColor(et.getContext(), R.color.text_title));
            et.setHintTextColor(ContextCompat.getColor(et.getContext(), R.color.text_sub_title));
            et.setBackgroundResource(R.drawable.shape_corner_white);
        } else {
            et.setTextColor(ContextCompat.getColor(et.getContext(), R.color.text_disable));
            et.setHintTextColor(ContextCompat.getColor(et.getContext(), R.color.text_disable));
            et.setBackgroundResource(R.drawable.shape_corner_gray);
        }
    }

    /**
     * 设置待处理的二维码
     *
     * @param value 二维码值
     */
    public void setPendingQrCode(String value) {
        pendingQrCode = value;
    }

    /**
     * 显示消息对话框
     *
     * @param context 上下文
     * @param msg 消息内容
     */
    public void showMessageDialog(Activity context, String msg) {
        SpannableStringBuilder title = EditTextHelper.getColoredText(context, context.getString(R.string.public_tip), R.color.text_title);
        dismissDialogs(context);
        // The positive button has no listener, so it only closes the dialog.
        alertDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.public_ok, null).create();
        alertDialog.show();
    }

    /**
     * 解析二维码内容
     *
     * @param context 上下文
     * @param qrcode 二维码内容
     * @param needClear 为 true 时不保存登录模式
     * @return 解析出的账户信息
     */
    public AccountModel parseQrCode(Context context, String qrcode, boolean needClear) {
        // Cleans the text again, so raw scanner output can be passed in. The pending QR code is
        // cleared whatever the outcome.
        String urlClean = EditTextHelper.cleanText(qrcode);
        setPendingQrCode(null); // 清空待处理的二维码
        AccountModel account = null;
        if (urlClean.contains("jp.app/openwith?")) {
            // Rewrites the openwith link form into the package= form so both are handled by the
            // same check below.
            urlClean = urlClean.replace("jp.app/openwith?", "package=");
        }
        // Text with neither package= nor qcodeid= skips the SDK and returns null, with the
        // clipboard left as it is.
        if (urlClean.contains("package=") || urlClean.contains("qcodeid=")) {
            Logger.info("qrcode:%s", urlClean);
            account = AppSdk.parseUrl(urlClean);
            if (account != null && account.getResultCod() == 0) {
                // A login mode is chosen only for result code 0. The extended edition always uses
                // lcs; otherwise an empty pbxidentify means custom and any value means lcs.
                // needClear true keeps the choice on the account only, without saving the
                // login_mode preference.
                if (BrandConfig.isExtendedEdition()) {
                    account.setLoginMode("lcs");
                    if (!needClear) {
                        PreferenceUtils.saveString(context, "login_mode", "lcs");
                    }
                } else {
                    if (TextUtils.isEmpty(account.getPbxidentify())) {
                        account.setLoginMode("custom");
                        if (!needClear) {
                            PreferenceUtils.saveString(context, "login_mode", "custom");
                        }
                    } else {
                        account.setLoginMode("lcs");
                        if (!needClear) {
                            PreferenceUtils.saveString(context, "login_mode", "lcs");
                        }
                    }

                }
            }
            ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // A null account or result code -1 returns null and keeps the clipboard. Other
            // non-zero codes still return the account, without a login mode set.
            if (account == null || account.getResultCod() == -1) {
                return null;
            }

            // The clipboard is overwritten with one space so a later parseClipboardAccount does
            // not find the same link again.
            ClipData mClipData = ClipData.newPlainText(" ", " ");
            if (clip != null) {
                clip.setPrimaryClip(mClipData);
            }
        }
        return account;
    }

    /**
     * 显示确认对话框
     *
     * @param context 上下文
     * @param msg 消息内容
     * @param listener 确认按钮的监听器
     */
    public void showConfirmDialog(Activity context, String msg, DialogInterface.OnClickListener listener) {
        SpannableStringBuilder title = EditTextHelper.getColoredText(context, context.getString(R.string.public_tip), R.color.text_title);
        dismissDialogs(context);
        // Only the Yes button gets the listener; No just closes the dialog.
        alertDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setNegativeButton(R.string.public_no, null)
                .setPositiveButton(R.string.public_yes, listener).create();
        alertDialog.show();
    }

    /**
     * 获取待处理的二维码
     *
     * @return 二维码值
     */
    public String getPendingQrCode() {
        return pendingQrCode;
    }

    /**
     * 显示登录信息
     *
     * @param context 上下文
     * @param account 账户信息
     * @param listener 登录信息监听器
     */
    public void showLoginInfo(Activity context, AccountModel account, LoginInfoView.LoginInfoListener listener) {
        // The popup cannot be closed by a back press or an outside touch, and
        // isDestroyOnDismiss(false) keeps its view after it is dismissed.
        new XPopup.Builder(context)
                .hasShadowBg(false)
                .isDestroyOnDismiss(false)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .isViewMode(true)
                .asCustom(new LoginInfoView(context, account, listener))
                .show();
    }

    /**
     * 获取登录结果模型，未登录时返回 null
     *
     * @return 登录结果模型
     */
    public LoginResultModel getLoginResultModel() {
        // The login_status check comes first, so a cached model is hidden as soon as the
        // preference leaves 2, even though the field itself is not cleared.
        if (!isLoggedIn()) {
            return null;
        }

        if (loginResultModel == null) {
            Logger.info("getLoginResultModel select");
            // Lazy load: when no database is open this stays null, and the load is tried again on
            // the next call.
            loginResultModel = loadLoginResultModel();
        }

        return loginResultModel;
    }

    /**
     * 检查是否支持P API版本14
     *
     * @return 如果支持P API版本14返回true，否则返回false
     */
    public boolean supportsPApi14() {
        LoginResultModel model = getLoginResultModel();
        return model != null && model.getPApiVersion() >= 14;
    }

    /**
     * 获取呼叫选项卡标题
     *
     * @return 呼叫选项卡标题列表
     */
    public List<Integer> getCallTabTitles() {
        List<Integer> list = new ArrayList<>();
        // Tabs appear in the fixed order calls, voicemail, recordings, each only when its gate
        // passes. Feature ids 1 and 2 are FeatureManager keys and the recordings tab follows
        // isRecordEnabled, so the list may be empty.
        if(FeatureManager.getInstance().isEnabled(1)) {
            list.add(R.string.calls_segment_title);
        }
        if(FeatureManager.getInstance().isEnabled(2)) {
            list.add(R.string.voicemail_voicemail);
        }
        if (isRecordEnabled()) {
            list.add(R.string.record_recordings);
        }
        return list;
    }

    /**
     * 检查是否支持P API版本15
     *
     * @return 如果支持P API版本15返回true，否则返回false
     */
    public boolean supportsPApi15() {
        LoginResultModel model = getLoginResultModel();
        return model != null && model.getPApiVersion() >= 15;
    }

    /**
     * 获取联系选项卡标题（未考虑特性开关，简化调用）
     *
     * @return 联系选项卡标题列表
     */
    public List<Integer> getContactTabTitles() {
        return getContactTabTitlesFiltered(false);
    }

    /**
     * 检查是否支持P API版本11
     *
     * @return 如果支持P API版本11返回true，否则返回false
     */
    public boolean supportsPApi11() {
        LoginResultModel model = getLoginResultModel();
        if (model == null) {
            return false;
        }
        return model.getPApiVersion() >= 11;
    }

    /**
     * 获取联系选项卡标题（可选Features过滤）
     *
     * @param applyFeatureGate 是否根据 FeatureManager 过滤分组
     */
    public List<Integer> getContactTabTitlesFiltered(boolean applyFeatureGate) {
        // With applyFeatureGate false only server support matters, for example extensions and
        // phone contacts, plus system contacts when ContactsManager enables them. With it true,
        // feature 4 gates extensions and feature 5 gates system contacts.
        List<Integer> list = new ArrayList<>();
        // 分机
        if (!applyFeatureGate || FeatureManager.getInstance().isEnabled(4)) {
            list.add(R.string.contacts_exts);
        }
        // 手机通讯录（始终展示）
        list.add(R.string.contacts_phone_android);
        // 联系人：仅当服务器支持时展示
        if (ContactsManager.getInstance().isContactsEnabled() && (!applyFeatureGate || FeatureManager.getInstance().isEnabled(5))) {
            list.add(R.string.contacts_contact_system);
        }
        return list;
    }

    /**
     * 检查是否是P Cloud或P Software且支持P API版本13
     *
     * @return 如果是P Cloud或P Software且支持P API版本13返回true，否则返回false
     */
    public boolean isCloudOrSoftwareApi13() {
        LoginResultModel model = getLoginResultModel();
        return model != null && model.getPApiVersion() >= 13
                && (Objects.equals("p_cloud", model.getServerType()) ||
                Objects.equals("p_software", model.getServerType()));
    }

    /**
     * 获取消息选项卡标题
     *
     * @return 消息选项卡标题列表
     */
    public List<Integer> getMessageTabTitles() {
        List<Integer> list = new ArrayList<>();
        // When queues are supported, search-all is inserted at index 0, giving all, extensions,
        // queue; otherwise the list holds only extensions.
        list.add(R.string.contacts_exts);
        if (ConversationManager.getInstance().isQueueSupported()) {
            list.add(0, R.string.public_search_all);

            list.add(R.string.message_segment_queue);
        }
        return list;
    }

    /**
     * 检查是否支持P API版本10
     *
     * @return 如果支持P API版本10返回true，否则返回false
     */
    public boolean supportsPApi10() {
        LoginResultModel model = getLoginResultModel();
        if (model == null) {
            return false;
        }
        return model.getPApiVersion() >= 10;
    }

    /**
     * 获取消息选项卡标题的基础版本
     *
     * @return 基础版本的消息选项卡标题列表
     */
    public List<Integer> getMessageTabTitlesBasic() {
        List<Integer> list = new ArrayList<>();
        list.add(R.string.contacts_exts);
        // Unlike getMessageTabTitles, the queue tab depends on P API 13 here, and no search-all
        // tab is added.
        if (supportsPApi13()) {
            list.add(R.string.message_segment_queue);
        }
        return list;
    }

    /**
     * 检查是否支持P API版本13
     *
     * @return 如果支持P API版本13返回true，否则返回false
     */
    public boolean supportsPApi13() {
        LoginResultModel model = getLoginResultModel();
        if (model == null) {
            return false;
        }
        return model.getPApiVersion() >= 13;
    }

    /**
     * 获取名称显示格式
     *
     * @return 名称显示格式
     */
    public String getNameDisplayFormat() {
        LoginResultModel model = getLoginResultModel();
        // Falls back to lastfirst only when no model is available; a logged-in model returns its
        // own value, which may be null.
        return model != null ? model.getNameDisplayFmt() : "lastfirst";
    }

    /**
     * 更新登录结果
     *
     * @param newResultModel 新的登录结果模型
     */
    public void updateLoginResult(LoginResultModel newResultModel, LoginResultModel oldLoginResultModel) {
        // With no previous result stored there is nothing to compare, so no caches are reset.
        if (oldLoginResultModel == null) return;

        // The format and API checks run before the first-start-time check, which can additionally
        // reset all PBX caches and IM.
        syncLoginResultModel(newResultModel, oldLoginResultModel);

        handleFirstStartTimeChange(newResultModel, oldLoginResultModel);
    }

    public boolean isPApiBelow12() {
        LoginResultModel model = getLoginResultModel();
        // Also true when no model is loaded, unlike the supportsPApi checks, which return false in
        // that case.
        return model == null || model.getPApiVersion() < 12;
    }

    /**
     * 获取搜索选项卡标题
     *
     * @param applyFeatureGate 是否应用特性门控
     * @return 搜索选项卡标题列表
     */
    public List<Integer> getSearchTabTitles(boolean applyFeatureGate) {
        // Example without the gate: all, extensions, phone contacts, plus system contacts when
        // enabled. With the gate, extension groups follow extensions when organization is on, and
        // the IM group, IM chat, SMS and conference tabs are appended after the contact tabs.
        List<Integer> list = new ArrayList<>();
        list.add(R.string.public_search_all);
        if (!applyFeatureGate || FeatureManager.getInstance().isEnabled(4)) {
            list.add(R.string.contacts_exts);
        }
        if (applyFeatureGate) {
            // 分机群组
            if (getInstance().isOrganizationEnabled()) {
                if (FeatureManager.getInstance().isEnabled(4)) {
                    list.add(R.string.contacts_extension_department);
                }
            }
        }
        list.add(R.string.contacts_phone_android);
        if (ContactsManager.getInstance().isContactsEnabled() && (!applyFeatureGate || FeatureManager.getInstance().isEnabled(5))) {
            list.add(R.string.contacts_contact_system);
        }
        // IM、短信、会议仅在应用特性门控时加入
        if (applyFeatureGate) {
            if (ImCache.isShowIm()) {
                // 群组、即时通讯
                list.add(R.string.im_group_chat);
                list.add(R.string.chat_im_title);
            }
            // 短信
            if (ConversationManager.getInstance().isMessageSupported()) {
                list.add(R.string.chat_message_title);
            }
            // 会议
            if (FeatureManager.getInstance().isEnabled(7)) {
                list.add(R.string.conference_conference);
            }
        }
        return list;
    }

    /**
     * 保存登录结果模型
     *
     * @param loginResultModel 登录结果模型
     */
    public void saveLoginResultModel(LoginResultModel loginResultModel) {
        // Forces id 1 so the update hits the single row written by saveLoginInfo; the in-memory
        // cache and the login mode then follow the saved model.
        loginResultModel.setId(1L);
        AppDatabase.getInstance().getDatabase().loginResultDao().update(loginResultModel);
        setLoginResultModel(loginResultModel);
        LoginModeManager.getInstance().updateLoginMode(loginResultModel);
    }

    /**
     * 获取服务器支持的ICE状态
     *
     * @return 服务器支持的ICE状态
     */
    public int getIceSupport() {
        // Bitwise AND of the stored server flag and the local enbIce switch. A stored 1 with
        // enbIce yes gives 1, while a stored 0 or any other enbIce value gives 0. An absent
        // preference reads as 0.
        return (PreferenceUtils.getInt("server_support_ice", 0)) &
                (Objects.equals(GeneralConfigManager.getInstance().getEnbIce(), "yes") ? 1 : 0);
    }

    /**
     * 从服务器更新信息
     *
     * @param context 上下文
     */
    public void updateFromServer(Context context) {
        // The keep-alive notification is refreshed first, so it is updated even when the SDK is
        // asleep and the rest is skipped.
        NotificationUtils.updateKeepAliveNotification(context,
                com.obtevel.hellodaemon.DaemonEnv.getRunningService(),
                LoginStateManager.isAllConnected(context),
                AppManager.isBackgroundKeepAlive());

        if (AppSdk.getSleep()) {
            Logger.info("updateFromServer sleep");
            return;
        }
        // Each sync is started in turn. IM login follows the cached IM info and is skipped when no
        // info is cached or its status hides IM.
        ExtensionManager.getInstance().syncExtension();
        PresenceManager.getInstance().refresh();
        GeneralConfigManager.getInstance().syncFromServer();
        RingConfig.getInstance().sync();
        RouteManager.getInstance().fetchRoutesFromServer();
        ImInfoModel imInfoModel = ImCache.getImInfoModel();
        if (imInfoModel != null && ImCache.isShowIm(imInfoModel.getImStatus())) {
            // Without multi-IM support, a message with what 1010 is posted to the SDK handler;
            // with it, ImCache logs in directly.
            if (!App.getInstance().isImMultiEnabled()) {
                Message message = new Message();
                message.what = 1010;
                AppSdk.handler.sendMessage(message);
            } else {
                ImCache.loginIm(0);
            }
        }
        SettingManager.getInstance().fetchRingTimeout();
        VoiceMailManager.getInstance().refreshVoiceMailUnread(context);
        String localLanguage = ActivityTracker.getLocalLanguage();
        // The tracked locale is lower-cased before it is passed to the SDK.
        AppSdk.configLanguage("language", localLanguage.toLowerCase());
        Logger.info("updateFromServer localLanguage=%s", localLanguage.toLowerCase());
        updateCallWaiting();

        // onLoadStart runs before refreshContacts so the data source is in its loading state when
        // the refresh begins.
        ContactsManager.getInstance().getDataSource().onLoadStart();
        ContactsManager.getInstance().refreshContacts();

        ConferenceManager.getInstance().openLastConference();
        ConferenceManager.getInstance().updateAllConferenceStatusAsync();
    }

    /**
     * 打开密码设置页面
     *
     * @param context 上下文
     * @param resultModel 登录结果模型
     */
    public void openSettingPassword(Activity context, LoginResultModel resultModel, AccountModel account) {
        // Removing login_status makes isLoggedIn false, and getLoginResultModel returns null until
        // login_status is set to 2 again. The result and account are still saved afterwards.
        PreferenceUtils.remove("login_status");
        SettingPasswordActivity.start(context, resultModel);
        AccountManager.getInstance().saveToPrefs(account);
        AccountManager.getInstance().saveLoginResult(resultModel, account);
    }

    /**
     * 更新热备状态信息
     *
     * @param oldSn 旧的SN
     * @param newSn 新的SN
     */
    public void updateHotStandby(String oldSn, String newSn) {
        Logger.info("updateHotStandby oldSn=%s,newSn=%s", oldSn, newSn);
        // Runs only when the old serial is non-empty and differs from the new one; an empty old
        // value or the same serial changes nothing.
        if (!TextUtils.isEmpty(oldSn) && !oldSn.equals(newSn)) {
            PreferenceUtils.saveString(App.getInstance().getAppContext(), "sncode", newSn);
            if (AppDatabase.getInstance().getDatabase() != null) {
                String dbPath = AppDatabase.getInstance().getWritableDb().getPath();
                Logger.info("dbPath:%s", dbPath);
                // Closes the database before renaming its file. The new path swaps every
                // occurrence of the old serial for the new one, so serial A to B turns
                // .../A/app.db into .../B/app.db.
                AppDatabase.getInstance().close();
                String newDbPath = dbPath.replace(oldSn, newSn);
                File file = new File(newDbPath);
                File oldFile = new File(dbPath);
                oldFile.renameTo(file);
            }
            // The per-serial photo folder under the app directory is renamed the same way, and
            // only if it exists.
            String oldPhotoFilePath = AppEnvironment.getAppDir() + "/photo" + File.separator + oldSn + File.separator;
            File file = new File(oldPhotoFilePath);
            if (file.exists()) {
                String newPhotoFilePath = AppEnvironment.getAppDir() + "/photo" + File.separator + newSn + File.separator;
                File oldFile = new File(oldPhotoFilePath);
                oldFile.renameTo(new File(newPhotoFilePath));
            }
        }
    }

    /**
     * 检查ICE（Interactive Connectivity Establishment）变化
     */
    public void checkIceChange() {
        // The default of -1 tells an unset preference apart from a stored 0 or 1.
        int oldIce = PreferenceUtils.getInt("server_support_ice", -1);
        // 重试获取
        initIceInfo(3);
        int newIce = PreferenceUtils.getInt("server_support_ice", -1);
        // 判断结果是否不一致
        if (oldIce != newIce) {
            // Only a drop from 1 to 0 gets the info log. Any other difference, including -1 to a
            // value on the first probe, is logged as a warning. If initIceInfo leaves the
            // preference unchanged, nothing is logged.
            if (newIce == 0 && oldIce == 1) {
                Logger.info("pbx降级导致ICE不可用");
            } else {
                Logger.warn("服务器的ICE参数变更");
            }
        }
    }

    /**
     * 同步IM信息
     */
    public void syncImInfo() {
        LoginResultModel resultModel = getLoginResultModel();
        // 服务器类型支持且展示IM：无 imappkey 时重新同步，否则拉取 im_id 和 im_token
        if (isSupportedServer() && ImCache.isShowIm()) {
            if (TextUtils.isEmpty(resultModel.getImAppkey())) {
                RingConfig.getInstance().sync();
            } else {
                fetchImInfo(resultModel);
            }
        }
        // 否则从 SDK 读取 im 信息并保存
        else {
            // For other servers, or when IM is hidden, the SDK's IM info JSON is copied field by
            // field into the login result, saved, and written encrypted to the im_info preference.
            // Empty text or no login result leaves everything unchanged.
            String imInfoStr = AppSdk.getImInfoBlock();
            ImInfoModel imInfoModel = null;
            if (!TextUtils.isEmpty(imInfoStr)) {
                imInfoModel = JSON.parseObject(imInfoStr, ImInfoModel.class);
            }
            if (resultModel != null && imInfoModel != null) {
                resultModel.setImToken(imInfoModel.getImToken());
                resultModel.setImId(imInfoModel.getImId());
                resultModel.setImAppkey(imInfoModel.getImAppkey());
                resultModel.setImType(imInfoModel.getImType());
                resultModel.setImStatus(imInfoModel.getImStatus());
                resultModel.setImRevokeTime(imInfoModel.getImRevokeTime());
                resultModel.setImFileSize(imInfoModel.getImfilesize());
                saveLoginResultModel(resultModel);
                PreferenceUtils.putString("im_info", AppSdk.encrypt(JSON.toJSONString(imInfoModel)));
            }
        }

    }

    /**
     * 更新sip信息
     *
     * @param password 密码
     * @param port sip服务器端口
     * @param ip sip服务器IP
     * @param mappingPort 映射端口
     * @param registerName 注册名称
     * @param transport 传输方式
     * @param strp strp值
     */
    public void updateSipInfo(String password, String port, String ip, String mappingPort,
                              String registerName, int transport, int strp) {
        LoginResultModel loginResultModel = getLoginResultModel();
        if (loginResultModel != null) {
            // getLcsLogin must be non-null here. For non-LCS logins the register port is the SIP
            // port when the server IP equals the saved account's local IP (ignoring case), and the
            // mapping port otherwise; transport is stored as its decimal string.
            if (!loginResultModel.getLcsLogin().equals("yes")) {
                loginResultModel.setRegisterPort(ip.equalsIgnoreCase(AccountManager.getInstance().getSavedAccount().getLocalIP()) ?
                        port : mappingPort);
                loginResultModel.setTransport(transport + "");
            }
            // SIP port, password, address, mapping port, register name and strp are stored for
            // every login type, and the whole model is saved as the single row.
            loginResultModel.setSipport(port);
            loginResultModel.setSippasswd(password);
            loginResultModel.setSipAddress(ip);
            loginResultModel.setSipmappingport(mappingPort);
            loginResultModel.setRegistername(registerName);
            loginResultModel.setStrp(strp + "");
            saveLoginResultModel(loginResultModel);
        }
    }

    /**
     * 刷新服务器类型
     */
    public void refreshServerType() {
        // Uses the cached field directly, so with no model in memory the supported-type check
        // fails and nothing is queried.
        initServerType(loginResultModel, true);
    }

    /**
     * 初始化服务器类型
     *
     * @param loginResultModel 登录结果模型
     * @param needSave 是否需要保存
     */
    public void initServerType(LoginResultModel loginResultModel, boolean needSave) {
        if (isSupportedServerType(loginResultModel)) {
            // Only p_series, p_cloud and p_software results query the SDK, using operation 9 with
            // servertype. A non-zero code or an empty answer keeps the current type.
            ResultModel resultModel = SdkApiHolder.getInstance().getSdkApi().commonJniOperateBlock(9, "servertype");

            if (resultModel.getCode() == 0) {
                String newServerType = (String) resultModel.getObject();
                if (!TextUtils.isEmpty(newServerType)) {
                    Logger.info("initServerType:%s", newServerType);
                    loginResultModel.setServerType(newServerType);
                    // With needSave false only the passed object changes, and the database and
                    // cache stay as they are.
                    if (needSave) {
                        saveLoginResultModel(loginResultModel);
                    }
                }
            }
        }
    }

    /**
     * Check if organization feature is enabled.
     *
     * @return true if organization is enabled, false otherwise.
     */
    public boolean isOrganizationEnabled() {
        LoginResultModel model = getLoginResultModel();
        return model != null && "yes".equals(model.getEnableOrganization());
    }

    /**
     * Whether the organization's visibility rules apply: the organization switch itself, which the
     * PBX's org_status notice calls the permission (see SdkEventImpl.orgStatusNotify); in
     * organization mode the rules always apply, as on a permission-change notice.
     */
    public boolean isOrgPermissionEnabled() {
        return isOrganizationEnabled();
    }

    /**
     * 录音是否可用：
     * 1. P API 11+ 则走本地 feature 权限判断
     * 2. 否则，viewRecord 不为 "no" 即可用
     */
    public boolean isRecordEnabled() {
        // Example: at P API 11 or above, feature 3 alone decides. At P API 10, an empty or yes
        // viewRecord gives true, and only no disables recording.
        LoginResultModel model = getLoginResultModel();
        if (model == null) {
            return false;
        }

        if (supportsPApi11()) {
            return FeatureManager.getInstance().isEnabled(3);
        } else {
            return !"no".equals(model.getViewRecord());
        }
    }

    /**
     * Whether the SDK is connected to the PBX: network up and really logged in.
     */
    public boolean isConnected() {
        return LoginStateManager.isSdkConnected(App.getInstance().getAppContext());
    }

    /**
     * Whether the server speaks the v1 API, whose extension groups are fetched with versions
     * instead of the P-series visible-group list.
     */
    public boolean supportsNewExtGroup() {
        LoginResultModel model = getLoginResultModel();
        return model != null && "v1".equals(model.getApiversion());
    }

    /**
     * P-series, P-cloud and P-software servers require a strong password.
     */
    public boolean isStrongPasswordRequired(LoginResultModel model) {
        return isSupportedServerType(model);
    }

    /**
     * A login answered 409 still uses the initial password, which must be changed.
     */
    public boolean isInitialPassword(LoginResultModel model) {
        return model != null && model.getRet() == 409;
    }

    /**
     * How the saved account last logged in (AccountModel.LOGIN_TYPE_*).
     */
    public int getLoginType() {
        AccountModel account = AccountManager.getInstance().getSavedAccount();
        // No saved account reads as LOGIN_TYPE_CACHE.
        return account == null ? AccountModel.LOGIN_TYPE_CACHE : account.getLoginType();
    }
}
