/*
 * Registers the app's self-managed Telecom phone account and hands new calls to Telecom through
 * it. The account handle is CallKitConnectionService plus the label "linkus.sip". Each method
 * rebuilds it the same way, so requests match the account registered in the constructor. Incoming
 * calls go through addNewIncomingCall and outgoing calls through placeCall. Each carries the call
 * ID under the key CallKitConnectionService reads, which ties the created connection back to the
 * app's call. Permission refusals are logged and the call is dropped, while SecurityExceptions are
 * logged and rethrown.
 */
package com.jaltalin.linkus.callkit;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import androidx.annotation.NonNull;

import com.jaltalin.linkus.App;

import log.Logger;

@TargetApi(Build.VERSION_CODES.O)
public class PhoneAccountManager {

    public PhoneAccountManager(@NonNull final Context context) {
        TelecomManager telecomManager = (TelecomManager) context.getApplicationContext().getSystemService(Context.TELECOM_SERVICE);
        String label = "linkus.sip";

        PhoneAccountHandle phoneAccountHandle =
                new PhoneAccountHandle(
                        new ComponentName(
                                context.getApplicationContext(), CallKitConnectionService.class),
                        label);
        try {
            // Registers only when Telecom has no account for this handle, so repeated construction
            // does not register again. A null TelecomManager skips registration entirely.
            if(telecomManager != null && telecomManager.getPhoneAccount(phoneAccountHandle) == null) {
                Bundle Extras = new Bundle();
                PhoneAccount.Builder builder = PhoneAccount.builder(phoneAccountHandle, label);
                // Accepts tel and sip addresses and is self-managed, which matches
                // PROPERTY_SELF_MANAGED on each connection; the extras bundle is empty.
                builder.addSupportedUriScheme("tel")
                        .setExtras(Extras)
                        .addSupportedUriScheme("sip")
                        .setCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED);

                PhoneAccount phoneAccount = builder.build();
                telecomManager.registerPhoneAccount(phoneAccount);
            }
        } catch (SecurityException e) {
            Logger.error("callKit CallKitManager Something wrong with permissions", e);
            throw e;
        }
    }

    /**
     * Builds a sip URI from the raw number; for example, "1001" becomes sip:1001.
     */
    private Uri uriForNumber(@NonNull String number) {
        return Uri.fromParts("sip", number, null);
    }

    void addIncomingCall(String callerNumber) {
        TelecomManager telecomManager = (TelecomManager) App.getInstance().getApplicationContext().getSystemService(Context.TELECOM_SERVICE);
        PhoneAccountHandle handle = new PhoneAccountHandle(new ComponentName(App.getInstance().getApplicationContext(),
                                                CallKitConnectionService.class), "linkus.sip");

        Logger.info("callKit CallKitManager putIncomingCall callerNumber=%s", callerNumber);

        Bundle callInfo = new Bundle();
        try {
            // The service later reads this sip address through request.getAddress(). The raw
            // number is also stored separately as the call ID.
            callInfo.putParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS, uriForNumber(callerNumber));
            callInfo.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, handle);
            callInfo.putString("com.jaltalin.linkus.callkit.CALL_KIT_MANAGER_CALL_ID", callerNumber);

            if (telecomManager != null) {
                // If Telecom refuses a new incoming call for this account, nothing is added and no
                // event is raised; only the log records the refusal. A null TelecomManager also
                // adds nothing.
                if (!telecomManager.isIncomingCallPermitted(handle)) {
                    Logger.error("CallKitManager Cannot add new incoming call in telManager subsystem: NOT permitted");
                    return;
                }
                telecomManager.addNewIncomingCall(handle, callInfo);
            }
        } catch (SecurityException e) {
            Logger.error("CallKitManager Cannot add new incoming call in telManager subsystem: " + e);
            throw e;
        }
    }

    void placeOutgoingCall(String calleeNumber) {
        TelecomManager telecomManager = (TelecomManager) App.getInstance().getApplicationContext().getSystemService(Context.TELECOM_SERVICE);
        PhoneAccountHandle phoneAccount = new PhoneAccountHandle(new ComponentName(App.getInstance().getApplicationContext(),
                                                    CallKitConnectionService.class), "linkus.sip");

        Logger.info("callKit CallKitManager putOutgoingCall calleeNumber=%s", calleeNumber);

        Bundle callInfo = new Bundle();
        try {
            callInfo.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccount);

            Bundle extras = new Bundle();
            // Unlike incoming calls, the call ID goes in a nested EXTRA_OUTGOING_CALL_EXTRAS
            // bundle, which Telecom delivers as the outgoing ConnectionRequest extras.
            extras.putString("com.jaltalin.linkus.callkit.CALL_KIT_MANAGER_CALL_ID", calleeNumber);
            callInfo.putParcelable(TelecomManager.EXTRA_OUTGOING_CALL_EXTRAS, extras);
            if (telecomManager != null) {
                if (!telecomManager.isOutgoingCallPermitted(phoneAccount)) {
                    Logger.info("callKit CallKitManager Cannot add new outgoing call to telManager system service: NOT permitted");
                    return;
                }
                // The callee goes to Telecom as a sip URI, and the service copies it onto the
                // connection as its address.
                telecomManager.placeCall(uriForNumber(calleeNumber), callInfo);
            }
        } catch (SecurityException e) {
            Logger.error("callKit CallKitManager Cannot add new outgoing call to telManager system service" + e);
            throw e;
        }
    }
}
