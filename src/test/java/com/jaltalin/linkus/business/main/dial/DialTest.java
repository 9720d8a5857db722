package com.jaltalin.linkus.business.main.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;


import com.alibaba.fastjson.JSONObject;
import com.daren.ring.R;
import com.jaltalin.linkus.business.call.CallContainerActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.login.RouteManager;
import app.threadpool.ThreadPoolManager;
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
        // whatever the search fetched from the PBX has joined the list: each contact is listed once
        for (int i = 0; i < 2; i++) {
            java.util.concurrent.Future<?> joined = ThreadPoolManager.getInstance().getFilterPool().submit(() -> { });
            assertTrue(waitFor(joined::isDone));
        }
        assertEquals(1, listed(main.getWindow().getDecorView(), "Grace Hopper"));
        assertEquals(1, listed(main.getWindow().getDecorView(), "Ada Lovelace"));

        tap(main, "Alan Turing");
        CallContainerActivity call = callScreen(main);
        assertNotNull(call);
        assertTrue(waitFor(() -> Pbx.liveCall("5551002") != null));
    }

    /** D4: Video on a past call's page places a video call to that number (the camera allowed); answered, it shows the video. */
    @Test
    public void videoOnACallLogPagePlacesAVideoCall() throws Exception {
        Activity main = mainScreenReadyToCall();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(waitFor(() -> main.findViewById(R.id.iv_call_log_edit) != null));
        main.findViewById(R.id.iv_call_log_edit).performClick();
        Activity detail = next(main);
        assertTrue(waitFor(() -> shows(detail, "Carol White")));
        detail.findViewById(R.id.iv_video).performClick();
        CallContainerActivity call = callScreen(detail);
        assertNotNull(call);
        assertTrue(waitFor(() -> Pbx.liveCall("1003") != null));
        assertEquals(1, Pbx.liveCall("1003").getIntValue("video"));
        assertTrue(waitFor(() -> Pbx.liveCall("1003").containsKey("answered") && call.findViewById(R.id.incall_contact_video) != null
                && call.findViewById(R.id.incall_contact_video).isShown()));
    }

    /**
     * D3: held down, a number on a past call's page offers the call via the PBX or the mobile; via the PBX the
     * sheet lists the PBX's outbound routes, and the one chosen places the call with its prefix.
     */
    @Test
    public void callViaPbxOffersThePbxRoutesAndDialsThroughTheChosenOne() throws Exception {
        Activity main = mainScreenReadyToCall();
        Activity detail = pastCallPage(main, "Grace Hopper");
        View number = numberRow(detail);
        number.performLongClick();
        tapOnDialog("Call via PBX");
        tapOnDialog("Local PSTN: 9");
        CallContainerActivity call = callScreen(detail);
        assertNotNull(call);
        assertTrue(waitFor(() -> Pbx.liveCall("5551001") != null));
        assertEquals("9", Pbx.liveCall("5551001").getString("route"));
    }

    /** D3: a number held down and let go on a past call's page only offers the call; letting go does not dial it too. */
    @Test
    public void aNumberHeldDownOnAPastCallsPageIsNotDialedWhenLetGo() throws Exception {
        Activity main = mainScreenReadyToCall();
        Activity detail = pastCallPage(main, "Grace Hopper");
        View number = numberRow(detail);
        long down = android.os.SystemClock.uptimeMillis();
        number.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        letTimePass(Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 100));
        number.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        assertNotNull(find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Call via PBX"));
        assertEquals("no call screen opens", null, callScreen(detail));
    }

    /** D3, a route of my own: "Custom prefix" in the route sheet opens a new prefix; saved, it is kept and the call goes out with it. */
    @Test
    public void aCustomPrefixFromTheRouteSheetIsSavedAndDialed() throws Exception {
        Activity main = mainScreenReadyToCall();
        type(main, R.id.widget_dial_input, "5551009");
        main.findViewById(R.id.tab_dial_call_iv).performLongClick();
        tapOnDialog("Call via PBX");
        tapOnDialog("Custom prefix");
        Activity prefix = next(main);
        type(prefix, R.id.name_et, "Office");
        type(prefix, R.id.prefix_et, "8");
        tap(prefix, "Save");
        assertTrue(prefix.isFinishing());
        assertTrue(RouteManager.getInstance().queryRoutes(true).stream().anyMatch(r -> "8".equals(r.getPrefix())));
        assertNotNull(callScreen(prefix));
        assertTrue(waitFor(() -> Pbx.liveCall("85551009") != null));
    }

    /** D5: a number typed on the pad is saved as a new PBX contact from the pad's add button, its number filled in. */
    @Test
    public void aDialedNumberIsSavedAsANewContact() throws Exception {
        Activity main = mainScreenReadyToCall();
        type(main, R.id.widget_dial_input, "5557000");
        main.findViewById(R.id.dial_add_contacts).performClick();
        tapOnDialog("Add to contacts");
        tapOnDialog("Create new contact");
        Activity create = next(main);
        assertTrue(waitFor(() -> shows(create, "5557000")));
        create.findViewById(R.id.tv_personal).performClick();
        TextView first = find(create.findViewById(R.id.rv_field), v -> v.getId() == R.id.tv_value).findViewById(R.id.tv_value);
        first.requestFocus();
        first.setText("Rosalind");
        create.findViewById(R.id.civ_normal_right_toolbar).performClick();
        assertTrue(waitFor(() -> Pbx.list("contacts").stream().anyMatch(c -> "Rosalind".equals(((JSONObject) c).getString("first_name"))
                && ((JSONObject) c).getJSONArray("number_list").toJSONString().contains("5557000"))));
    }

    /** D5, an existing contact: the dialed number is added to Linus Pauling's contact, which keeps the number it had. */
    @Test
    public void aDialedNumberIsAddedToAnExistingContactBesideItsNumber() throws Exception {
        Activity main = mainScreenReadyToCall();
        type(main, R.id.widget_dial_input, "5557000");
        main.findViewById(R.id.dial_add_contacts).performClick();
        tapOnDialog("Add to contacts");
        tapOnDialog("Add to existing contact");
        Activity pick = next(main);
        tap(pick, "Linus Pauling");
        Activity edit = next(pick);
        assertTrue(waitFor(() -> shows(edit, "5557000") && shows(edit, "5552001")));
        edit.findViewById(R.id.civ_normal_right_toolbar).performClick();
        assertTrue(waitFor(edit::isFinishing));
        String numbers = Pbx.list("contacts").stream().map(c -> (JSONObject) c).filter(c -> "Linus".equals(c.getString("first_name")))
                .findFirst().get().getJSONArray("number_list").toJSONString();
        assertTrue(numbers, numbers.contains("5557000") && numbers.contains("5552001"));
    }

    /** How many shown rows of the pad's matches name the contact. */
    private static int listed(View view, String name) {
        if (!view.isShown()) {
            return 0;
        }
        if (view instanceof TextView && view.getId() == R.id.tv_name && name.contentEquals(((TextView) view).getText())) {
            return 1;
        }
        int n = 0;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            n += listed(((android.view.ViewGroup) view).getChildAt(i), name);
        }
        return n;
    }

    /** The page of the past call with that name, opened from its row in the call history. */
    static Activity pastCallPage(Activity main, String name) throws InterruptedException {
        RecyclerView list = main.findViewById(R.id.recycler_view);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            letTimePass(Duration.ofMillis(100));
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && find(row.itemView, v -> v instanceof TextView && name.contentEquals(((TextView) v).getText())) != null) {
                row.itemView.findViewById(R.id.iv_call_log_edit).performClick();
                return next(main);
            }
        }
        throw new AssertionError("no past call with " + name);
    }

    /** The number's row on a past call's page, once it shows. */
    private static View numberRow(Activity detail) throws InterruptedException {
        View[] number = new View[1];
        assertTrue(waitFor(() -> (number[0] = find(detail.getWindow().getDecorView(),
                v -> v.getId() == R.id.rl_item && v.isShown())) != null));
        return number[0];
    }
}
