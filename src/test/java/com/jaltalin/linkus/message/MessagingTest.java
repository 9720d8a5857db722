package com.jaltalin.linkus.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.daren.ring.R;
import com.jaltalin.linkus.business.main.MainActivity;

import org.junit.Test;

import stubs.pbx.Pbx;
import testing.AppTestBase;

/** O1-O9: PBX messaging (SMS and other channels) from the chat tab's Messages page after login. */
public class MessagingTest extends AppTestBase {

    private static MainActivity main() throws InterruptedException {
        MainActivity main = (MainActivity) next(logIn(loginScreen(), "1001", "Alice#2025"));
        assertTrue("the chat tab shows", waitFor(() -> main.findViewById(R.id.tab_chat).getVisibility() == View.VISIBLE));
        return main;
    }

    /** The chat tab, on its Messages page (the page after IM). */
    private static View messagesPage(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.tab_chat).performClick();
        Fragment chat = main.getSupportFragmentManager().findFragmentByTag("tab_chat");
        androidx.viewpager2.widget.ViewPager2 pager = chat.getView().findViewById(R.id.view_pager);
        pager.setCurrentItem(1, false);
        assertTrue(waitFor(() -> chat.getChildFragmentManager().findFragmentByTag("f1") != null
                && chat.getChildFragmentManager().findFragmentByTag("f1").getView() != null));
        View page = chat.getChildFragmentManager().findFragmentByTag("f1").getView();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() > 0));
        return page;
    }

    static View laidOut(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        return decor;
    }

    /** The last shown view with exactly this text. */
    static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        View found = root instanceof TextView && text.equals(((TextView) root).getText().toString()) ? root : null;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View child = find(((ViewGroup) root).getChildAt(i), text);
                if (child != null) {
                    found = child;
                }
            }
        }
        return found;
    }

    static View clickable(View view) {
        while (!view.isClickable() && !view.isLongClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    static void tapLaidOut(Activity activity, String text) {
        View view = find(laidOut(activity), text);
        assertNotNull("on screen: " + text, view);
        clickable(view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tapInDialog(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("a dialog shows", dialog);
        View view = find(dialog.getWindow().getDecorView(), text);
        assertNotNull("in the dialog: " + text, view);
        clickable(view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void longPress(Activity activity, String text) {
        View view = find(laidOut(activity), text);
        assertNotNull("on screen: " + text, view);
        clickable(view).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject conversation(long id) {
        for (Object o : stubsList()) {
            JSONObject c = (JSONObject) o;
            if (c.getLongValue("cnv_id") == id) {
                return c;
            }
        }
        return null;
    }

    private static com.alibaba.fastjson.JSONArray stubsList() {
        try {
            java.lang.reflect.Method m = Pbx.class.getDeclaredMethod("list", String.class);
            m.setAccessible(true);
            return (com.alibaba.fastjson.JSONArray) m.invoke(null, "conversations");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void o1_theMessagesPageListsConversationsAndFiltersThemByChannel() throws Exception {
        MainActivity main = main();
        View page = messagesPage(main);
        assertNotNull(find(laidOut(main), "Grace Hopper"));
        assertNotNull(find(laidOut(main), "Yes, shipping today."));

        tapLaidOut(main, "All channels");
        tapLaidOut(main, "WhatsApp");
        assertEquals("WhatsApp", ((TextView) page.findViewById(R.id.tv_select_header)).getText().toString());
        assertNull(find(laidOut(main), "Grace Hopper"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_empty).getVisibility());

        tapLaidOut(main, "WhatsApp");
        tapLaidOut(main, "SMS");
        assertNotNull(find(laidOut(main), "Grace Hopper"));
    }

    @Test
    public void o2_aConversationShowsItsHistorySendsTextAndAQueuedOneIsPickedUp() throws Exception {
        MainActivity main = main();
        messagesPage(main);
        tapLaidOut(main, "Grace Hopper");
        Activity chat = next(main);
        assertTrue(waitFor(() -> find(laidOut(chat), "Yes, shipping today.") != null));

        ((TextView) chat.findViewById(R.id.et_message_input)).setText("Tracking number follows");
        chat.findViewById(R.id.tv_message_send).performClick();
        assertTrue(waitFor(() -> conversation(1).getJSONArray("messages").size() == 3));
        assertEquals("Tracking number follows", conversation(1).getJSONArray("messages").getJSONObject(2).getString("msg_body"));
        // The PBX's status arrives: the row is bound again and its spinner goes.
        assertTrue(waitFor(() -> {
            View body = find(laidOut(chat), "Tracking number follows");
            if (body == null) {
                return false;
            }
            View row = body;
            while (row.findViewById(R.id.message_item_progress_right) == null) {
                row = (View) row.getParent();
            }
            return row.findViewById(R.id.message_item_progress_right).getVisibility() != View.VISIBLE;
        }));

        chat.finish();
        tapLaidOut(main, "Alan Turing");
        Activity queued = next(main);
        assertTrue(waitFor(() -> queued.findViewById(R.id.cv_pickup_tip).getVisibility() == View.VISIBLE));
        queued.findViewById(R.id.btn_pickup).performClick();
        assertTrue(waitFor(() -> "1001".equals(conversation(2).getString("ext"))));
    }

    @Test
    public void o6_aConversationIsArchivedUnarchivedAndMutedAndTheArchivedListShowsIt() throws Exception {
        MainActivity main = main();
        View page = messagesPage(main);
        longPress(main, "Grace Hopper");
        tapInDialog("Archive");
        assertTrue(waitFor(() -> conversation(1).getIntValue("is_archived") == 1 && find(laidOut(main), "Grace Hopper") == null));

        tapLaidOut(main, "All channels");
        tapLaidOut(main, "Archived");
        assertTrue(waitFor(() -> find(laidOut(main), "Grace Hopper") != null));
        longPress(main, "Grace Hopper");
        tapInDialog("Unarchive");
        assertTrue(waitFor(() -> conversation(1).getIntValue("is_archived") == 0 && find(laidOut(main), "Grace Hopper") == null));

        tapLaidOut(main, "Archived");
        tapLaidOut(main, "All channels");
        assertTrue(waitFor(() -> find(laidOut(main), "Grace Hopper") != null));
        tapLaidOut(main, "Grace Hopper");
        Activity chat = next(main);
        assertTrue(waitFor(() -> chat.findViewById(R.id.civ_normal_right_toolbar).isEnabled()));
        chat.findViewById(R.id.civ_normal_right_toolbar).performClick();
        Activity info = next(chat);
        info.findViewById(R.id.cb_mute_notification).performClick();
        assertTrue(waitFor(() -> conversation(1).getIntValue("is_muted") == 1));
    }
}
