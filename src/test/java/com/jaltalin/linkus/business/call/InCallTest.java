package com.jaltalin.linkus.business.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import com.daren.ring.R;

import org.junit.Test;

import stubs.pbx.Pbx;
import testing.AppTestBase;

/** In-call controls (F jobs) on an answered call from Bob (1002), checked on the screen and at the PBX. */
public class InCallTest extends AppTestBase {

    private static CallContainerActivity answeredCallFromBob() throws InterruptedException {
        Activity main = mainScreenReadyToCall();
        Pbx.incomingCall("1002", "Bob Jones");
        CallContainerActivity call = callScreen(main);
        assertTrue(waitFor(() -> call.findViewById(R.id.iv_ring_accept) != null));
        call.findViewById(R.id.iv_ring_accept).performClick();
        assertTrue(waitFor(() -> Pbx.liveCall("1002").containsKey("answered") && shows(call, "End call")));
        return call;
    }

    /** F1: mute, hold and resume reach the PBX, the screen shows the hold; End call hangs up. */
    @Test
    public void muteHoldResumeAndHangUp() throws Exception {
        CallContainerActivity call = answeredCallFromBob();
        tap(call, "Mute");
        assertTrue(Pbx.liveCall("1002").getBooleanValue("mute"));
        tap(call, "Hold");
        assertTrue(Pbx.liveCall("1002").getBooleanValue("hold"));
        assertTrue(waitFor(() -> shows(call, call.getString(R.string.call_state_hold))));
        tap(call, "Hold");
        assertFalse(Pbx.liveCall("1002").getBooleanValue("hold"));
        tap(call, "End call");
        assertTrue(waitFor(() -> Pbx.liveCall("1002") == null && call.isFinishing()));
        assertEquals("answer", Pbx.lastRecordWith("1002").getString("status"));
    }

    /** F2: Speaker moves the call's audio from the earpiece to the loudspeaker. */
    @Test
    public void speakerMovesTheAudioToTheLoudspeaker() throws Exception {
        CallContainerActivity call = answeredCallFromBob();
        AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, audio.getCommunicationDevice().getType());
        tap(call, "Speaker");
        assertEquals(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, audio.getCommunicationDevice().getType());
    }

    /** F3: keys of the in-call pad go to the far end as DTMF. */
    @Test
    public void keysOfTheInCallPadReachTheFarEnd() throws Exception {
        CallContainerActivity call = answeredCallFromBob();
        tap(call, "Dial pad");
        assertTrue(waitFor(() -> shows(call, "#")));
        tap(call, "5");
        tap(call, "#");
        assertTrue(waitFor(() -> "5#".equals(Pbx.liveCall("1002").getString("dtmf"))));
    }

    /** F4: a blind transfer hands Bob to 1004 at the PBX; the call leaves this phone and the screen closes. */
    @Test
    public void blindTransferHandsTheCallerOn() throws Exception {
        CallContainerActivity call = answeredCallFromBob();
        tap(call, "Blind transfer");
        assertTrue(waitFor(() -> call.findViewById(R.id.incall_call) != null));
        type(call, R.id.widget_dial_input, "1004");
        call.findViewById(R.id.incall_call).performClick();
        assertTrue(waitFor(() -> Pbx.liveCall("1002") == null && call.isFinishing()));
        assertEquals("1004", Pbx.lastRecordWith("1002").getString("transferred_to"));
    }

    /** F7: Record starts the PBX's recording of the call (its record code); a second tap stops it. */
    @Test
    public void recordStartsAndStopsThePbxRecording() throws Exception {
        CallContainerActivity call = answeredCallFromBob();
        tap(call, "Recordings");
        assertTrue(waitFor(() -> Pbx.liveCall("1002").getBooleanValue("recording")));
        tap(call, "Recordings");
        assertTrue(waitFor(() -> !Pbx.liveCall("1002").getBooleanValue("recording")));
    }
}
