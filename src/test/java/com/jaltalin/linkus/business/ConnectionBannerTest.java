/*
 * Checks the main screen's tip list (content_list) against connection states of the stub PBX.
 * After loseConnection the list shows exactly one banner with the reconnect text, and tapping it
 * starts ConnectErrorActivity. A heartbeat delivered through FirebaseMessagingService then brings
 * registration back and hides the list. With runOnStandby(true), the list shows one banner with
 * the disaster-recovery text.
 */
package com.jaltalin.linkus.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daren.ring.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.business.setting.ConnectErrorActivity;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import stubs.pbx.Pbx;
import testing.AppTestBase;

/**
 * A6: the main screen's banner while the connection to the PBX is lost and being re-established, and its error page;
 * the banner while the PBX runs on its standby (disaster recovery).
 */
public class ConnectionBannerTest extends AppTestBase {

    @Test
    public void aLostConnectionShowsABannerThatOpensTheErrorPageAndGoesOnceConnected() throws Exception {
        Activity welcome = logIn(loginScreenFromLauncher(), "1001", "Alice#2025");
        MainActivity main = (MainActivity) next(welcome);
        RecyclerView tips = main.findViewById(R.id.content_list);
        // The test waits for registration before cutting the connection, so the banner can only
        // come from the loss and not from a start without a connection.
        assertTrue(waitFor(Pbx::isRegistered));

        Pbx.loseConnection();
        // One child means the reconnect banner is the only tip shown.
        assertTrue(waitFor(() -> tips.getVisibility() == View.VISIBLE && tips.getChildCount() == 1));
        View banner = tips.getChildAt(0);
        assertEquals(main.getString(R.string.connectiontip_reconnect), ((TextView) banner.findViewById(R.id.tv_tip_content)).getText().toString());

        banner.performClick();
        // getNextStartedActivity consumes the intent, so the started screen is checked exactly
        // once.
        assertEquals(ConnectErrorActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // a heartbeat push wakes the app, which logs in again from its cache and registers
        Map<String, String> push = new HashMap<>();
        // The push arrives as a plain key/value data map, with the Heartbeat title and an sn
        // value.
        push.put("title", "Heartbeat");
        push.put("sn", "3631A2500001");
        assertTrue(FirebaseMessagingService.deliver(main, push));
        // Both conditions are checked in one wait: registered again, and the list GONE rather than
        // merely empty.
        assertTrue(waitFor(() -> Pbx.isRegistered() && tips.getVisibility() == View.GONE));
    }

    @Test
    public void aPbxRunningOnItsStandbyShowsTheDisasterRecoveryBanner() throws Exception {
        MainActivity main = (MainActivity) next(logIn(loginScreen(), "1001", "Alice#2025"));
        RecyclerView tips = main.findViewById(R.id.content_list);
        Pbx.runOnStandby(true);
        // contentEquals compares the string with the TextView's CharSequence without converting it
        // to a String.
        assertTrue(waitFor(() -> tips.getVisibility() == View.VISIBLE && tips.getChildCount() == 1
                && main.getString(R.string.im_tip_disaster_recovery).contentEquals(((TextView) tips.getChildAt(0).findViewById(R.id.tv_tip_content)).getText())));
    }
}
