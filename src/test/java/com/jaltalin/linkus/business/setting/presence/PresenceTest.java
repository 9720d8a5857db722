package com.jaltalin.linkus.business.setting.presence;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.daren.ring.R;

import org.junit.Test;

import stubs.pbx.Pbx;
import testing.AppTestBase;

/** Presence from the Me tab: change it (M1), its note (M3), forward calls of a status (M4), its ring timeout (M6). */
public class PresenceTest extends AppTestBase {

    /** Logs in as Alice and opens Me, then her presence list. */
    private static Activity presence() throws Exception {
        Activity main = next(logIn(loginScreen(), "1001", "Alice#2025"));
        loginSyncDone();
        main.findViewById(R.id.tab_me).performClick();
        assertTrue(waitFor(() -> shows(main, "Available")));
        return open(main, R.id.tab_me_presence);
    }

    /** Alice's extension as the PBX holds it. */
    private static JSONObject pbxExtension() {
        for (Object o : Pbx.state().getJSONArray("extensions")) {
            if ("1001".equals(((JSONObject) o).getString("ext_num"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static JSONObject pbxStatus(String status) {
        for (Object o : pbxExtension().getJSONObject("user_info").getJSONArray("presence_list")) {
            if (status.equals(((JSONObject) o).getString("status"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    @Test
    public void m1_choosingAwayChangesMyPresenceOnThePbx() throws Exception {
        Activity list = presence();
        tap(list, "Away");
        assertTrue(waitFor(() -> "away".equals(pbxExtension().getString("presence_status"))));
    }

    @Test
    public void m4_internalCallsOfAStatusAlwaysGoToVoicemail() throws Exception {
        Activity list = presence();
        RecyclerView rows = list.findViewById(R.id.rv);
        assertTrue(waitFor(() -> rows.getChildCount() > 0));
        View more = rows.getChildAt(0).findViewById(R.id.ivOption);
        more.performClick();
        Activity detail = next(list);
        Activity internal = open(detail, R.id.tv_internal_calls);
        internal.findViewById(R.id.cb_always).performClick();
        assertTrue(waitFor(() -> pbxStatus("available").getIntValue("enb_in_always_forward") == 1));
        View destination = internal.findViewById(R.id.ll_always_destination);
        assertTrue(waitFor(() -> destination.getVisibility() == View.VISIBLE));

        Activity destinations = open(internal, R.id.ll_always_destination);
        tap(destinations, "Voicemail");
        assertTrue(waitFor(() -> "ext_vm".equals(pbxStatus("available").getString("in_always_forward_dest"))));
    }

    /** The detail page of the first status (Available), from the row's option. */
    private static Activity availableDetail() throws Exception {
        Activity list = presence();
        RecyclerView rows = list.findViewById(R.id.rv);
        assertTrue(waitFor(() -> rows.getChildCount() > 0));
        rows.getChildAt(0).findViewById(R.id.ivOption).performClick();
        return next(list);
    }

    @Test
    public void m3_theNoteOfAStatusIsSavedOnThePbx() throws Exception {
        Activity info = open(availableDetail(), R.id.ll_presence_info);
        type(info, R.id.etPresenceInfo, "Back at 3");
        tap(info, "Save");
        assertTrue(waitFor(() -> "Back at 3".equals(pbxStatus("available").getString("information"))));
    }

    @Test
    public void m6_theRingTimeoutOfAStatusIsSavedOnThePbx() throws Exception {
        Activity timeouts = open(availableDetail(), R.id.rlRingTimeout);
        tap(timeouts, "60s");
        assertTrue(waitFor(() -> pbxStatus("available").getIntValue("ring_timeout") == 60));
    }
}
