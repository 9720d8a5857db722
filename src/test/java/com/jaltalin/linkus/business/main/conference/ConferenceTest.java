/*
 * Runs the conference scenarios against the stub PBX. Tests log in, meet or create rooms through
 * the UI, and check both the screens and the stub's "conferences" list, where member() finds a
 * member's record by room id and number. An incoming room call appears as an intent to
 * CallContainerActivity. The Intent-varargs callScreen picks it from the queues it is given, so
 * the test can build the call screen itself. tile, chooseInDialog and tapInDialog climb from a
 * matched text view to the view that takes the click. text() builds the visible-exact-text
 * predicate handed to find.
 */
package com.jaltalin.linkus.business.main.conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.daren.ring.R;
import com.jaltalin.linkus.business.call.CallContainerActivity;
import com.jaltalin.linkus.business.conference.ConferenceInCallFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Predicate;

import stubs.pbx.Pbx;
import testing.AppTestBase;
import testing.Screen;

/** Conference rooms (L1-L6) run by the PBX, as the user meets them. */
public class ConferenceTest extends AppTestBase {

    /** L5: another extension's conference rings; answered, the room shows its members and the PBX has the user in. */
    @Test
    public void aConferenceInviteRingsAndAnsweringJoinsTheRoom() throws Exception {
        Activity main = next(logIn(loginScreen(), "1001", "Alice#2025"));
        // Phone-state, audio and Bluetooth-connect permissions are granted on the application
        // before the invite, ahead of any call screen being built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
        // conferenceInvite returns the new room's id. Every member() lookup below uses that id.
        String id = Pbx.conferenceInvite("1002", "Weekly", "1003");
        Intent[] call = new Intent[1];
        // The ringing intent may be recorded on the application or on the main screen. Each poll
        // pops one intent from both queues, drops any intent aimed at another screen, and keeps
        // the CallContainerActivity one in the single-slot array the lambda can write to.
        assertTrue(waitFor(() -> (call[0] = callScreen(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(),
                shadowOf(main).getNextStartedActivity())) != null));
        CallContainerActivity screen = Robolectric.buildActivity(CallContainerActivity.class, call[0]).setup().get();
        // The accept button may not exist or show yet, so both conditions are awaited before
        // tapping.
        assertTrue(waitFor(() -> screen.findViewById(R.id.iv_ring_accept) != null && screen.findViewById(R.id.iv_ring_accept).isShown()));
        screen.findViewById(R.id.iv_ring_accept).performClick();
        assertTrue(waitFor(() -> screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ConferenceInCallFragment)));
        // The user's record may not exist until the stub adds it. The null check therefore comes
        // before its status is read, and status 1 is awaited.
        assertTrue(waitFor(() -> member(id, "1001") != null && member(id, "1001").getIntValue("status") == 1));
        View room = screen.getWindow().getDecorView();
        assertTrue(waitFor(() -> find(room, text("Weekly")) != null));
        // After answering, each of the three members' names must show somewhere in the room.
        for (String member : new String[]{"Bob Jones", "Carol White", "Alice Smith"}) {
            assertNotNull(member + " in the room", find(room, text(member)));
        }
        // a member has no "Mute all", and hanging up leaves the room, which runs on for the others
        assertTrue(find(room, text("Mute all")) == null);
        // Hanging up turns the user's status to 2, while 1002's record keeps status 1.
        screen.findViewById(R.id.iv_conference_hangup).performClick();
        assertTrue(waitFor(() -> member(id, "1001").getIntValue("status") == 2));
        assertEquals(1, member(id, "1002").getIntValue("status"));
    }

    /** L2: a room is not started without a name or without a member beside the user; the PBX starts nothing. */
    @Test
    public void aRoomWithoutANameOrOtherMembersIsNotStarted() throws Exception {
        Activity main = mainScreenReadyToCall();
        main.findViewById(R.id.tab_conference).performClick();
        tap(main, "Create a conference");
        Activity detail = next(main);
        // A name of two spaces is refused with the same toast as an empty one.
        type(detail, R.id.et_conference_name, "  ");
        detail.findViewById(R.id.btn_conference_start).performClick();
        // String.valueOf turns a missing toast into "null", so the assertion fails by comparison
        // rather than with an exception.
        assertEquals("Enter a name for the conference.", String.valueOf(ShadowToast.getTextOfLatestToast()));
        type(detail, R.id.et_conference_name, "Standup");
        letTimePass(java.time.Duration.ofSeconds(1));
        detail.findViewById(R.id.btn_conference_start).performClick();
        // With a name but no members, the start is refused with "Add at least one member." The
        // test then checks that the stub started no conference and the page is still open.
        assertEquals("Add at least one member.", String.valueOf(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> true);
        assertTrue(Pbx.list("conferences").isEmpty() && !detail.isFinishing());
    }

    /**
     * L1, L2: a room kept from an invite is listed on the Conference tab, whose toolbar still offers
     * a new room; started from its page, the PBX rings its members; deleted with a long press, it leaves the list.
     */
    @Test
    public void aSavedRoomIsListedAndStartedAgain() throws Exception {
        Activity main = next(logIn(loginScreen(), "1001", "Alice#2025"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
        String first = Pbx.conferenceInvite("1002", "Weekly", "1003");
        Intent[] call = new Intent[1];
        assertTrue(waitFor(() -> (call[0] = callScreen(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(),
                shadowOf(main).getNextStartedActivity())) != null));
        CallContainerActivity screen = Robolectric.buildActivity(CallContainerActivity.class, call[0]).setup().get();
        assertTrue(waitFor(() -> screen.findViewById(R.id.iv_ring_decline) != null && screen.findViewById(R.id.iv_ring_decline).isShown()));
        // Declining ends the ringing call. The test waits until CallManager has no first call
        // before opening the Conference tab.
        screen.findViewById(R.id.iv_ring_decline).performClick();
        assertTrue(waitFor(() -> app.login.CallManager.getInstance().getFirstCall() == null));

        main.findViewById(R.id.tab_conference).performClick();
        View tab = main.getWindow().getDecorView();
        assertTrue(waitFor(() -> find(tab, text("Weekly")) != null));
        // The toolbar's second button stays visible with the saved room listed. The page it opens
        // shows the default name "Conference".
        assertTrue(main.findViewById(R.id.civ_main_right_toolbar2).isShown());
        Activity fresh = open(main, R.id.civ_main_right_toolbar2);
        assertEquals("Conference", ((TextView) fresh.findViewById(R.id.et_conference_name)).getText().toString()); // a new room
        View row = find(tab, text("Weekly"));
        android.widget.ListView list = main.findViewById(R.id.conference_list);
        // Climbs from the matched text up to the list's direct child. indexOfChild then gives the
        // row's position, which equals the adapter position only while the list sits at its top.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        list.performItemClick(row, list.indexOfChild(row), 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        // The detail screen is built from whatever class the row's intent names.
        Activity detail = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup().get();
        detail.findViewById(R.id.btn_conference_start).performClick();
        // A second conference must appear in the stub with an id different from the declined one,
        // named Weekly and with 1001 as admin.
        assertTrue(waitFor(() -> Pbx.list("conferences").stream().anyMatch(c -> !first.equals(((JSONObject) c).getString("id"))
                && "Weekly".equals(((JSONObject) c).getString("name")) && "1001".equals(((JSONObject) c).getString("admin")))));
        // The new room is taken as the list's last entry, so the stub must append new conferences.
        String second = ((JSONObject) Pbx.list("conferences").get(Pbx.list("conferences").size() - 1)).getString("id");
        assertTrue(waitFor(() -> member(second, "1002") != null && member(second, "1003") != null));

        // the PBX has called the user in (the library answers it): the room is saved as running
        assertTrue(waitFor(() -> app.login.CallManager.getInstance().getFirstCall() != null
                && app.login.CallManager.getInstance().getFirstCall().getCallState() == 5 && detail.isFinishing()));
        // A fresh MainActivity reloads the list, so the saved room's row count reflects the start.
        Activity again = Robolectric.buildActivity(com.jaltalin.linkus.business.main.MainActivity.class).setup().get();
        again.findViewById(R.id.tab_conference).performClick(); // the tabs shown anew
        android.widget.ListView rows = again.findViewById(R.id.conference_list);
        assertTrue(waitFor(() -> rows.getAdapter().getCount() > 0));
        int rooms = rows.getAdapter().getCount();
        View kept = find(again.getWindow().getDecorView(), text("Weekly"));
        while (kept.getParent() != rows) {
            kept = (View) kept.getParent();
        }
        // The long press is sent straight through the list's listener. The first item of the sheet
        // it opens must leave exactly one row fewer.
        rows.getOnItemLongClickListener().onItemLongClick(rows, kept, rows.indexOfChild(kept), 0);
        androidx.appcompat.app.AlertDialog sheet = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        sheet.getListView().performItemClick(sheet.getListView().getChildAt(0), 0, 0);
        assertTrue(waitFor(() -> rows.getAdapter().getCount() == rooms - 1));
    }

    /**
     * L3: members picked from a department of the organization tree (an extension, by its extension
     * number), a whole department (its members named), the PBX's contacts, the phone's contacts and
     * typed in the search join the room's page, and the PBX rings them at its start.
     */
    @Test
    public void membersPickedFromADepartmentThePhonesContactsAndTypedAreRungAtTheStart() throws Exception {
        // READ_CONTACTS is granted so the picker's phone-contacts page can list Alicia Keys.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity main = mainScreenReadyToCall();
        main.findViewById(R.id.tab_conference).performClick();
        tap(main, "Create a conference");
        Activity detail = next(main);
        Activity picker = open(detail, R.id.tv_conference_add);
        Screen.frames();
        Screen.tapRow(picker, "Support");
        Screen.tapRow(picker, "Dave Brown");
        // Picking a person opens a dialog of their numbers, and the extension row is tapped there.
        // Back then returns to the department level.
        tapInDialog("Extension: 1004");
        picker.onBackPressed();
        Screen.frames();
        // The selection icon on the Sales row adds the whole department. That is how Bob Jones
        // 1002 reaches the page without being picked himself.
        Screen.rowOf(picker, "Sales").findViewById(R.id.iv_select_organization).performClick(); // the whole department
        Screen.frames();
        Screen.tapTitle(picker, "Contacts");
        // On the contacts pages the row's cl view opens the number dialog, where one number is
        // chosen.
        Screen.rowOf(picker, "Grace Hopper").findViewById(R.id.cl).performClick();
        tapInDialog("5551001");
        Screen.tapTitle(picker, "Phone Contacts");
        Screen.rowOf(picker, "Alicia Keys").findViewById(R.id.cl).performClick();
        tapInDialog("5553001");
        picker.findViewById(R.id.ll_search_tv).performClick();
        Screen.frames();
        android.widget.EditText search = (android.widget.EditText) find(picker.getWindow().getDecorView(),
                v -> v instanceof android.widget.EditText && v.isShown());
        search.requestFocus();
        // The search field is focused before text is set. "Add External Number" then turns the
        // typed number into a member.
        search.setText("5557777");
        Screen.frames();
        Screen.tapRow(picker, "Add External Number");
        // tap matches the label exactly, so the count of picks before it must make the button read
        // "OK(5/8)".
        tap(picker, "OK(5/8)");
        assertTrue(picker.isFinishing());
        // The room page lists each member as name, two spaces, then number.
        assertTrue(waitFor(() -> shows(detail, "Dave Brown  1004") && shows(detail, "Bob Jones  1002") && shows(detail, "Grace Hopper  5551001")));
        android.widget.ListView members = detail.findViewById(R.id.lv_conference_members);
        // ListView makes views only for visible rows, so the list is scrolled to its end before
        // the last members are looked for.
        members.setSelection(members.getCount() - 1); // the user scrolls down the list
        Screen.frames();
        assertTrue(waitFor(() -> shows(detail, "Alicia Keys  5553001") && shows(detail, "5557777")));

        detail.findViewById(R.id.btn_conference_start).performClick();
        // Starting the room must create exactly one stub conference. All five picked numbers must
        // then show up among its members.
        assertTrue(waitFor(() -> Pbx.list("conferences").size() == 1));
        String id = ((JSONObject) Pbx.list("conferences").get(0)).getString("id");
        assertTrue(waitFor(() -> member(id, "1004") != null && member(id, "1002") != null && member(id, "5551001") != null
                && member(id, "5553001") != null && member(id, "5557777") != null));
    }

    /**
     * L4: the organiser's room shows its members; "Mute all" mutes the others on the PBX, a member
     * is removed from its tile, one who missed the call is called again and joins, one added from
     * the add tile is rung, and hanging up ends the room for everyone.
     */
    @Test
    public void theOrganiserMutesAllRemovesCallsAgainAddsAndEndsTheRoom() throws Exception {
        Activity main = mainScreenReadyToCall();
        main.findViewById(R.id.tab_conference).performClick();
        tap(main, "Create a conference");
        Activity detail = next(main);
        Activity picker = open(detail, R.id.tv_conference_add);
        Screen.frames();
        Screen.tapRow(picker, "Sales");
        Screen.tapRow(picker, "Bob Jones");
        tapInDialog("Extension: 1002");
        picker.onBackPressed();
        Screen.frames();
        Screen.tapRow(picker, "Support");
        Screen.tapRow(picker, "Dave Brown");
        tapInDialog("Extension: 1004");
        tap(picker, "OK(2/8)");
        assertTrue(waitFor(() -> shows(detail, "Dave Brown  1004")));
        android.app.Instrumentation tabs = org.robolectric.shadows.ShadowInstrumentation.getInstrumentation();
        // The main screen is paused by hand before the start and resumed once the page closes,
        // mirroring the user leaving and coming back to the tabs.
        tabs.callActivityOnPause(main);
        detail.findViewById(R.id.btn_conference_start).performClick();
        // Polls up to 400 times at 25 ms, so at most about 10 seconds, for ConferenceManager to
        // hold the current room.
        for (int i = 0; i < 400 && app.login.ConferenceManager.getInstance().getCurrentConference() == null; i++) {
            Thread.sleep(25); // the PBX's call into the room is taken before the page hears the start's answer
        }
        assertTrue(waitFor(detail::isFinishing));
        tabs.callActivityOnResume(main); // the tabs show again under the closed page, and the app returns to its call
        CallContainerActivity screen = callScreen(main);
        assertNotNull(screen);
        assertTrue(waitFor(() -> Pbx.list("conferences").size() == 1));
        String id = ((JSONObject) Pbx.list("conferences").get(0)).getString("id");
        View room = screen.getWindow().getDecorView();
        // 1002 must read status 1 and 1004 status 5. Status 5 is what Call again later turns into
        // 1.
        assertTrue(waitFor(() -> member(id, "1002").getIntValue("status") == 1 && member(id, "1004").getIntValue("status") == 5));
        // On failure the message carries the screen's texts and the stub's conferences, to show
        // what was there.
        assertTrue(Screen.texts(screen) + Pbx.list("conferences"), waitFor(() -> find(room, text("Bob Jones")) != null && find(room, text("Dave Brown")) != null));

        tap(screen, "Mute all");
        assertTrue(waitFor(() -> member(id, "1002").getBooleanValue("muted") && find(room, text("Unmute all")) != null));

        // Extension 1004's status is changed in place in the stub's own list, so the next call to
        // it connects.
        for (Object e : Pbx.list("extensions")) { // Dave is back at his desk
            if ("1004".equals(((JSONObject) e).getString("ext_num"))) {
                ((JSONObject) e).put("status", 1);
            }
        }
        tile(room, "Dave Brown").performClick();
        chooseInDialog("Call again");
        assertTrue(waitFor(() -> member(id, "1004").getIntValue("status") == 1));

        tile(room, "Bob Jones").performClick();
        chooseInDialog("Remove from the conference");
        // Removing Bob sets his record's status to 2 and takes his tile out of the room.
        assertTrue(waitFor(() -> member(id, "1002").getIntValue("status") == 2 && find(room, text("Bob Jones")) == null));

        // The add tile is found by its "Add (" prefix because the count inside the brackets
        // changes with the members.
        View add = find(room, v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().startsWith("Add ("));
        tile(room, ((TextView) add).getText().toString()).performClick();
        Screen.frames();
        Screen.tapRow(screen, "Support");
        Screen.tapRow(screen, "Carol White");
        tapInDialog("Extension: 1003");
        // After one pick the picker's button begins "OK(1/". On failure the screen's texts are
        // printed.
        View ok = find(room, v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().startsWith("OK(1/"));
        assertNotNull(Screen.texts(screen), ok);
        ok.performClick();
        assertTrue(waitFor(() -> member(id, "1003") != null && member(id, "1003").getIntValue("status") == 1));

        screen.findViewById(R.id.iv_conference_hangup).performClick();
        // The organiser hanging up empties the stub's conference list and leaves no call.
        assertTrue(waitFor(() -> Pbx.list("conferences").isEmpty() && app.login.CallManager.getInstance().getFirstCall() == null));
        Activity again = Robolectric.buildActivity(com.jaltalin.linkus.business.main.MainActivity.class).setup().get();
        again.findViewById(R.id.tab_conference).performClick(); // the app opened again: the room is listed once
        // The reopened tab lists exactly one row.
        assertEquals(1, ((android.widget.ListView) again.findViewById(R.id.conference_list)).getAdapter().getCount());
    }

    /**
     * L6: the app started again while the user's room runs on the PBX: after login the banner
     * offers the room, and tapping it, even after the user has been in another room, calls the
     * user back into the banner's room.
     */
    @Test
    public void aRunningRoomIsOfferedAfterLoginAndTheBannerCallsTheUserBackIn() throws Exception {
        // A running room c77 is seeded in the stub before login, with 1001 among its members at
        // status 1. This is what makes the banner appear.
        Pbx.list("conferences").add(com.alibaba.fastjson.JSON.parseObject("{\"id\":\"c77\",\"name\":\"Standup\",\"admin\":\"1002\","
                + "\"members\":[{\"number\":\"1002\",\"status\":1,\"muted\":false},{\"number\":\"1001\",\"status\":1,\"muted\":false},"
                + "{\"number\":\"1003\",\"status\":1,\"muted\":false}]}"));
        Activity main = mainScreenReadyToCall();
        String banner = "The conference was interrupted. Tap to rejoin.";
        assertTrue(waitFor(() -> shows(main, banner)));
        // meanwhile the user answers another room's call and leaves that room
        String other = Pbx.conferenceInvite("1002", "Weekly", "1003");
        // Here callScreen is given the main screen rather than intents, and hands back the call
        // screen for the new invite.
        CallContainerActivity ringing = callScreen(main);
        assertTrue(waitFor(() -> ringing.findViewById(R.id.iv_ring_accept) != null && ringing.findViewById(R.id.iv_ring_accept).isShown()));
        ringing.findViewById(R.id.iv_ring_accept).performClick();
        assertTrue(waitFor(() -> member(other, "1001") != null && member(other, "1001").getIntValue("status") == 1
                && ringing.findViewById(R.id.iv_conference_hangup) != null));
        ringing.findViewById(R.id.iv_conference_hangup).performClick();
        // The user has left the other room and no call remains, so the banner's tap cannot be
        // taken as part of that call.
        assertTrue(waitFor(() -> member(other, "1001").getIntValue("status") == 2 && app.login.CallManager.getInstance().getFirstCall() == null));
        tap(main, banner);
        CallContainerActivity screen = callScreen(main);
        assertNotNull(screen);
        // The call after the banner tap must carry conference id c77, not the Weekly room the user
        // just left.
        assertTrue(waitFor(() -> app.login.CallManager.getInstance().getFirstCall() != null
                && "c77".equals(app.login.CallManager.getInstance().getFirstCall().getConfId())));
        assertTrue(waitFor(() -> screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ConferenceInCallFragment)
                && !screen.isFinishing()));
    }

    /** The tile of the room's member (or add button) that shows the given words. */
    private static View tile(View room, String words) {
        View view = find(room, text(words));
        assertNotNull(words, view);
        // Climbs until the ancestor contains an avatar_container. The click then goes to that
        // container, not to the text.
        while (view.findViewById(R.id.avatar_container) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(R.id.avatar_container);
    }

    /** Chooses the item of the showing list dialog that reads the given words. */
    private static void chooseInDialog(String words) throws InterruptedException {
        android.widget.ListView items = ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        // Items are compared by their string form. The child at index i is passed as the row,
        // which matches only while the list shows from its first item.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (words.contentEquals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(items.getChildAt(i), i, i);
                waitFor(() -> true);
                return;
            }
        }
        // The assertion error names the missing words.
        throw new AssertionError("no " + words + " in the dialog");
    }

    /** Taps the row of the showing dialog that reads the given words. */
    private static void tapInDialog(String words) throws InterruptedException {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View row = find(dialog.getWindow().getDecorView(), text(words));
        StringBuilder all = new StringBuilder();
        // The predicate never matches, so find visits every view and the dialog's texts are
        // gathered for the failure message.
        find(dialog.getWindow().getDecorView(), v -> { if (v instanceof TextView) all.append(((TextView) v).getText()).append('|'); return false; });
        assertNotNull(words + " in " + all + dialog.isShowing(), row);
        // Climbs from the matched text to the first clickable ancestor, which takes the tap.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Screen.frames();
    }

    /**
     * Searches the stub's conferences by id, then that room's members by number. Returns null when
     * either is absent, which the waits rely on.
     */
    private static JSONObject member(String conference, String number) {
        for (Object o : Pbx.list("conferences")) {
            JSONObject c = (JSONObject) o;
            if (conference.equals(c.getString("id"))) {
                for (Object m : c.getJSONArray("members")) {
                    if (number.equals(((JSONObject) m).getString("number"))) {
                        return (JSONObject) m;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first intent, in argument order, that targets CallContainerActivity. Null
     * entries and intents without a component are skipped, and null is returned when none matches.
     */
    private static Intent callScreen(Intent... intents) {
        for (Intent intent : intents) {
            if (intent != null && intent.getComponent() != null
                    && CallContainerActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private static Predicate<View> text(String text) {
        // Matches only a visible TextView whose whole text equals the given words. A partial match
        // does not count.
        return v -> v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText());
    }
}
