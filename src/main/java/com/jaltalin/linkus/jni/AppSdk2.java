/*
 * Starts conference calls and forwards conference status events, alongside native calls bound to
 * this class. newStartConference first posts code 1001 to AppSdk's main-thread handler, sets
 * CallManager's context if none is set, then starts the conference through SdkApiHolder. Status
 * events go to a new SdkEventImpl.
 */
package com.jaltalin.linkus.jni;

import android.content.Context;
import android.os.Message;

import com.jaltalin.linkus.model.ResultModel;

import log.Logger;

import app.login.CallManager;
import app.login.SdkApiHolder;

public class AppSdk2 {
    static {
        System.loadLibrary("iconv");
        System.loadLibrary("xml2");
        System.loadLibrary("webrtc");
        System.loadLibrary("appSdk");
    }

    public static void doConferenceStatusChange(Object object, String peerNum, String status, int cups) {
        new SdkEventImpl().doConferenceStatusChange(object, peerNum, status, cups);
    }

    public static ResultModel newStartConference(Context context, String number, String[] userIds) {
        Logger.info("===============newStartConference=================");
        // The main thread later gives the context to RemoteControlHelper, refreshes
        // CallSessionHelper and sets the remote state to 1. This happens asynchronously and may
        // run after the conference call below returns.
        Message msg = new Message();
        msg.what = 1001;
        msg.obj = context;
        AppSdk.handler.sendMessage(msg);
        // Sets CallManager's context only when none is set, so an existing context stays in place.
        if (CallManager.getInstance().getContext() == null) {
            CallManager.getInstance().setContext(context);
        }
        // Starts the conference through the SdkApi that SdkApiHolder provides, on the caller's
        // thread, and returns its ResultModel unchanged.
        return SdkApiHolder.getInstance().getSdkApi().startConferenceBlock(number, userIds);
    }

    public static native void setLogFloder(String path);

    public static native ResultModel startConferenceBlock(String confernce, String[] arrUserIds);

    public static native void startLocalRecord(int callType);

    public static native int muteAllConferenceMemberBlock(String confernce_id, String user_id, boolean muteAll);

    public static native int kickConferenceMemberBlock(String confernce_id, String user_id);

    public static native int inviteConferenceMemberBlock(String confernce_id, String user_id);

    public static native String getDebugSystemReportData(String packageName);

    public static native int muteConferenceMemberBlock(String confernce_id, String user_id, boolean isMute);

    public static native void setIceEnable(int ice);

    public static native int reinviteConferenceMemberBlock(String confernce_id, String call_id);

    public static native ResultModel getConferenceStatusBlock();

    public static native void setCodec(String code);

    public static native int endConferenceBlock(String confernce_id, String call_id);

    public static native ResultModel getConferenceInfoBlock(String confern, String conference_id);

    public static native int returnConferenceBlock(String local_id, String confernce_id);

    public static native void setSdkAndSipLog(String fsLog, String pjLog);
}
