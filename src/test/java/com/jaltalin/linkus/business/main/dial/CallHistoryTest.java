package com.jaltalin.linkus.business.main.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.daren.ring.R;
import com.jaltalin.linkus.business.calllog.CallLogDetailActivity;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.CallLogModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import stubs.pbx.Pbx;
import testing.AppTestBase;

/**
 * G1–G3 and R3's time-zone reload: the call history under the dial pad, its all/missed choice and
 * missed badge, one caller's history, deleting and clearing.
 */
public class CallHistoryTest extends AppTestBase {

    /** G1: all calls, extensions labelled so; the missed view marks them read and the badge goes. */
    @Test
    public void callHistoryShowsAllOrMissedAndLookingAtMissedClearsTheBadge() throws Exception {
        Activity main = next(logIn(loginScreen(), "1001", "Alice#2025"));
        RecyclerView list = main.findViewById(R.id.recycler_view);
        assertTrue(waitFor(() -> names(list).size() == 3));
        // The queue 6400 call this extension may not see (answered calls hidden) is left out.
        assertEquals(List.of("Carol White", "Bob Jones", "Grace Hopper"), names(list));
        assertEquals("Extension", text(list, R.id.tv_call_log_type));
        TextView badge = main.findViewById(R.id.tv_call_badge);
        // One missed call and one unread voicemail.
        assertTrue(waitFor(() -> "2".contentEquals(badge.getText())));

        main.findViewById(R.id.ll_header).performClick();
        clickText(main.getWindow().getDecorView(), "Missed");
        assertTrue(waitFor(() -> names(list).equals(List.of("Bob Jones"))));
        assertEquals("Missed", ((TextView) main.findViewById(R.id.tv_header_name)).getText().toString());
        assertTrue(waitFor(() -> "1".contentEquals(badge.getText())));
        assertEquals("yes", cdr(2).getString("isread"));
    }

    /** G2: a caller's history opens with the extension's title; e-mail, chat and a message to her mobile start from it. */
    @Test
    public void aCallersHistoryShowsTheExtensionAndOffersEmailChatAndAMessageToHerMobile() throws Exception {
        Activity main = next(logIn(loginScreen(), "1001", "Alice#2025"));
        RecyclerView list = main.findViewById(R.id.recycler_view);
        assertTrue(waitFor(() -> names(list).size() == 3 && list.getChildCount() > 0));
        list.getChildAt(0).findViewById(R.id.iv_call_log_edit).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CallLogDetailActivity.class.getName(), intent.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(CallLogDetailActivity.class, intent).setup().get();
        assertEquals("Carol White", ((TextView) detail.findViewById(R.id.tv_call_log_name)).getText().toString());
        assertEquals("Support", ((TextView) detail.findViewById(R.id.tv_ext_title)).getText().toString());
        assertEquals("an extension is not offered to be added", View.GONE, detail.findViewById(R.id.ll_add).getVisibility());
        assertEquals("Extension", ((TextView) detail.findViewById(R.id.tv_type)).getText().toString());

        detail.findViewById(R.id.iv_email).performClick();
        assertEquals("mailto:carol@acme.example", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.iv_chat).performClick();
        Activity chat = next(detail);
        assertTrue(waitFor(() -> shows(chat, "Carol White")));
        // Only her mobile's row offers a message; the extension's row does not.
        find(detail.getWindow().getDecorView(), v -> v.getId() == R.id.iv_msg && v.isShown()).performClick();
        Activity message = next(detail);
        assertEquals("+5550003", ((TextView) message.findViewById(R.id.et_send_to)).getText().toString());
    }

    /** G2, a caller not known by name: the history offers Add, and a new contact made from it is saved on the PBX. */
    @Test
    public void anUnknownCallersHistoryAddsThemAsANewContact() throws Exception {
        JSONObject record = (JSONObject) cdr(1).clone();
        record.putAll(JSONObject.parseObject("{id:9,caller:'5557777',callername:'Zed Shaw',linkedid:'1735899999.1',starttime:1735899999}"));
        Pbx.list("cdrs").add(record);
        Activity main = next(logIn(loginScreen(), "1001", "Alice#2025"));
        Activity detail = DialTest.pastCallPage(main, "Zed Shaw");
        assertTrue("Add is offered", detail.findViewById(R.id.iv_add).isShown());
        detail.findViewById(R.id.iv_add).performClick();
        tapOnDialog("Add to contacts");
        tapOnDialog("Create new contact");
        Activity create = next(detail);
        assertTrue(waitFor(() -> shows(create, "Zed Shaw") && shows(create, "5557777")));
        create.findViewById(R.id.civ_normal_right_toolbar).performClick();
        assertTrue(waitFor(() -> Pbx.list("contacts").stream().anyMatch(c -> "Zed Shaw".equals(((JSONObject) c).getString("first_name"))
                && ((JSONObject) c).getJSONArray("number_list").toJSONString().contains("5557777"))));
    }

    /** G3: a long press deletes one caller's entries; "Clear" empties the history on the PBX. */
    @Test
    public void deleteOneCallerThenClearAll() throws Exception {
        Activity main = next(logIn(loginScreen(), "1001", "Alice#2025"));
        RecyclerView list = main.findViewById(R.id.recycler_view);
        assertTrue(waitFor(() -> names(list).size() == 3 && list.getChildCount() > 0));
        list.getChildAt(0).performLongClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete");
        assertTrue(waitFor(() -> names(list).equals(List.of("Bob Jones", "Grace Hopper"))));
        assertEquals(null, cdr(3));

        main.findViewById(R.id.tv_clear_all).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        clickText(sheet.getWindow().getDecorView(), "Clear");
        assertTrue(waitFor(() -> names(list).isEmpty()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_empty).getVisibility());
        assertTrue(Pbx.list("cdrs").stream().noneMatch(c -> "1001".equals(((JSONObject) c).getString("ext"))));
        assertNotNull("another extension's records stay", cdr(4));
    }

    /** R3: a time-zone change drops the cached history, and the list loads again. */
    @Test
    public void aTimeZoneChangeReloadsTheHistory() throws Exception {
        Activity main = next(logIn(loginScreen(), "1001", "Alice#2025"));
        RecyclerView list = main.findViewById(R.id.recycler_view);
        assertTrue(waitFor(() -> names(list).size() == 3));
        // Meanwhile the PBX dropped a record; the reloaded list shows that.
        Pbx.list("cdrs").remove(cdr(1));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        assertTrue(waitFor(() -> names(list).equals(List.of("Carol White", "Bob Jones"))));
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        CallLogAdapter adapter = (CallLogAdapter) list.getAdapter();
        for (AlphaListItem item : adapter.getData()) {
            names.add(((List<CallLogModel>) item.getData()).get(0).getName());
        }
        return names;
    }

    private static String text(RecyclerView list, int id) {
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    private static JSONObject cdr(int id) {
        for (Object o : Pbx.list("cdrs")) {
            if (((JSONObject) o).getIntValue("id") == id) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** Taps the shown view with that text (its nearest clickable parent), as a finger does. */
    static void clickText(View root, String text) throws InterruptedException {
        Predicate<View> shown = v -> v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText());
        waitFor(() -> find(root, shown) != null);
        View view = find(root, shown);
        assertNotNull("no \"" + text + "\" on screen", view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
