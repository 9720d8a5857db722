/*
 * Tests the IM chat features from the chat tab after extension 1001 logs in and IM signs in as
 * im1001. Messages, teams and members are put in place and read back through ImStore, while the
 * app's screens are driven and then read. Helpers lay out lists and tap the text a screen shows,
 * climbing to a clickable parent. Robolectric does not link screens on its own, so nextOver and
 * returnResult pause, resume and hand results between them by hand, in the order Android would.
 * The notification tests track started screens through lifecycle callbacks and reopen chats
 * through the launcher screen.
 */
package com.jaltalin.linkus.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import org.robolectric.shadows.ShadowToast;

import testing.AppTestBase;

/** N1-N10: IM chat on the IM store stand-in, from the chat tab after login. */
public class ImChatTest extends AppTestBase {

    /** Logs 1001 in; IM signs in on its own. */
    private static MainActivity main() throws InterruptedException {
        // The main screen is the one started from the login screen; IM counts as signed in once
        // its account is im1001 and the chat tab is visible.
        MainActivity main = (MainActivity) next(logIn(loginScreen(), "1001", "Alice#2025"));
        assertTrue("IM signs in", waitFor(() -> "im1001".equals(ImStore.get().getAccount())
                && main.findViewById(R.id.tab_chat).getVisibility() == View.VISIBLE));
        // an arriving message is counted once IM is signed in automatically and multi-port is on
        assertTrue(waitFor(() -> com.jaltalin.linkus.im.ImCache.getAutoLogin() && com.jaltalin.linkus.im.ImCache.isShowIm()
                && com.jaltalin.linkus.App.getInstance().isImMultiEnabled()));
        return main;
    }

    /** The chat tab, opened: its first page (IM) lists the recent sessions. */
    private static View chatTab(MainActivity main) {
        main.findViewById(R.id.tab_chat).performClick();
        // Running the main looper commits the tab's fragment transaction; before that,
        // findFragmentByTag("tab_chat") would return null.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag("tab_chat").getView();
    }

    private static RecyclerView list(View root) {
        return root.findViewById(R.id.recycler_view);
    }

    private static View row(RecyclerView list, int position) {
        // Measuring and laying out the list in a fixed 1000 by 2000 box makes the RecyclerView
        // create its rows. getChildAt then indexes the rows that are laid out, from the top.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(position);
    }

    /** Lays the activity's window out (lists make their rows) and taps the view showing text (or its clickable parent). */
    static void press(Activity activity, String text) {
        View view = find(laidOut(activity), text);
        assertNotNull("on screen: " + text, view);
        // Stops climbing at the first clickable view or at a parent that is not a View, and then
        // clicks whatever view it reached.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Runs the main looper so that work posted by the click happens before the caller checks
        // the result.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static List<IMMessage> messages(String sessionId, SessionTypeEnum type) {
        return ImStore.get().queryMessages(sessionId, type, 0, 0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void n01_anArrivingMessageBadgesTheChatTabAndListsTheSenderByName() throws Exception {
        MainActivity main = main();
        ImStore.receiveText("im1002", SessionTypeEnum.P2P, null, "Lunch?");
        // the badge counts the unread PBX messages too (the PBX's conversation list may come in first)
        assertTrue(waitFor(() -> ImCache.getUnReadImCount() == 1 && String.valueOf(1 + app.login.ConversationManager.getInstance().getTotalUnreadCount())
                .equals(((TextView) main.findViewById(R.id.tv_chat_badge)).getText().toString())));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_chat_badge).getVisibility());

        RecyclerView recents = list(chatTab(main));
        assertTrue(waitFor(() -> recents.getAdapter().getItemCount() == 1));
        // The row is looked up only after the adapter reports one session; the sender is listed by
        // contact name, not by IM account.
        View row = row(recents, 0);
        assertEquals("Bob Jones", text(row, R.id.tv_name));
        assertEquals("Lunch?", text(row, R.id.tv_content));
        assertEquals("1", text(row, R.id.tv_unread));

        // A second message while the list is open shows at once.
        ImStore.receiveText("im1002", SessionTypeEnum.P2P, null, "At noon");
        // The row is fetched again through row() each time, since the list rebinds it when the
        // session changes.
        assertTrue(waitFor(() -> "At noon".equals(text(row(recents, 0), R.id.tv_content))));
        assertEquals("2", text(row(recents, 0), R.id.tv_unread));
        // A picture has no text: the row names its type.
        IMMessage picture = new IMMessage("im1002", SessionTypeEnum.P2P, com.netease.nimlib.sdk.msg.constant.MsgTypeEnum.image);
        // The sender is set so that the picture counts as arriving in im1002's session.
        picture.setFromAccount("im1002");
        ImStore.get().receive(picture);
        // An image message has no text content, so the row's content line reads "[Photo]".
        assertTrue(waitFor(() -> "[Photo]".equals(text(row(recents, 0), R.id.tv_content))));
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
        // Index 0 is the received "Lunch?" and index 1 the text just sent.
        IMMessage sent = messages("im1002", SessionTypeEnum.P2P).get(1);
        assertEquals("See you at noon", sent.getContent());
        assertEquals(MsgDirectionEnum.Out, sent.getDirect());
        assertEquals("im1001", sent.getFromAccount());

        // Phone, audio and Bluetooth permissions are granted up front so that the voice call
        // starts without a permission request.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.BLUETOOTH_CONNECT);
        chat.findViewById(R.id.civ_normal_right_toolbar2).performClick();
        press(chat, "Voice call");
        // The call screen may be started from the application or from the chat, so both queues are
        // checked on each try.
        assertTrue(waitFor(() -> isCallScreen(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity())
                || isCallScreen(shadowOf(chat).getNextStartedActivity())));
        // The caller hangs up, so no call is left for the next test's login.
        app.login.CallManager.getInstance().hangUpAll(chat);
        assertTrue(waitFor(() -> !app.login.CallManager.getInstance().hasCalls()));
    }

    /** A group of 1001 (its owner), Bob and Carol, named after them as the picker names a new group. */
    private static Team group() {
        Map<TeamFieldEnum, Serializable> fields = new HashMap<>();
        // The name joins the two members' names with an ideographic comma, and isEditedName 0 in
        // the extension JSON marks the name as not set by hand.
        fields.put(TeamFieldEnum.Name, "Bob Jones\u3001Carol White");
        fields.put(TeamFieldEnum.Extension, "{\"isEditedName\":0}");
        // Only im1002 and im1003 are passed; the group's creator is the signed-in account.
        return ImStore.get().createTeam(fields, Arrays.asList("im1002", "im1003"));
    }

    /** The chat of the session that shows this title on the chat tab's IM page. */
    private static Activity openChat(MainActivity main, String title) throws InterruptedException {
        chatTab(main);
        // Waits for the session's title on the IM page before tapping it, since recent sessions
        // load after the tab opens.
        assertTrue(waitFor(() -> find(laidOut(main), title) != null));
        press(main, title);
        return next(main);
    }

    /** The screen the given one opened, with the given one paused under it (as Android does). */
    private static Activity nextOver(Activity from) {
        Activity next = next(from);
        // Pausing the screen underneath lets returnResult's resume follow a pause, as it would on
        // a device.
        new android.app.Instrumentation().callActivityOnPause(from);
        return next;
    }

    /** Hands the result the finished screen set to the screen under it, which then resumes (as Android does). */
    private static void returnResult(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        // Robolectric's receiveResult finds the request code from the intent the screen was
        // started with, so the finished screen's own intent is passed.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        // The screen under it is resumed only after the result has been delivered.
        new android.app.Instrumentation().callActivityOnResume(to);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps the words in the dialog on top. */
    private static void tapInDialog(String text) {
        // Only the most recently shown dialog is searched.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("a dialog shows", dialog);
        View view = find(dialog.getWindow().getDecorView(), text);
        assertNotNull("in the dialog: " + text, view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void n3_typingAtInAGroupChatPicksAMemberWhoIsMentionedInTheMessage() throws Exception {
        MainActivity main = main();
        Team team = group();
        // A team message received before opening the tab makes the group show as a recent session
        // under its name.
        ImStore.receiveText("im1002", SessionTypeEnum.Team, team.getId(), "Plan is ready");
        Activity chat = openChat(main, "Bob Jones\u3001Carol White");
        assertTrue(waitFor(() -> find(laidOut(chat), "Plan is ready") != null));

        type(chat, R.id.editTextMessage, "@");
        // Typing "@" opens a list dialog of the members other than the signed-in user: two
        // entries, with Carol at position 1.
        android.widget.ListView members = ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, members.getAdapter().getCount());
        assertEquals("Carol White", members.getAdapter().getItem(1));
        // No view is passed, only position 1 and id 1. The pick leaves "@Carol White " with a
        // trailing space, so the appended words read "@Carol White please review".
        members.performItemClick(null, 1, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((TextView) chat.findViewById(R.id.editTextMessage)).append("please review");
        assertEquals("@Carol White please review", ((TextView) chat.findViewById(R.id.editTextMessage)).getText().toString());
        chat.findViewById(R.id.buttonSendMessage).performClick();

        assertTrue(waitFor(() -> find(laidOut(chat), "@Carol White please review") != null));
        // Takes the last message of the team session, which is the one just sent.
        IMMessage sent = messages(team.getId(), SessionTypeEnum.Team).get(messages(team.getId(), SessionTypeEnum.Team).size() - 1);
        assertEquals("@Carol White please review", sent.getContent());
        // Only the mentioned member, im1003, is on the force-push list.
        assertEquals(Arrays.asList("im1003"), sent.getMemberPushOption().getForcePushList());
    }

    @Test
    public void n4_pickingADepartmentAndAnExtensionCreatesAGroupChat() throws Exception {
        MainActivity main = main();
        chatTab(main);
        main.findViewById(R.id.iv_chat_add).performClick();
        press(main, "New chat or group chat");
        Activity picker = next(main);
        assertTrue(waitFor(() -> find(laidOut(picker), "Sales") != null));
        press(picker, "Acme"); // the root header: nothing opens
        View sales = find(laidOut(picker), "Sales");
        // Climbs from the "Sales" label to the row that holds the department's select box. Tapping
        // the box selects the whole department instead of opening it.
        while (sales.findViewById(R.id.iv_select_organization) == null) {
            sales = (View) sales.getParent();
        }
        sales.findViewById(R.id.iv_select_organization).performClick();
        press(picker, "Support");
        assertTrue(waitFor(() -> find(laidOut(picker), "Carol White") != null));
        press(picker, "Carol White");
        // The department's member and Carol make 2 picked, shown against a limit of 200.
        assertEquals("OK (2/200)", ((TextView) picker.findViewById(R.id.btn_ok)).getText().toString());
        picker.findViewById(R.id.btn_ok).performClick();

        assertTrue(waitFor(() -> ImStore.get().queryMyTeams().size() == 1));
        Team team = ImStore.get().queryMyTeams().get(0);
        assertEquals("Bob Jones\u3001Carol White", team.getName());
        // The group has three members: the two picked and its creator.
        assertEquals(3, ImStore.get().queryMembers(team.getId()).size());
        Activity chat = next(picker);
        // The chat's toolbar shows the member count in parentheses.
        assertEquals("(3)", ((TextView) chat.findViewById(R.id.tv_normal_center_num_toolbar)).getText().toString());
        assertNotNull(find(laidOut(chat), "Alice Smith invited Bob Jones\u3001Carol White to the group"));
    }

    @Test
    public void n4_oneExtensionPickedOpensAOneToOneChatInstead() throws Exception {
        MainActivity main = main();
        chatTab(main);
        main.findViewById(R.id.iv_chat_add).performClick();
        press(main, "New chat or group chat");
        Activity picker = next(main);
        assertTrue(waitFor(() -> find(laidOut(picker), "Support") != null));
        press(picker, "Support");
        assertTrue(waitFor(() -> find(laidOut(picker), "Carol White") != null));
        assertTrue(!picker.findViewById(R.id.btn_ok).isEnabled()); // nothing picked yet
        press(picker, "Carol White");
        picker.findViewById(R.id.btn_ok).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // With a single extension picked no team is made; the picker starts P2PImActivity with
        // that member's IM account as the "account" extra.
        assertTrue(ImStore.get().queryMyTeams().isEmpty());
        android.content.Intent chat = shadowOf(picker).getNextStartedActivity();
        assertEquals("com.jaltalin.linkus.im.business.session.activity.P2PImActivity", chat.getComponent().getClassName());
        assertEquals("im1003", chat.getStringExtra("account"));
    }

    @Test
    public void n5_theOwnerRenamesMutesAndLeavesAGroupHandingItOver() throws Exception {
        MainActivity main = main();
        Team team = group();
        Activity chat = openChat(main, "Bob Jones\u3001Carol White");
        chat.findViewById(R.id.civ_normal_right_toolbar).performClick();
        Activity info = next(chat);
        assertTrue(waitFor(() -> find(laidOut(info), "Carol White") != null));
        // The group name was not marked as edited, and the info page reads "Unnamed".
        assertNotNull(find(laidOut(info), "Unnamed"));

        press(info, "Group name");
        Activity name = nextOver(info);
        type(name, R.id.team_property_edit, "Launch crew");
        press(name, "Save");
        // The name screen finishes after the save; the store already holds the new name when this
        // check runs.
        assertTrue(waitFor(name::isFinishing));
        assertEquals("Launch crew", ImStore.get().queryTeam(team.getId()).getName());
        // The rename result is handed back by hand and the info page resumed, so that it shows
        // "Launch crew" afterwards.
        shadowOf(info).receiveResult(name.getIntent(), shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        new android.app.Instrumentation().callActivityOnResume(info);
        // the members, tapped at once (before they are fetched again), open with their owner
        info.findViewById(R.id.fl_im_group_member_info).performClick();
        Activity members = next(info);
        assertTrue(waitFor(() -> find(laidOut(members), "Carol White") != null));
        assertNotNull(find(laidOut(info), "Launch crew"));

        // The toggle used is the one inside the message-notification row; turning it on sets the
        // team's notify type to Mute.
        info.findViewById(R.id.msg_toggle_layout).findViewById(R.id.user_profile_toggle).performClick();
        assertTrue(waitFor(() -> ImStore.get().queryTeam(team.getId()).getMessageNotifyType() == TeamMessageNotifyTypeEnum.Mute));

        press(info, "Leave group");
        tapInDialog("OK");
        // When the owner leaves, ownership passes to im1002 and a toast reports it.
        assertTrue(waitFor(() -> ImStore.get().queryMember(team.getId(), "im1001") == null));
        assertEquals("im1002", ImStore.get().queryTeam(team.getId()).getCreator());
        assertEquals("Ownership transferred", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void n9_aMessageIsForwardedFromItsLongPressToAnotherChat() throws Exception {
        MainActivity main = main();
        // Carol's message comes first so that she has a session to forward into.
        ImStore.receiveText("im1003", SessionTypeEnum.P2P, null, "Hi from Carol");
        ImStore.receiveText("im1002", SessionTypeEnum.P2P, null, "Lunch?");
        Activity chat = openChat(main, "Bob Jones");
        assertTrue(waitFor(() -> find(laidOut(chat), "Lunch?") != null));
        View message = find(laidOut(chat), "Lunch?");
        // Climbs from the text to the long-clickable message view, which opens the message's menu.
        while (!message.isLongClickable()) {
            message = (View) message.getParent();
        }
        message.performLongClick();
        tapInDialog("Forward");
        Activity forward = nextOver(chat);
        assertTrue(waitFor(() -> find(laidOut(forward), "Carol White") != null));
        press(forward, "Carol White");
        // The forward screen finishes once Carol is picked; its result, delivered to the chat,
        // sends the copy.
        returnResult(forward, chat);

        assertTrue(waitFor(() -> messages("im1003", SessionTypeEnum.P2P).size() == 2));
        IMMessage copy = messages("im1003", SessionTypeEnum.P2P).get(1);
        assertEquals("Lunch?", copy.getContent());
        assertEquals(MsgDirectionEnum.Out, copy.getDirect());
        // Bob's session still holds only its original message, so the forward copied it rather
        // than moving it.
        assertEquals(1, messages("im1002", SessionTypeEnum.P2P).size());
    }

    @Test
    public void n7_aOneToOneChatIsMutedClearedAndGrowsIntoAGroup() throws Exception {
        MainActivity main = main();
        ImStore.receiveText("im1002", SessionTypeEnum.P2P, null, "Lunch?");
        Activity chat = openChat(main, "Bob Jones");
        assertTrue(waitFor(() -> find(laidOut(chat), "Lunch?") != null));
        chat.findViewById(R.id.civ_normal_right_toolbar).performClick();
        Activity info = nextOver(chat);

        info.findViewById(R.id.msg_toggle_layout).findViewById(R.id.user_profile_toggle).performClick();
        // Muting a one-to-one chat is read back through isNeedMessageNotify for the other account.
        assertTrue(waitFor(() -> !ImStore.get().isNeedMessageNotify("im1002")));

        press(info, "Clear chat history");
        tapInDialog("OK");
        // The store is already empty when the OK tap returns, while the chat screen behind is only
        // checked after a wait.
        assertTrue(messages("im1002", SessionTypeEnum.P2P).isEmpty());
        assertTrue(waitFor(() -> find(laidOut(chat), "Lunch?") == null));

        press(info, "Add members");
        Activity picker = next(info);
        assertTrue(waitFor(() -> find(laidOut(picker), "Support") != null));
        press(picker, "Support");
        assertTrue(waitFor(() -> find(laidOut(picker), "Carol White") != null));
        press(picker, "Carol White");
        picker.findViewById(R.id.btn_ok).performClick();
        assertTrue(waitFor(() -> ImStore.get().queryMyTeams().size() == 1));
        // Adding a member to a one-to-one chat makes a new group of three: the two people in the
        // chat and the one added.
        assertEquals(3, ImStore.get().queryMembers(ImStore.get().queryMyTeams().get(0).getId()).size());
    }

    @Test
    public void n6_theOwnerSeesTheMembersAndRemovesOne() throws Exception {
        MainActivity main = main();
        Team team = group();
        Activity chat = openChat(main, "Bob Jones\u3001Carol White");
        chat.findViewById(R.id.civ_normal_right_toolbar).performClick();
        Activity info = nextOver(chat);
        assertTrue(waitFor(() -> find(laidOut(info), "Carol White") != null));
        press(info, "Group members");
        Activity members = next(info);
        assertTrue(waitFor(() -> find(laidOut(members), "Carol White") != null));
        assertNotNull(find(laidOut(members), "Bob Jones"));

        members.findViewById(R.id.civ_normal_right_toolbar).performClick();
        // The toolbar button shows a search field; typing "Car" filters the list to Carol alone.
        assertTrue(waitFor(() -> members.findViewById(R.id.cet_search_toolbar).isShown()));
        type(members, R.id.cet_search_toolbar, "Car");
        assertTrue(waitFor(() -> find(laidOut(members), "Carol White") != null
                && find(laidOut(members), "Bob Jones") == null));
        // Back closes the search and brings the full list back, while the members screen itself
        // stays open.
        members.onBackPressed();
        assertTrue(waitFor(() -> find(laidOut(members), "Bob Jones") != null));

        View carol = find(laidOut(members), "Carol White");
        // Climbs to the long-clickable member row, whose menu offers "Remove members".
        while (!carol.isLongClickable()) {
            carol = (View) carol.getParent();
        }
        carol.performLongClick();
        tapInDialog("Remove members");
        assertTrue(waitFor(() -> ImStore.get().queryMember(team.getId(), "im1003") == null));
        // Two members remain, the owner and Bob.
        assertEquals(2, ImStore.get().queryMembers(team.getId()).size());
        assertTrue(waitFor(() -> find(laidOut(members), "Carol White") == null));
    }

    @Test
    public void n8_aChatsHistoryIsSearchedAndAHitOpensTheChatAtIt() throws Exception {
        MainActivity main = main();
        ImStore.receiveText("im1002", SessionTypeEnum.P2P, null, "Lunch?");
        ImStore.receiveText("im1002", SessionTypeEnum.P2P, null, "At noon by the river");
        ImStore.receiveText("im1002", SessionTypeEnum.P2P, null, "Bring the slides");
        Activity chat = openChat(main, "Bob Jones");
        assertTrue(waitFor(() -> find(laidOut(chat), "Bring the slides") != null));
        chat.findViewById(R.id.civ_normal_right_toolbar).performClick();
        Activity info = nextOver(chat);
        press(info, "Search chat history");
        Activity search = next(info);

        type(search, R.id.search_text, "noon");
        android.widget.ListView hits = search.findViewById(R.id.searchResultList);
        // "noon" matches only the second of the three messages.
        assertTrue(waitFor(() -> hits.getAdapter().getCount() == 1));
        assertNotNull(find(laidOut(search), "At noon by the river"));
        type(search, R.id.search_text, "tomorrow");
        assertTrue(waitFor(() -> hits.getAdapter().getCount() == 0));
        // With no hits the empty view is shown.
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_empty).getVisibility());

        type(search, R.id.search_text, "noon");
        assertTrue(waitFor(() -> hits.getAdapter().getCount() == 1));
        // The list is laid out so that getChildAt(0) exists for the item click.
        laidOut(search);
        hits.performItemClick(hits.getChildAt(0), 0, 0);
        Activity jumped = next(search);
        assertTrue(jumped instanceof com.jaltalin.linkus.im.business.session.activity.P2PImActivity);
        // The chat opened from the hit shows the message that was found.
        assertTrue(waitFor(() -> find(laidOut(jumped), "At noon by the river") != null));
    }


    @Test
    public void n2_aPickedPictureAPhotoAndAFileAreSentInAOneToOneChat() throws Exception {
        // An 8 by 8 PNG and a small text file named minutes.pdf are written to the app's files
        // directory, to be picked as an album picture and as a file.
        java.io.File picture = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "whiteboard.png");
        try (java.io.OutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        java.io.File minutes = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "minutes.pdf");
        java.nio.file.Files.write(minutes.toPath(), "%PDF-1.4 minutes".getBytes());
        MainActivity main = main();
        ImStore.receiveText("im1002", SessionTypeEnum.P2P, null, "Lunch?");
        Activity chat = openChat(main, "Bob Jones");
        // Opens the chat's "more" panel, which holds the Album, Camera and File items used below.
        chat.findViewById(R.id.buttonMoreFuntionInText).performClick();

        pickWith(chat, find(laidOut(chat), "Album"), testing.PickedDocuments.install(picture));
        assertTrue(waitFor(() -> messages("im1002", SessionTypeEnum.P2P).size() == 2));
        IMMessage image = messages("im1002", SessionTypeEnum.P2P).get(1);
        assertEquals(com.netease.nimlib.sdk.msg.constant.MsgTypeEnum.image, image.getMsgType());
        // The sent image's attachment file has the same length as the picked picture.
        assertEquals(picture.length(), new java.io.File(((com.netease.nimlib.sdk.msg.attachment.FileAttachment) image.getAttachment()).getPath()).length());

        // The camera: the first tap asks for it and the user allows it; she backs out of a shot once
        // (nothing is sent), then keeps one.
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // The bytes of a 6 by 4 PNG serve as the shot the camera writes.
        android.graphics.Bitmap.createBitmap(6, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        tapCamera(chat);
        // The first camera tap asks for the CAMERA permission only; it is granted and the answer
        // is passed to the chat by hand.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest ask = shadowOf(chat).getLastRequestedPermission();
        assertEquals(Arrays.asList(android.Manifest.permission.CAMERA), Arrays.asList(ask.requestedPermissions));
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        chat.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        shoot(chat, png.toByteArray(), Activity.RESULT_CANCELED);
        // A cancelled shot sends nothing, so the count stays at the picture and the received text.
        assertEquals(2, messages("im1002", SessionTypeEnum.P2P).size());
        tapCamera(chat);
        shoot(chat, png.toByteArray(), Activity.RESULT_OK);
        assertTrue(waitFor(() -> messages("im1002", SessionTypeEnum.P2P).size() == 3));
        IMMessage photo = messages("im1002", SessionTypeEnum.P2P).get(2);
        assertEquals(com.netease.nimlib.sdk.msg.constant.MsgTypeEnum.image, photo.getMsgType());
        // The photo's attachment holds exactly the bytes the camera wrote.
        assertTrue(Arrays.equals(png.toByteArray(), java.nio.file.Files.readAllBytes(
                new java.io.File(((com.netease.nimlib.sdk.msg.attachment.FileAttachment) photo.getAttachment()).getPath()).toPath())));

        pickWith(chat, find(laidOut(chat), "File"), testing.PickedDocuments.install(minutes));
        assertTrue(waitFor(() -> messages("im1002", SessionTypeEnum.P2P).size() == 4));
        IMMessage file = messages("im1002", SessionTypeEnum.P2P).get(3);
        assertEquals(com.netease.nimlib.sdk.msg.constant.MsgTypeEnum.file, file.getMsgType());
        // The file message keeps the picked file's name for display.
        assertEquals("minutes.pdf", ((com.netease.nimlib.sdk.msg.attachment.FileAttachment) file.getAttachment()).getDisplayName());
    }

    /** Taps the camera in the chat's "more" panel. */
    private static void tapCamera(Activity chat) {
        View item = find(laidOut(chat), "Camera");
        // The panel's items are children of an AdapterView, so the item is found as the
        // AdapterView's direct child and clicked as an item, not as a view.
        while (!(item.getParent() instanceof android.widget.AdapterView)) {
            item = (View) item.getParent();
        }
        android.widget.AdapterView<?> grid = (android.widget.AdapterView<?>) item.getParent();
        grid.performItemClick(item, grid.getPositionForView(item), 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Plays the camera app the chat started: it writes the shot to the place it was given and returns. */
    private static void shoot(Activity chat, byte[] picture, int resultCode) throws java.io.IOException {
        // Takes the camera request the chat started, which also removes it from Robolectric's
        // queue.
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        assertNotNull("the camera opens", camera);
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        android.net.Uri output = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // Writes the shot to the EXTRA_OUTPUT URI the chat gave, then returns without result data,
        // as the chat reads the picture from that URI.
        try (java.io.OutputStream out = chat.getContentResolver().openOutputStream(output)) {
            out.write(picture);
        }
        shadowOf(chat).receiveResult(camera.intent, resultCode, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void n5_membersAreAddedTheHistoryClearedAndALoneOwnerDismissesTheGroup() throws Exception {
        MainActivity main = main();
        Team team = group();
        Activity chat = openChat(main, "Bob Jones\u3001Carol White");
        chat.findViewById(R.id.civ_normal_right_toolbar).performClick();
        Activity info = nextOver(chat);
        assertTrue(waitFor(() -> find(laidOut(info), "Carol White") != null));

        press(info, "Add members");
        // The picker is opened over the info page, so its result is returned to the info page.
        Activity picker = nextOver(info);
        assertTrue(waitFor(() -> find(laidOut(picker), "Support") != null));
        press(picker, "Support");
        assertTrue(waitFor(() -> find(laidOut(picker), "Erin Green") != null));
        press(picker, "Erin Green");
        picker.findViewById(R.id.btn_ok).performClick();
        returnResult(picker, info);
        // The added member, Erin, has the account im1005.
        assertTrue(waitFor(() -> ImStore.get().queryMember(team.getId(), "im1005") != null));
        assertTrue(waitFor(() -> find(laidOut(info), "Erin Green") != null));

        press(info, "Clear chat history");
        tapInDialog("OK");
        assertTrue(messages(team.getId(), SessionTypeEnum.Team).isEmpty());

        // A group created with no other members has the signed-in user as its only member;
        // isEditedName is 1 here.
        Team alone = ImStore.get().createTeam(new HashMap<>(Map.of(TeamFieldEnum.Name, "Notes", TeamFieldEnum.Extension, "{\"isEditedName\":1}")), null);
        // The group's screens are finished before the other chat is opened from the tabs.
        info.finish();
        chat.finish();
        Activity own = openChat(main, "Notes");
        own.findViewById(R.id.civ_normal_right_toolbar).performClick();
        Activity ownInfo = next(own);
        assertTrue(waitFor(() -> find(laidOut(ownInfo), "Alice Smith") != null));
        press(ownInfo, "Leave group");
        tapInDialog("OK");
        assertTrue(waitFor(() -> !ImStore.get().queryTeam(alone.getId()).isMyTeam()));
        // A lone owner leaving dismisses the group: it is no longer the user's team and has no
        // members left.
        assertEquals(0, ImStore.get().queryTeam(alone.getId()).getMemberCount());
        assertEquals("The group was dismissed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void n10_aTappedImPushOpensTheChatThroughTheLauncher() throws Exception {
        // From the launcher, whose consent starts the push callback.
        MainActivity main = (MainActivity) next(logIn(loginScreenFromLauncher(), "1001", "Alice#2025"));
        // Waits only for the IM account here, not for the chat tab.
        assertTrue(waitFor(() -> "im1001".equals(ImStore.get().getAccount())));
        ImStore.receiveText("im1002", SessionTypeEnum.P2P, null, "Lunch?");
        // The user taps the push vendor's IM notification (session and type in extraInfo).
        assertTrue(com.xiaomi.mipush.sdk.PushMessageReceiver.clickNotification(main, "",
                java.util.Collections.singletonMap("extraInfo", "{\"sessionID\":\"im1002\",\"type\":1}")));
        android.content.Intent[] entrance = new android.content.Intent[1];
        // Each call takes the next started intent off the application's queue, and the first
        // WelcomeActivity intent is kept.
        assertTrue(waitFor(() -> {
            android.content.Intent started = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent().getClassName().endsWith("WelcomeActivity")) {
                entrance[0] = started;
            }
            return entrance[0] != null;
        }));
        Activity chat = chatThroughTheLauncher(entrance[0], "im1002");
        assertTrue(waitFor(() -> find(laidOut(chat), "Lunch?") != null));
    }

    /** The launcher screen opened by the given intent, and the one-to-one chat with the account it opens (over the tabs). */
    private static Activity chatThroughTheLauncher(android.content.Intent entrance, String account) {
        // Builds the launcher screen with the given intent and takes every screen it started,
        // keeping the last one that opens P2PImActivity.
        Activity welcome = org.robolectric.Robolectric.buildActivity(com.jaltalin.linkus.business.WelcomeActivity.class, entrance).setup().get();
        android.content.Intent opened = null;
        for (android.content.Intent started; (started = shadowOf(welcome).getNextStartedActivity()) != null; ) {
            if (started.getComponent().getClassName().endsWith("P2PImActivity")) {
                opened = started;
            }
        }
        assertNotNull("the chat opens", opened);
        assertEquals(account, opened.getStringExtra("account"));
        // The chat screen is built from the intent the launcher started.
        return org.robolectric.Robolectric.buildActivity(com.jaltalin.linkus.im.business.session.activity.P2PImActivity.class, opened).setup().get();
    }

    @Test
    public void n10_aMessageArrivingWhileTheAppIsInTheBackgroundIsNotifiedAndItsNotificationOpensTheChat() throws Exception {
        // The callbacks are registered before login, so every screen started from then on is
        // tracked.
        java.util.Set<Activity> started = startedScreens();
        MainActivity main = (MainActivity) next(logIn(loginScreenFromLauncher(), "1001", "Alice#2025"));
        assertTrue(waitFor(() -> "im1001".equals(ImStore.get().getAccount()) && com.jaltalin.linkus.im.ImCache.getAutoLogin()));
        org.robolectric.shadows.ShadowNotificationManager notifications = shadowOf((android.app.NotificationManager)
                main.getSystemService(android.content.Context.NOTIFICATION_SERVICE));
        // The user reads Bob's message in his chat and goes back to the tabs; Android ends the chat.
        ImStore.receiveText("im1002", SessionTypeEnum.P2P, null, "Lunch?");
        Activity read = openChat(main, "Bob Jones");
        // Pause both screens, finish the chat, resume the tabs, then stop and destroy the chat:
        // the order Android uses for going back.
        android.app.Instrumentation android = new android.app.Instrumentation();
        android.callActivityOnPause(main);
        android.callActivityOnPause(read);
        read.finish();
        android.callActivityOnResume(main);
        android.callActivityOnStop(read);
        android.callActivityOnDestroy(read);
        // The app on screen: an arriving message is not notified.
        ImStore.receiveText("im1003", SessionTypeEnum.P2P, null, "Coffee?");
        // With the tabs resumed, the app counts as on screen.
        assertEquals(null, notified(notifications, "Coffee?"));

        // The user leaves the app: Android pauses and stops every screen still started (the ones this
        // test passed by as well, which a phone had stopped when they finished or were covered).
        for (Activity screen : new ArrayList<>(started)) {
            android.callActivityOnPause(screen);
            android.callActivityOnStop(screen);
        }
        ImStore.receiveText("im1003", SessionTypeEnum.P2P, null, "Coffee now?");
        ImStore.receiveText("im1002", SessionTypeEnum.P2P, null, "At noon?");
        // Both messages after leaving are notified; Bob's is titled with his contact name.
        android.app.Notification notification = notified(notifications, "At noon?");
        assertNotNull("a notification shows", notification);
        assertEquals("Bob Jones", shadowOf(notification).getContentTitle().toString());

        // Carol's earlier notification still opens her chat.
        notified(notifications, "Coffee now?").contentIntent.send();
        // Sending the PendingIntent starts the entrance screen from the application, which
        // chatThroughTheLauncher then opens.
        android.content.Intent entrance = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity chat = chatThroughTheLauncher(entrance, "im1003");
        assertTrue(waitFor(() -> find(laidOut(chat), "Coffee now?") != null));
    }

    /** The screens started and not yet stopped from now on, as the app's lifecycle callbacks see them. */
    private static java.util.Set<Activity> startedScreens() {
        // The set keeps screens in start order, and the callbacks stay registered for the
        // application's whole life.
        java.util.Set<Activity> started = new java.util.LinkedHashSet<>();
        org.robolectric.RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            public void onActivityStarted(Activity activity) {
                started.add(activity);
            }

            public void onActivityStopped(Activity activity) {
                started.remove(activity);
            }

            public void onActivityCreated(Activity activity, android.os.Bundle state) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, android.os.Bundle state) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
        return started;
    }

    /** The notification shown that reads the given words, or null. */
    private static android.app.Notification notified(org.robolectric.shadows.ShadowNotificationManager notifications, String words) {
        for (android.app.Notification shown : notifications.getAllNotifications()) {
            // Compares each notification's content text with the words and returns the first
            // match.
            if (words.contentEquals(shadowOf(shown).getContentText())) {
                return shown;
            }
        }
        return null;
    }

    @Test
    public void n8_allChatsAreSearchedFromTheMainSearchAndAChatsHitsOpenTheChatAtOne() throws Exception {
        MainActivity main = main();
        ImStore.receiveText("im1002", SessionTypeEnum.P2P, null, "Lunch at noon?");
        ImStore.receiveText("im1002", SessionTypeEnum.P2P, null, "Noon suits me, bring the slides");
        ImStore.receiveText("im1003", SessionTypeEnum.P2P, null, "See you at noon by the river");
        main.findViewById(R.id.tab_contacts).performClick();
        // The main search is opened from the toolbar of the contacts tab.
        main.findViewById(R.id.civ_main_right_toolbar).performClick();
        Activity search = next(main);
        type(search, R.id.cet_search_toolbar, "noon");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600)); // the search waits for typing to stop
        // One row per chat: its name, and its one hit or how many it has (for the keyword as the search upper-cases it).
        assertTrue(waitFor(() -> find(laidOut(search), "2 related messages for \u201cNOON\u201d") != null));
        View bob = find(laidOut(search), "2 related messages for \u201cNOON\u201d");
        // The chat's name is two parents up from the hit's text view.
        assertEquals("Bob Jones", text((View) bob.getParent().getParent(), R.id.tv_name));
        View carol = find(laidOut(search), "See you at noon by the river");
        assertEquals("Carol White", text((View) carol.getParent().getParent(), R.id.tv_name));

        // A chat's one hit opens the chat at once.
        press(search, "See you at noon by the river");
        Activity carolChat = next(search);
        assertEquals("im1003", carolChat.getIntent().getStringExtra("account"));
        assertTrue(waitFor(() -> find(laidOut(carolChat), "See you at noon by the river") != null));

        // A chat's several hits are listed on their own page first.
        tap(search, "2 related messages for \u201cNOON\u201d"); // a moment later: the list lets no double tap through
        // Bob's chat has two hits, so they open on their own page titled with his name.
        Activity hits = next(search);
        assertTrue(waitFor(() -> find(laidOut(hits), "Lunch at noon?") != null));
        assertEquals("Bob Jones", ((TextView) hits.findViewById(R.id.tv_normal_center_toolbar)).getText().toString());
        assertNotNull(find(laidOut(hits), "Noon suits me, bring the slides"));
        press(hits, "Lunch at noon?");
        Activity bobChat = next(hits);
        assertTrue(bobChat instanceof com.jaltalin.linkus.im.business.session.activity.P2PImActivity);
        assertEquals("im1002", bobChat.getIntent().getStringExtra("account"));
        // The chat is opened at the tapped hit, passed as the serialized "anchor" message extra.
        assertEquals("Lunch at noon?", ((IMMessage) bobChat.getIntent().getSerializableExtra("anchor")).getContent());
        assertTrue(waitFor(() -> find(laidOut(bobChat), "Lunch at noon?") != null));

        // A keyword no message holds lists no chat.
        type(search, R.id.cet_search_toolbar, "tomorrow");
        // The same pause is simulated so that the new keyword is searched.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertTrue(waitFor(() -> find(laidOut(search), "Carol White") == null));
        assertNull(find(laidOut(search), "Bob Jones"));
    }

    private static boolean isCallScreen(android.content.Intent intent) {
        // Returns false for a null intent or an intent with no component, and true only for
        // CallContainerActivity.
        return intent != null && intent.getComponent() != null
                && com.jaltalin.linkus.business.call.CallContainerActivity.class.getName().equals(intent.getComponent().getClassName());
    }
}
