package com.jaltalin.linkus.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daren.ring.R;
import com.jaltalin.linkus.business.main.MainActivity;
import com.netease.nimlib.local.ImStore;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;

import java.util.List;

import testing.AppTestBase;

/** N1-N10: IM chat on the IM store stand-in, from the chat tab after login. */
public class ImChatTest extends AppTestBase {

    /** Logs 1001 in; IM signs in on its own. */
    private static MainActivity main() throws InterruptedException {
        MainActivity main = (MainActivity) next(logIn(loginScreen(), "1001", "Alice#2025"));
        assertTrue("IM signs in", waitFor(() -> "im1001".equals(ImStore.get().getAccount())
                && main.findViewById(R.id.tab_chat).getVisibility() == View.VISIBLE));
        return main;
    }

    /** The chat tab, opened: its first page (IM) lists the recent sessions. */
    private static View chatTab(MainActivity main) {
        main.findViewById(R.id.tab_chat).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag("tab_chat").getView();
    }

    private static RecyclerView list(View root) {
        return root.findViewById(R.id.recycler_view);
    }

    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(position);
    }

    /** Lays the activity's window out (lists make their rows) and taps the view showing text (or its clickable parent). */
    static void tapLaidOut(Activity activity, String text) {
        View view = find(laidOut(activity), text);
        assertNotNull("on screen: " + text, view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static View laidOut(Activity activity) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        return decor;
    }

    /** The last shown view with exactly this text. */
    static View find(View root, String text) {
        View found = null;
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            found = root;
        }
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

    private static List<IMMessage> messages(String sessionId, SessionTypeEnum type) {
        return ImStore.get().queryMessages(sessionId, type, 0, 0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void n1_anArrivingMessageBadgesTheChatTabAndListsTheSenderByName() throws Exception {
        MainActivity main = main();
        ImStore.receiveText("im1002", SessionTypeEnum.P2P, null, "Lunch?");
        assertTrue(waitFor(() -> "1".equals(((TextView) main.findViewById(R.id.tv_chat_badge)).getText().toString())));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_chat_badge).getVisibility());

        RecyclerView recents = list(chatTab(main));
        assertTrue(waitFor(() -> recents.getAdapter().getItemCount() == 1));
        View row = row(recents, 0);
        assertEquals("Bob Jones", text(row, R.id.tv_name));
        assertEquals("Lunch?", text(row, R.id.tv_content));
        assertEquals("1", text(row, R.id.tv_unread));

        // A second message while the list is open shows at once.
        ImStore.receiveText("im1002", SessionTypeEnum.P2P, null, "At noon");
        assertTrue(waitFor(() -> "At noon".equals(text(row(recents, 0), R.id.tv_content))));
        assertEquals("2", text(row(recents, 0), R.id.tv_unread));
    }

    @Test
    public void n2_aOneToOneChatSendsTextAndCallsTheOtherPerson() throws Exception {
        MainActivity main = main();
        ImStore.receiveText("im1002", SessionTypeEnum.P2P, null, "Lunch?");
        RecyclerView recents = list(chatTab(main));
        assertTrue(waitFor(() -> recents.getAdapter().getItemCount() == 1));
        row(recents, 0).performClick();
        Activity chat = next(main);
        assertNotNull(find(laidOut(chat), "Lunch?"));

        type(chat, R.id.editTextMessage, "See you at noon");
        chat.findViewById(R.id.buttonSendMessage).performClick();
        assertTrue(waitFor(() -> find(laidOut(chat), "See you at noon") != null));
        IMMessage sent = messages("im1002", SessionTypeEnum.P2P).get(1);
        assertEquals("See you at noon", sent.getContent());
        assertEquals(MsgDirectionEnum.Out, sent.getDirect());
        assertEquals("im1001", sent.getFromAccount());

        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.BLUETOOTH_CONNECT);
        chat.findViewById(R.id.civ_normal_right_toolbar2).performClick();
        tapLaidOut(chat, "Voice call");
        assertTrue(waitFor(() -> isCallScreen(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity())
                || isCallScreen(shadowOf(chat).getNextStartedActivity())));
        // The caller hangs up, so no call is left for the next test's login.
        app.login.CallManager.getInstance().hangUpAll(chat);
        waitFor(() -> false);
    }

    private static boolean isCallScreen(android.content.Intent intent) {
        return intent != null && intent.getComponent() != null
                && com.jaltalin.linkus.business.call.CallContainerActivity.class.getName().equals(intent.getComponent().getClassName());
    }
}
