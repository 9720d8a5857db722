package com.jaltalin.linkus.business.main.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.TextView;

import java.time.Duration;


import com.daren.ring.R;
import com.jaltalin.linkus.business.call.CallContainerActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.pbx.Pbx;
import testing.AppTestBase;

/** Outgoing calls (D jobs): from the dial pad and its matches, through the call screen, to the PBX. */
public class DialTest extends AppTestBase {

    /** D1: the pad calls the extension; once it answers the screen counts the call; an empty press refills the number. */
    @Test
    public void dialingFromThePadCallsTheExtensionAndAnEmptyPressRefillsIt() throws Exception {
        Activity main = mainScreenReadyToCall();
        type(main, R.id.widget_dial_input, "1002");
        main.findViewById(R.id.tab_dial_call_iv).performClick();
        CallContainerActivity call = callScreen(main);
        assertNotNull(call);
        assertTrue(waitFor(() -> shows(call, "Bob Jones")));
        // Bob's phone answers (the PBX stand-in's 1002 picks up): the timer runs, "Calling…" is gone
        assertTrue(waitFor(() -> Pbx.liveCall("1002") != null && Pbx.liveCall("1002").containsKey("answered")
                && call.findViewById(R.id.ch_contact_timer).isShown()));
        assertFalse(shows(call, call.getString(R.string.call_state_calling)));

        tap(call, "End call");
        assertTrue(waitFor(() -> Pbx.liveCall("1002") == null && call.isFinishing()));
        assertEquals("callout", Pbx.lastRecordWith("1002").getString("status"));

        TextView input = main.findViewById(R.id.widget_dial_input);
        input.setText("");
        main.findViewById(R.id.tab_dial_call_iv).performClick();
        assertEquals("1002", input.getText().toString());
    }

    /** D2: digits typed on the pad list the PBX's contacts whose numbers hold them; a tap on one calls it. */
    @Test
    public void typedDigitsListMatchingContactsAndATapCallsOne() throws Exception {
        Activity main = mainScreenReadyToCall();
        type(main, R.id.widget_dial_input, "555100");
        letTimePass(Duration.ofSeconds(1)); // the search waits for the typing to pause
        assertTrue(waitFor(() -> shows(main, "Grace Hopper") && shows(main, "Alan Turing")));
        assertFalse(shows(main, "Linus Pauling"));

        tap(main, "Alan Turing");
        CallContainerActivity call = callScreen(main);
        assertNotNull(call);
        assertTrue(waitFor(() -> Pbx.liveCall("5551002") != null));
    }

    /** D4: Video on a past call's page places a video call to that number (the camera allowed). */
    @Test
    public void videoOnACallLogPagePlacesAVideoCall() throws Exception {
        Activity main = mainScreenReadyToCall();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(waitFor(() -> main.findViewById(R.id.iv_call_log_edit) != null));
        main.findViewById(R.id.iv_call_log_edit).performClick();
        Activity detail = next(main);
        assertTrue(shows(detail, "Carol White"));
        detail.findViewById(R.id.iv_video).performClick();
        CallContainerActivity call = callScreen(detail);
        assertNotNull(call);
        assertTrue(waitFor(() -> Pbx.liveCall("1003") != null));
        assertEquals(1, Pbx.liveCall("1003").getIntValue("video"));
    }
}
