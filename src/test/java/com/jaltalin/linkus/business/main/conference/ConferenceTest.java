package com.jaltalin.linkus.business.main.conference;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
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

import java.util.function.Predicate;

import stubs.pbx.Pbx;
import testing.AppTestBase;
import testing.PhoneContacts;
import testing.Screen;

/** L5: conference rooms run by the PBX, as the user meets them. */
public class ConferenceTest extends AppTestBase {

    /** L5: another extension's conference rings; answered, the room shows its members and the PBX has the user in. */
    @Test
    public void aConferenceInviteRingsAndAnsweringJoinsTheRoom() throws Exception {
        Activity main = next(logIn(loginScreen(), "1001", "Alice#2025"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
        String id = Pbx.conferenceInvite("1002", "Weekly", "1003");
        Intent[] call = new Intent[1];
        assertTrue(waitFor(() -> (call[0] = callScreen(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(),
                shadowOf(main).getNextStartedActivity())) != null));
        CallContainerActivity screen = Robolectric.buildActivity(CallContainerActivity.class, call[0]).setup().get();
        assertTrue(waitFor(() -> screen.findViewById(R.id.iv_ring_accept) != null && screen.findViewById(R.id.iv_ring_accept).isShown()));
        screen.findViewById(R.id.iv_ring_accept).performClick();
        assertTrue(waitFor(() -> screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ConferenceInCallFragment)));
        assertTrue(waitFor(() -> member(id, "1001") != null && member(id, "1001").getIntValue("status") == 1));
        View room = screen.getWindow().getDecorView();
        assertTrue(waitFor(() -> find(room, text("Weekly")) != null));
        for (String member : new String[]{"Bob Jones", "Carol White", "Alice Smith"}) {
            assertNotNull(member + " in the room", find(room, text(member)));
        }
    }

    /**
     * L1, L2: a room kept from an invite is listed on the Conference tab; started from its page,
     * the PBX rings its members; deleted with a long press, it leaves the list.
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
        screen.findViewById(R.id.iv_ring_decline).performClick();
        assertTrue(waitFor(() -> app.login.CallManager.getInstance().getFirstCall() == null));

        main.findViewById(R.id.tab_conference).performClick();
        View tab = main.getWindow().getDecorView();
        assertTrue(waitFor(() -> find(tab, text("Weekly")) != null));
        View row = find(tab, text("Weekly"));
        android.widget.ListView list = main.findViewById(R.id.conference_list);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        list.performItemClick(row, list.indexOfChild(row), 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup().get();
        detail.findViewById(R.id.btn_conference_start).performClick();
        assertTrue(waitFor(() -> Pbx.list("conferences").stream().anyMatch(c -> !first.equals(((JSONObject) c).getString("id"))
                && "Weekly".equals(((JSONObject) c).getString("name")) && "1001".equals(((JSONObject) c).getString("admin")))));
        String second = ((JSONObject) Pbx.list("conferences").get(Pbx.list("conferences").size() - 1)).getString("id");
        assertTrue(waitFor(() -> member(second, "1002") != null && member(second, "1003") != null));

        assertTrue(waitFor(() -> list.getAdapter().getCount() > 0));
        int rooms = list.getAdapter().getCount();
        View kept = find(tab, text("Weekly"));
        while (kept.getParent() != list) {
            kept = (View) kept.getParent();
        }
        list.getOnItemLongClickListener().onItemLongClick(list, kept, list.indexOfChild(kept), 0);
        androidx.appcompat.app.AlertDialog sheet = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        sheet.getListView().performItemClick(sheet.getListView().getChildAt(0), 0, 0);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == rooms - 1));
    }

    /**
     * L3: members picked from a department of the organization tree (an extension, by its extension
     * number) and from the phone's contacts join the room's page, and the PBX rings them at its start.
     */
    @Test
    public void membersPickedFromADepartmentAndThePhonesContactsAreRungAtTheStart() throws Exception {
        PhoneContacts.install(new Object[]{7L, "Alicia Keys", "5553001", Phone.TYPE_MOBILE});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity main = mainScreenReadyToCall();
        main.findViewById(R.id.tab_conference).performClick();
        tap(main, "Create a conference");
        Activity detail = next(main);
        Activity picker = open(detail, R.id.tv_conference_add);
        Screen.frames();
        Screen.tapRow(picker, "Support");
        Screen.tapRow(picker, "Dave Brown");
        tapInDialog("Extension: 1004");
        picker.onBackPressed();
        Screen.frames();
        Screen.tapTitle(picker, "Phone Contacts");
        Screen.rowOf(picker, "Alicia Keys").findViewById(R.id.cl).performClick();
        tapInDialog("5553001");
        tap(picker, "OK(2/8)");
        assertTrue(picker.isFinishing());
        assertTrue(waitFor(() -> shows(detail, "Dave Brown  1004") && shows(detail, "Alicia Keys  5553001")));

        detail.findViewById(R.id.btn_conference_start).performClick();
        assertTrue(waitFor(() -> Pbx.list("conferences").size() == 1));
        String id = ((JSONObject) Pbx.list("conferences").get(0)).getString("id");
        assertTrue(waitFor(() -> member(id, "1004") != null && member(id, "5553001") != null));
    }

    /** Taps the row of the showing dialog that reads the given words. */
    private static void tapInDialog(String words) throws InterruptedException {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View row = find(dialog.getWindow().getDecorView(), text(words));
        StringBuilder all = new StringBuilder();
        find(dialog.getWindow().getDecorView(), v -> { if (v instanceof TextView) all.append(((TextView) v).getText()).append('|'); return false; });
        assertNotNull(words + " in " + all + dialog.isShowing(), row);
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Screen.frames();
    }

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
        return v -> v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText());
    }
}
