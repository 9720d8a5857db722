package com.jaltalin.linkus.business.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daren.ring.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;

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
        // resumed, the call is unmuted, on the screen as at the PBX
        assertFalse(Pbx.liveCall("1002").getBooleanValue("mute"));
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

    /** F2 with a wired headset plugged in: the answered call talks through the headset. */
    @Test
    public void aPluggedHeadsetCarriesTheCall() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        AudioDeviceInfo headset = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build();
        shadowOf(audio).addOutputDevice(headset, false);
        shadowOf(audio).addAvailableCommunicationDevice(headset, false);
        answeredCallFromBob();
        assertEquals(AudioDeviceInfo.TYPE_WIRED_HEADSET, audio.getCommunicationDevice().getType());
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

    /** F4: an attended transfer first calls Carol with Bob held; once she answers, a tap hands Bob to her at the PBX. */
    @Test
    public void attendedTransferHandsTheCallerOnAfterTheConsultCall() throws Exception {
        CallContainerActivity call = answeredCallFromBob();
        tap(call, "Attended transfer");
        assertTrue(waitFor(() -> call.findViewById(R.id.incall_call) != null));
        type(call, R.id.widget_dial_input, "1003");
        call.findViewById(R.id.incall_call).performClick();
        assertTrue(waitFor(() -> Pbx.liveCall("1003") != null && Pbx.liveCall("1003").containsKey("answered")
                && shows(call, "Carol White")));
        assertTrue(Pbx.liveCall("1002").getBooleanValue("hold"));
        tap(call, "Attended transfer");
        assertTrue(waitFor(() -> Pbx.liveCall("1002") == null && Pbx.liveCall("1003") == null && call.isFinishing()));
        assertEquals("1003", Pbx.lastRecordWith("1002").getString("transferred_to"));
    }

    /** F4, changed mind: Cancel ends the consult call with Carol; Bob, resumed, is the call on the screen again. */
    @Test
    public void cancellingAnAttendedTransferReturnsToTheCaller() throws Exception {
        CallContainerActivity call = answeredCallFromBob();
        tap(call, "Attended transfer");
        assertTrue(waitFor(() -> call.findViewById(R.id.incall_call) != null));
        type(call, R.id.widget_dial_input, "1003");
        call.findViewById(R.id.incall_call).performClick();
        assertTrue(waitFor(() -> Pbx.liveCall("1003") != null && shows(call, "Cancel")));
        tap(call, "Cancel");
        assertTrue(waitFor(() -> Pbx.liveCall("1003") == null && shows(call, "End call")));
        assertFalse(Pbx.liveCall("1002").getBooleanValue("hold"));
        assertEquals("Bob Jones", ((TextView) call.findViewById(R.id.tv_contact_name)).getText().toString());
    }

    /** F8: Video turns the talking call to video at the PBX and shows the video views; flip turns the back camera (the library's first) to the front. */
    @Test
    public void videoTurnsTheCallToVideoAndFlipSwitchesTheCamera() throws Exception {
        CallContainerActivity call = answeredCallFromBob();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(call, "Video");
        assertTrue(waitFor(() -> Pbx.liveCall("1002").getIntValue("video") == 1 && call.findViewById(R.id.iv_overturn).isShown()));
        call.findViewById(R.id.iv_overturn).performClick();
        assertTrue(waitFor(() -> "front".equals(Pbx.liveCall("1002").getString("camera"))));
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

    /** F5: with Bob held behind Carol, a tap on Bob's row swaps them: Bob resumes, Carol is held. */
    @Test
    public void aTapOnTheHeldCallSwapsTheTwoCalls() throws Exception {
        CallContainerActivity call = answeredCallFromBob();
        Pbx.incomingCall("1003", "Carol White");
        assertTrue(waitFor(() -> shows(call, "Hold and answer")));
        tap(call, "Hold and answer");
        assertTrue(waitFor(() -> Pbx.liveCall("1003").containsKey("answered") && shows(call, "Bob Jones")));

        tap(call, "Bob Jones");
        assertTrue(waitFor(() -> Pbx.liveCall("1003").getBooleanValue("hold") && !Pbx.liveCall("1002").getBooleanValue("hold")));
        assertEquals("Bob Jones", ((TextView) call.findViewById(R.id.tv_contact_name)).getText().toString());
        assertEquals("Carol White", ((TextView) call.findViewById(R.id.tv_switch_call_name)).getText().toString());
    }

    /** F1 with two calls: End call ends Carol's; the screen shows Bob again, resumed. */
    @Test
    public void endingOneOfTwoCallsShowsTheOther() throws Exception {
        CallContainerActivity call = answeredCallFromBob();
        Pbx.incomingCall("1003", "Carol White");
        assertTrue(waitFor(() -> shows(call, "Hold and answer")));
        tap(call, "Hold and answer");
        assertTrue(waitFor(() -> Pbx.liveCall("1003").containsKey("answered") && shows(call, "Bob Jones")));
        tap(call, "End call");
        assertTrue(waitFor(() -> Pbx.liveCall("1003") == null && !shows(call, "Carol White")));
        assertEquals("Bob Jones", ((TextView) call.findViewById(R.id.tv_contact_name)).getText().toString());
        assertFalse(Pbx.liveCall("1002").getBooleanValue("hold"));
    }

    /**
     * F6: Add call dials Carol while Bob is held; once she answers both talk together (a multiparty call,
     * merged at the PBX). On the parties' page Carol is muted, then removed: the page leaves with her.
     */
    @Test
    public void addCallJoinsASecondPartyIntoOneCall() throws Exception {
        CallContainerActivity call = answeredCallFromBob();
        tap(call, "Add call");
        assertTrue(waitFor(() -> call.findViewById(R.id.incall_call) != null));
        assertTrue(Pbx.liveCall("1002").getBooleanValue("hold"));
        type(call, R.id.widget_dial_input, "1003");
        call.findViewById(R.id.incall_call).performClick();
        String title = call.getString(R.string.call_multi_party_title, 2);
        assertTrue(waitFor(() -> shows(call, title)));
        assertTrue(Pbx.liveCall("1003").containsKey("answered"));
        assertFalse(Pbx.liveCall("1002").getBooleanValue("hold"));
        assertTrue(waitFor(() -> Pbx.liveCall("1002").getBooleanValue("joined") && Pbx.liveCall("1003").getBooleanValue("joined")));

        call.findViewById(R.id.iv_calls_manager).performClick();
        partyRow(call, "Carol White").findViewById(R.id.ivMute).performClick();
        assertTrue(waitFor(() -> Pbx.liveCall("1003").getBooleanValue("mute")));
        partyRow(call, "Carol White").findViewById(R.id.ivRemove).performClick();
        assertTrue(waitFor(() -> Pbx.liveCall("1003") == null && !shows(call, title) && !shows(call, "Carol White")));
    }

    /** The row of the parties' page naming the party (looked up anew: a changed row is bound again). */
    private static View partyRow(Activity call, String name) throws InterruptedException {
        View[] row = new View[1];
        assertTrue(waitFor(() -> {
            RecyclerView parties = call.findViewById(R.id.rv_multi_party_calls);
            return parties != null && (row[0] = find(parties, v -> v.getParent() == parties && v.isShown() && find(v, name) != null)) != null;
        }));
        return row[0];
    }

    /** F12: the quality button shows the live call's loss, jitter and latency as the PBX measures them. */
    @Test
    public void qualityShowsTheLiveCallsFigures() throws Exception {
        CallContainerActivity call = answeredCallFromBob();
        call.findViewById(R.id.iv_report_call_quality).performClick();
        assertTrue(waitFor(() -> shows(call, "Latency")));
        assertTrue(waitFor(() -> shows(call, "： " + Pbx.liveCall("1002").getString("rtt") + "ms")));
    }

    /** F9: Flip moves the call to the desk phone: the PBX hands Bob to it and this phone's call screen closes. */
    @Test
    public void flipMovesTheCallToTheDeskPhone() throws Exception {
        CallContainerActivity call = answeredCallFromBob();
        tap(call, "Flip");
        assertTrue(waitFor(() -> shows(call, "Desk phone")));
        tap(call, "Desk phone");
        assertTrue(waitFor(() -> Pbx.liveCall("1002") == null && call.isFinishing()));
    }

    /** F10: a call the desk phone holds shows as a row over the tabs; a tap pulls it to this phone. */
    @Test
    public void aCallOnTheDeskPhoneIsPulledHere() throws Exception {
        Activity main = mainScreenReadyToCall();
        Pbx.deviceCall("5551001", "Grace Hopper");
        assertTrue(waitFor(() -> shows(main, main.getString(R.string.tip_call_switch))));
        tap(main, main.getString(R.string.tip_call_switch));
        CallContainerActivity call = callScreen(main);
        assertTrue(waitFor(() -> Pbx.liveCall("5551001") != null && Pbx.liveCall("5551001").containsKey("answered")
                && shows(call, "Grace Hopper") && shows(call, "End call")));
    }
}
