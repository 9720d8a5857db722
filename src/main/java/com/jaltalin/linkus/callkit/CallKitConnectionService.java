/*
 * Telecom-facing service that turns each incoming or outgoing call request for the app's
 * self-managed account into a CallKitConnection, keyed by a call ID carried in the request extras.
 * Both create paths build and configure the connection first. They then refuse it when the ID is
 * missing or already held by ConnectionRegistry, and otherwise store it there. Failure callbacks
 * from Telecom become sticky EventBus notices through the registry.
 */
package com.jaltalin.linkus.callkit;

import android.os.Build;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.ConnectionService;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import androidx.annotation.RequiresApi;

import log.Logger;

@RequiresApi(api = Build.VERSION_CODES.O)
public class CallKitConnectionService extends ConnectionService {

    @Override
    public void onCreate() {
        Logger.info("callKit ConnectionService onCreate()");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Logger.info("callKit ConnectionService onDestroy()");
        super.onDestroy();
    }

    @Override
    public Connection onCreateIncomingConnection(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {
        String caller = getCallIdFromRequest(request);

        Logger.info("callKit onCreateIncomingConnection caller = %s", caller);

        CallKitConnection connection = new CallKitConnection(CallKitConnection.CallDirection.Incoming, caller);
        // Starts in the ringing state, so the call is an unanswered incoming call. The display
        // name is set to the call ID, which the registry later uses as the map key when the
        // connection removes itself.
        connection.setRinging();
        // indicate the address.
        connection.setAddress(request.getAddress(), TelecomManager.PRESENTATION_ALLOWED);
        connection.setCallerDisplayName(caller, TelecomManager.PRESENTATION_ALLOWED);
        connection.setConnectionCapabilities(connection.getConnectionCapabilities()
                | Connection.CAPABILITY_HOLD
                | Connection.CAPABILITY_SUPPORT_HOLD);

        // A null ID, or one already registered, gets a locally disconnected and destroyed
        // connection and a null return. The existing registry entry is left untouched, so a second
        // request for "1001" while "1001" is live never replaces the first.
        if (caller == null || ConnectionRegistry.getInstance().hasConnection(caller)) {
            connection.setDisconnected(new DisconnectCause(DisconnectCause.LOCAL));
            connection.destroy();
            return null;
        }

        ConnectionRegistry.getInstance().addConnection(caller, connection);
        return connection;
    }

    @Override
    public void onCreateIncomingConnectionFailed(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {
        Logger.info("callKit onCreateIncomingConnectionFailed ");
        super.onCreateIncomingConnectionFailed(connectionManagerPhoneAccount, request);

        // Posts a sticky INCOMING_FAILED event, so a subscriber that registers after the failure
        // still receives it.
        ConnectionRegistry.getInstance().notifyIncomingFailed();
    }

    @Override
    public Connection onCreateOutgoingConnection(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {
        String callee = getCallIdFromRequest(request);

        Logger.info("callKit onCreateOutgoingConnection callee = %s", callee);

        CallKitConnection connection = new CallKitConnection(CallKitConnection.CallDirection.Outgoing, callee);
        // Outgoing calls start in the dialing state and then get the same call-ID, display-name
        // and hold-capability setup as the incoming path.
        connection.setDialing();
        // indicate the address.
        connection.setAddress(request.getAddress(), TelecomManager.PRESENTATION_ALLOWED);
        connection.setCallerDisplayName(callee, TelecomManager.PRESENTATION_ALLOWED);
        connection.setConnectionCapabilities(connection.getConnectionCapabilities()
                | Connection.CAPABILITY_HOLD
                | Connection.CAPABILITY_SUPPORT_HOLD);

        if (callee == null || ConnectionRegistry.getInstance().hasConnection(callee)) {
            connection.setDisconnected(new DisconnectCause(DisconnectCause.LOCAL));
            connection.destroy();
            return null;
        }

        ConnectionRegistry.getInstance().addConnection(callee, connection);
        return connection;
    }

    @Override
    public void onCreateOutgoingConnectionFailed(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {
        Logger.info("callKit onCreateOutgoingConnectionFailed ");
        super.onCreateOutgoingConnectionFailed(connectionManagerPhoneAccount, request);

        // Same sticky-event pattern as the incoming failure, with OUTGOING_FAILED as the event.
        ConnectionRegistry.getInstance().notifyOutgoingFailed();
    }

    /**
     * Reads the ID that PhoneAccountManager stored under this key. For incoming calls it sits
     * directly in the bundle given to addNewIncomingCall; for outgoing calls it sits in the
     * EXTRA_OUTGOING_CALL_EXTRAS bundle. Either way Telecom presents it as the request extras, and
     * getString yields null when the key is absent.
     */
    private String getCallIdFromRequest(ConnectionRequest request) {
        return request.getExtras().getString("com.jaltalin.linkus.callkit.CALL_KIT_MANAGER_CALL_ID");
    }
}
