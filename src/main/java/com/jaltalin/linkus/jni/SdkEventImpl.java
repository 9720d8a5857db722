/*
 * Receives native SDK callbacks for the signed-in client and turns each into updates on the app's
 * singleton managers, changes to the saved login result, EventBus posts or a forced logout. Most
 * handlers wrap their work in a FutureTask submitted to one of ThreadPoolManager's pools (SDK,
 * call, data-sync or connect). Each task body calls the matching removeFirst method in its finally
 * block, so every submit is paired with a removal even on early return or exception. Exceptions
 * inside tasks are reported through AppEnvironment.handleCrash and go no further. doSdkEventCode
 * is a second dispatcher keyed by numeric code. Paged extension lists are stitched together across
 * calls in two static fields.
 */
package com.jaltalin.linkus.jni;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import app.blur.BrandConfig;
import app.call.sip.MissCallHandler;
import app.codec.CodecManager;
import app.config.general.GeneralConfigManager;
import app.contacts.pseries.ContactsManager;
import app.contacts.pseries.PhoneBookManager;
import app.directory.ExtGroupManager;
import app.directory.ExtensionManager;
import app.directory.OrganizationManager;
import event.CallLogChangeEvent;
import event.CallStateChangedEvent;
import event.ConferenceMutePopEvent;
import event.ConferenceStatusEvent;
import event.ConnectionChangeEvent;
import event.ImStatusUpdateEvent;
import event.MessageEvent;
import event.OrgStatusChangedEvent;
import event.OrganizationChangeEvent;
import event.PcLoginNotifyEvent;
import event.PresenceChangedEvent;
import event.RecordEvent;
import event.SwitchFlipEvent;
import event.ViewRecordEvent;
import event.VoiceMailSttEvent;
import event.VoiceMailUnreadEvent;
import app.holder.FeatureManager;
import log.Logger;
import app.login.AccountManager;
import app.login.CallLogManager;
import app.login.CallManager;
import app.login.CommonVersionManager;
import app.login.ConferenceManager;
import app.login.ConversationManager;
import app.login.FavoriteManager;
import app.login.LinkedIdCache;
import app.login.LoginManager;
import app.login.LoginModeManager;
import app.login.LogoutManager;
import app.login.PresenceManager;
import app.login.RouteManager;
import app.login.SettingManager;
import app.login.VoiceMailManager;
import app.support.AppEnvironment;
import app.support.AppManager;
import app.threadpool.ThreadPoolManager;
import call.model.CallSessionModel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.daren.ring.R;
import com.obtevel.hellodaemon.DaemonEnv;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.GdPrActivity;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.libs.utils.ActivityTracker;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.LoginStateManager;
import com.jaltalin.linkus.libs.utils.NotificationUtils;
import com.jaltalin.linkus.libs.utils.SystemUtils;
import com.jaltalin.linkus.message.vo.MsgsVo;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ExtensionStatusModel;
import com.jaltalin.linkus.model.InCallModel;
import com.jaltalin.linkus.model.LoginResultModel;
import com.jaltalin.linkus.model.PSeriesUserInfo;
import com.jaltalin.linkus.model.PresenceModel;
import com.jaltalin.linkus.model.RegisterModel;
import com.jaltalin.linkus.vo.ConferenceMemberChangeVo;
import com.jaltalin.linkus.vo.SwitchFlipStatusVo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.FutureTask;

import org.greenrobot.eventbus.EventBus;

public class SdkEventImpl implements SdkEventInterface {
    /**
     * Set of page numbers received so far in the current paged extension-list delivery; each key
     * and its value are the same page number. doExtContactDataInfo creates it on page 1 and nulls
     * it after dispatching. While it is null, incoming pages are not recorded.
     */
    private static Map<Integer, Integer> extensionNotifyMap;
    /**
     * Extension models gathered from every recorded page of the current delivery. It is replaced
     * with a fresh list on page 1 and handed to fetchExtensionDetailsAsync once every page has
     * been seen. Both fields are static, so all instances share one in-progress delivery.
     */
    private static List<ExtensionModel> tempList;
    /**
     * Event codes compared against the code argument of doSdkEventCode; the two RAS codes log the
     * user out when they arrive with notify type 0.
     */
    public static final int EVENT_P_RAS_SERVER_DISABLED = 4011;
    public static final int EVENT_P_RAS_SERVER_EXPIRED = 4012;

    /**
     * Codes below are split between the two branches of doSdkEventCode. Recording control,
     * enterprise recording control, voicemail transcription, web client, web conference, call flip
     * process, video license, country IP limit and license expiry are matched only for notify type
     * 0. The rest are matched only for notify type 1, so a code sent with the other notify type is
     * ignored.
     */
    public static final int P_EVENT_CODEC_CHANGE = 20138;
    public static final int P_EVENT_OPERATION_MENU_PERMISSION = 20148;
    public static final int P_EVENT_SHOW_MENU_PERMISSION = 20149;
    public static final int P_EVENT_CM_RECORDING_CONTROL = 21004;// 企业级录音控制
    public static final int P_EVENT_VIDEO_LICENSE_STATUS = 21005;
    public static final int P_EVENT_VOICEMAIL_STT = 20098;//语音转文字开关
    public static final int P_EVENT_VOICEMAIL_STT_CONTROL = 20096;//语音转文字控制
    public static final int P_EVENT_RECORDING_CONTROL = 20047;// 录音控制
    public static final int P_EVENT_PHONEBOOK_CHANGE = 20100;// 外部联系人列表变化
    public static final int P_EVENT_PHONEBOOK_REL_CHANGE = 20101;// 外部联系人列表中分机关联信息
    public static final int P_EVENT_PHONEBOOK_LICENSE_STATUS = 21003;
    public static final int P_EVENT_CONTACTS_PERMISSIONS_CHANGE = 20064;
    public static final int P_EVENT_PERSONAL_CONTACTS_CHANGE = 20063; //联系人分类2（个人联系人）更新
    public static final int P_EVENT_COMPANY_CONTACTS_CHANGE = 20062; //联系人分类1（公司联系人）更新
    public static final int P_EVENT_FAVORITE_CHANGE = 20114; // 收藏列表变化
    public static final int P_NOTIFY_QUEUE_CALL_PERMISSION = 20157;
    public static final int P_EVENT_CALL_FILP_DEVICE_CHANGE = 20120;
    public static final int P_EVENT_CALL_FILP_PROCESS = 20122;
    public static final int P_EVENT_WEB_CONFERENCE_STATUS = 20121;
    public static final int P_EVENT_WEB_CONFERENCE_MUTE_POP = 20124;
    public static final int P_EVENT_ORGANIZATION_CHANGE = 20108;
    public static final int P_EVENT_ORGANIZATION_SWITCH = 20109;
    public static final int P_EVENT_ORG_GROUP_PERMISSION_CHANGE = 20116;
    public static final int P_EVENT_CONTACTS_FAVORITE_CHANGE = 20160;
    public static final int P_EVENT_WEBCLIENT_STATUS = 20103;

    public static final int P_EVENT_LICENSE_EXPIRE = 20093;
    public static final int P_EVENT_COUNTRY_IP_LIMIT = 20083;



    /**
     * File name appended directly to AppEnvironment.getAppDir() in doLoginInfoIllegal with no
     * separator added, so the directory string must already end with one for the path to fall
     * inside it.
     */
    private static final String USER_SESSION = "user.session";




    /**
     * 重新连接成功后更新登录信息并重新注册sip
     */
    @Override
    public void doReconnectSuccess(Object context, String loginResultModel) {
        Logger.info("=================doReconnectSuccess===================");
        //更新登录信息
        LoginResultModel model = null;
        // An empty payload leaves model null, and the check below then skips all reconnect
        // handling.
        if (!TextUtils.isEmpty(loginResultModel)) {
            model = JSON.parseObject(loginResultModel, LoginResultModel.class);
        }

        // Reconnect handling only goes ahead when a SIP password is present. The logged-in flag,
        // the sticky connection event and the upload URL are set here on the caller's thread,
        // before the heavier work is queued.
        if (model != null && !TextUtils.isEmpty(model.getSippasswd())) {
            //标志位设为true
            LoginStateManager.setLoggedIn(true);
            EventBus.getDefault().postSticky(new ConnectionChangeEvent(2));
            App.getInstance().setScreenAware(false);

            // The context argument is cast once and captured by the task below, so callers must
            // pass an Android Context.
            Context _context = (Context) context;
            ConversationManager.getInstance().setUploadUrl(model.getAccessToken());

            final LoginResultModel finalLogin = model;
            // Runs in the data-sync pool, and its finally releases the slot with
            // removeFirstDataSyncTask. Any exception inside sets the call-log sync result to 1 and
            // posts CallLogChangeEvent(1) before the crash is reported.
            FutureTask task = new FutureTask(() -> {
                try {
                    // Everything after this log line runs only if LoginManager still reports a
                    // logged-in session when the task executes. Otherwise the task does nothing
                    // except release its pool slot.
                    Logger.info("doReconnectSuccess transport=%s nameDisplayFmt=%s", finalLogin.getTransport(), finalLogin.getNameDisplayFmt());
                    //已登录
                    if (LoginManager.getInstance().isLoggedIn()) {
                        //更新登录模式
                        LoginModeManager.getInstance().updateLoginMode(finalLogin);

                        // origin is the stored login result from before this reconnect. If reading
                        // it throws, the user is logged out with the unknown-SIP message and the
                        // task returns early; the finally still releases the data-sync slot.
                        LoginResultModel origin = null;
                        try {
                            origin = LoginManager.getInstance().getLoginResultModel();
                        } catch (Exception e) {
                            AppEnvironment.handleCrash(e, "doReconnectSuccess");
                            LogoutManager.getInstance().logoutWithMessage(_context.getString(R.string.sip_unknown));
                            return null;
                        }

                        // A hot-standby switch is recorded only when the new result carries an old
                        // SN and the stored and new SNs are both present and differ. Example:
                        // stored SN A and new SN B with oldSn set, so A and B are passed to both
                        // managers and the linked-id cache is cleared. Equal SNs change nothing.
                        if (!TextUtils.isEmpty(finalLogin.getOldSn()) && origin != null && !TextUtils.isEmpty(origin.getSn()) && !TextUtils.isEmpty(finalLogin.getSn()) && !origin.getSn().equals(finalLogin.getSn())) {
                            String oldSn = origin.getSn();
                            String newSn = finalLogin.getSn();
                            LoginManager.getInstance().updateHotStandby(oldSn, newSn);
                            AccountManager.getInstance().saveHotStandby(oldSn, newSn, finalLogin.getUserName());
                            LinkedIdCache.getInstance().clearCache();
                        }

                        // IM info moves from the old IM status to the new one only when the new
                        // result has an IM status and a previous result exists to compare against.
                        if (!TextUtils.isEmpty(finalLogin.getImStatus()) && origin != null) {
                            ImCache.updateImInfoModel(finalLogin);
                            ImCache.synchronizeImInfo(origin.getImStatus(), finalLogin.getImStatus());
                        }


                        // Merges the new result with the previous one before the hash comparison
                        // below, which still compares finalLogin against the origin object read
                        // earlier.
                        LoginManager.getInstance().updateLoginResult(finalLogin, origin);

                        //通知最新录音权限
                        int originCode = origin != null ? origin.hashCode() : 0;
                        // hashCode serves as the change detector. With no previous result the
                        // reference value is 0, so any non-zero hash of the new result counts as a
                        // change. Only a changed result triggers the events and the save below.
                        if (finalLogin.hashCode() != originCode) {
                            if (origin != null && !Objects.equals(origin.getViewRecord(), finalLogin.getViewRecord())) {
                                EventBus.getDefault().post(new ViewRecordEvent());
                            }


                            // An organisation on/off change is held back while a call is active
                            // and AppSdk.getSleep() is true. In that case the old value is copied
                            // into finalLogin, so the save below keeps it and no
                            // OrgStatusChangedEvent is posted. Otherwise the change is announced.
                            if (origin != null && !Objects.equals(origin.getEnableOrganization(), finalLogin.getEnableOrganization())) {
                                Logger.info("doReconnectSuccess orgStatus change:%s", finalLogin.getEnableOrganization());
                                if (CallManager.getInstance().hasCalls() && AppSdk.getSleep()) {
                                    finalLogin.setEnableOrganization(origin.getEnableOrganization());
                                } else {
                                    EventBus.getDefault().post(new OrgStatusChangedEvent());
                                }
                            }

                            // Saved only inside the hash check, so an unchanged reconnect result
                            // is not written again here.
                            LoginManager.getInstance().saveLoginResultModel(finalLogin);
                            EventBus.getDefault().post(new PcLoginNotifyEvent());
                        }

                        // Opens GdPrActivity with the new login data when BrandConfig allows login
                        // and the privacy-policy check passes for the result's showPrivacyPolicy
                        // value.
                        if (BrandConfig.isLoginAllowed(finalLogin) && LoginManager.getInstance().isPrivacyPolicyAgreed(finalLogin.getShowPrivacyPolicy())) {
                            GdPrActivity.startWithLoginData(_context, 1, false, finalLogin);
                        }

                        //初始化推送
                        FutureTask connectTask = new FutureTask(() -> {
                            try {
                                AppManager.initPushMode();
                            } catch (Exception e) {
                                AppEnvironment.handleCrash(e, "doReconnectSuccess initPushImpl");
                            } finally {
                                ThreadPoolManager.getInstance().removeFirstConnectTask();
                            }
                            return null;
                        });
                        // Push setup runs in the separate connect pool, so it does not hold up the
                        // rest of this data-sync task; its own finally releases the connect slot.
                        ThreadPoolManager.getInstance().submitConnectTask(connectTask);

                        LoginStateManager.checkRegisterTimeout();

                        if (origin != null) {
                            // A RegisterModel is built from each login result and the two are
                            // compared by hash. Any difference resets the register time to 0,
                            // which doSipPasswordChange also does before it re-registers.
                            RegisterModel originRegisterModel = new RegisterModel(origin);
                            RegisterModel registerModel = new RegisterModel(finalLogin);

                            if (originRegisterModel.hashCode() != registerModel.hashCode()) {
                                LoginStateManager.setRegisterTime(0L);
                            }
                        }

                        LoginManager.getInstance().checkIceChange();
                        LoginManager.getInstance().refreshServerType();
                        //注册sip
                        AppSdk.registerSipHandler();

                        //多话机
                        CallManager.getInstance().initCallFlipDevices();

                        //登录成后更新部分信息
                        LoginManager.getInstance().updateFromServer(_context);

                        // A lastCdrId in the reconnect result is matched against the first active
                        // call by hangupLastCall.
                        if (!TextUtils.isEmpty(finalLogin.getLastCdrId())) {
                            Logger.info("doReconnectSuccess lastCdrId = " + finalLogin.getLastCdrId());
                            hangupLastCall(finalLogin, _context);
                        }

                        //录音状态
                        CallManager.getInstance().syncRecordStatusAsync();
                        //上次退出后的未读会话
                        ConversationManager.getInstance().loadUnreadFromServer();
                        ConversationManager.getInstance().syncMsgNotify();

                        FeatureManager.getInstance().refreshMenuPermission(6);
                    }

                } catch (Exception e) {
                    CallLogManager.getInstance().setSyncResult(1);
                    EventBus.getDefault().post(new CallLogChangeEvent(1));
                    AppEnvironment.handleCrash(e, "doReconnectSuccess");
                } finally {
                    ThreadPoolManager.getInstance().removeFirstDataSyncTask();
                }
                return null;
            });
            ThreadPoolManager.getInstance().submitDataSyncTask(task);
        }

    }

    /**
     * Hangs up the first call in CallManager's list when its call type is 0 and its linked id
     * equals the result's lastCdrId; later calls in the list are never examined. Example: with
     * lastCdrId "X", a first call of type 0 with linked id "X" is hung up, while a first call of
     * any other type is left alone even if the ids match.
     */
    private void hangupLastCall(LoginResultModel loginResult, Context context) {
        if (CallManager.getInstance().hasCalls()) {
            LinkedList<InCallModel> callList = CallManager.getInstance().getCallList();
            InCallModel inCallModel = callList.getFirst();
            if (inCallModel.getCallType() == 0 && loginResult.getLastCdrId().equals(inCallModel.getLinkedId())) {
                CallManager.getInstance().hangUpCall(inCallModel.getCallId(), context);
            }
        }
    }

    /**
     * 缓存的登录用户不存在，登出
     */
    @Override
    public void doCacheLoginUserNotFound(Object context) {
        Logger.info("===============doCacheLoginUserNotFound=================");
        // Runs on the caller's thread: the account-deleted message is loaded and the logout
        // happens immediately, with no pool task.
        Context _context = (Context) context;
        String message = _context.getString(R.string.login_tip_accountdeleted);
        LogoutManager.getInstance().logoutWithMessage(message);
    }

    @Override
    public void doCdr() {
        Logger.info("==============doCdr==================");
        // Starts a call-log sync directly on the caller's thread; no pool task is used here.
        CallLogManager.getInstance().syncCdr();
    }

    @Override
    public void doPCdr(String value) {
        Logger.info("==============doPCdr==================");
        // Reads personal_cdr.timestamp from the payload, where getIntValue yields 0 if the key is
        // absent. This runs on the caller's thread with no catch, so a payload without a
        // personal_cdr object throws to the caller.
        int timestamp = JSON.parseObject(value).getJSONObject("personal_cdr").getIntValue("timestamp");
        CallLogManager.getInstance().syncCdrByType(timestamp);
    }


    /**
     * PC端登录状态
     */
    @Override
    public void doPcLogin(Object context, String pcLogin) {
        // Stores the PC login type string in the saved login result and posts PcLoginNotifyEvent.
        // If no login result is stored, the exception is caught and reported through handleCrash.
        FutureTask task = new FutureTask(() -> {
            try {
                Logger.info("===============doPcLogin=================");
                Logger.info("doPcLogin  登录类型 =" + pcLogin);
                LoginResultModel model = LoginManager.getInstance().getLoginResultModel();
                model.setPcLogin(pcLogin);
                LoginManager.getInstance().saveLoginResultModel(model);
                EventBus.getDefault().post(new PcLoginNotifyEvent());
            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "doFeatureChangeed");
            } finally {
                ThreadPoolManager.getInstance().removeFirstSdkTask();
            }
            return null;
        });
        ThreadPoolManager.getInstance().submitSdkTask(task);
    }


    /**
     * sip信息改变,重新注册sip
     */
    @Override
    public void doSipPasswordChange(Object context, String username, String name, String sippasswd, String ip,
                                    String port, String domain, String stun_port, int enb_ice,
                                    int transport) {
        // Register time is reset to 0 first. SIP details are updated only when name is non-empty,
        // but re-registration happens in either case, using whatever SIP info is then stored.
        FutureTask task = new FutureTask(() -> {
            try {
                Logger.info("===================doSipPasswordChange=================");
                LoginStateManager.setRegisterTime(0L);
                if (!TextUtils.isEmpty(name)) {
                    LoginManager.getInstance().updateSipInfo(name, sippasswd, ip, port, domain, enb_ice, transport);
                }

                AppSdk.registerSipHandler();

            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "doSipPasswordChange");
            } finally {
                ThreadPoolManager.getInstance().removeFirstSdkTask();
            }
            return null;
        });
        ThreadPoolManager.getInstance().submitSdkTask(task);
    }

    /**
     * LCS返回时间格式错误
     */
    @Override
    public void doLcsReqNotStdTime(Object context) {
        // Like the other LCS and lock handlers here, this logs out at once on the caller's thread
        // with a fixed message; no pool task is involved.
        Logger.info("===============doLcsReqNotStdTime=================");
        Context _context = (Context) context;
        String message = _context.getString(R.string.login_tip_lcs_time);
        LogoutManager.getInstance().logoutWithMessage(message);
    }

    /**
     * LCS服务停用
     */
    @SuppressLint("StringFormatInvalid")
    @Override
    public void doLcsServerDisabled(Object context) {
        Logger.info("===============doLcsServerDisabled=================");
        Context _context = (Context) context;
        String message = BrandConfig.getLcsStoppedMessage(_context);
        LogoutManager.getInstance().logoutWithMessage(message);
    }

    /**
     * LCS服务过期
     */
    @Override
    public void doLcsServerExpired(Object context) {
        Logger.info("===============doLcsServerExpired=================");
        Context _context = (Context) context;
        String message = BrandConfig.getLcsExpiredMessage(_context);
        LogoutManager.getInstance().logoutWithMessage(message);
    }

    /**
     * 分机锁定被锁定
     */
    @Override
    public void doExtensionLock(Object context) {
        Logger.info("===================doExtensionLock=================");
        Context _context = (Context) context;
        String message = _context.getString(R.string.login_tip_locked);
        LogoutManager.getInstance().logoutWithMessage(message);
    }

    /**
     * 软电话信息错误
     */
    @Override
    public void doLoginInfoIllegal(Object context) {
        Logger.info("===================doLoginInfoIllegal=================");
        Context _context = (Context) context;
        // The session file's existence is only checked and logged. The logout below happens
        // whether or not the file exists and whether or not the app dir is empty.
        String projectPath = AppEnvironment.getAppDir();
        Logger.info("projectPath==" + projectPath);
        if (!TextUtils.isEmpty(projectPath)) {
            File file = new File(projectPath + USER_SESSION);
            if (!file.exists()) {
                Logger.info("session 文件不存在");
            }
        }

        String message = _context.getString(R.string.login_tip_loginfailed, "1");
        LogoutManager.getInstance().logoutWithMessage(message);
    }

    @Override
    public void doUserRelogin(Object context) {
        Logger.info("=============doUserRelogin====================");
        Context _context = (Context) context;
        String message = _context.getString(R.string.login_tip_abnormallogin);
        // The second logout argument depends on visibility: 4000 when the app is in the foreground
        // and the screen is unlocked, otherwise 4001. doLoginModeChanged and doLoginEmailChanged
        // use the same pair. doNoLoginPermission, doModifyPassword and doUserPasswordChanged use
        // 4002 instead of 4001.
        if (SystemUtils.isAppForeground(_context, true) && !SystemUtils.isScreenLocked(_context)) {
            LogoutManager.getInstance().handleLogoutType(message, 4000);
        } else {
            LogoutManager.getInstance().handleLogoutType(message, 4001);
        }
    }

    @Override
    public void doNoLoginPermission(Object context) {
        Logger.info("===========doNoLoginPermission===========");
        Context _context = (Context) context;
        String linkus = _context.getString(R.string.app_name);
        String message;
        // The app name fills both placeholders of the forbidden message, except that the second is
        // left empty when ActivityTracker says the app name should be hidden.
        if (ActivityTracker.shouldHideAppName()) {
            message = _context.getString(R.string.login_tip_forbidden, linkus, "");
        } else {
            message = _context.getString(R.string.login_tip_forbidden, linkus, linkus);
        }
        if (SystemUtils.isAppForeground(_context, true) && !SystemUtils.isScreenLocked(_context)) {
            LogoutManager.getInstance().handleLogoutType(message, 4000);
        } else {
            LogoutManager.getInstance().handleLogoutType(message, 4002);
        }
    }

    //修改了登录方式
    @Override
    public void doLoginModeChanged(Object context) {
        Logger.info("===========doLoginModeChanged===========");
        Context _context = (Context) context;
        String message = _context.getString(R.string.login_tip_loginmode);
        if (SystemUtils.isAppForeground(_context, true) && !SystemUtils.isScreenLocked(_context)) {
            LogoutManager.getInstance().handleLogoutType(message, 4000);
        } else {
            LogoutManager.getInstance().handleLogoutType(message, 4001);
        }
    }

    @Override
    public void doModifyPassword(Object context) {
        Logger.info("===========doModifyPassword===========");
        Context _context = (Context) context;
        String message = _context.getString(R.string.login_tip_passwordchanged);
        if (SystemUtils.isAppForeground(_context, true) && !SystemUtils.isScreenLocked(_context)) {
            LogoutManager.getInstance().handleLogoutType(message, 4000);
        } else {
            LogoutManager.getInstance().handleLogoutType(message, 4002);
        }
    }

    @Override
    public void doUserPasswordChanged(Object context) {
        Logger.info("==============doUserPasswordChanged==============");
        Context _context = (Context) context;
        String message;
        // The message depends on server support: login_error_logout for a supported server,
        // otherwise the same password-changed text that doModifyPassword uses.
        if (LoginManager.getInstance().isSupportedServer()) {
            message = _context.getString(R.string.login_error_logout);
        } else {
            message = _context.getString(R.string.login_tip_passwordchanged);
        }
        if (SystemUtils.isAppForeground(_context, true) && !SystemUtils.isScreenLocked(_context)) {
            LogoutManager.getInstance().handleLogoutType(message, 4000);
        } else {
            LogoutManager.getInstance().handleLogoutType(message, 4002);
        }
    }

    @Override
    public void doLoginEmailChanged(Object context) {
        Logger.info("===========doLoginEmailChanged===========");
        Context _context = (Context) context;
        String message = _context.getString(R.string.login_tip_username_change);
        if (SystemUtils.isAppForeground(_context, true) && !SystemUtils.isScreenLocked(_context)) {
            LogoutManager.getInstance().handleLogoutType(message, 4000);
        } else {
            LogoutManager.getInstance().handleLogoutType(message, 4001);
        }
    }

    //未接来电状态改变
    @Override
    public void doMisscallStatus(Object context, String extension, String callid, String misscallstatus,
                                 long calltime, String caller) {
        FutureTask task = new FutureTask(() -> {
            try {
                Logger.info("==================doMisscallStatus================");
                Logger.info("doMisscallStatus caller=%s, linkedId=%s, typeStr=%s, startTimestamp=%d, deleteCdr=%s",
                        extension, callid, misscallstatus, calltime, caller);
                Context _context = (Context) context;
                // Only the exact lower-case string "yes" marks the call as missed (type 1);
                // anything else, including null, gives 0.
                int missType = "yes".equals(misscallstatus) ? 1 : 0;
                // The session model is built from the callback values and passed to invokeCallback
                // together with a new MissCallHandler, inside the call pool.
                CallSessionModel session = new CallSessionModel(_context, missType, calltime, callid, extension, caller, 0, "");
                CallManager.getInstance().invokeCallback(session, new MissCallHandler());
            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "doMisscallStatus");
            } finally {
                ThreadPoolManager.getInstance().removeFirstCallTask();
            }
            return null;
        });
        ThreadPoolManager.getInstance().submitCallTask(task);
    }

    //开始录音
    @Override
    public void doRecordStart(Object status) {
        FutureTask task = new FutureTask(() -> {
            try {
                Logger.info("==============doRecordStart===============");
                // In conference mode the notification is dropped entirely: neither the call's
                // record flag nor the RecordEvent is touched, and the finally still releases the
                // SDK slot.
                boolean isConferenceMode = CallManager.getInstance().isConferenceMode();
                if (isConferenceMode) {
                    return null;
                }

                // Only the first call in CallManager's list is marked as recording. With no calls,
                // the RecordEvent is still posted.
                if (CallManager.getInstance().hasCalls()) {
                    LinkedList<InCallModel> callList = CallManager.getInstance().getCallList();
                    callList.getFirst().setRecord(true);
                }

                EventBus.getDefault().post(new RecordEvent(true));
            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "doRecordStart");
            } finally {
                ThreadPoolManager.getInstance().removeFirstSdkTask();
            }
            return null;
        });
        ThreadPoolManager.getInstance().submitSdkTask(task);
    }

    @Override
    public void doRecordStop(Object status) {
        FutureTask task = new FutureTask(() -> {
            try {
                Logger.info("===================doRecordStop=================");
                // Mirrors doRecordStart with false, with the same conference-mode skip and the
                // same first-call-only update.
                boolean isConferenceMode = CallManager.getInstance().isConferenceMode();
                if (isConferenceMode) {
                    return null;
                }

                if (CallManager.getInstance().hasCalls()) {
                    LinkedList<InCallModel> callList = CallManager.getInstance().getCallList();
                    InCallModel inCallModel = callList.getFirst();
                    inCallModel.setRecord(false);
                }

                EventBus.getDefault().post(new RecordEvent(false));
            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "doRecordStop");
            } finally {
                ThreadPoolManager.getInstance().removeFirstSdkTask();
            }
            return null;
        });
        ThreadPoolManager.getInstance().submitSdkTask(task);
    }

    //在线状态
    @Override
    public void doPPresenceInfoChange(Object obj) {
        FutureTask task = new FutureTask(() -> {
            try {
                Logger.info("===============doPPresenceInfoChange=================");
                PresenceManager.getInstance().refresh();
                EventBus.getDefault().post(new PresenceChangedEvent());
            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "doPPresenceInfoChange");
            } finally {
                ThreadPoolManager.getInstance().removeFirstDataSyncTask();
            }
            return null;
        });
        ThreadPoolManager.getInstance().submitDataSyncTask(task);
    }


    @Override
    public void doPFeatureChanged(String value) {
        FutureTask task = new FutureTask(() -> {
            try {
                Logger.info("========================doPFeatureChanged=======================");
                Logger.info("doPFeatureChanged json=%s", value);
                // Only record_feature_code is read from the JSON. If that key is absent, getString
                // returns null and null is saved as the record code. doFeatureChanged stores the
                // same field from a plain string.
                if (!TextUtils.isEmpty(value)) {
                    JSONObject jsonObject = (JSONObject) JSON.parse(value);
                    String recodeCode = jsonObject.getString("record_feature_code");
                    LoginResultModel loginResultModel = LoginManager.getInstance().getLoginResultModel();
                    if (loginResultModel != null) {
                        loginResultModel.setRecordcode(recodeCode);
                        LoginManager.getInstance().saveLoginResultModel(loginResultModel);
                    }
                }
            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "doPFeatureChanged");
            } finally {
                ThreadPoolManager.getInstance().removeFirstSdkTask();
            }
            return null;
        });
        ThreadPoolManager.getInstance().submitSdkTask(task);
    }

    @Override
    public void doPresenceIdChange(Object obj, String username, String oldPresenceID, String newPresenceID) {
        FutureTask task = new FutureTask(() -> {
            try {
                // The presence-id change is applied to the extension list only when the server
                // supports presence; otherwise the event is ignored and only the SDK slot is
                // released.
                if (LoginManager.getInstance().isPresenceSupported()) {
                    Logger.info("=================doPresenceIdChange=====================");
                    ExtensionManager.getInstance().updatePresence(username, oldPresenceID, newPresenceID);
                }
            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "doPresenceIdChange");
            } finally {
                ThreadPoolManager.getInstance().removeFirstSdkTask();
            }
            return null;
        });
        ThreadPoolManager.getInstance().submitSdkTask(task);
    }

    // pbook联系人有增加、删除、更新通知
    @Override
    public void doPExtContactsChange(String value) {
        FutureTask task = new FutureTask(() -> {
            try {
                Logger.info("===============doPExtContactsChange=================");
                // An empty payload is ignored. Otherwise the extensions are saved from the JSON
                // first, and then the call log is resynced.
                if (TextUtils.isEmpty(value)) {
                    return null;
                }
                ExtensionManager.getInstance().saveExtensionFromJson(value);
                CallLogManager.getInstance().syncCdr();
            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "doPExtContactsChange");
            } finally {
                ThreadPoolManager.getInstance().removeFirstDataSyncTask();
            }
            return null;
        });
        ThreadPoolManager.getInstance().submitDataSyncTask(task);
    }

    // pbook联系人删除通知
    @Override
    public void doPExtDelete(String value) {
        FutureTask task = new FutureTask(() -> {
            try {
                Logger.info("===============doPExtDelete=================");
                if (TextUtils.isEmpty(value)) {
                    return null;
                }
                // The single deleted extension is wrapped in one-element lists so the batch delete
                // methods can be used. Its references are removed from the organisation tree when
                // organisations are enabled and from extension groups otherwise, and the call log
                // is resynced last. A missing ext_id fails on unboxing and is reported through
                // handleCrash.
                List<String> extensionNumbers = new ArrayList<>();
                List<Integer> ids = new ArrayList<>();
                JSONObject jsonObject = JSON.parseObject(value);
                String ext_num = jsonObject.getString("ext_num");
                int extid = jsonObject.getInteger("ext_id");
                ids.add(extid);
                extensionNumbers.add(ext_num);
                ExtensionManager.getInstance().deleteExtensions(extensionNumbers, ids);
                if (LoginManager.getInstance().isOrganizationEnabled()) {
                    OrganizationManager.getInstance().deleteExtensionIds(ids);
                } else {
                    ExtGroupManager.getInstance().deleteGroupRefs(ids);
                }
                CallLogManager.getInstance().syncCdr();
            } catch
            (Exception e) {
                AppEnvironment.handleCrash(e, "doPExtDelete");
            } finally {
                ThreadPoolManager.getInstance().removeFirstDataSyncTask();
            }
            return null;
        });
        ThreadPoolManager.getInstance().submitDataSyncTask(task);
    }

    /**
     * 通话录音状态变化
     *
     * @param recordFeatureCode
     */
    @Override
    public void doRecordingCallStatus(String recordFeatureCode) {
        FutureTask task = new FutureTask(() -> {
            try {
                Logger.info("===============doRecordingCallStatus=================");
                // Nothing happens without an active call. With one, CallManager applies the JSON,
                // and the RecordEvent carries the first call's resulting record flag.
                if (TextUtils.isEmpty(recordFeatureCode)) {
                    return null;
                }
                boolean isCall = CallManager.getInstance().hasCalls();
                if (isCall) {
                    Logger.info("doRecordingCallStatus json=%s", recordFeatureCode);
                    JSONObject jsonObject = (JSONObject) JSON.parse(recordFeatureCode);
                    CallManager.getInstance().updateRecordStatus(jsonObject);
                    LinkedList<InCallModel> callList = CallManager.getInstance().getCallList();
                    InCallModel inCallModel = callList.getFirst();
                    EventBus.getDefault().post(new RecordEvent(inCallModel.isRecord()));
                }
            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "doRecordingCallStatus");
            } finally {
                ThreadPoolManager.getInstance().removeFirstCallTask();
            }
            return null;
        });
        ThreadPoolManager.getInstance().submitCallTask(task);
    }


    @Override
    public void doVoiceMailStatus(Object context, String voicemailStatus, String voiceMailBox, String voicemailId,
                                  int voicemailCount, String fromCaller, String fromCallerName) {
        FutureTask task = new FutureTask(() -> {
            try {
                Logger.info("===================doVoicemailStatus=================");
                Logger.info("doVoicemailStatus   status==" + voicemailStatus + "  boxuser==" + voiceMailBox + "  msgid==" + voicemailId
                        + "  unReadCount==" + voicemailCount + " fromCaller==" + fromCaller + " callName==" + fromCallerName);
                Context _context = (Context) context;
                // A negative count is not saved, yet voicemail is still marked ready and the event
                // still carries the raw count. Example: a count of -1 skips saveVoiceMailUnread
                // and posts VoiceMailUnreadEvent(-1).
                if (voicemailCount >= 0) {
                    VoiceMailManager.getInstance().saveVoiceMailUnread(_context, voicemailCount);
                }
                VoiceMailManager.getInstance().setReady(true);
                EventBus.getDefault().post(new VoiceMailUnreadEvent(voicemailCount));
            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "doVoicemailStatus");
            } finally {
                ThreadPoolManager.getInstance().removeFirstSdkTask();
            }
            return null;
        });
        ThreadPoolManager.getInstance().submitSdkTask(task);
    }

    @Override
    public void doPVoiceMailStatus(Object context) {
        FutureTask task = new FutureTask(() -> {
            try {
                Logger.info("===================doPVoiceMailStatus=================");
                Context _context = (Context) context;
                // No count arrives with this callback, so after voicemail is marked ready the
                // unread number is fetched through refreshVoiceMailUnread.
                VoiceMailManager.getInstance().setReady(true);
                VoiceMailManager.getInstance().refreshVoiceMailUnread(_context);
            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "doPVoiceMailStatus");
            } finally {
                ThreadPoolManager.getInstance().removeFirstSdkTask();
            }
            return null;
        });
        ThreadPoolManager.getInstance().submitSdkTask(task);
    }


    @Override
    public void doPbxconfChange(Object obj, int holdRingbackTime) {
        FutureTask task = new FutureTask(() -> {
            try {
                Logger.info("===================doPbxconfChange=================");
                // The hold-ringback time from the PBX config is stored as the ring-timeout
                // setting.
                SettingManager.getInstance().setRingTimeout(holdRingbackTime);
            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "doPbxconfChange");
            } finally {
                ThreadPoolManager.getInstance().removeFirstSdkTask();
            }
            return null;
        });
        ThreadPoolManager.getInstance().submitSdkTask(task);
    }

    @Override
    public void doExtContactChanged(Object obj) {
        FutureTask task = new FutureTask(() -> {
            try {
                Logger.info("===========doExtContactChanged===========");
                // Triggers an extension sync in the data-sync pool, which puts it among the tasks
                // doConnectInterrupted cancels.
                ExtensionManager.getInstance().syncExtension();
            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "doExtContactChanged");
            } finally {
                ThreadPoolManager.getInstance().removeFirstDataSyncTask();
            }
            return null;
        });
        ThreadPoolManager.getInstance().submitDataSyncTask(task);
    }


    @Override
    public void doContactsChange(Object obj) {
        FutureTask task = new FutureTask(() -> {
            try {
                Logger.info("===============doContactsChange=================");
                ContactsManager.getInstance().refreshContacts();
            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "doContactsChange");
            } finally {
                ThreadPoolManager.getInstance().removeFirstDataSyncTask();
            }
            return null;
        });
        ThreadPoolManager.getInstance().submitDataSyncTask(task);
    }



    /**
     * 话机网关回调
     */
    @Override
    public void doExtRouteChanged(Object obj) {
        FutureTask task = new FutureTask(() -> {
            try {
                Logger.info("============doExtRouteChanged===========");
                RouteManager.getInstance().fetchRoutesFromServer();
            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "doExtRouteChanged");
            } finally {
                ThreadPoolManager.getInstance().removeFirstSdkTask();
            }
            return null;
        });
        ThreadPoolManager.getInstance().submitSdkTask(task);
    }

    @Override
    public void doExtStatusChanged(Object obj, String json) {
        // Status updates are dropped, not queued, until ExtensionManager reports its sync
        // finished. This check runs on the caller's thread before any task is created.
        if (!ExtensionManager.getInstance().isSyncFinished()) {
            return;
        }

        Logger.info("===========doExtStatusChanged===========\n" + json);
        FutureTask task = new FutureTask(() -> {
            try {
                Logger.info("doExtStatusChanged start");
                List<ExtensionStatusModel> extensionStatusModels = null;
                // An empty json passes null to updateExtensionStatuses; otherwise the data array
                // is converted to status models. A payload without data throws and is reported
                // through handleCrash.
                if (!TextUtils.isEmpty(json)) {
                    extensionStatusModels = JSON.parseObject(json).getJSONArray("data").toJavaList(ExtensionStatusModel.class);
                }

                ExtensionManager.getInstance().updateExtensionStatuses(extensionStatusModels);

            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "doExtStatusChanged");
            } finally {
                ThreadPoolManager.getInstance().removeFirstDataSyncTask();
            }
            return null;
        });
        ThreadPoolManager.getInstance().submitDataSyncTask(task);

    }


    @Override
    @SuppressLint("UseSparseArrays")
    public void doExtContactDataInfo(Object obj, String dataInfo, int version, int curpage, int allpage) {
        Logger.info("===================doExtContactDataInfo=================");
        Logger.info("doExtContactDataInfo  serverVersion==" + version + "  index==" + curpage + " total==" + allpage);
        List<ExtensionModel> extensionModelList = new ArrayList<>();
        // Runs on the caller's thread. An empty dataInfo leaves an empty list, and an empty list
        // is never recorded as a received page.
        if (!TextUtils.isEmpty(dataInfo)) {
            extensionModelList = JSON.parseObject(dataInfo).getJSONArray("data").toJavaList(ExtensionModel.class);
        }

        // allpage > 0 means the list arrives over allpage calls. Page 1 starts a new page set and
        // list, and each page with a non-empty list is recorded and appended. Details are fetched
        // once the set holds allpage entries and version > 0. Example: allpage 3, pages 1, 2 and 3
        // each with data, version 7; after page 3 the set size is 3, so all rows go to
        // fetchExtensionDetailsAsync with 7 and the set is nulled. A page with no rows is never
        // counted, so that delivery never dispatches.
        if (allpage > 0) {
            if (curpage == 1) {
                extensionNotifyMap = new HashMap<Integer, Integer>();
                if (CollectionUtils.isNotEmpty(tempList)) {
                    tempList.clear();
                }
                tempList = new ArrayList<>();
            }
            if (extensionNotifyMap != null && CollectionUtils.isNotEmpty(extensionModelList)) {
                extensionNotifyMap.put(curpage, curpage);
                tempList.addAll(extensionModelList);
            }

            if (extensionNotifyMap != null && extensionNotifyMap.size() == allpage && version > 0) {
                extensionNotifyMap = null;
                ExtensionManager.getInstance().fetchExtensionDetailsAsync(tempList, version);
            }
        } else {
            // With allpage 0 or below, the single list is dispatched at once without touching the
            // shared page state.
            ExtensionManager.getInstance().fetchExtensionDetailsAsync(extensionModelList, version);
        }
    }

    @Override
    public void doPresenceChange(Object obj, String extid, String currentid, String presenceid, String stateinfo,
                                 String alwaysforward, String atransferto, String atransfernum, String atransferext,
                                 String atransferprefix, String atransferqueue, String atransferringgroup, String atransferivr,
                                 String noanswerforward, String ntransferto, String ntransfernum, String ntransferext,
                                 String ntransferprefix, String ntransferqueue, String ntransferringgroup, String ntransferivr,
                                 String busyforward, String btransferto, String btransfernum, String btransferext,
                                 String btransferprefix, String btransferqueue, String btransferringgroup, String btransferivr,
                                 String dnd, String ringingpriority1, String ringingpriority2, String extension) {
        // The task runs presenceChange, whose inner method releases the SDK slot in its own
        // finally, so this method has no try/finally of its own.
        FutureTask task = new FutureTask(() -> presenceChange(extid, currentid, presenceid, stateinfo, alwaysforward,
                atransferto, atransfernum, atransferext, atransferprefix, atransferqueue, atransferringgroup, atransferivr,
                noanswerforward, ntransferto, ntransfernum, ntransferext, ntransferprefix, ntransferqueue,
                ntransferringgroup, ntransferivr, busyforward, btransferto, btransfernum, btransferext, btransferprefix,
                btransferqueue, btransferringgroup, btransferivr, dnd, ringingpriority1, ringingpriority2, extension));
        ThreadPoolManager.getInstance().submitSdkTask(task);
    }

    /**
     * Builds a PresenceModel from all the callback fields, stores it in PresenceManager and posts
     * PresenceChangedEvent. It returns early without changes when presence is unsupported. Its
     * finally always releases an SDK slot, so it must run only inside a task submitted with
     * submitSdkTask.
     */
    private static Void applyPresenceChange(String extid, String currentid, String presenceid, String stateinfo,
                                            String alwaysforward, String atransferto, String atransfernum, String atransferext,
                                            String atransferprefix, String atransferqueue, String atransferringgroup, String atransferivr,
                                            String noanswerforward, String ntransferto, String ntransfernum, String ntransferext,
                                            String ntransferprefix, String ntransferqueue, String ntransferringgroup, String ntransferivr,
                                            String busyforward, String btransferto, String btransfernum, String btransferext,
                                            String btransferprefix, String btransferqueue, String btransferringgroup, String btransferivr,
                                            String dnd, String ringingpriority1, String ringingpriority2, String extension) throws Exception {
        try {
            Logger.info("==================doPresenceChange================");
            boolean presenceSupported = LoginManager.getInstance().isPresenceSupported();
            if (!presenceSupported) {
                return null;
            }
            PresenceModel presenceModel = new PresenceModel();
            presenceModel.setExtid(extid);
            presenceModel.setCurrentid(currentid);
            presenceModel.setPresenceid(presenceid);
            presenceModel.setStateinfo(stateinfo);
            presenceModel.setAlwaysforward(alwaysforward);
            presenceModel.setAtransferto(atransferto);
            presenceModel.setAtransfernum(atransfernum);
            presenceModel.setAtransferext(atransferext);
            presenceModel.setAtransferprefix(atransferprefix);
            presenceModel.setAtransferqueue(atransferqueue);
            presenceModel.setAtransferringgroup(atransferringgroup);
            presenceModel.setAtransferivr(atransferivr);
            presenceModel.setNoanswerforward(noanswerforward);
            presenceModel.setNtransferto(ntransferto);
            presenceModel.setNtransfernum(ntransfernum);
            presenceModel.setNtransferext(ntransferext);
            presenceModel.setNtransferprefix(ntransferprefix);
            presenceModel.setNtransferqueue(ntransferqueue);
            presenceModel.setNtransferringgroup(ntransferringgroup);
            presenceModel.setNtransferivr(ntransferivr);
            presenceModel.setBusyforward(busyforward);
            presenceModel.setBtransferto(btransferto);
            presenceModel.setBtransfernum(btransfernum);
            presenceModel.setBtransferext(btransferext);
            presenceModel.setBtransferprefix(btransferprefix);
            presenceModel.setBtransferqueue(btransferqueue);
            presenceModel.setBtransferringgroup(btransferringgroup);
            presenceModel.setBtransferivr(btransferivr);
            presenceModel.setDnd(dnd);
            presenceModel.setRingingpriority1(ringingpriority1);
            presenceModel.setRingingpriority2(ringingpriority2);
            presenceModel.setExtension(extension);

            // When currentid differs from PresenceManager's current status, the entry for
            // currentid is removed before the update.
            if (!Objects.equals(currentid, PresenceManager.getInstance().getStatus())) {
                PresenceManager.getInstance().removePresence(currentid);
            }


            // If an entry for presenceid is already stored, its id is copied onto the new model,
            // so updatePresence receives the stored id instead of an unset one.
            PresenceModel oldPresenceModel = PresenceManager.getInstance().getPresenceById(presenceid);
            if (oldPresenceModel != null) {
                presenceModel.setId(oldPresenceModel.getId());
            }

            PresenceManager.getInstance().updatePresence(presenceModel);


            EventBus.getDefault().post(new PresenceChangedEvent());

        } catch (Exception e) {
            AppEnvironment.handleCrash(e, "doPresenceChange");
        } finally {
            ThreadPoolManager.getInstance().removeFirstSdkTask();
        }

        return null;
    }

    /**
     * Public task body for doPresenceChange. It forwards every field to applyPresenceChange and
     * passes any Throwable from it back out unchanged through rethrow, so callers do not have to
     * declare or catch checked exceptions.
     */
    public static Void presenceChange(String extid, String currentid, String presenceid, String stateinfo,
                                      String alwaysforward, String atransferto, String atransfernum, String atransferext,
                                      String atransferprefix, String atransferqueue, String atransferringgroup, String atransferivr,
                                      String noanswerforward, String ntransferto, String ntransfernum, String ntransferext,
                                      String ntransferprefix, String ntransferqueue, String ntransferringgroup, String ntransferivr,
                                      String busyforward, String btransferto, String btransfernum, String btransferext,
                                      String btransferprefix, String btransferqueue, String btransferringgroup, String btransferivr,
                                      String dnd, String ringingpriority1, String ringingpriority2, String extension) {
        try {
            return applyPresenceChange(extid, currentid, presenceid, stateinfo, alwaysforward, atransferto,
                    atransfernum, atransferext, atransferprefix, atransferqueue, atransferringgroup, atransferivr,
                    noanswerforward, ntransferto, ntransfernum, ntransferext, ntransferprefix, ntransferqueue,
                    ntransferringgroup, ntransferivr, busyforward, btransferto, btransfernum, btransferext,
                    btransferprefix, btransferqueue, btransferringgroup, btransferivr, dnd, ringingpriority1,
                    ringingpriority2, extension);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    /**
     * Throws its argument after an unchecked cast to the type variable T. At the call site T is
     * inferred as a RuntimeException, so checked exceptions pass through without being wrapped.
     * The RuntimeException return type only lets callers write throw rethrow(...) so the compiler
     * treats that path as ending; the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public void doImStatusChanged(Object context, String imStatus) {
        FutureTask task = new FutureTask(() -> {
            try {
                Logger.info("========================doImStatusChanged=======================");
                Logger.info("doImStatusChanged imStatus:" + imStatus);

                // oldImStatus stays empty when no login result is stored. The new status is saved
                // only when LoginManager reports a supported server. syncImInfo runs whenever a
                // login result exists, and ImCache.synchronizeImInfo always runs with the old and
                // new status.
                String oldImStatus = "";

                LoginResultModel model = LoginManager.getInstance().getLoginResultModel();
                if (model != null) {
                    oldImStatus = model.getImStatus();
                    if (LoginManager.getInstance().isSupportedServer()) {
                        model.setImStatus(imStatus);
                        LoginManager.getInstance().saveLoginResultModel(model);
                    }
                    LoginManager.getInstance().syncImInfo();
                }
                ImCache.synchronizeImInfo(oldImStatus, imStatus);

                // If ImCache says IM should not be shown, IM is logged out; otherwise a Message
                // with what set to 1010 is sent to AppSdk.handler.
                if (!ImCache.isShowIm()) {
                    ImCache.logoutIm();
                } else {
                    Message message = new Message();
                    message.what = 1010;
                    AppSdk.handler.sendMessage(message);
                }
            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "doImStatusChanged");
            } finally {
                ThreadPoolManager.getInstance().removeFirstSdkTask();
            }
            return null;
        });
        ThreadPoolManager.getInstance().submitSdkTask(task);
    }

    /**
     * 会议室状态通知
     */
    @Override
    public void doConferenceStatusChange(Object context, String confid, String memberid, int status) {
        FutureTask task = new FutureTask(() -> {
            try {
                Logger.info("===============doConferenceStatusChange=================");
                Logger.info("doConferenceStatusChange  会议室状态     confid==" + confid + "  number==" + memberid + "  status==" + status + "  (status: 0.响铃 1.进入会议室 2.离开会议室 3.静音 4.取消静音 5.未接来电通知 6.异常掉线通知)");
                // The member status is stored in ConferenceManager before ConferenceStatusEvent is
                // posted, so subscribers reading ConferenceManager during the event see the new
                // status. All of this runs in the call pool.
                ConferenceManager.getInstance().updateMemberStatus(confid, memberid, status);
                EventBus.getDefault().post(new ConferenceStatusEvent(confid, memberid, status));
            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "doConferenceStatusChange");
            } finally {
                ThreadPoolManager.getInstance().removeFirstCallTask();
            }
            return null;
        });
        ThreadPoolManager.getInstance().submitCallTask(task);
    }

    /**
     * 录音特征码变化通知
     */
    @Override
    public void doFeatureChanged(String recodeCode) {
        FutureTask task = new FutureTask(() -> {
            try {
                Logger.info("========================doFeatureChanged=======================");
                Logger.info("doFeatureChanged recodeCode=" + recodeCode);
                LoginResultModel loginResultModel = LoginManager.getInstance().getLoginResultModel();
                if (loginResultModel != null) {
                    loginResultModel.setRecordcode(recodeCode);
                    LoginManager.getInstance().saveLoginResultModel(loginResultModel);
                }
            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "doFeatureChanged");
            } finally {
                ThreadPoolManager.getInstance().removeFirstSdkTask();
            }
            return null;
        });
        ThreadPoolManager.getInstance().submitSdkTask(task);

    }

    /**
     * 支持firebase推送，重新初始化推送
     */
    @Override
    public void doSupportFirebase() {
        FutureTask task = new FutureTask(() -> {
            try {
                Logger.info("===============doSupportFirebase=================");
                LoginResultModel model = LoginManager.getInstance().getLoginResultModel();
                // The Firebase flag is saved before initPushMode is called. This task uses the
                // connect pool, the same pool doReconnectSuccess uses for push setup. If no login
                // result is stored, the failure is reported through handleCrash.
                model.setFirebase("1");
                LoginManager.getInstance().saveLoginResultModel(model);
                AppManager.initPushMode();
            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "doSupportFirebase");
            } finally {
                ThreadPoolManager.getInstance().removeFirstConnectTask();
            }
            return null;
        });
        ThreadPoolManager.getInstance().submitConnectTask(task);
    }

    /**
     * 弱密码通知
     */
    @Override
    public void doWeakPwd(String weakPwd) {
        FutureTask task = new FutureTask(() -> {
            try {
                Logger.info("===============doWeakPwd=================");
                Logger.info("doWeakPwd  弱密码类型 =" + weakPwd);
                LoginResultModel model = LoginManager.getInstance().getLoginResultModel();
                if (model != null) {
                    // The weak-password type is stored only when a login result exists, but the
                    // sticky ImStatusUpdateEvent is posted either way. Because it is sticky,
                    // subscribers that register later also receive it.
                    model.setStrongPwd(weakPwd);
                    LoginManager.getInstance().saveLoginResultModel(model);
                }
                EventBus.getDefault().postSticky(new ImStatusUpdateEvent(weakPwd));
            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "doWeakPwd");
            } finally {
                ThreadPoolManager.getInstance().removeFirstSdkTask();
            }
            return null;
        });
        ThreadPoolManager.getInstance().submitSdkTask(task);
    }

    /**
     * 网络断开
     */
    @Override
    public void doConnectInterrupted(Object context) {
        FutureTask task = new FutureTask(() -> {

            Logger.info("===============doConnectInterrupted=================");
            try {
                Context mContext = (Context) context;

                // On disconnect the steps run in this order: sticky connection event, logged-in
                // flag cleared, pending data-sync tasks cancelled, upload URL cleared
                // (doReconnectSuccess sets it again from the access token), and then the
                // keep-alive notification is redrawn from the current connection state.
                EventBus.getDefault().postSticky(new ConnectionChangeEvent(2));
                LoginStateManager.setLoggedIn(false);

                //网断开取消所有查询cdr、联系人等任务
                ThreadPoolManager.getInstance().cancelDataSyncTasks();

                ConversationManager.getInstance().setUploadUrl(null);

                NotificationUtils.updateKeepAliveNotification(mContext, DaemonEnv.getRunningService(), LoginStateManager.isAllConnected(mContext), AppManager.isBackgroundKeepAlive());
            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "doConnectInterrupted");
            } finally {
                ThreadPoolManager.getInstance().removeFirstSdkTask();
            }
            return null;
        });
        ThreadPoolManager.getInstance().submitSdkTask(task);
    }

    @Override
    public void doIncomingCallRegisterSip(Object context) {
        FutureTask task = new FutureTask(() -> {
            try {
                Logger.info("===================doIncomingCallRegisterSip=================");
                // Checks the register timeout and then asks AppSdk to register SIP, the same pair
                // of calls doReconnectSuccess makes.
                LoginStateManager.checkRegisterTimeout();
                AppSdk.registerSipHandler();
            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "doIncomingCallRegisterSip");
            } finally {
                ThreadPoolManager.getInstance().removeFirstSdkTask();
            }
            return null;
        });
        ThreadPoolManager.getInstance().submitSdkTask(task);
    }

    /**
     * Dispatches a numeric SDK code. For notify type 0 the work starts on the caller's thread: the
     * logout codes act at once, while recording control, web conference status, call flip process
     * and the message codes queue their own tasks. Notify type 1 runs as one data-sync task. A
     * code that matches no branch for its notify type, and any other notify type, is ignored.
     */
    @Override
    public void doSdkEventCode(int code, int notifyType, Object message) {
        Logger.info("===============doSdkEventCode=================");
        Logger.info("doSdkEventCode code=%d", code);
        Context context = App.getInstance().getAppContext();
        if (notifyType == 0) {
            if (code == EVENT_P_RAS_SERVER_DISABLED) {
                String message_disabled = context.getString(R.string.login_tip_ras_stopped);
                LogoutManager.getInstance().logoutWithMessage(message_disabled);
            } else if (code == EVENT_P_RAS_SERVER_EXPIRED) {
                String message_expired = context.getString(R.string.login_tip_ras_expired);
                LogoutManager.getInstance().logoutWithMessage(message_expired);
            } else if (code == P_EVENT_RECORDING_CONTROL) {//通话录音控制
                handlerRecordControl(message);
            } else if (code == P_EVENT_COUNTRY_IP_LIMIT) {//国家ip限制
                String countryip = context.getString(R.string.login_tip_allowed_countryip);
                LogoutManager.getInstance().logoutWithMessage(countryip);
            } else if (code == P_EVENT_LICENSE_EXPIRE) {
                String inactive = context.getString(R.string.login_tip_device_inactive);
                LogoutManager.getInstance().logoutWithMessage(inactive);
            } else if (code == P_EVENT_VOICEMAIL_STT_CONTROL) {
                // Both transcription codes post VoiceMailSttEvent with the raw payload, tagged 0
                // for the control code and 1 for the on/off code. The payload must be a String,
                // because a failed cast here is not caught.
                EventBus.getDefault().post(new VoiceMailSttEvent(0, (String) message));
            } else if (code == P_EVENT_VOICEMAIL_STT) {
                EventBus.getDefault().post(new VoiceMailSttEvent(1, (String) message));
            } else if (code == P_EVENT_WEBCLIENT_STATUS) {//网页在登录状态
                webclientStatusChange((String) message);
            } else if (code == P_EVENT_WEB_CONFERENCE_MUTE_POP) {//网页会议mute pop通知
                webConferenceMutePopChange(message);
            } else if (code == P_EVENT_WEB_CONFERENCE_STATUS) {//网页会议通知
                webConferenceStatusChange((String) message);
            } else if (code == P_EVENT_CALL_FILP_PROCESS) {//call flip process
                switchFlipProcessChange(message);
            } else if (code == 20140) {
                onNewMessage(message);
            } else if (code == 20141) {
                onCnvOperator(message);
            } else if (code == 20142) {
                onMessageStatus(message);
            } else if (code == P_EVENT_CM_RECORDING_CONTROL) {//企业通话录音控制
                handlerCmRecordingControl(message);
            } else if (code == P_EVENT_VIDEO_LICENSE_STATUS) {
                videoStatusChange(message);
            } else if (code == 21006) {
                if (message != null) {
                    String messageLicenseStatus = JSON.parseObject(message.toString()).getString("message_license_status");
                    ConversationManager.getInstance().onConnectionStateChanged(messageLicenseStatus);
                }
            }
        } else if (notifyType == 1) {
            // Every notify-type-1 code runs in this one data-sync task, so a failure in any branch
            // is reported under the DATA_SYNC_TYPE tag and the slot is still released.
            FutureTask task = new FutureTask(() -> {
                try {
                    if (code == P_EVENT_PHONEBOOK_CHANGE) {//外部联系人有变化
                        PhoneBookManager.getInstance().syncPhoneBook();
                    } else if (code == P_EVENT_PHONEBOOK_REL_CHANGE) {//外部联系人分机关联有变化
                        // For a phonebook link change, the contacts data source is reset before
                        // both the phonebook and its extension links are synced again.
                        ContactsManager.getInstance().getDataSource().reset();
                        PhoneBookManager.getInstance().syncPhoneBook();
                        PhoneBookManager.getInstance().syncPBCRef();
                    } else if (code == P_EVENT_ORGANIZATION_CHANGE) {
                        OrganizationManager.getInstance().syncOrganization();
                    } else if (code == P_EVENT_ORGANIZATION_SWITCH) {//组织架构开关变更
                        orgStatusNotify((String) message);
                    } else if (code == P_EVENT_FAVORITE_CHANGE) {
                        FavoriteManager.getInstance().syncFavorites();
                    } else if (code == P_EVENT_ORG_GROUP_PERMISSION_CHANGE) {
                        // Group permissions are synced from the organisation tree when
                        // organisations are enabled and from extension groups otherwise, the same
                        // split doPExtDelete uses.
                        if (LoginManager.getInstance().isOrganizationEnabled()) {
                            OrganizationManager.getInstance().syncOrgPermission();
                        } else {
                            ExtGroupManager.getInstance().syncGroupPermission();
                        }
                    } else if (code == P_EVENT_CALL_FILP_DEVICE_CHANGE) {
                        if (message != null) {
                            String devices = message.toString();
                            Logger.info("callFlipDeviceChange:%s", devices);

                            JSONObject jsonObject = JSON.parseObject(devices);
                            CallManager.getInstance().getCallDeviceList(jsonObject);
                        }
                    } else if (code == P_EVENT_CODEC_CHANGE) {
                        // Codec and ICE settings are read from one payload, and each is saved only
                        // when present and non-empty. A payload carrying just one of the keys
                        // leaves the other setting unchanged.
                        if (message != null) {
                            JSONObject jsonObject = JSON.parseObject(message.toString());
                            String codec = jsonObject.getString("linkus_mobile_codec");
                            if (!TextUtils.isEmpty(codec)) {
                                CodecManager.getInstance().saveCodec(codec);
                            }

                            String enbIce = jsonObject.getString("enb_ice");
                            if (!TextUtils.isEmpty(enbIce)) {
                                GeneralConfigManager.getInstance().setEnbIce(enbIce);
                            }
                        }
                    } else if (code == P_NOTIFY_QUEUE_CALL_PERMISSION) {//队列变化清除队列权限
                        // Queue permissions are reloaded first, and the cached call logs are
                        // cleared after that.
                        CallLogManager.getInstance().loadQueuePermissions();
                        CallLogManager.getInstance().clearCallLogs();
                    } else if (code == P_EVENT_CONTACTS_FAVORITE_CHANGE) {//联系人收藏变化
                        ContactsManager.getInstance().onFavoriteChanged(message);
                    } else if (code == P_EVENT_PHONEBOOK_LICENSE_STATUS) {//外部联系人授权
                        phonebookLicenseStatusChange(message);
                    } else if (code == P_EVENT_OPERATION_MENU_PERMISSION) {//更新菜单操作权限
                        FeatureManager.getInstance().refreshMenuPermission(4);
                    } else if (code == P_EVENT_SHOW_MENU_PERMISSION) {//更新菜单权限
                        FeatureManager.getInstance().refreshMenuPermission(2);
                    } else if (code == P_EVENT_COMPANY_CONTACTS_CHANGE) {//1（公司）联系人有变化
                        // For company contacts the data source is reset and told the contacts
                        // changed. For personal contacts it only receives onLoadEnd. A permissions
                        // change resets it and then refreshes all contacts.
                        ContactsManager.getInstance().getDataSource().reset();
                        ContactsManager.getInstance().getDataSource().onContactsChanged();
                    } else if (code == P_EVENT_PERSONAL_CONTACTS_CHANGE) {//2（个人）联系人有变化
                        ContactsManager.getInstance().getDataSource().onLoadEnd();
                    } else if (code == P_EVENT_CONTACTS_PERMISSIONS_CHANGE) {//更新联系人权限
                        ContactsManager.getInstance().getDataSource().reset();
                        ContactsManager.getInstance().refreshContacts();
                    }
                } catch (Exception e) {
                    AppEnvironment.handleCrash(e, "doSdkEventCode DATA_SYNC_TYPE");
                } finally {
                    ThreadPoolManager.getInstance().removeFirstDataSyncTask();
                }
                return null;
            });
            ThreadPoolManager.getInstance().submitDataSyncTask(task);
        }
    }

    /**
     * Runs inline on the caller's thread. web_online_status 1 becomes "yes", and any other value
     * becomes "no", including a missing key read as 0. The result is saved and PcLoginNotifyEvent
     * posted only when a login result exists.
     */
    private void webclientStatusChange(String webclientStatus) {
        int status = JSON.parseObject(webclientStatus).getIntValue("web_online_status");
        String webLogin = "no";
        if (status == 1) {
            webLogin = "yes";
        }
        LoginResultModel loginResultModel = LoginManager.getInstance().getLoginResultModel();
        if (loginResultModel != null) {
            loginResultModel.setWebLogin(webLogin);
            LoginManager.getInstance().saveLoginResultModel(loginResultModel);
            EventBus.getDefault().post(new PcLoginNotifyEvent());
        }
    }

    /**
     * Runs inline. The mute pop is posted as a sticky event only when the payload's conference id
     * and SIP call id both equal those of the first active call. With no calls or an empty payload
     * nothing happens.
     */
    private void webConferenceMutePopChange(Object cmData) {
        String conferenceInfoStr = (String) cmData;
        if (TextUtils.isEmpty(conferenceInfoStr)) {
            return;
        }
        boolean isCall = CallManager.getInstance().hasCalls();
        if (isCall) {
            JSONObject jsonObject = JSON.parseObject(conferenceInfoStr);
            String conferenceId = jsonObject.getString("conference_id");
            String sipCallId = jsonObject.getString("sip_call_id");
            LinkedList<InCallModel> callList = CallManager.getInstance().getCallList();
            InCallModel inCallModel = callList.getFirst();
            boolean isEqual = Objects.equals(conferenceId, inCallModel.getWebConferenceId()) && Objects.equals(sipCallId, inCallModel.getSipCallId());
            if (isEqual) {
                EventBus.getDefault().postSticky(new ConferenceMutePopEvent(conferenceId));
            }
        }
    }

    /**
     * Runs inline and saves video_status into the stored login result; if the key is absent, null
     * is saved.
     */
    private void videoStatusChange(Object statusJson) {
        String payload = (String) statusJson;
        if (TextUtils.isEmpty(payload)) {
            return;
        }
        String videoStatus = JSON.parseObject(payload).getString("video_status");
        LoginResultModel loginResultModel = LoginManager.getInstance().getLoginResultModel();
        if (loginResultModel != null) {
            loginResultModel.setVideoStatus(videoStatus);
            LoginManager.getInstance().saveLoginResultModel(loginResultModel);
        }

    }

    /**
     * Queued in the call pool. For each active call and each entry of member_list, a member
     * matches when its ext_num is the logged-in extension and its call_id equals the call's SIP
     * call id. That call then takes the member's mute state and channel id, the conference id and
     * a record flag, and a CallStateChangedEvent is posted for it.
     */
    private void webConferenceStatusChange(String conferenceInfoStr) {
        FutureTask task = new FutureTask(() -> {
            try {
                if (TextUtils.isEmpty(conferenceInfoStr)) {
                    return null;
                }
                boolean isCall = CallManager.getInstance().hasCalls();
                if (isCall) {
                    JSONObject jsonObject = JSON.parseObject(conferenceInfoStr);
                    JSONArray memberList = jsonObject.getJSONArray("member_list");
                    String conferenceId = jsonObject.getString("conference_id");
                    String recordStatus = jsonObject.getString("record_status");

                    List<ConferenceMemberChangeVo> lisMember = memberList.toJavaList(ConferenceMemberChangeVo.class);

                    ExtensionModel loginExtension = ExtensionManager.getInstance().getLoginExtension();
                    LinkedList<InCallModel> callList = CallManager.getInstance().getCallList();
                    for (InCallModel inCallModel : callList) {

                        for (ConferenceMemberChangeVo member : lisMember) {
                            boolean isMe = Objects.equals(loginExtension.getExtension(), member.getExt_num());
                            if (isMe && Objects.equals(inCallModel.getSipCallId(), member.getCall_id())) {
                                boolean isMute = Objects.equals(member.getMute_status(), "MuteOn");
                                // The local mute is changed to match the server only while the
                                // call has neither a web conference id nor a web channel id, which
                                // is before this handler has stored them. Example: a first status
                                // of MuteOn for an unmuted call calls muteCall. Once the ids are
                                // set, later differences only update the mute flag below.
                                boolean webConference = TextUtils.isEmpty(inCallModel.getWebConferenceId()) && TextUtils.isEmpty(inCallModel.getWebChannelId());
                                if (webConference) {
                                    //本地的跟服务端不一致，立即同步
                                    if (inCallModel.isMute() != isMute) {
                                        if (isMute) {
                                            CallManager.getInstance().muteCall(inCallModel);
                                        } else {
                                            CallManager.getInstance().unMuteCall(inCallModel);
                                        }
                                    }
                                }

                                // Only record_status "recording" marks the call as recording; any
                                // other value, or none, clears the flag.
                                inCallModel.setRecord(Objects.equals(recordStatus, "recording"));
                                inCallModel.setWebChannelId(member.getChannel_id());
                                inCallModel.setWebConferenceId(conferenceId);
                                inCallModel.setMute(isMute);

                                EventBus.getDefault().post(new CallStateChangedEvent(inCallModel));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "webConferenceStatusChange");
            } finally {
                ThreadPoolManager.getInstance().removeFirstCallTask();
            }
            return null;
        });
        ThreadPoolManager.getInstance().submitCallTask(task);
    }

    /**
     * Handles call switch and flip progress in the call pool. The tracked call is CallManager's
     * pending call when call_type is "switch", and the first active call otherwise; without one
     * the task stops early.
     */
    private void switchFlipProcessChange(Object context) {
        FutureTask task = new FutureTask(() -> {
            try {
                String payload = (String) context;
                if (TextUtils.isEmpty(payload)) {
                    return null;
                }

                boolean result = false;
                SwitchFlipStatusVo switchFlipStatusVo = JSON.parseObject(payload, SwitchFlipStatusVo.class);
                InCallModel pendingCall;
                boolean isSwitch = Objects.equals(switchFlipStatusVo.getCall_type(), "switch");
                if (isSwitch) {
                    pendingCall = CallManager.getInstance().getPendingCall();
                    if (pendingCall == null) {
                        Logger.info("Switch状态通知,通话对象为空,忽略");
                        return null;
                    }
                } else {
                    boolean isCall = CallManager.getInstance().hasCalls();
                    if (!isCall) {
                        Logger.info("Flip状态通知,通话对象为空,忽略");
                        return null;
                    }
                    LinkedList<InCallModel> callList = CallManager.getInstance().getCallList();
                    pendingCall = callList.getFirst();
                }

                // The id to match is old_call_id for a flip and new_call_id otherwise. The flip
                // status is stored only on a "begin" result for a flip whose id matches the
                // tracked call.
                String sipCallId = "flip".equals(switchFlipStatusVo.getCall_type()) ? switchFlipStatusVo.getOld_call_id() : switchFlipStatusVo.getNew_call_id();
                if (pendingCall != null && Objects.equals(sipCallId, pendingCall.getSipCallId()) && Objects.equals(switchFlipStatusVo.getResult(), "begin") && Objects.equals(switchFlipStatusVo.getCall_type(), "flip")) {
                    CallManager.getInstance().setSwitchFlipStatus(switchFlipStatusVo);
                }

                // On "end", a tracked call whose SIP id equals new_call_id has its start time
                // moved back by old_answered_time seconds, so its shown duration includes the
                // earlier leg. Example: start 100000 ms and old_answered_time 30 give 70000 ms. A
                // flip counts as successful only if a begin status had been stored; for a switch
                // the pending call is just cleared.
                if (Objects.equals(switchFlipStatusVo.getResult(), "end")) {
                    //更新通话时长
                    if (Objects.equals(pendingCall.getSipCallId(), switchFlipStatusVo.getNew_call_id())) {
                        pendingCall.setStartTime(pendingCall.getStartTime() - switchFlipStatusVo.getOld_answered_time() * 1000L);
                    }
                    // flip\switch 成功
                    if (Objects.equals(switchFlipStatusVo.getCall_type(), "flip")) {
                        if (CallManager.getInstance().getSwitchFlipStatus() != null) {
                            CallManager.getInstance().setSwitchFlipStatus(null);
                            result = true;
                        }
                    } else {
                        CallManager.getInstance().setPendingCall(null);
                    }
                }

                // -1 means there is no message to show. On "fail", error codes map to messages
                // only when the tracked call matches: the old id for a flip, the new id for a
                // switch. Codes outside the listed ones leave -1. Example: a flip failing with
                // err_code 3 selects call_flip_fail_tip1. Only a failed switch can set result to
                // true, and only when a pending call was still set.
                int showStringRes = -1;
                if (Objects.equals(switchFlipStatusVo.getResult(), "fail")) {
                    if (Objects.equals(switchFlipStatusVo.getCall_type(), "flip") && Objects.equals(pendingCall.getSipCallId(), switchFlipStatusVo.getOld_call_id())) {
                        // flip fail
                        if (switchFlipStatusVo.getErr_code() == 2) {
                            showStringRes = R.string.setting_ring_timeout;
                        } else if (switchFlipStatusVo.getErr_code() == 3) {
                            showStringRes = R.string.call_flip_fail_tip1;
                        } else if (switchFlipStatusVo.getErr_code() == 4) {
                            showStringRes = R.string.call_flip_fail_tip2;
                        } else if (switchFlipStatusVo.getErr_code() == 5) {
                            showStringRes = R.string.call_flip_fail_tip3;
                        }
                        CallManager.getInstance().setSwitchFlipStatus(null);
                    } else if (Objects.equals(switchFlipStatusVo.getCall_type(), "switch") && Objects.equals(pendingCall.getSipCallId(), switchFlipStatusVo.getNew_call_id())) {
                        // switch fail
                        if (switchFlipStatusVo.getErr_code() == 1) {
                            showStringRes = R.string.call_switch_fail_tip1;
                        } else if (switchFlipStatusVo.getErr_code() == 5) {
                            showStringRes = R.string.call_switch_fail_tip2;
                        } else if (switchFlipStatusVo.getErr_code() == 4) {
                            showStringRes = R.string.call_flip_fail_tip2;
                        } else if (switchFlipStatusVo.getErr_code() == 7) {
                            showStringRes = R.string.call_switch_fail_tip3;
                        }
                        if (CallManager.getInstance().getPendingCall() != null) {
                            CallManager.getInstance().setPendingCall(null);
                            result = true;
                        }
                    }
                }

                // The event is posted for every result that gets this far, including "begin" and
                // unrecognised ones, with the chosen message, the raw result string and the
                // success flag.
                EventBus.getDefault().post(new SwitchFlipEvent(showStringRes, switchFlipStatusVo.getResult(), result));
            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "switchFlipProcessChange");
            } finally {
                ThreadPoolManager.getInstance().removeFirstCallTask();
            }
            return null;
        });

        ThreadPoolManager.getInstance().submitCallTask(task);

    }

    /**
     * Runs inside the notify-type-1 data-sync task. phonebook_status is set on the login result
     * held by LoginManager and the contact list is refreshed; a null or empty payload changes
     * nothing.
     */
    private void phonebookLicenseStatusChange(Object statusJson) {
        if (statusJson == null) {
            return;
        }
        String payload = (String) statusJson;
        if (TextUtils.isEmpty(payload)) {
            return;
        }
        String phonebookStatus = JSON.parseObject(payload).getString("phonebook_status");
        LoginManager.getInstance().getLoginResultModel().setPhoneBookStatus(phonebookStatus);
        //套餐权限变化触发刷新联系人列表
        ContactsManager.getInstance().refreshContacts();
    }

    /**
     * Runs inside the data-sync task. org_status and org_root_status are each handled only when
     * their key is present, so a payload may carry either one or both.
     */
    private void orgStatusNotify(String orgJson) {
        JSONObject jsonObject = (JSONObject) JSON.parse(orgJson);
        if (jsonObject.containsKey("org_status")) {
            int orgStatus = jsonObject.getIntValue("org_status");
            //1有权限，0无
            LoginResultModel loginResult = LoginManager.getInstance().getLoginResultModel();
            String originStatus = loginResult.getEnableOrganization();//yes, no
            // org_status 1 maps to "yes" and anything else to "no". The change is applied only
            // when it differs from the stored value and no call is active; otherwise it is dropped
            // here. Applying it saves the result, resyncs extensions, posts OrgStatusChangedEvent
            // and refreshes contacts, in that order.
            String newStatus = orgStatus == 1 ? "yes" : "no";
            if (!Objects.equals(originStatus, newStatus) && !CallManager.getInstance().hasCalls()) {
                loginResult.setEnableOrganization(newStatus);
                LoginManager.getInstance().saveLoginResultModel(loginResult);

                ExtensionManager.getInstance().syncExtension();
                EventBus.getDefault().post(new OrgStatusChangedEvent());
                ContactsManager.getInstance().refreshContacts();
            }
        }

        if (jsonObject.containsKey("org_root_status")) {
            int orgRootStatus = jsonObject.getIntValue("org_root_status");
            String version = CommonVersionManager.getInstance().getOrgVersion();
            // When the stored organisation version is not the literal "0-0-0-0-0" and the stored
            // root id differs from org_root_status, the same version is saved with the new root id
            // and OrganizationChangeEvent is posted.
            boolean isVersionEmpty = "0-0-0-0-0".equals(version);
            if (!isVersionEmpty && CommonVersionManager.getInstance().getOrgRootId() != orgRootStatus) {
                CommonVersionManager.getInstance().saveOrgVersion(version, orgRootStatus);
                EventBus.getDefault().post(new OrganizationChangeEvent());
            }
        }

    }

    /**
     * Queued in the SDK pool. enb_ctl_record 1 and 2 map to control status "yes" and "start", and
     * anything else to "no". enb_view_record 1 maps to "yes", another value to "no", and an absent
     * key leaves the view status empty, which is still saved. Example: {enb_ctl_record:2} saves
     * ctlRecord "start" and viewRecord "". ViewRecordEvent fires only when the view status
     * changed, with a null old value read as empty.
     */
    private void handlerRecordControl(Object recordControl) {
        FutureTask task = new FutureTask(() -> {
            try {
                String control = (String) recordControl;
                if (!TextUtils.isEmpty(control)) {
                    JSONObject jsonObject = (JSONObject) JSON.parse(control);

                    int viewStatus = jsonObject.getIntValue("enb_ctl_record");
                    String recordCtlStatus = "";
                    String recordViewStatus = "";

                    switch (viewStatus) {
                        case 1:
                            recordCtlStatus = "yes";
                            break;
                        case 2:
                            recordCtlStatus = "start";
                            break;
                        default:
                            recordCtlStatus = "no";
                    }

                    if (jsonObject.containsKey("enb_view_record")) {
                        int enbViewRecode = jsonObject.getIntValue("enb_view_record");
                        if (enbViewRecode == 1) {
                            recordViewStatus = "yes";
                        } else {
                            recordViewStatus = "no";
                        }
                    }

                    LoginResultModel loginResult = LoginManager.getInstance().getLoginResultModel();
                    String originViewRecord = CollectionUtils.nullToEmpty(loginResult.getViewRecord()).toString();
                    loginResult.setCtlRecord(recordCtlStatus);
                    loginResult.setViewRecord(recordViewStatus);
                    LoginManager.getInstance().saveLoginResultModel(loginResult);

                    if (!Objects.equals(originViewRecord, recordViewStatus)) {
                        EventBus.getDefault().post(new ViewRecordEvent());//通知最新录音权限
                    }

                }
            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "handlerRecordControl");
            } finally {
                ThreadPoolManager.getInstance().removeFirstSdkTask();
            }
            return null;
        });
        ThreadPoolManager.getInstance().submitSdkTask(task);


    }

    /**
     * Queued in the SDK pool. When global_view_record is 1, the view and control flags come from
     * the logged-in extension's presence block, not from the payload. The task stops without
     * saving if the extension, the block or its extension entry is missing. Any other value sets
     * view to "no" and leaves the control status untouched.
     */
    private void handlerCmRecordingControl(Object recordControl) {

        FutureTask task = new FutureTask(() -> {
            try {
                String control = (String) recordControl;
                if (!TextUtils.isEmpty(control)) {
                    JSONObject jsonObject = (JSONObject) JSON.parse(control);
                    String ctlRecordStatus = "";
                    String viewRecordStatus = "";
                    if (jsonObject.containsKey("global_view_record")) {
                        int viewStatus = jsonObject.getIntValue("global_view_record");
                        if (viewStatus == 1) {
                            ExtensionModel loginExtension = ExtensionManager.getInstance().getLoginExtension();
                            if (loginExtension == null) {
                                return null;
                            }

                            String pSeriesPresenceBlock = AppSdk.getPSeriesPresenceBlock(loginExtension.getExtId());
                            Logger.info("获取p系列presence信息 getPSeriesPresenceBlock= %s", pSeriesPresenceBlock);
                            if (pSeriesPresenceBlock == null) {
                                return null;
                            }

                            JSONObject jsonObjectPresence = JSON.parseObject(pSeriesPresenceBlock);
                            if (!jsonObjectPresence.containsKey("extension")) {
                                return null;
                            }

                            String extension = jsonObjectPresence.getString("extension");
                            Logger.debug("PSeries userInfo json = %s", extension);
                            PSeriesUserInfo pSeriesUserInfo = JSON.parseObject(extension, PSeriesUserInfo.class);
                            if (pSeriesUserInfo.getEnb_view_record() == 1) {
                                viewRecordStatus = "yes";
                            } else {
                                viewRecordStatus = "no";
                            }

                            int enbCtlRecord = pSeriesUserInfo.getEnb_ctl_record();
                            switch (enbCtlRecord) {
                                case 1:
                                    ctlRecordStatus = "yes";
                                    break;
                                case 2:
                                    ctlRecordStatus = "start";
                                    break;
                                default:
                                    ctlRecordStatus = "no";
                            }

                        } else {
                            viewRecordStatus = "no";
                            ctlRecordStatus = "";
                        }
                    }

                    // Without global_view_record both statuses stay empty, so the view record is
                    // saved as empty and the control record is kept. The event fires only when the
                    // view status changed.
                    LoginResultModel loginResult = LoginManager.getInstance().getLoginResultModel();
                    String originViewRecord = CollectionUtils.nullToEmpty(loginResult.getViewRecord()).toString();
                    loginResult.setViewRecord(viewRecordStatus);
                    if (!TextUtils.isEmpty(ctlRecordStatus)) {
                        loginResult.setCtlRecord(ctlRecordStatus);
                    }

                    LoginManager.getInstance().saveLoginResultModel(loginResult);
                    if (!Objects.equals(originViewRecord, viewRecordStatus)) {
                        EventBus.getDefault().post(new ViewRecordEvent());//通知最新录音权限
                    }
                }
            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "handlerCmRecordingControl");
            } finally {
                ThreadPoolManager.getInstance().removeFirstSdkTask();
            }
            return null;
        });
        ThreadPoolManager.getInstance().submitSdkTask(task);


    }


    /**
     * Reads cnv_id, operat, value and param from the operator object and hands them to
     * ConversationManager. A null payload is ignored before any task is queued.
     */
    private static void onCnvOperator(Object context) {
        if (context == null) {
            return;
        }
        FutureTask task = new FutureTask(() -> {
            try {
                JSONObject jsonObject = JSON.parseObject(context.toString()).getJSONObject("operator");
                int cnvId = jsonObject.getIntValue("cnv_id");
                String key = jsonObject.getString("operat");
                int value = jsonObject.getIntValue("value");
                String operatorValue = jsonObject.getString("param");
                ConversationManager.getInstance().updateConversationState(cnvId, key, value, operatorValue);
            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "onCnvOperator");
            } finally {
                ThreadPoolManager.getInstance().removeFirstSdkTask();
            }
            return null;
        });
        ThreadPoolManager.getInstance().submitSdkTask(task);


    }

    /**
     * The msg_status object is passed to ConversationManager.onMessageReceived before a
     * MessageEvent with code 20142 is posted.
     */
    private static void onMessageStatus(Object context) {
        if (context == null) {
            return;
        }
        FutureTask task = new FutureTask(() -> {
            try {
                JSONObject jsObj = JSON.parseObject(context.toString());
                MsgsVo msgVo = jsObj.getObject("msg_status", MsgsVo.class);
                ConversationManager.getInstance().onMessageReceived(msgVo);
                EventBus.getDefault().post(new MessageEvent(20142, msgVo));
            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "onMessageStatus");
            } finally {
                ThreadPoolManager.getInstance().removeFirstSdkTask();
            }
            return null;
        });
        ThreadPoolManager.getInstance().submitSdkTask(task);

    }

    private static void onNewMessage(Object context) {
        if (context == null) {
            return;
        }
        FutureTask task = new FutureTask(() -> {
            try {
                JSONObject jsObj = JSON.parseObject(context.toString());
                MsgsVo msgVo = jsObj.getObject("msg", MsgsVo.class);
                // A message is skipped when it was sent from this account and is still undealt and
                // unpicked, unless it is a queue transfer. Otherwise an undealt message is also
                // counted as unread before it is passed on and posted as MessageEvent 20140.
                if (msgVo.isSend() && msgVo.isUnDealWith() && msgVo.isUnPickup() && !msgVo.isTransferQueue()) {
                    Logger.debug("自己发送的消息不处理");
                    return null;
                }

                if (msgVo.isUnDealWith()) {
                    ConversationManager.getInstance().onUnreadMessage(msgVo);
                }

                ConversationManager.getInstance().onMessageReceived(msgVo);
                EventBus.getDefault().post(new MessageEvent(20140, msgVo));
            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "onNewMessage");
            } finally {
                ThreadPoolManager.getInstance().removeFirstSdkTask();
            }
            return null;
        });
        ThreadPoolManager.getInstance().submitSdkTask(task);
    }


}
