/*
 * Drives the presence screens of the Me tab and the auto-switch page of the advanced settings,
 * each test starting from a fresh login of extension 1001. After each change it reads the PBX's
 * JSON state to check that the change was saved. presence, detail and availableDetail chain the
 * navigation: login, Me tab, presence list, then a row's option icon to that status's detail page.
 * pbxExtension and pbxStatus look up extension 1001 and one of its presence entries in that state.
 * Most checks run inside waitFor, since a saved value can reach the PBX after the tap that caused
 * it.
 */
package com.jaltalin.linkus.business.setting.presence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.daren.ring.R;
import com.jaltalin.linkus.widget.loopview.LoopView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.login.PresenceManager;
import stubs.pbx.Pbx;
import testing.AppTestBase;
import testing.Screen;

/**
 * Presence from the Me tab: change it (M1), a temporary one (M2), its note (M3), forward calls of a
 * status (M4), its ring strategy (M5) and timeout (M6), its queue-agent action (M7); the schedule's
 * auto switch from the advanced settings (M8).
 */
public class PresenceTest extends AppTestBase {

    /** Logs in as Alice and opens Me, then her presence list. */
    private static Activity presence() throws Exception {
        // The screen that follows the login screen is the main one; loginSyncDone is called before
        // any tab is touched.
        Activity main = next(logIn(loginScreen(), "1001", "Alice#2025"));
        loginSyncDone();
        main.findViewById(R.id.tab_me).performClick();
        // The presence list is opened only once the Me tab reads "Available", so the current
        // presence has loaded first.
        assertTrue(waitFor(() -> shows(main, "Available")));
        return open(main, R.id.tab_me_presence);
    }

    /** Alice's extension as the PBX holds it. */
    private static JSONObject pbxExtension() {
        // Scans the PBX's extensions array for ext_num "1001"; returns null when there is none,
        // and a caller inside a wait condition would then throw.
        for (Object o : Pbx.state().getJSONArray("extensions")) {
            if ("1001".equals(((JSONObject) o).getString("ext_num"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static JSONObject pbxStatus(String status) {
        // Matches the lower-case status key the PBX stores, such as "available" or "away", while
        // the screens show "Available" and "Away"; returns null when the status is absent.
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
        // Choosing the row labelled "Away" is expected to set the extension's presence_status to
        // the lower-case "away".
        assertTrue(waitFor(() -> "away".equals(pbxExtension().getString("presence_status"))));
    }

    @Test
    public void m4_internalCallsOfAStatusAlwaysGoToVoicemailThenToBobThenToTheSupportQueue() throws Exception {
        Activity list = presence();
        RecyclerView rows = list.findViewById(R.id.rv);
        // Rows are bound after the screen opens, so the test waits for at least one child;
        // getChildAt(0) would be null before that.
        assertTrue(waitFor(() -> rows.getChildCount() > 0));
        View more = rows.getChildAt(0).findViewById(R.id.ivOption);
        more.performClick();
        Activity detail = next(list);
        Activity internal = open(detail, R.id.tv_internal_calls);
        internal.findViewById(R.id.cb_always).performClick();
        // Ticking "always" on the first row's status is saved as enb_in_always_forward = 1 on the
        // "available" entry. The destination row is checked for visibility only after that.
        assertTrue(waitFor(() -> pbxStatus("available").getIntValue("enb_in_always_forward") == 1));
        View destination = internal.findViewById(R.id.ll_always_destination);
        assertTrue(waitFor(() -> destination.getVisibility() == View.VISIBLE));

        Activity destinations = open(internal, R.id.ll_always_destination);
        tap(destinations, "Voicemail");
        // The Voicemail choice is stored as the destination key "ext_vm".
        assertTrue(waitFor(() -> "ext_vm".equals(pbxStatus("available").getString("in_always_forward_dest"))));

        // an extension, picked from the directory's list
        tap(destinations, "Extension");
        Activity extensions = next(destinations);
        tap(extensions, "Bob Jones");
        tap(extensions, "Save");
        // The saved display text joins the number and the name, for example "1002-Bob Jones".
        assertTrue(waitFor(() -> "1002-Bob Jones".equals(pbxStatus("available").getString("in_always_forward_text"))));

        // a queue, by number and name; the picker opened again ticks it
        tap(destinations, "Queue");
        // The intent is peeked, not taken, before next consumes the started screen, so the same
        // request can be answered with receiveResult below.
        Intent request = shadowOf(destinations).peekNextStartedActivityForResult().intent;
        Activity queues = next(destinations);
        tap(queues, "6400-Support Queue");
        tap(queues, "Save");
        assertTrue(waitFor(() -> "queue".equals(pbxStatus("available").getString("in_always_forward_dest"))
                && "6400".equals(pbxStatus("available").getString("in_always_forward_value"))));
        assertTrue(waitFor(() -> shadowOf(queues).getResultCode() == Activity.RESULT_OK)); // set once the PBX has answered
        // Robolectric does not pass a finished screen's result to the one under it, so it is
        // handed over by hand. The picker opened again then has to show the saved queue as ticked.
        shadowOf(destinations).receiveResult(request, shadowOf(queues).getResultCode(), shadowOf(queues).getResultIntent());
        tap(destinations, "Queue");
        Activity again = next(destinations);
        assertTrue(waitFor(() -> shows(again, "6400-Support Queue")));
        // The tick is the row's ivSelect view, found from the row that reads the queue's number
        // and name.
        assertTrue(Screen.rowOf(again, "6400-Support Queue").findViewById(R.id.ivSelect).isShown());

        // a custom number, its prefix left empty
        ((RecyclerView) destinations.findViewById(R.id.rv)).scrollToPosition(7);
        tap(destinations, "Custom number");
        Activity number = next(destinations);
        type(number, R.id.et_number, "5551234");
        tap(number, "Save");
        // Only the number typed is checked; it is stored in in_always_forward_num.
        assertTrue(waitFor(() -> "5551234".equals(pbxStatus("available").getString("in_always_forward_num"))));
    }

    /** M4: always forward switched on with no network is not saved, so its box goes back off. */
    @Test
    public void m4_alwaysForwardSwitchedOnWithNoNetworkGoesBackOff() throws Exception {
        Activity internal = open(availableDetail(), R.id.tv_internal_calls);
        // The network goes away after the page has opened, so only the save of the tick is
        // affected.
        shadowOf((ConnectivityManager) internal.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CheckBox always = internal.findViewById(R.id.cb_always);
        always.performClick();
        // The check is made right after the click with no wait, so the box is back off by the time
        // performClick returns.
        assertFalse(always.isChecked());
    }

    /** The detail page of the first status (Available), from the row's option. */
    private static Activity availableDetail() throws Exception {
        return detail(0);
    }

    /** The detail page of the status on the given row of the list (0 Available, 1 Away), from the row's option. */
    private static Activity detail(int row) throws Exception {
        Activity list = presence();
        RecyclerView rows = list.findViewById(R.id.rv);
        // Waits for more children than the row index, for example two rows before row 1 is used.
        assertTrue(waitFor(() -> rows.getChildCount() > row));
        rows.getChildAt(row).findViewById(R.id.ivOption).performClick();
        return next(list);
    }

    /** Taps the row of the given list that reads the given words. */
    private static void tapIn(Activity activity, int list, String words) throws InterruptedException {
        // A one-element array lets the wait's lambda hand back the view it found, because a lambda
        // can only capture effectively final locals.
        View[] row = new View[1];
        assertTrue(words, waitFor(() -> (row[0] = find(activity.findViewById(list), v -> v instanceof TextView && v.isShown()
                && words.contentEquals(((TextView) v).getText()))) != null));
        View target = row[0];
        // Climbs from the matching text to its first clickable ancestor, which is the row that
        // reacts to the tap.
        while (!target.isClickable()) {
            target = (View) target.getParent();
        }
        // A simulated second passes before each click, so taps in a row on the same list are a
        // second apart.
        letTimePass(Duration.ofSeconds(1));
        target.performClick();
        waitFor(() -> true);
    }

    @Test
    public void m2_aTemporaryAwayForTwoHoursIsSetOnThePbx() throws Exception {
        Activity list = presence();
        RecyclerView rows = list.findViewById(R.id.rv);
        // Waits for all seven rows of the list before tapping, so the "Temporary status" row
        // exists.
        assertTrue(waitFor(() -> rows.getChildCount() == 7));
        tap(list, "Temporary status");
        Activity temporary = next(list);
        temporary.findViewById(R.id.rlExpireTime).performClick();
        LoopView hours = temporary.findViewById(R.id.lvHour);
        // Frames are run so the wheel has a real height before the touch positions are worked out
        // from it.
        Screen.frames();
        // One step is a fifth of the wheel's height; for a 500-pixel wheel that is 100. The drag
        // below goes from y = 300 to y = 200, one step upward, after which the page must read "2
        // hours".
        float step = hours.getHeight() / 5f;
        long t = android.os.SystemClock.uptimeMillis();
        hours.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 3 * step, 0));
        hours.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 2 * step, 0));
        hours.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 2 * step, 0));
        tap(temporary, "OK");
        assertTrue(waitFor(() -> shows(temporary, "2 hours")));
        tap(temporary, "Save");
        assertTrue(waitFor(() -> "away".equals(pbxExtension().getString("presence_status"))));
        // The expire time is in seconds, so the clock's milliseconds are divided by 1000. Two
        // hours ahead gives about 7200, and the check accepts 7101 to 7299.
        long left = pbxExtension().getJSONObject("user_info").getLongValue("temporary_presence_expire_time") - org.robolectric.shadows.ShadowSystem.currentTimeMillis() / 1000;
        // the PBX's clock may run some seconds ahead of Robolectric's (it never falls behind the host's)
        assertTrue(String.valueOf(left), left > 7100 && left < 7300);
    }

    @Test
    public void m5_theDeskPhoneRingsSecondAfterTheStrategyIsSaved() throws Exception {
        Activity strategy = open(availableDetail(), R.id.tv_ring_strategy_setting);
        // The first tap on "IP phone" in the first-ring list turns the desk phone off there. The
        // second tap, in the second-ring list, turns it on there, giving ring1 = 0 and ring2 = 1
        // once saved.
        tapIn(strategy, R.id.rv_ring_strategy, "IP phone");
        tapIn(strategy, R.id.rv_ring_strategy2, "IP phone");
        tap(strategy, "Save");
        assertTrue(waitFor(() -> pbxStatus("available").getIntValue("enb_ring1_endpoints") == 0
                && pbxStatus("available").getIntValue("enb_ring2_endpoints") == 1));
    }

    /** M5: the last target that rings first can't be turned off; the others are saved off. */
    @Test
    public void m5_turningOffEveryFirstRingIsRefused() throws Exception {
        Activity strategy = open(availableDetail(), R.id.tv_ring_strategy_setting);
        // Taps the four first-ring targets off in order; the last one, the web client, is refused
        // with the "Ring this first" toast.
        for (String target : new String[]{"IP phone", "Linkus mobile", "Linkus desktop", "Linkus web"}) {
            tapIn(strategy, R.id.rv_ring_strategy, target);
        }
        assertEquals("Ring this first", String.valueOf(ShadowToast.getTextOfLatestToast()));
        tap(strategy, "Save");
        // Desktop and endpoints are saved off and the web client stays 1; the mobile flag is not
        // checked here.
        assertTrue(waitFor(() -> pbxStatus("available").getIntValue("enb_ring1_endpoints") == 0
                && pbxStatus("available").getIntValue("enb_ring1_desktop_client") == 0));
        assertEquals(1, pbxStatus("available").getIntValue("enb_ring1_web_client"));
    }

    /** M5: a target switched on to ring first and then refused off is saved on, not left off. */
    @Test
    public void m5_aFirstRingSwitchedOnThenRefusedOffIsSavedOn() throws Exception {
        // Alice's desk phone does not ring first when Available.
        for (Object o : Pbx.list("extensions")) {
            // Entry 0 of the presence list is taken to be the "available" status that the detail
            // page opens.
            if ("1001".equals(((JSONObject) o).getString("ext_num"))) {
                ((JSONObject) o).getJSONObject("user_info").getJSONArray("presence_list").getJSONObject(0).put("enb_ring1_endpoints", 0);
            }
        }
        Activity strategy = open(availableDetail(), R.id.tv_ring_strategy_setting);
        // With the desk phone off and the other three on, the first tap turns the desk phone on
        // and the next three turn mobile, desktop and web off. The last tap on the desk phone is
        // refused, since it is then the only first-ring target left.
        for (String target : new String[]{"IP phone", "Linkus mobile", "Linkus desktop", "Linkus web", "IP phone"}) {
            tapIn(strategy, R.id.rv_ring_strategy, target);
        }
        tap(strategy, "Save");
        assertTrue(waitFor(() -> pbxStatus("available").getIntValue("enb_ring1_web_client") == 0));
        // The refused target is saved as on (1) rather than left at the 0 it started with.
        assertEquals(1, pbxStatus("available").getIntValue("enb_ring1_endpoints"));
    }

    @Test
    public void m7_awayPausesMyQueuesForLunch() throws Exception {
        // Row 1 is the Away status, so its queue-agent action is the one changed.
        Activity agent = open(detail(1), R.id.rlAgent);
        tapIn(agent, R.id.rv, "Pause");
        assertTrue(waitFor(() -> "pause".equals(pbxStatus("away").getString("dynamic_agent_action"))));
        tapIn(agent, R.id.rv_pause_reason, "Lunch");
        // The "Lunch" reason is stored by its code, "1", not by its label.
        assertTrue(waitFor(() -> "1".equals(pbxStatus("away").getString("pause_reason_code"))));
    }

    @Test
    public void m8_outsideOfficeHoursSwitchesToOffWork() throws Exception {
        // Logs in here directly because the path goes through Settings rather than the presence
        // list.
        Activity main = next(logIn(loginScreen(), "1001", "Alice#2025"));
        loginSyncDone();
        main.findViewById(R.id.tab_me).performClick();
        Activity settings = open(main, R.id.tab_me_settings);
        Activity advanced = open(settings, R.id.setting_AdvanceOptions_tv);
        Activity auto = open(advanced, R.id.setting_auto_switch_tv);
        // Waits until the off-work row has a click listener, since a click made before then would
        // open nothing.
        assertTrue(waitFor(auto.findViewById(R.id.ll_off_work)::hasOnClickListeners));
        Activity edit = open(auto, R.id.ll_off_work);
        android.widget.ListView choices = edit.findViewById(R.id.lv_auto_switch);
        View offWork = find(choices, v -> v instanceof TextView && "Off work".contentEquals(((TextView) v).getText()));
        // Climbs to the ListView's direct child, because performItemClick needs a row and its
        // position. indexOfChild gives its place among the laid-out children, which matches its
        // item position while the list shows from its top.
        while (offWork.getParent() != choices) {
            offWork = (View) offWork.getParent();
        }
        choices.performItemClick(offWork, choices.indexOfChild(offWork), 0);
        // The PBX stores the choice as "off_work" under user_info.presence_other_time_switch.
        assertTrue(waitFor(() -> "off_work".equals(pbxExtension().getJSONObject("user_info").getString("presence_other_time_switch"))));

        // the PBX tells the app, and the auto switch page shows the choice
        assertTrue(waitFor(() -> "off_work".equals(PresenceManager.getInstance().getCurrentUserInfo().getPresence_other_time_switch())));
        // The auto-switch page is opened again from the advanced settings so that it shows the
        // value now held by PresenceManager.
        Activity autoAgain = open(advanced, R.id.setting_auto_switch_tv);
        assertTrue(waitFor(() -> shows(autoAgain, "Off work")));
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
        // The timeout is tapped by its label "60s" and stored as the integer 60 in ring_timeout.
        Activity timeouts = open(availableDetail(), R.id.rlRingTimeout);
        tap(timeouts, "60s");
        assertTrue(waitFor(() -> pbxStatus("available").getIntValue("ring_timeout") == 60));
    }
}
