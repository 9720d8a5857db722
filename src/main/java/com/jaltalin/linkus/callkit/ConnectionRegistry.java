/*
 * Shared store of live CallKitConnection objects keyed by call ID, plus the one listener that
 * turns Telecom user actions into app actions. CallKitConnectionService adds connections here, and
 * CallKitManager looks them up by the same ID to set them active, on hold, routed or disconnected.
 * A disconnected connection removes itself through the listener. When the app reports isImReady,
 * user actions are posted as sticky String events on the default EventBus. Otherwise, answer,
 * reject and disconnect are queued as tasks on the call thread pool and act on the first call in
 * CallManager's list.
 */
package com.jaltalin.linkus.callkit;

import android.os.Build;
import android.telecom.CallAudioState;
import android.telecom.Connection;
import android.telecom.DisconnectCause;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import app.threadpool.ThreadPoolManager;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.call.InCallPresenter;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.model.InCallModel;

import callaction.CallActionHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;

import app.login.CallManager;

import org.greenrobot.eventbus.EventBus;

import log.Logger;

@RequiresApi(api = Build.VERSION_CODES.O)
public class ConnectionRegistry {

    private static volatile ConnectionRegistry instance;
    /**
     * A ConcurrentHashMap, so Telecom callbacks and app threads can read and change it at the same
     * time, and iteration tolerates removals made while it runs.
     */
    private volatile Map<String, CallKitConnection> connections;


    public ConnectionRegistry() {
        this.connections = new ConcurrentHashMap<>();
    }


    private CallKitConnection getConnection(String index) {
        return getConnections().get(index);
    }

    /**
     * Lazily creates the shared instance on first use.
     */
    public static ConnectionRegistry getInstance() {
        if (instance == null) {
            instance = new ConnectionRegistry();
        }
        return instance;
    }

    /**
     * Every stored connection gets the same listener, so callbacks from any call land in this
     * registry. Putting an existing key replaces the stored connection, which is why the service
     * checks hasConnection first.
     */
    public void addConnection(String number, CallKitConnection connection) {
        connection.setListener(listener);
        getConnections().put(number, connection);
    }

    public boolean hasConnection(String number) {
        return getConnections().containsKey(number);
    }

    public Map<String, CallKitConnection> getConnections() {
        return connections;
    }

    /**
     * EventBus keeps only the latest sticky event per event class, so each sticky String posted
     * here replaces the previous sticky String for later subscribers.
     */
    void notifyIncomingFailed() {
        EventBus.getDefault().postSticky("INCOMING_FAILED");
    }

    void notifyOutgoingFailed() {
        EventBus.getDefault().postSticky("OUTGOING_FAILED");
    }

    public void setConnectionActive(String index) {
        if (getConnection(index) != null)
            getConnection(index).setActive();
    }

    void setConnectionDisconnectCause(String index, int cause) {
        if (getConnection(index) != null)
            getConnection(index).disconnectWithCause(cause);
    }

    /**
     * disconnectWithCause makes each connection remove itself from this same map during the loop.
     * The concurrent map's iterator does not fail on those removals.
     */
    void setAllConnectionsDisconnected() {
        Map<String, CallKitConnection> map = getConnections();
        if (CollectionUtils.isNotEmpty(map)) {
            Logger.info("callKit setDisConnectedCauseAll mapLength=%d", map.size());
            for (CallKitConnection value : map.values()) {
                if (value == null) {
                    continue;
                }
                Logger.info("callKit setDisConnectedCauseAll displayName=%s", value.getCallerDisplayName());
                value.disconnectWithCause(DisconnectCause.LOCAL);
            }
        }
    }

    void setConnectionOnHold(String index) {
        if (getConnection(index) != null)
            getConnection(index).setOnHold();
    }

    void setConnectionRoute(String index, int route) {
        Connection connection = getConnection(index);
        if (connection == null)
            return;

        Logger.info("callKit real setRoute index = %d", route);

        // Maps the app's route index to a Telecom route: 0 is earpiece or wired headset, 1 is
        // speaker and 2 is Bluetooth. Any other value leaves the route unchanged.
        switch (route) {
            case 0:
                connection.setAudioRoute(CallAudioState.ROUTE_WIRED_OR_EARPIECE);
                break;
            case 1:
                connection.setAudioRoute(CallAudioState.ROUTE_SPEAKER);
                break;
            case 2:
                connection.setAudioRoute(CallAudioState.ROUTE_BLUETOOTH);
                break;
        }
    }

    private CallKitConnection.ConnectionListener listener =  new CallKitConnection.ConnectionListener() {
        @Override
        public void onConnectionRemoved(CallKitConnection connection) {
            // The service set the display name to the call ID at creation, so it matches the key
            // the connection was stored under.
            String key = connection.getCallerDisplayName();
            getConnections().remove(key);
        }

        @Override
        public void onHoldRequested() {
            EventBus.getDefault().postSticky("ON_HOLD");
        }

        @Override
        public void onDisconnectRequested() {
            // Disconnect, reject and answer share one pattern. When the app is ready an event is
            // posted; otherwise a FutureTask is queued on the call-task pool to act directly.
            if (App.getInstance().isImReady()) {
                EventBus.getDefault().postSticky("ON_DISCONNECT_OR_ON_ABORT");
            } else {
                FutureTask<Void> task = new FutureTask<>(ConnectionRegistry.this::disconnectCallTask);
                ThreadPoolManager.getInstance().submitCallTask(task);
            }
        }

        @Override
        public void onUnholdRequested() {
            EventBus.getDefault().postSticky("ON_UN_HOLD");
        }

        @Override
        public void onRejectRequested() {
            if (App.getInstance().isImReady()) {
                EventBus.getDefault().postSticky("REJECT_CALL");
            } else {
                FutureTask<Void> task = new FutureTask<>(ConnectionRegistry.this::rejectCallTask);
                ThreadPoolManager.getInstance().submitCallTask(task);
            }
        }

        @Override
        public void onAbortRequested() {
            // Abort always posts the event and has no thread-pool fallback.
            EventBus.getDefault().postSticky("ON_DISCONNECT_OR_ON_ABORT");
        }

        @Override
        public void onAnswerRequested() {
            if (App.getInstance().isImReady()) {
                EventBus.getDefault().postSticky("ANSWER_CALL");
            } else {
                FutureTask<Void> task = new FutureTask<>(ConnectionRegistry.this::answerCallTask);
                ThreadPoolManager.getInstance().submitCallTask(task);
            }
        }
    };

    /**
     * Calls holdCurrentCall on a new InCallPresenter built with a null first argument. Exceptions
     * are logged, not rethrown, and the finally block removes the first queued call task even when
     * the action fails.
     */
    private Void disconnectCallTask() throws Exception {
        try {
            new InCallPresenter(null, App.getInstance().getAppContext()).holdCurrentCall();
        } catch (Exception e) {
            Logger.exception(e, "onDisconnect");
        } finally {
            ThreadPoolManager.getInstance().removeFirstCallTask();
        }

        return null;
    }

    private Void rejectCallTask() throws Exception {
        try {
            // Acts on the first call in CallManager's list, and any exception from the lookup or
            // the reject is only logged. A call with no conference ID passes its call number,
            // otherwise the conference admin; for example, confId "" and number "1001" passes
            // "1001".
            InCallModel model = CallManager.getInstance().getCallList().getFirst();
            CallActionHelper yView = new CallActionHelper();
            String confAdmin = TextUtils.isEmpty(model.getConfId()) ? model.getCallNumber() : model.getConfAdmin();
            yView.reject(App.getInstance().getAppContext(), model.getCallId(), confAdmin);
        } catch (Exception e) {
            Logger.exception(e, "onReject");
        } finally {
            ThreadPoolManager.getInstance().removeFirstCallTask();
        }

        return null;
    }

    private Void answerCallTask() throws Exception {
        try {
            InCallModel model = CallManager.getInstance().getCallList().getFirst();
            CallActionHelper yView = new CallActionHelper();
            String confAdmin = TextUtils.isEmpty(model.getConfId()) ? model.getCallNumber() : model.getConfAdmin();
            // Answers with the call ID and conference ID, using the same call lookup and admin
            // choice as rejectCallTask.
            yView.answer(model.getCallId(), model.getConfId(), confAdmin);
        } catch (Exception e) {
            Logger.exception(e, "onAnswer");
        } finally {
            ThreadPoolManager.getInstance().removeFirstCallTask();
        }

        return null;
    }
}
