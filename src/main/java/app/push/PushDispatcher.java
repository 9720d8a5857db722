/*
 * Routes an incoming PushMessage to login-status, chat or SIP call handling. handlePush drops a
 * push whose sn differs from the saved account's sn and runs handlerStatus for every push that
 * remains. It then sends pushes with a conversation id to handlerIM and, once login data exists,
 * the rest to handlerSip. handlerSip restarts SIP registration and queues incoming-call,
 * conference and missed-call work as FutureTasks on ThreadPoolManager's call queue; each static
 * push task removes the queue's first call task in its finally block. handleImPush separately
 * turns a JSON payload into an intent that opens a chat session.
 */
package app.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.daren.ring.R;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.im.impl.preference.UserPreferences;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.ActivityTracker;
import com.jaltalin.linkus.libs.utils.AppUtils;
import com.jaltalin.linkus.libs.utils.LoginStateManager;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;
import com.jaltalin.linkus.libs.utils.SystemUtils;
import com.jaltalin.linkus.message.MessageActivity;
import com.jaltalin.linkus.model.AccountModel;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import call.model.CallSessionModel;
import call.model.ChannelModel;
import call.model.PushNewConferenceModel;
import log.Logger;
import app.login.AccountManager;
import app.login.CallManager;
import app.login.LinkedIdCache;
import app.login.LoginManager;
import app.login.LogoutManager;
import app.call.sip.MissCallHandler;
import app.call.sip.PushCallHandler;
import app.call.sip.PushConferenceHandler;
import app.support.AppEnvironment;
import app.support.AppManager;
import app.threadpool.ThreadPoolManager;

public class PushDispatcher {

    /**
     * Runs pushCall on the caller's thread. The throw before rethrow only satisfies the compiler,
     * because rethrow itself throws the original Throwable unchanged.
     */
    public static Void pushWithCall(Context context, String owner, String cdrId, String linkedId, long mTimer, int ringTimeout, int callType, String sn, int transferType, String callerName, PushMessage pushMessage) {

        try {
            return pushCall(context, owner, cdrId, linkedId, mTimer, ringTimeout, callType, sn, transferType, callerName, pushMessage);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Builds a ChannelModel whose state is the push's notifyType and hands it to CallManager with
     * a PushCallHandler. Exceptions go to the crash handler instead of propagating. The finally
     * block frees the queue's head call task on every path, and null is returned as Callable<Void>
     * requires.
     */
    private static Void pushCall(Context context, String owner, String cdrId, String linkedId, long timer, int ringTimeout, int transferType, String sn, int callType, String callerName, PushMessage pushMessage) throws Exception {

        try {
            ChannelModel callSession = new ChannelModel(context, owner, cdrId, linkedId, timer, ringTimeout, transferType, sn, callType, callerName);
            callSession.setState(pushMessage.getNotifyType());
            CallManager.getInstance().invokeCallback(callSession, new PushCallHandler());
        } catch (Exception e) {
            AppEnvironment.handleCrash(e, "pushWithCall pushCall");
        } finally {
            ThreadPoolManager.getInstance().removeFirstCallTask();
        }
        return null;
    }

    /**
     * Follows the same pattern for a conference: a PushNewConferenceModel carrying notifyType goes
     * to CallManager with a PushConferenceHandler.
     */
    private static Void pushConference(Context context, String owner, String from, int ringTimeout, int transferType, PushMessage pushMessage) throws Exception {

        try {
            PushNewConferenceModel conferenceModel = new PushNewConferenceModel(context, owner, from, ringTimeout, transferType, pushMessage.getNotifyType());
            CallManager.getInstance().invokeCallback(conferenceModel, new PushConferenceHandler());
        } catch (Exception e) {
            AppEnvironment.handleCrash(e, "pushWithCall pushCall");
        } finally {
            ThreadPoolManager.getInstance().removeFirstCallTask();
        }
        return null;
    }

    private static Void pushMissedCall(Context context, int type, long startTimestamp, String linkedId, String callerName, String deleteCdr, int pushDontPop, String fromCallId, PushMessage pushMessage) throws Exception {

        try {
            CallSessionModel callSession = new CallSessionModel(context, type, startTimestamp, linkedId, callerName, deleteCdr, pushDontPop, fromCallId);
            // The session flag is true only for notifyType 2.
            callSession.setFlag(pushMessage.getNotifyType() == 2);
            CallManager.getInstance().invokeCallback(callSession, new MissCallHandler());
        } catch (Exception e) {
            AppEnvironment.handleCrash(e, "pushWithCall handlerMisscall");
        } finally {
            ThreadPoolManager.getInstance().removeFirstCallTask();
        }
        return null;
    }

    /**
     * Maps forced-logout titles to a localized message and passes it to LogoutManager, with
     * logoutType 4000 for notifyType 2 and 4001 otherwise. Titles outside the five listed ones do
     * nothing.
     */
    private void handlerStatus(Context context, PushMessage pushMessage) {

        int logoutType;
        if (pushMessage.getNotifyType() == 2) {
            logoutType = 4000;
        } else {
            // For a notifyType other than 2, a push that arrives while push is enabled and the
            // process is not alive ends here without any logout.
            if (SystemUtils.isPushEnabled(context, true) && !SystemUtils.isProcessAlive(context)) {
                return;
            }
            logoutType = 4001;
        }

        String msg;

        String title = pushMessage.getTitle();
        if ("OtherLogin".equals(title)) {
            msg = context.getResources().getString(R.string.login_tip_abnormallogin);
            LogoutManager.getInstance().handleLogoutType(msg, logoutType);
        } else if ("ModifyPassword".equals(title)) {
            msg = context.getResources().getString(R.string.login_tip_passwordchanged);
            LogoutManager.getInstance().handleLogoutType(msg, logoutType);
        } else if ("LoginChanged".equals(title)) {
            msg = context.getResources().getString(R.string.login_tip_loginmode);
            LogoutManager.getInstance().handleLogoutType(msg, logoutType);
        } else if ("LoginEmailChange".equals(title)) {
            msg = context.getResources().getString(R.string.login_tip_username_change);
            LogoutManager.getInstance().handleLogoutType(msg, logoutType);
        } else if ("NoPermission".equals(title)) {
            String appName = context.getString(R.string.app_name);

            // In single-app mode the second format argument is an empty string instead of the app
            // name.
            if (ActivityTracker.isSingleAppMode()) {
                msg = context.getString(R.string.login_tip_forbidden, appName, "");
            } else {
                msg = context.getString(R.string.login_tip_forbidden, appName, appName);
            }

            LogoutManager.getInstance().handleLogoutType(msg, logoutType);
        }
    }

    /**
     * notifyType 0 with the app not in front posts a local notification. notifyType 2 opens the
     * conversation directly. Every other case does nothing.
     */
    private void handlerIM(Context context, PushMessage pushMessage) {
        Logger.debug("messageNotify   " + pushMessage.toString());

        boolean isPushEnable = SystemUtils.isPushEnabled(App.getInstance().getAppContext(), App.getInstance().isPushEnabled());
        if (!isPushEnable && pushMessage.getNotifyType() == 0) {
            Logger.info("messageNotify   透传消息");

            String message = pushMessage.getText();

            // Transfer text replaces the body only when both transferFrom and transferType are
            // set. Types "1" and "6" pick different templates, and any other type keeps the
            // original text.
            if (!TextUtils.isEmpty(pushMessage.getTransferFrom()) &&
                    !TextUtils.isEmpty(pushMessage.getTransferType())) {

                if (Objects.equals(pushMessage.getTransferType(), "1")) {
                    message = context.getString(R.string.message_transfer, pushMessage.getTransferFrom(), pushMessage.getTransferTo());
                } else if (Objects.equals(pushMessage.getTransferType(), "6")) {
                    message = context.getString(R.string.message_transfer_queue, pushMessage.getTransferFrom(), pushMessage.getTransferTo());
                }

            }

            String fileType = pushMessage.getFileType();
            String tempTest = message;
            // An image attachment replaces the body with a bracketed photo label, so fileType
            // "image/png" gives "[" + label + "]". The contains test is case-sensitive.
            if (fileType != null && fileType.contains("image")) {
                tempTest = "[" + context.getString(R.string.im_photo) + "]";
            }

            // The notification uses the push title as its title and the conversation id for its
            // back stack and request code.
            new NotificationBuilder().showNewMessage(context, pushMessage.getTitle(), tempTest, pushMessage.getCnvId());

        } else if (pushMessage.getNotifyType() == 2) {
            Logger.info("messageNotify   通知栏推送");

            // Starts MainActivity and MessageActivity together, the same stack that showNewMessage
            // builds into its PendingIntent.
            Intent listIntent = new Intent(context, MainActivity.class);
            listIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            listIntent.putExtra("from", "new message");
            Intent messageIntent = new Intent(context, MessageActivity.class);
            messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            messageIntent.putExtra("cnv_id", pushMessage.getCnvId());
            messageIntent.putExtra("name", pushMessage.getTitle());
            context.startActivities(new Intent[]{listIntent, messageIntent});

        }

    }

    private void handlerSip(Context context, PushMessage pushMessage) {

        Logger.info("收到推送进行sip注册");
        // Every push that reaches handlerSip restarts SIP registration first, whatever its title.
        LoginStateManager.checkRegisterTimeout();

        //推送重连
        AppSdk.registerSipHandler();

        final String statusTitle = pushMessage.getTitle();
        final String statusText = pushMessage.getText();
        final String linkedId = pushMessage.getLinkedId();
        final String owner = pushMessage.getCallId();
        final String from = pushMessage.getFromCaller();
        final String companyName = pushMessage.getCompanyName();
        final String callerName = pushMessage.getCallerName();
        final String fromCallId = pushMessage.getFromCallId();
        // callType comes from getType and transferType from getCallType, so the names cross over
        // here.
        final int callType = pushMessage.getType();
        final long mTimer = pushMessage.getStartTimestamp();
        final int originalRingTimeout = pushMessage.getRingTimeout();
        final int transferType = pushMessage.getCallType();
        final String deleteCdr = pushMessage.getDeleteCdr();
        final int pushDontPop = pushMessage.getPushDontPop();
        final String isVideo = pushMessage.getIsVideo();
        final String doorPreview = pushMessage.getDoorPreview();

        int videoCall;
        // Null or empty isVideo gives videoCall 0; a non-numeric value makes parseInt throw
        // NumberFormatException out through handlePush.
        if (TextUtils.isEmpty(isVideo)) {
            videoCall = 0;
        } else {
            videoCall = Integer.parseInt(isVideo);
        }

        if (!TextUtils.isEmpty(linkedId)) {

            // The part of linkedId before the first dot is treated as seconds, so "1000.7" gives
            // 1000. Long.decode also reads 0x or # prefixes as hex and a leading 0 as octal. A
            // value with no digits before the dot throws NumberFormatException.
            final long timeStamp = Long.decode(linkedId.split("\\.")[0]);
            if (!"Missed Call".equals(statusText)) {

                int ringDuration = CallManager.getInstance().getRingDuration(originalRingTimeout);

                // For notifyType 1, the saved push mode, if any, has its registry initialised
                // again before the call is considered.
                if (pushMessage.getNotifyType() == 1) {
                    String pushMode = PreferenceUtils.getString(context, "sp_push_mode", "");
                    if (!TextUtils.isEmpty(pushMode))
                        PushModeHandler.getRegistry(context, pushMode).init(context);
                }

                // With timeStamp 1000 and ringDuration 30, the call counts only while
                // System.currentTimeMillis is below 1,030,000. A ringDuration of 0 removes the
                // cutoff, and notifyType 2 passes regardless.
                if (ringDuration == 0 || ((timeStamp + ringDuration) * 1000 > System.currentTimeMillis()) || pushMessage.getNotifyType() == 2) {

                    SystemUtils.wakeUp(context);

                    // Work is queued only when no call is active or CallManager reports this push
                    // as part of an existing linked call.
                    if (!CallManager.getInstance().hasCalls()
                            || CallManager.getInstance().isExistingLinkedCall(pushMessage.getNotifyType(), pushMessage.getLinkedId())) {

                        // The incoming-call task is skipped for conferences, for an empty owner
                        // and when pushDontPop is 1.
                        if (!"Conference".equals(statusTitle) && !TextUtils.isEmpty(owner) && pushDontPop != 1) {
                            CallInComingTask callInComingTask = new CallInComingTask(context, statusTitle, from, owner, mTimer, ringDuration, transferType, companyName, videoCall, doorPreview, pushMessage);
                            FutureTask<Void> callInComingFutureTask = new FutureTask<>(callInComingTask);
                            ThreadPoolManager.getInstance().submitCallTask(callInComingFutureTask);
                        }

                        if ("Conference".equals(statusTitle)) {
                            // In pass-through mode a conference push only passes its linkedId and
                            // start time to LinkedIdCache.isDuplicate; otherwise pushConference
                            // runs on the call queue.
                            if (AppManager.isPassThroughPush()) {
                                LinkedIdCache.getInstance().isDuplicate(linkedId, mTimer);
                            } else {
                                Callable<Void> callable = () -> pushConference(context, owner, from, ringDuration, transferType, pushMessage);
                                FutureTask<Void> pushCallFutureTask = new FutureTask<>(callable);
                                ThreadPoolManager.getInstance().submitCallTask(pushCallFutureTask);
                            }
                        }

                    }

                }

            }

        }

        // Missed calls skip the ring-time block above and are queued here even with an empty
        // linkedId.
        if ("Missed Call".equals(statusText)) {
            Callable<Void> callable = () -> pushMissedCall(context, callType, mTimer, linkedId, statusTitle, deleteCdr, pushDontPop, callerName, pushMessage);
            FutureTask<Void> pushCallFutureTask = new FutureTask<>(callable);
            ThreadPoolManager.getInstance().submitCallTask(pushCallFutureTask);

        } else if ("New Voicemail".equals(statusTitle)) {

            // The local voicemail notification is posted only in pass-through mode, and only when
            // the app is not in front or the process is alive.
            boolean isVoicemailPushUnreceived = AppManager.isPassThroughPush()
                    && (!SystemUtils.isPushEnabled(context, App.getInstance().isPushEnabled()) || SystemUtils.isProcessAlive(context));

            if (isVoicemailPushUnreceived) {
                NotificationSender builder = new NotificationBuilder();
                String fromName;
                // Without fromCallId, the caller name stands in as the display name.
                if (TextUtils.isEmpty(fromCallId)) {
                    fromName = callerName;
                } else {
                    fromName = AppManager.getDisplayName(fromCallId);
                }
                String title;
                // callerName must be non-null here. With callerName "Desk <201>" and fromName "201",
                // the title is "Desk <201>".
                if (callerName.contains(fromName)) {
                    title = callerName;
                } else {
                    title = fromName;
                }
                // statusTitle becomes only the "from" extra; title is the notification body.
                builder.showVoicemailNotification(context, statusTitle, title);
            }

            // 通知栏推送
            if (pushMessage.getNotifyType() == 2) {
                // notifyType 2 opens the main screen directly, whether or not a notification was
                // posted.
                Intent intent = new Intent();
                intent.setClass(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("from", statusTitle);
                context.startActivity(intent);
            }

        } else if ("Heartbeat".equals(statusTitle)) {

            // A heartbeat starts a cached login only when LoginStateManager reports no real login.
            if (!LoginStateManager.isRealLoggedIn()) {
                Logger.info("linkus 主进程还活着，重新登录");
                AppSdk.cacheLogin(NetworkUtils.getLoginCache(context));
            }

        }

    }

    public void handlePush(Context context, PushMessage pushMessage) {

        // More than 500 open file descriptors only logs an error and the descriptor details;
        // handling goes on.
        if (AppUtils.getFdCount() > 500) {
            Logger.error(new RuntimeException("FDCounts error"), "fd too large");
            Logger.info(AppUtils.getFdInfo());
        }

        Logger.info("handlerPush   " + pushMessage.toString());
        AccountModel lastAccount = AccountManager.getInstance().getSavedAccount();
        Logger.info("handlerPush   lastAccount == " + lastAccount);

        String serverUniqueMark = pushMessage.getSn();

        // The sn filter applies only when both a saved account and a push sn exist; a push without
        // sn, or with no saved account, passes.
        if (lastAccount != null && !TextUtils.isEmpty(serverUniqueMark)) {
            if (!Objects.equals(lastAccount.getSnCode(), serverUniqueMark)) {
                Logger.info("handlerPush   ServerUniqueMark == " + lastAccount.getSnCode() + ", sn== " + serverUniqueMark);
                return;
            }
        }

        // Status handling runs before the split, so a logout title can act even on a chat or SIP
        // push.
        handlerStatus(context, pushMessage);
        // Call-style pushes keep the default cnvId of -1, so any id of 0 or more marks a chat
        // push.
        if (pushMessage.getCnvId() > -1L) {
            handlerIM(context, pushMessage);
            return;
        }

        // SIP handling needs the login result; without it the push stops here.
        if (LoginManager.getInstance().getLoginResultModel() == null) {
            Logger.info("handlerPush  登录信息为空，sip无法注册");
            return;
        }

        handlerSip(context, pushMessage);
    }

    public void handleImPush(Context context, String notifyContent) {

        if (TextUtils.isEmpty(notifyContent)) return;
        JSONObject json;
        try {
            // Expects JSON with sessionID and an integer type. Type 1 opens a P2P session and any
            // other value a team session, so {"sessionID":"a1","type":2} opens team session a1. A
            // missing key does nothing, and text that is not JSON ends in the logged
            // JSONException.
            json = JSON.parseObject(notifyContent);
            String nim_id = json.getString("sessionID");
            Integer type = json.getInteger("type");// 1: P2P, otherwise Team

            if (nim_id != null && type != null) {

                SessionTypeEnum sessionTypeEnum = type == 1 ? SessionTypeEnum.P2P : SessionTypeEnum.Team;
                // An empty message for the session, wrapped in a one-element list, is put in the
                // intent under the notify-content extra key.
                IMMessage imMessage = MessageBuilder.createEmptyMessage(nim_id, sessionTypeEnum, 0L);
                ArrayList<IMMessage> imMessages = new ArrayList<>();
                imMessages.add(imMessage);
                Intent mIntent = new Intent();
                mIntent.setComponent(getNotificationEntrance(context));
                // SINGLE_TOP with CLEAR_TOP reuses an existing entrance activity on the task
                // instead of stacking a new one.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mIntent.setAction("android.intent.action.VIEW");
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", imMessages);
                context.startActivity(mIntent);

            }
        } catch (JSONException e) {
            Logger.warn("handlerIM %s", e);
        }
    }

    /**
     * Uses the entrance class set in the UserPreferences status config, falling back to the
     * component of the package's launch intent.
     */
    private ComponentName getNotificationEntrance(Context context) {
        Class<?> mainClazz = UserPreferences.getStatusConfig(context).notificationEntrance;
        if (mainClazz == null) {
            PackageManager pm = context.getPackageManager();
            return pm.getLaunchIntentForPackage(context.getPackageName()).getComponent();
        } else {
            return new ComponentName(context, mainClazz);
        }
    }

    // lets a checked exception pass through a method that does not declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
