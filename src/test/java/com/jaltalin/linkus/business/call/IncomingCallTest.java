package com.jaltalin.linkus.business.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import com.daren.ring.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.jaltalin.linkus.business.call.ring.RingFragment;
import com.jaltalin.linkus.libs.utils.LoginStateManager;
import com.jaltalin.linkus.libs.utils.remoteControlUtil.MediaButtonReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.pbx.Pbx;
import testing.AppTestBase;

/** Incoming calls (E jobs): raised by the PBX through the SDK's callbacks, rung and answered on the call screen. */
public class IncomingCallTest extends AppTestBase {

    /** E1: a call from another extension opens the call screen on its ring page. */
    @Test
    public void anIncomingCallRingsOnTheCallScreen() throws Exception {
        Activity main = mainScreenReadyToCall();
        Pbx.incomingCall("1002", "Bob Jones");
        CallContainerActivity call = callScreen(main);
        assertNotNull(call);
        assertTrue(waitFor(() -> call.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof RingFragment)));
        assertTrue(waitFor(() -> shows(call, "Bob Jones")));
        assertTrue(waitFor(() -> shows(call, call.getString(R.string.call_state_ringing))));
    }

    /** E2: answering connects the call at the PBX and shows the in-call controls. */
    @Test
    public void answeringConnectsTheCall() throws Exception {
        Activity main = mainScreenReadyToCall();
        Pbx.incomingCall("1002", "Bob Jones");
        CallContainerActivity call = callScreen(main);
        assertTrue(waitFor(() -> call.findViewById(R.id.iv_ring_accept) != null));
        call.findViewById(R.id.iv_ring_accept).performClick();
        assertTrue(waitFor(() -> Pbx.liveCall("1002").containsKey("answered") && shows(call, "End call")));
    }

    /** E2: declining turns the caller away (busy): the PBX ends the call unanswered and the screen closes. */
    @Test
    public void decliningTurnsTheCallerAway() throws Exception {
        Activity main = mainScreenReadyToCall();
        Pbx.incomingCall("1002", "Bob Jones");
        CallContainerActivity call = callScreen(main);
        assertTrue(waitFor(() -> call.findViewById(R.id.iv_ring_decline) != null));
        call.findViewById(R.id.iv_ring_decline).performClick();
        assertTrue(waitFor(() -> Pbx.liveCall("1002") == null && call.isFinishing()));
        assertEquals("noanswer", Pbx.lastRecordWith("1002").getString("status"));
    }

    /** E5: a second call during a call waits; "Hold and answer" holds the first and makes the second the current call. */
    @Test
    public void aWaitingCallIsAnsweredWhileTheFirstIsHeld() throws Exception {
        Activity main = mainScreenReadyToCall();
        Pbx.incomingCall("1002", "Bob Jones");
        CallContainerActivity call = callScreen(main);
        assertTrue(waitFor(() -> call.findViewById(R.id.iv_ring_accept) != null));
        call.findViewById(R.id.iv_ring_accept).performClick();
        assertTrue(waitFor(() -> Pbx.liveCall("1002").containsKey("answered") && shows(call, "End call")));

        Pbx.incomingCall("1003", "Carol White");
        assertTrue(waitFor(() -> shows(call, "Carol White") && shows(call, "Hold and answer")));
        tap(call, "Hold and answer");
        assertTrue(waitFor(() -> Pbx.liveCall("1003").containsKey("answered") && shows(call, "End call")));
        assertTrue(Pbx.liveCall("1002").getBooleanValue("hold"));
        // Carol is the call on screen; Bob waits in the switch row
        assertEquals("Carol White", ((android.widget.TextView) call.findViewById(R.id.tv_contact_name)).getText().toString());
        assertEquals("Bob Jones", ((android.widget.TextView) call.findViewById(R.id.tv_switch_call_name)).getText().toString());
    }

    /**
     * E2 by the headset button, on a call that rings on after the call before it ended (a dialled call, here
     * Carol added to Bob's, sets the button to answer): it answers the ringing call once, from the ring page
     * on screen, and the in-call page replaces the ring page.
     */
    @Test
    public void theHeadsetButtonAnswersACallThatRingsOnAfterTheFirstEnds() throws Exception {
        Activity main = mainScreenReadyToCall();
        int bob = Pbx.incomingCall("1002", "Bob Jones");
        CallContainerActivity call = callScreen(main);
        assertTrue(waitFor(() -> call.findViewById(R.id.iv_ring_accept) != null));
        call.findViewById(R.id.iv_ring_accept).performClick();
        assertTrue(waitFor(() -> Pbx.liveCall("1002").containsKey("answered") && shows(call, "End call")));
        tap(call, "Add call");
        assertTrue(waitFor(() -> call.findViewById(R.id.incall_call) != null));
        type(call, R.id.widget_dial_input, "1003");
        call.findViewById(R.id.incall_call).performClick();
        assertTrue(waitFor(() -> Pbx.liveCall("1003") != null && Pbx.liveCall("1003").containsKey("answered")));
        Pbx.farEndHangsUp(Pbx.liveCall("1003").getIntValue("id"));
        assertTrue(waitFor(() -> Pbx.liveCall("1003") == null && shows(call, "Bob Jones")));
        Pbx.incomingCall("1004", "Dave Brown");
        assertTrue(waitFor(() -> shows(call, "Hold and answer")));
        Pbx.farEndHangsUp(bob);
        assertTrue(waitFor(() -> call.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof RingFragment)));

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(RuntimeEnvironment.getApplication(), MediaButtonReceiver.class)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
        assertTrue(waitFor(() -> Pbx.liveCall("1004").containsKey("answered") && shows(call, "End call")));
    }

    /** E4: a call from the door station (1090) offers Preview; it shows the door's video before answering. */
    @Test
    public void aDoorStationCallShowsItsVideoBeforeAnswering() throws Exception {
        Activity main = mainScreenReadyToCall();
        Pbx.incomingCall("1090", "Front Door");
        CallContainerActivity call = callScreen(main);
        assertTrue(waitFor(() -> shows(call, "Preview")));
        assertFalse(call.findViewById(R.id.videoView).isShown());
        call.findViewById(R.id.iv_ring_preview).performClick();
        assertTrue(waitFor(() -> call.findViewById(R.id.videoView).isShown()));
        assertTrue(Pbx.liveCall("1090").getBooleanValue("previewing"));
        assertFalse(Pbx.liveCall("1090").containsKey("answered"));
    }

    /**
     * E3: a call pushed while the connection to the PBX is lost wakes the app and rings; answered, it connects once
     * the connection is back (a heartbeat push): the app registers and the PBX hands over the call.
     */
    @Test
    public void aPushedCallWakesTheAppAndRings() throws Exception {
        // consent given on the launcher's dialog, which starts the push handling, then login
        Activity main = next(logIn(loginScreenFromLauncher(), "1001", "Alice#2025"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
        assertTrue(waitFor(Pbx::isRegistered));
        Pbx.loseConnection();
        assertTrue(waitFor(() -> !LoginStateManager.isLoggedIn()));
        Pbx.pushCall("1003", "Carol White");
        letTimePass(Duration.ofSeconds(1)); // the push is handled a moment after it arrives
        CallContainerActivity call = callScreen(main);
        assertNotNull(call);
        assertTrue(waitFor(() -> shows(call, "Carol White") && call.findViewById(R.id.iv_ring_accept) != null));
        call.findViewById(R.id.iv_ring_accept).performClick();
        // a heartbeat push brings the connection back: the app logs in from its cache and registers again
        Map<String, String> heartbeat = new HashMap<>();
        heartbeat.put("title", "Heartbeat");
        heartbeat.put("sn", "3631A2500001");
        assertTrue(FirebaseMessagingService.deliver(main, heartbeat));
        assertTrue(waitFor(() -> Pbx.liveCall("1003").containsKey("answered") && shows(call, "End call")));
    }
}
