/*
 * Process-wide entry point the rest of the app uses to drive the CallKit layer. init creates one
 * instance and registers the phone account, call creation goes to PhoneAccountManager, and state
 * changes for an existing call ID go to ConnectionRegistry. The registry calls are skipped below
 * Android O, because the registry requires that API level.
 */
package com.jaltalin.linkus.callkit;

import android.content.Context;
import android.os.Build;

import log.Logger;

public class CallKitManager {

    public static CallKitManager instance;
    private PhoneAccountManager accountManager ;

    /**
     * Only the first call creates the instance and registers the account; later calls do nothing
     * until release clears the instance.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new CallKitManager();
            instance.createAccountManager(context);
            Logger.info("初始化CallKit功能");
        }
    }

    public static void release() {
        instance = null;
        Logger.info("关闭CallKit功能");
    }

    public CallKitManager() {
    }

    /**
     * Requires createAccountManager to have run, as init does, because accountManager is null
     * until then; the same holds for addOutgoingCall.
     */
    public void addIncomingCall(String number) {
        accountManager.addIncomingCall(number);
    }

    public void createAccountManager(Context applicationContext) {
        accountManager = new PhoneAccountManager(applicationContext);
    }

    public void addOutgoingCall(String number) {
        accountManager.placeOutgoingCall(number);
    }


    public void setCallActive(String callId) {
        Logger.info("CallKit setActive number=%s", callId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ConnectionRegistry.getInstance().setConnectionActive(callId);
        }
    }

    public void setCallDisconnectCause(String callId, int cause) {
        Logger.info("CallKit setDisConnectedCause number=%s, cause=%d", callId, cause);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Any nonzero app cause becomes 6 and zero becomes 2 before reaching DisconnectCause.
            // For example, cause 17 becomes 6 and cause 0 becomes 2.
            if (cause != 0) {
                cause = 6;
            } else {
                cause = 2;
            }
            ConnectionRegistry.getInstance().setConnectionDisconnectCause(callId, cause);
        }
    }

    public void setAllCallsDisconnected() {
        Logger.info("CallKit setDisConnectedCauseAll");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ConnectionRegistry.getInstance().setAllConnectionsDisconnected();
        }
    }

    public void setCallOnHold(String callId) {
        Logger.info("CallKit setHold number=%s", callId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ConnectionRegistry.getInstance().setConnectionOnHold(callId);
        }
    }

    public void setCallRoute(String callId, int route) {
        Logger.info("CallKit setRoute number=%s, index=%d", callId, route);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ConnectionRegistry.getInstance().setConnectionRoute(callId, route);
        }
    }
}
