/*
 * Tracks live activities as a static list of soft references and finishes them in bulk. It also
 * gathers app-wide helpers: choosing the push mode and keep-alive setting, checking the
 * connection, warming caches in the background, clearing state at logout, and resolving a phone
 * number to a contact. searchContact is the hub of that lookup: getDisplayName, lookupPhoto,
 * getPhotoJson and buildCallerInfo all call it, then branch on the type it returns. Background
 * jobs are wrapped in a FutureTask and submitted to the data-sync pool, and each job calls
 * removeFirstDataSyncTask when it ends.
 */
package app.support;

import androidx.core.app.NotificationManagerCompat;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.daren.ring.R;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.login.LoginActivity;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.business.setting.account.AccountManagerActivity;
import com.jaltalin.linkus.im.business.session.activity.P2PImActivity;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.jni.AppSdk3;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.LoginStateManager;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;
import com.jaltalin.linkus.libs.utils.StringUtils;
import com.jaltalin.linkus.libs.utils.SystemUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.AccountModel;
import com.jaltalin.linkus.model.ContactsModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ExternalModel;
import com.jaltalin.linkus.model.LoginResultModel;
import com.jaltalin.linkus.model.MobileContactModel;
import com.jaltalin.linkus.model.PhotoModel;
import com.jaltalin.linkus.utils.service.ForegroundService;

import log.Logger;

import app.push.MessageChannelRegistry;
import app.push.PushModeHandler;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.FutureTask;

import app.login.LinkedIdCache;
import app.login.LoginManager;
import app.login.SettingManager;
import app.login.LogoutManager;
import app.login.ConversationManager;
import app.login.MobileContactCache;
import app.login.CallLogManager;
import app.login.CallManager;
import app.login.ConferenceManager;
import app.login.SleepWakeManager;
import app.login.RouteManager;

import app.blur.BrandConfig;

import app.threadpool.ThreadPoolManager;

import org.greenrobot.eventbus.EventBus;

import call.model.DisplayItem;

import app.directory.ExtensionManager;
import app.directory.ExtensionStatusManager;

import app.contacts.pseries.ContactsManager;

import app.db.AppDatabase;

import event.LogoutMessageEvent;

public class AppManager {

    /**
     * Created lazily by getActivityStack. The finish methods read the field directly and do
     * nothing while it is null. Entries whose activity has been collected are skipped by every
     * loop, and they stay in the list until finishAllActivities clears it.
     */
    private static List<SoftReference<Activity>> activityStack;

    public static void finishAllExceptAccountManager() {
        finishAllExcept(AccountManagerActivity.class.getName());
    }

    public static void finishAllExceptLogin() {
        finishAllExcept(LoginActivity.class.getName());
    }

    public static void finishAllExceptMain() {
        finishAllExcept(MainActivity.class.getName());
    }

    /**
     * Keeps both MainActivity and P2PImActivity alive and finishes everything else. The app's
     * pending-init flag is true only while the loop runs.
     */
    public static synchronized void finishAllExceptMainAndP2P() {
        if (CollectionUtils.isNotEmpty(activityStack)) {
            List<SoftReference<Activity>> waitRemoveList = new ArrayList<>();
            App.getInstance().setPendingInit(true);
            for (SoftReference<Activity> activitySoftReference : activityStack) {
                if (activitySoftReference.get() != null && !activitySoftReference.get().isDestroyed()
                        && !activitySoftReference.get().getClass().getName().equals(MainActivity.class.getName())
                        && !activitySoftReference.get().getClass().getName().equals(P2PImActivity.class.getName())
                ) {
                    activitySoftReference.get().finish();
                    waitRemoveList.add(activitySoftReference);
                }
            }
            activityStack.removeAll(waitRemoveList);
            App.getInstance().setPendingInit(false);
        }
    }

    /**
     * Matches by fully qualified class name, so every instance of that class is kept. Cleared or
     * destroyed entries are neither finished nor removed. Finished entries are collected first and
     * removed after the loop, because removing them during the for-each would throw
     * ConcurrentModificationException.
     */
    public static synchronized void finishAllExcept(String classname) {
        if (CollectionUtils.isNotEmpty(activityStack)) {
            App.getInstance().setPendingInit(true);
            List<SoftReference<Activity>> waitRemoveList = new ArrayList<>();
            for (SoftReference<Activity> activitySoftReference : activityStack) {
                if (activitySoftReference.get() != null && !activitySoftReference.get().isDestroyed()
                        && !activitySoftReference.get().getClass().getName().equals(classname)) {
                    activitySoftReference.get().finish();
                    waitRemoveList.add(activitySoftReference);
                }
            }
            activityStack.removeAll(waitRemoveList);
            App.getInstance().setPendingInit(false);
        }
    }

    /**
     * 退出应用程序
     */
    public static void exitApp() {
        // Order matters: activities are finished, then the SIP stack is torn down through the SDK,
        // and only then is the process killed.
        finishAllActivities();

        AppSdk3.destoryPjsuaSip();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Returns the first live, not-destroyed activity whose full class name matches, or null.
     * Unlike the finish methods, it is not synchronized.
     */
    public static Activity findActivityByName(String className) {
        List<SoftReference<Activity>> activityStack = getActivityStack();
        if (CollectionUtils.isNotEmpty(activityStack) && !TextUtils.isEmpty(className)) {
            for (SoftReference<Activity> activitySoftReference : activityStack) {
                if (activitySoftReference.get() != null && !activitySoftReference.get().isDestroyed()
                        && activitySoftReference.get().getClass().getName().equals(className)) {
                    return activitySoftReference.get();
                }
            }
        }
        return null;
    }

    /**
     * Returns the live list itself, not a copy, so additions and removals by callers change the
     * tracked stack.
     */
    public static List<SoftReference<Activity>> getActivityStack() {
        if (activityStack == null) {
            activityStack = new ArrayList<>();
        }
        return activityStack;
    }

    public static String getLastCallOutNumber(Context context) {
        String lastCallout = PreferenceUtils.getString(context, "last_call_out_number", null);
        return lastCallout;
    }

    public static String getMultiCallPhotoJson() {
        // Uses the default multi-call image from the photo dir, and sets the blur flag after
        // construction.
        PhotoModel photoModel = new PhotoModel(AppEnvironment.getPhotoFilePath("default_multi_call_contacts.jpg"), "", false, "");
        photoModel.setBlur(true);
        return JSON.toJSONString(photoModel);
    }

    /**
     * Sets only the final item's flag; flags already set on earlier items are left as they are.
     */
    public static void selectLastItem(List<AlphaListItem> data) {
        if (CollectionUtils.isNotEmpty(data)) {
            data.get(data.size() - 1).setLast(true);
        }
    }

    @NonNull
    public static Boolean initPushMode() {
        Context context = App.getInstance().getAppContext();
        boolean isGooglePush;
        final boolean isServiceAble = isFirebasePushEnabled();
        final boolean isSupportGooglePush = PushModeHandler.isSupportGooglePush(App.getInstance().getAppContext(), isServiceAble, BrandConfig.isChinaEdition());
        // Google push needs both the server flag and device support; any edition that is not
        // standard counts as Google push regardless. For example, standard edition with firebase
        // "1" but no device support gives false.
        isGooglePush = isServiceAble && isSupportGooglePush || !BrandConfig.isStandardEdition();

        if (BrandConfig.isStandardEdition()) {
            // The first run stores back_ground as the opposite of isGooglePush, and also starts or
            // stops the foreground keep-alive service.
            if (!PreferenceUtils.contains(App.getInstance().getAppContext(), "back_ground")) {
                PreferenceUtils.putBoolean(App.getInstance().getAppContext(), "back_ground", !isGooglePush);
                // Keep-alive is turned off when Google push is used or the system blocks
                // keep-alive. In the blocked case, back_ground was still saved as true just above.
                if (isGooglePush || SystemUtils.isKeepAliveBlocked()) {
                    AppSdk.setKeepAlive("no");
                    ForegroundService.stopKeepAlive();
                } else {
                    AppSdk.setKeepAlive("yes");
                    ForegroundService.startKeepAlive();
                }
            } else {
                // After the first run, only the SDK flag is reapplied from the stored preference;
                // the foreground service is not started or stopped here.
                final boolean isBackGround = PreferenceUtils.getBoolean(App.getInstance().getAppContext(), "back_ground", false);
                if (isBackGround) {
                    AppSdk.setKeepAlive("yes");
                } else {
                    AppSdk.setKeepAlive("no");
                }
            }
        }
        Logger.info("isGooglePush==" + isGooglePush + "  isServiceAble==" + isServiceAble + "  isSupportGooglePush==" + isSupportGooglePush);
        // The mode depends on the server flag, device support and the login-side capability check;
        // the registry for that mode then receives the callback.
        String pushMode = PushModeHandler.getPushMode(context, isServiceAble, isSupportGooglePush, LoginManager.getInstance().supportsPApi15());
        Logger.info("pushMode==" + pushMode);
        MessageChannelRegistry registry = PushModeHandler.getRegistry(context, pushMode);
        // Each token the registry delivers is passed to saveTokenAsync, which drops empty tokens
        // and tokens that arrive while not really logged in.
        registry.register(pushMode, ((mode, token) -> saveTokenAsync(mode, token)));
        registry.release(context);
        return isGooglePush;
    }

    public static boolean isActivityGone(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean hasCallLogs(String number) {
        return AppDatabase.getInstance().getSession().getCallLogDao().countByNumber(number) > 0;
    }

    /**
     * True only when a login result exists and its firebase field is exactly "1"; before login it
     * is always false.
     */
    public static boolean isFirebasePushEnabled() {
        LoginResultModel loginResultModel = LoginManager.getInstance().getLoginResultModel();
        final boolean isServiceAble = loginResultModel != null && Objects.equals(loginResultModel.getFirebase(), "1");
        return isServiceAble;
    }

    public static boolean isBackgroundKeepAlive() {
        boolean isLogged = LoginManager.getInstance().isLoggedIn();
        return isLogged && PreferenceUtils.getBoolean(App.getInstance().getAppContext(), "back_ground", false);
    }

    /**
     * Reads the mode and token written by saveToken. The result is true only when the token is
     * non-empty and the mode is one of three fixed values. After clearPreferences it is false.
     */
    public static boolean isPassThroughPush() {
        String pushToken = PreferenceUtils.getValue("sp_push_token", "");
        String pushMode = PreferenceUtils.getValue("sp_push_mode", "");
        boolean isPassThroughPush = false;
        if (TextUtils.isEmpty(pushToken)) {
            isPassThroughPush = false;
        } else {
            if ("huawei".equals(pushMode) || "firebase".equals(pushMode) || "honor".equals(pushMode)) {
                isPassThroughPush = true;
            }
        }
        Logger.info("isPassThroughNotify:%b", isPassThroughPush);
        return isPassThroughPush;
    }

    /**
     * The user lets the app post notifications, so an ongoing call can be shown as one.
     */
    public static boolean isCallNotificationEnabled() {
        return NotificationManagerCompat.from(App.getInstance().getAppContext()).areNotificationsEnabled();
    }

    /**
     * On API 29 and above the result is always true. On API 26–28 it is true only when
     * PushModeHandler requires or prefers channels, and below API 26 it is false.
     */
    public static boolean isNotificationChannelNeeded() {
        boolean highVersion = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

        return (PushModeHandler.isChannelRequired() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                || (PushModeHandler.isChannelPreferred() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                || highVersion;
    }

    /**
     * Warms the contact, linked-id, extension, route and conference caches in sequence on the
     * data-sync pool. If one step throws, the later steps are skipped.
     */
    private static Void cacheMainData(Context context) throws Exception {
        try {
            long timeMillis = System.currentTimeMillis();
            MobileContactCache.getInstance().getContacts();
            LinkedIdCache.getInstance().getLinkedIdList();
            ExtensionManager.getInstance().getLoginExtension();
            RouteManager.getInstance().refreshRoutes();
            ConferenceManager.getInstance().getConferenceList(context);
            Logger.debug("cacheMainData耗时:%d", System.currentTimeMillis() - timeMillis);
        } catch (Exception e) {
            // If the failure came with the user already logged out, the login screen is opened
            // with the sticky logout event's message, when there is one, and every other activity
            // is finished. The exception is reported either way.
            if (!LoginManager.getInstance().isLoggedIn()) {
                LogoutMessageEvent logoutMessageEvent = EventBus.getDefault().getStickyEvent(LogoutMessageEvent.class);
                String errorMsg = null;
                if (logoutMessageEvent != null) {
                    errorMsg = logoutMessageEvent.getMessage();
                }
                LogoutManager.getInstance().startLoginActivity(context, errorMsg);
                finishAllExceptLogin();
            }
            AppEnvironment.handleCrash(e, "cacheMainData");
        } finally {
            // Paired with submitDataSyncTask in cacheMainDataAsync; it runs even after a failure.
            ThreadPoolManager.getInstance().removeFirstDataSyncTask();
        }
        return null;
    }

    /**
     * Saves the mode and token to preferences before handing them to the app, so isPassThroughPush
     * can read them later. Any failure is reported under the name "setToken".
     */
    private static Void saveToken(String mode, String token) throws Exception {
        try {
            PreferenceUtils.putValue("sp_push_mode", mode);
            PreferenceUtils.putValue("sp_push_token", token);
            App.getInstance().updatePushInfo(mode, token, true);
        } catch (Exception e) {
            AppEnvironment.handleCrash(e, "setToken");
        } finally {
            ThreadPoolManager.getInstance().removeFirstDataSyncTask();
        }
        return null;
    }

    private static void saveTokenAsync(String mode, String token) {
        // Empty tokens and tokens that arrive before a real login are dropped, not queued, so
        // nothing is stored for them.
        if (!TextUtils.isEmpty(token) && LoginStateManager.isRealLoggedIn()) {
            FutureTask futureTask = new FutureTask(() -> saveToken(mode, token));
            ThreadPoolManager.getInstance().submitDataSyncTask(futureTask);
        }
    }

    public static String getPhotoHdJson(MobileContactModel model) {
        return JSON.toJSONString(new PhotoModel(model.getPhotoHDUri(), "", false, model.getName()));
    }

    public static String getContactPhotoJson(MobileContactModel model) {
        return JSON.toJSONString(new PhotoModel(model.getPhotoUri(), "", false, model.getName()));
    }

    /**
     * Compares simple class names, so it removes the last tracked entry of the same class, which
     * may not be the instance passed in; each call removes at most one entry. The activity
     * argument must be non-null.
     */
    public static void removeActivity(Activity activity) {
        SoftReference<Activity> deleteActivity = null;
        for (SoftReference<Activity> weakReference : AppManager.getActivityStack()) {
            Activity stackedActivity = weakReference.get();
            if (stackedActivity != null) {
                if (stackedActivity.getClass().getSimpleName().equals(activity.getClass().getSimpleName())) {
                    deleteActivity = weakReference;
                }
            }
        }
        if (deleteActivity != null) {
            AppManager.getActivityStack().remove(deleteActivity);
        }
    }

    public static void startEventListener(Context context) {
        // Logs the listener id returned by the SDK, then starts the sleep timer and prepares the
        // thread pools.
        Logger.info("startEventListener id==============%d", AppSdk.startEventListener(context));
        SleepWakeManager.getInstance().startSleepTimer();
        ThreadPoolManager.getInstance().warmUpPools();
    }

    public static String getAccountPhotoJson(AccountModel user) {
        // A null account gives the default upload image with an empty name.
        if (user == null) {
            return JSON.toJSONString(new PhotoModel(AppEnvironment.getPhotoFilePath("uploadphoto2.jpg"), "", false, ""));
        }
        return JSON.toJSONString(new PhotoModel(user.getPhotoUri(), "", false, user.getUserName()));
    }

    public static void addActivity(Activity activity) {
        getActivityStack().add(new SoftReference<>(activity));
    }

    /**
     * Asks the SDK for a cached login only when not really logged in, passing the current network
     * type. Otherwise it does nothing.
     */
    public static void cacheLogin(Context context) {
        int netmode = NetworkUtils.getNetworkType(context);
        if (!LoginStateManager.isRealLoggedIn()) {
            AppSdk.cacheLogin(netmode);
            Logger.info("cacheLogin");
        }
    }

    public static void cacheMainDataAsync(Context context) {
        FutureTask futureTask = new FutureTask(() -> cacheMainData(context));
        ThreadPoolManager.getInstance().submitDataSyncTask(futureTask);
    }

    /**
     * Returns false in two cases and shows the same toast for both. Not logged in starts a cached
     * login; logged in with an invalid SIP registration re-registers. Either recovery runs in the
     * background, so this call still reports false.
     */
    public static boolean checkConnected(Activity activity) {
        if (!LoginStateManager.isRealLoggedIn()) {
            cacheLogin(activity);
            ToastUtils.showBottomMessage(R.string.connectiontip_connect_fail);
            return false;
        } else if (!LoginStateManager.isRegisterValid()) {
            AppSdk.registerSipHandler();
            ToastUtils.showBottomMessage(R.string.connectiontip_connect_fail);
            return false;
        }
        return true;
    }

    /**
     * Resets the in-memory state of each manager and cache; stored preferences are cleared
     * separately by clearPreferences.
     */
    public static void releaseResources() {
        ExtensionManager.getInstance().setSyncFinished(false);
        ExtensionManager.getInstance().clearExtensions();
        ExtensionStatusManager.getInstance().clearPendingExtIds();
        MobileContactCache.getInstance().clearCache();
        CallLogManager.getInstance().clearLocalCache();
        ConferenceManager.getInstance().clearConferenceList();
        LinkedIdCache.getInstance().clearCache();
        ContactsManager.getInstance().resetDataSource();
        SettingManager.getInstance().resetRingTimeout();
        CallManager.getInstance().clearCalls();
        ConversationManager.getInstance().reset();
    }

    /**
     * Removing the stored push mode and token makes isPassThroughPush return false until saveToken
     * runs again.
     */
    public static void clearPreferences() {
        PreferenceUtils.remove("last_call_out_number");
        PreferenceUtils.remove("sp_push_mode");
        PreferenceUtils.remove("sp_push_token");
        PreferenceUtils.remove("push_switch");
        PreferenceUtils.remove("voicemailUnreadcount");
    }

    public static String getContactsPhotoJson(ContactsModel model) {
        // Contacts type 0 gets the company default image; any other type gets the personal one.
        return JSON.toJSONString(new PhotoModel(AppEnvironment.getPhotoFilePath(model.getContactsType() == 0 ? "default_company_contacts.jpg" : "default_personal_contacts.jpg"), "", false, model.getDisplayName()));
    }

    public static String getExtensionPhotoJson(ExtensionModel user) {
        if (user == null) {
            return JSON.toJSONString(new PhotoModel(AppEnvironment.getPhotoFilePath("uploadphoto2.jpg"), "", false, ""));
        }
        return JSON.toJSONString(new PhotoModel(user.getPhotoPath(), user.getOssphotoaddr(), false, user.getName()));
    }

    public static String getExternalPhotoJson(ExternalModel model) {
        return JSON.toJSONString(new PhotoModel(AppEnvironment.getPhotoFilePath("uploadphoto2.jpg"), "", false, model.getNumber()));
    }

    /**
     * Same lookup as getPhotoJson, with the blur flag set on the result.
     */
    public static String getPhotoJsonByNumber(String number) {
        PhotoModel photoModel = lookupPhoto(number);
        photoModel.setBlur(true);
        return JSON.toJSONString(photoModel);
    }

    /**
     * The number is normalised first, with the four-multi-call setting, and that key is compared
     * with the logged-in user name. A match returns the login extension; otherwise the extension
     * is looked up by key, which may return null.
     */
    public static ExtensionModel findExtensionByNumber(String number) {
        if (TextUtils.isEmpty(number)) return null;
        String formatNumber = StringUtils.formatNumber(number, LoginManager.getInstance().supportsFourMultiCall());
        if (TextUtils.isEmpty(formatNumber)) return null;

        if (Objects.equals(formatNumber, ExtensionManager.getInstance().getLoginUserName())) {
            return ExtensionManager.getInstance().getLoginExtension();
        } else {
            return ExtensionManager.getInstance().getExtensionByKey(formatNumber);
        }
    }

    public static String getDisplayName(String number) {
        return resolveDisplayName(number, lookupContact(number));
    }

    public static String getDisplayNameRealtime(String number, boolean isRealtime) {
        return resolveDisplayName(number, searchContact(number, isRealtime));
    }

    /**
     * The fallback is kept when the contact is null, an ExternalModel or any other type, or when
     * its name is empty.
     */
    public static String resolveDisplayName(String fallback, Object contact) {
        String displayName = fallback;
        if (contact instanceof ExtensionModel) {
            ExtensionModel model = (ExtensionModel) contact;
            if (!TextUtils.isEmpty(model.getName())) {
                displayName = model.getName();
            }
        } else if (contact instanceof MobileContactModel) {
            MobileContactModel model = (MobileContactModel) contact;
            if (!TextUtils.isEmpty(model.getName())) {
                displayName = model.getName();
            }
        } else if (contact instanceof ContactsModel) {
            ContactsModel model = (ContactsModel) contact;
            if (!TextUtils.isEmpty(model.getDisplayName())) {
                displayName = model.getDisplayName();
            }
        }
        return displayName;
    }

    public static Object lookupContact(String number) {
        return searchContact(number, false);
    }

    /**
     * Tries sources in a fixed order: own extension, extension by key, extension by caller id,
     * mobile contacts, then the contacts directory. For any non-empty key it never returns null
     * and ends with an ExternalModel.
     */
    public static Object searchContact(String number, boolean isRealtime) {
        if (TextUtils.isEmpty(number)) return null;
        String key = StringUtils.formatNumber(number, LoginManager.getInstance().supportsFourMultiCall());
        if (TextUtils.isEmpty(key)) return null;

        if (Objects.equals(key, ExtensionManager.getInstance().getLoginUserName())) {
            return ExtensionManager.getInstance().getLoginExtension();
        } else {
            ExtensionModel model = ExtensionManager.getInstance().getExtensionByKey(key);
            // An extension found by key counts only if it really holds the key. The caller-id flag
            // is cleared so buildPhotoModel shows its own photo.
            if (model != null && model.containsNumber(key)) {
                model.setCallerIdMatch(false);
                return model;
            }
            // 分机表里没有此号码时按 callerid 匹配
            if (model == null) {
                model = ExtensionManager.getInstance().getExtensionByNumber(key);
                if (model != null) {
                    model.setCallerIdMatch(true);
                    return model;
                }
            }
        }

        List<MobileContactModel> mobileContacts = MobileContactCache.getInstance().getContacts();
        if (CollectionUtils.isNotEmpty(mobileContacts)) {
            int size = mobileContacts.size();
            for (int i = 0; i < size; i++) {
                MobileContactModel contactModel = mobileContacts.get(i);
                if (contactModel == null) {
                    continue;
                }
                // The first non-null mobile contact holding the key wins; null entries in the
                // cached list are skipped.
                if (contactModel.containsNumber(key)) {
                    return contactModel;
                }
            }
        }
        if (ContactsManager.getInstance().isContactsEnabled()) {
            //非四对多模式下将*转义后再匹配
            String searchNumber = key;
            // For example, the key "*97" becomes "[*]97" when four-multi-call is off. With it on,
            // the key is passed unchanged.
            if (key.contains("*") && !LoginManager.getInstance().supportsFourMultiCall())
                searchNumber = key.replace("*", "[*]");

            Logger.debug("ContactsManager searchNumber:%s, isRealtime:%b", searchNumber, isRealtime);
            ContactsModel contactsModel = ContactsManager.getInstance().findContact(searchNumber, isRealtime);
            if (contactsModel != null) {
                return contactsModel;
            }
        }

        // Built from the formatted key, not the raw number passed in.
        return new ExternalModel(key);
    }

    public static PhotoModel lookupPhoto(String number) {
        return buildPhotoModel(lookupContact(number));
    }

    /**
     * A null contact falls into the last branch and gives the default image with an empty display
     * name.
     */
    public static PhotoModel buildPhotoModel(Object contact) {
        PhotoModel result;
        if (contact instanceof ExtensionModel) {
            ExtensionModel model = (ExtensionModel) contact;
            // 按 callerid 匹配或没有头像时使用默认头像
            if (model.isCallerIdMatch() || model.getPhotoPath() == null) {
                result = new PhotoModel(AppEnvironment.getPhotoFilePath("uploadphoto2.jpg"), "", false, model.getName());
            } else {
                result = new PhotoModel(model.getPhotoPath(), model.getOssphotoaddr(), false, model.getName());
            }
        } else if (contact instanceof MobileContactModel) {
            MobileContactModel model = (MobileContactModel) contact;
            result = new PhotoModel(model.getPhotoUri(), "", false, model.getName());
        } else if (contact instanceof ContactsModel) {
            ContactsModel model = (ContactsModel) contact;
            String uriString = AppEnvironment.getPhotoFilePath(model.getContactsType() == 0 ? "default_company_contacts.jpg" : "default_personal_contacts.jpg");
            result = new PhotoModel(uriString, "",false, model.getDisplayName());
        } else {
            ExternalModel model = (ExternalModel) contact;
            String displayName = "";
            if (model != null) {
                // An external contact shows its name when it has one and its number otherwise.
                displayName = TextUtils.isEmpty(model.getName()) ? model.getNumber() : model.getName();
            }
            result = new PhotoModel(AppEnvironment.getPhotoFilePath("uploadphoto2.jpg"), "", false, displayName);
        }
        return result;
    }

    public static String getPhotoJson(String number) {
        PhotoModel photoModel = lookupPhoto(number);
        return JSON.toJSONString(photoModel);
    }

    public static String getPhotoJsonFor(Object contact) {
        return JSON.toJSONString(buildPhotoModel(contact));
    }

    /**
     * The title falls back to the raw number passed in when no name is found, for example for an
     * ExternalModel. Only a ContactsModel gets a subtitle, which is its company.
     */
    public static DisplayItem buildCallerInfo(String number, boolean isRealtime) {
        Object contact = searchContact(number, isRealtime);
        String name = null;
        String description = null;

        DisplayItem info = new DisplayItem();

        if (contact instanceof ExtensionModel) {
            ExtensionModel model = (ExtensionModel) contact;
            name = model.getName();
        } else if (contact instanceof MobileContactModel) {
            MobileContactModel model = (MobileContactModel) contact;
            name = model.getName();
        } else if (contact instanceof ContactsModel) {
            ContactsModel model = (ContactsModel) contact;
            name = model.getDisplayName();
            description = model.getCompany();
        }

        info.setData(contact);
        info.setSubtitle(description);
        info.setTitle(!TextUtils.isEmpty(name) ? name : number);
        return info;
    }

    /**
     * Finishes every live activity and then empties the whole list, collected references included.
     */
    public static synchronized void finishAllActivities() {
        if (CollectionUtils.isNotEmpty(activityStack)) {
            App.getInstance().setPendingInit(true);
            for (SoftReference<Activity> weakReference : activityStack) {
                Activity activity = weakReference.get();
                if (activity != null && !activity.isDestroyed()) {
                    activity.finish();
                }
            }
            activityStack.clear();
            App.getInstance().setPendingInit(false);
        }
    }
}
