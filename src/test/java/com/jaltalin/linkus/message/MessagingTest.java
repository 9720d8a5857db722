/*
 * Robolectric tests drive the messaging screens after logging in as user 1001, then check both the
 * views and the conversation records kept by the stub PBX. Each test logs in through main(). It
 * opens the chat tab's second pager page with messagesPage, then acts by visible text through
 * press, tapInDialog and longPress, which idle the main looper so posted work runs before the next
 * check. Results are read from the stub's private conversation list by reflection (stubsList,
 * conversation). Screens started for a result are not run on their own, so tests build them from
 * the recorded intent (startedFrom) and hand their results back with returnResult.
 */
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
import com.jaltalin.linkus.widget.image.picker.activity.PickImageActivity;
import com.jaltalin.linkus.widget.image.picker.activity.PreviewImageFromCameraActivity;

import org.junit.Test;

import stubs.pbx.Pbx;
import testing.AppTestBase;

/** O1-O9: PBX messaging (SMS and other channels) from the chat tab's Messages page after login. */
public class MessagingTest extends AppTestBase {

    /**
     * Logs in from the login screen and casts the next started activity to MainActivity, so the
     * cast fails if login leads anywhere else; it then waits until the chat tab is visible.
     */
    private static MainActivity main() throws InterruptedException {
        MainActivity main = (MainActivity) next(logIn(loginScreen(), "1001", "Alice#2025"));
        assertTrue("the chat tab shows", waitFor(() -> main.findViewById(R.id.tab_chat).getVisibility() == View.VISIBLE));
        return main;
    }

    /** The chat tab, on its Messages page (the page after IM). */
    private static View messagesPage(MainActivity main) throws InterruptedException {
        // Clicking the tab shows its fragment, which is then looked up by the tag "tab_chat".
        main.findViewById(R.id.tab_chat).performClick();
        Fragment chat = main.getSupportFragmentManager().findFragmentByTag("tab_chat");
        androidx.viewpager2.widget.ViewPager2 pager = chat.getView().findViewById(R.id.view_pager);
        // Index 1 is the page after IM; passing false skips the smooth scroll so the page is set
        // at once.
        pager.setCurrentItem(1, false);
        // FragmentStateAdapter tags its pages "f" plus the item id, so with default ids the second
        // page is "f1". Its view exists only once that fragment is created, hence the wait.
        assertTrue(waitFor(() -> chat.getChildFragmentManager().findFragmentByTag("f1") != null
                && chat.getChildFragmentManager().findFragmentByTag("f1").getView() != null));
        View page = chat.getChildFragmentManager().findFragmentByTag("f1").getView();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // A non-empty adapter means the stub's conversations have loaded, so later searches by
        // text can find rows.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() > 0));
        return page;
    }

    /**
     * Climbs the parents until one takes clicks or long clicks, so a label inside a row resolves
     * to the row holding the listener. If none does, the topmost View ancestor is returned.
     */
    static View clickable(View view) {
        while (!view.isClickable() && !view.isLongClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps a view as a finger does: its nearest clickable holder, or the row of a list or grid that holds it. */
    static void tapView(View view) {
        // Unlike clickable, long clicks are ignored here, and the climb also stops at a direct
        // child of an AdapterView, since such rows get item clicks from their parent and not from
        // their own listener.
        while (!view.isClickable() && !(view.getParent() instanceof android.widget.AdapterView) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        // A row of a ListView or GridView that is not clickable itself gets performItemClick with
        // its position and id, as a real tap on the list would.
        if (!view.isClickable() && view.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
            list.performItemClick(view, list.getPositionForView(view), list.getItemIdAtPosition(list.getPositionForView(view)));
        } else {
            view.performClick();
        }
        // Idling the main looper runs what the click posted (fragment changes, adapter updates,
        // started screens) before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps whatever shows the text in the tree laidOut gives for the activity; the assertion names
     * the missing text.
     */
    static void press(Activity activity, String text) {
        View view = find(laidOut(activity), text);
        assertNotNull("on screen: " + text, view);
        tapView(view);
    }

    static void tapInDialog(String text) {
        // Only the latest dialog is searched, so an older dialog that is still up is never looked
        // at.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("a dialog shows", dialog);
        View view = find(dialog.getWindow().getDecorView(), text);
        assertNotNull("in the dialog: " + text, view);
        tapView(view);
    }

    static void longPress(Activity activity, String text) {
        View view = find(laidOut(activity), text);
        assertNotNull("on screen: " + text, view);
        // The long click goes to the nearest clickable or long-clickable holder; there is no
        // AdapterView case here, unlike tapView.
        clickable(view).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scans the stub's list linearly by cnv_id and returns null when no conversation matches.
     */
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
            // Pbx.list is private, so it is reached by reflection with setAccessible. The null
            // receiver in invoke works only because the method is static.
            java.lang.reflect.Method m = Pbx.class.getDeclaredMethod("list", String.class);
            m.setAccessible(true);
            return (com.alibaba.fastjson.JSONArray) m.invoke(null, "conversations");
        } catch (ReflectiveOperationException e) {
            // Any reflective failure becomes an AssertionError, so callers need not declare
            // checked reflection exceptions.
            throw new AssertionError(e);
        }
    }

    @Test
    public void o1_theMessagesPageListsConversationsAndFiltersThemByChannel() throws Exception {
        MainActivity main = main();
        View page = messagesPage(main);
        assertNotNull(find(laidOut(main), "Grace Hopper"));
        assertNotNull(find(laidOut(main), "Yes, shipping today."));

        // The header shows the current channel filter; pressing it opens the choices, and picking
        // one replaces the header text.
        press(main, "All channels");
        press(main, "WhatsApp");
        assertEquals("WhatsApp", ((TextView) page.findViewById(R.id.tv_select_header)).getText().toString());
        // Under the other channel the first conversation is gone and the empty view shows instead.
        assertNull(find(laidOut(main), "Grace Hopper"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_empty).getVisibility());

        // The header now reads the chosen channel, so pressing that text reopens the choices
        // before SMS brings the row back.
        press(main, "WhatsApp");
        press(main, "SMS");
        assertNotNull(find(laidOut(main), "Grace Hopper"));
    }

    @Test
    public void o2_aConversationShowsItsHistorySendsTextAndAQueuedOneIsPickedUp() throws Exception {
        MainActivity main = main();
        messagesPage(main);
        // Opening a row starts the conversation screen, which next(main) picks up.
        press(main, "Grace Hopper");
        Activity chat = next(main);
        assertTrue(waitFor(() -> find(laidOut(chat), "Yes, shipping today.") != null));

        ((TextView) chat.findViewById(R.id.et_message_input)).setText("Tracking number follows");
        chat.findViewById(R.id.tv_message_send).performClick();
        // Conversation 1 starts with two messages in the stub, so once the PBX stores the sent
        // text there are 3, and the text is at index 2.
        assertTrue(waitFor(() -> conversation(1).getJSONArray("messages").size() == 3));
        assertEquals("Tracking number follows", conversation(1).getJSONArray("messages").getJSONObject(2).getString("msg_body"));
        // The PBX's status arrives: the row is bound again and its spinner goes.
        assertTrue(waitFor(() -> {
            View body = find(laidOut(chat), "Tracking number follows");
            if (body == null) {
                return false;
            }
            View row = body;
            // Climbs from the message text to the row that contains the right-side progress view;
            // findViewById also matches the view itself, so the loop stops at the first ancestor
            // that holds it.
            while (row.findViewById(R.id.message_item_progress_right) == null) {
                row = (View) row.getParent();
            }
            return row.findViewById(R.id.message_item_progress_right).getVisibility() != View.VISIBLE;
        }));

        // Finishing the chat makes the list page current again, so the second row can be pressed
        // on main.
        chat.finish();
        press(main, "Alan Turing");
        Activity queued = next(main);
        // Conversation 2 waits in a queue, so its screen shows a pickup tip. Pickup makes the stub
        // assign it to extension 1001.
        assertTrue(waitFor(() -> queued.findViewById(R.id.cv_pickup_tip).getVisibility() == View.VISIBLE));
        queued.findViewById(R.id.btn_pickup).performClick();
        assertTrue(waitFor(() -> "1001".equals(conversation(2).getString("ext"))));
    }

    @Test
    public void o6_aConversationIsArchivedUnarchivedMutedAndClosedAndTheArchivedListShowsIt() throws Exception {
        MainActivity main = main();
        View page = messagesPage(main);
        // The long press opens an action dialog. Archive sets is_archived in the stub and drops
        // the row from the default list.
        longPress(main, "Grace Hopper");
        tapInDialog("Archive");
        assertTrue(waitFor(() -> conversation(1).getIntValue("is_archived") == 1 && find(laidOut(main), "Grace Hopper") == null));

        // With the Archived filter the row shows again, and unarchiving drops it from this list.
        press(main, "All channels");
        press(main, "Archived");
        assertTrue(waitFor(() -> find(laidOut(main), "Grace Hopper") != null));
        longPress(main, "Grace Hopper");
        tapInDialog("Unarchive");
        assertTrue(waitFor(() -> conversation(1).getIntValue("is_archived") == 0 && find(laidOut(main), "Grace Hopper") == null));

        // The header now reads Archived, so that text reopens the filter choices.
        press(main, "Archived");
        press(main, "All channels");
        assertTrue(waitFor(() -> find(laidOut(main), "Grace Hopper") != null));
        press(main, "Grace Hopper");
        Activity chat = next(main);
        // The info icon is enabled only after the conversation loads, so the test waits for it
        // before clicking.
        assertTrue(waitFor(() -> chat.findViewById(R.id.civ_normal_right_toolbar).isEnabled()));
        chat.findViewById(R.id.civ_normal_right_toolbar).performClick();
        Activity info = next(chat);
        info.findViewById(R.id.cb_mute_notification).performClick();
        assertTrue(waitFor(() -> conversation(1).getIntValue("is_muted") == 1));

        // Closed (marked done): the PBX archives it, so it leaves the list.
        info.findViewById(R.id.tv_dealt_with).performClick();
        tapInDialog("Confirm");
        // Marking the conversation done sets is_dealtwith and hides the done section on the info
        // page.
        assertTrue(waitFor(() -> conversation(1).getIntValue("is_dealtwith") == 1
                && info.findViewById(R.id.ll_dealt_with).getVisibility() == View.GONE));
        // The info page's archive box reflects that the PBX archived the conversation as part of
        // closing it.
        assertTrue(((android.widget.CheckBox) info.findViewById(R.id.cb_message_archive)).isChecked());
        assertEquals(1, conversation(1).getIntValue("is_archived"));
        assertTrue(waitFor(() -> find(laidOut(main), "Grace Hopper") == null));
        assertNotNull(find(laidOut(main), "Alan Turing"));
    }

    /** The transfer picker of a conversation, from its chat's info page; the list page stays under them. */
    private static Activity transferPicker(MainActivity main, String name, Activity[] chatAndInfo) throws InterruptedException {
        // The path goes list row, chat, info page, then transfer picker, with each next call
        // taking the screen the one before it started.
        press(main, name);
        Activity chat = next(main);
        assertTrue(waitFor(() -> chat.findViewById(R.id.civ_normal_right_toolbar).isEnabled()));
        chat.findViewById(R.id.civ_normal_right_toolbar).performClick();
        Activity info = next(chat);
        info.findViewById(R.id.tv_transfer).performClick();
        Activity transfer = next(info);
        // Waits until the picker's directory has loaded a known heading before anything is
        // pressed.
        assertTrue(waitFor(() -> find(laidOut(transfer), "Acme") != null));
        // The chat and info screens go out through the array because callers need them later to
        // pass results down, while the picker is the return value.
        chatAndInfo[0] = chat;
        chatAndInfo[1] = info;
        return transfer;
    }

    /** Hands the result the finished screen set to the screen that started it (as Android does). */
    private static void returnResult(Activity from, Activity to) {
        // Only a finishing screen has a final result, so this must follow the screen's finish.
        assertTrue(from.isFinishing());
        // Robolectric does not deliver onActivityResult by itself. receiveResult matches the
        // request intent to the starter's recorded start and passes on the result code and data.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void o7_aConversationIsTransferredToAnExtensionAndLeavesMyList() throws Exception {
        MainActivity main = main();
        messagesPage(main);
        Activity[] screens = new Activity[2];
        Activity transfer = transferPicker(main, "Grace Hopper", screens);
        // Opening a department lists its extensions; choosing one and confirming hands the
        // conversation to extension 1002.
        press(transfer, "Sales");
        assertTrue(waitFor(() -> find(laidOut(transfer), "Bob Jones") != null));
        press(transfer, "Bob Jones");
        tapInDialog("Confirm");
        assertTrue(waitFor(transfer::isFinishing));
        assertEquals("1002", conversation(1).getString("ext"));
        // The picker's result makes the info page finish, and the info page's own result then goes
        // to the chat, which the test closes by hand.
        returnResult(transfer, screens[1]);
        assertTrue(screens[1].isFinishing());
        returnResult(screens[1], screens[0]);
        screens[0].finish();
        assertTrue(waitFor(() -> find(laidOut(main), "Grace Hopper") == null));
        assertNotNull(find(laidOut(main), "Alan Turing"));
    }

    @Test
    public void o7_aConversationGoesToAQueueButNotToMyself() throws Exception {
        MainActivity main = main();
        messagesPage(main);
        Activity transfer = transferPicker(main, "Grace Hopper", new Activity[2]);
        // The logged-in user's own extension is refused with a toast, and the stub still lists
        // 1001 as owner.
        press(transfer, "Alice Smith");
        assertEquals("The conversation could not be transferred", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("1001", conversation(1).getString("ext"));

        // On the Queues tab, choosing queue 6400 and confirming clears ext, sets queue_id to 1 and
        // marks is_transfered.
        testing.Screen.tapTitle(transfer, "Queues");
        press(transfer, "6400");
        tapInDialog("Confirm");
        assertTrue(waitFor(transfer::isFinishing));
        assertEquals("", conversation(1).getString("ext"));
        assertEquals(1, conversation(1).getIntValue("queue_id"));
        assertEquals(1, conversation(1).getIntValue("is_transfered"));
    }

    /** A picker turned sideways comes back and still hands the conversation on. */
    @Test
    public void o7_aTransferPickerRecreatedAfterARotationStillTransfers() throws Exception {
        MainActivity main = main();
        messagesPage(main);
        Activity picker = transferPicker(main, "Grace Hopper", new Activity[2]);
        // recreate() destroys the picker and builds a new instance, as a configuration change
        // does, so the old reference is stale afterwards.
        picker.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The new instance is therefore taken from the app's current activity.
        Activity transfer = com.jaltalin.linkus.App.getInstance().getCurrentActivity();
        // The recreated picker loads its lists again before the queue tab can be used.
        assertTrue(waitFor(() -> find(laidOut(transfer), "Acme") != null));
        testing.Screen.tapTitle(transfer, "Queues");
        press(transfer, "6400");
        tapInDialog("Confirm");
        assertTrue(waitFor(transfer::isFinishing));
        assertEquals(1, conversation(1).getIntValue("queue_id"));
    }

    @Test
    public void o3_aNewNumberIsMessagedFromMyDidAndAShortOneRefused() throws Exception {
        MainActivity main = main();
        messagesPage(main);
        // The add button opens a menu whose "New message" item starts the compose screen.
        main.findViewById(R.id.iv_chat_add).performClick();
        press(main, "New message");
        Activity create = next(main);
        // Choosing the sender number is a separate screen started for a result, so its result is
        // handed back by hand.
        create.findViewById(R.id.cv_send_from).performClick();
        Activity dids = next(create);
        assertTrue(waitFor(() -> find(laidOut(dids), "+15550100") != null));
        press(dids, "+15550100");
        returnResult(dids, create);
        type(create, R.id.et_send_to, "0123"); // no country code starts with 0
        press(create, "Create");
        // An invalid number gives the invalid-number toast and keeps the compose screen open.
        assertEquals(create.getString(R.string.message_number_invalid), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!create.isFinishing());

        // The field rewrites typed digits with spaces: "1 555 777 0009" becomes "+15557770009".
        type(create, R.id.et_send_to, "1 555 777 0009");
        assertEquals("+15557770009", ((TextView) create.findViewById(R.id.et_send_to)).getText().toString());
        // Clearing toasts here lets the final null check catch any toast raised after this point.
        org.robolectric.shadows.ShadowToast.reset();
        tap(create, "Create");
        assertTrue(waitFor(create::isFinishing));
        Activity chat = next(create);
        ((TextView) chat.findViewById(R.id.et_message_input)).setText("Your order shipped");
        chat.findViewById(R.id.tv_message_send).performClick();
        // The stub starts with two conversations, so the one created by the first send is appended
        // at index 2.
        assertTrue(waitFor(() -> stubsList().size() == 3));
        JSONObject made = (JSONObject) stubsList().get(2);
        assertEquals("+15557770009", made.getString("to"));
        assertEquals("+15550100", made.getString("did_number"));
        assertEquals("Your order shipped", made.getJSONArray("messages").getJSONObject(0).getString("msg_body"));
        assertTrue(waitFor(() -> find(laidOut(chat), "Your order shipped") != null));
        // A null latest toast after the reset shows that sending from the new conversation raised
        // no toast.
        assertNull("no stray toast", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void o3_aNumberWrittenWithSeparatorsIsPrefilledWhole() throws Exception {
        MainActivity main = main();
        // Separators are stripped on prefill: "+1 (555) 777-0009" becomes "+15557770009".
        MessageCreateActivity.startWithNumber(main, "+1 (555) 777-0009");
        Activity create = next(main);
        assertEquals("+15557770009", ((TextView) create.findViewById(R.id.et_send_to)).getText().toString());
    }

    @Test
    public void o8_aMessageIsForwardedToAnotherConversationButNotToAQueuedOne() throws Exception {
        MainActivity main = main();
        messagesPage(main);
        // Adds a third conversation from an outside number; the list shows it once the PBX pushes
        // it.
        Pbx.newMessage("+15557770003", "Ada Lovelace", "Any news?");
        assertTrue(waitFor(() -> find(laidOut(main), "Ada Lovelace") != null));
        press(main, "Grace Hopper");
        Activity chat = next(main);
        assertTrue(waitFor(() -> find(laidOut(chat), "Hello, is the order ready?") != null));
        // Long-pressing a message bubble gives a menu with Forward, which starts a picker of
        // conversations.
        longPress(chat, "Hello, is the order ready?");
        press(chat, "Forward");
        Activity forward = next(chat);
        assertTrue(waitFor(() -> find(laidOut(forward), "Alan Turing") != null));

        press(forward, "Alan Turing"); // waits in a queue: not mine to write to yet
        tapInDialog("OK");
        // The queued target is refused after the dialog's OK with a no-permission toast, and the
        // picker stays open.
        assertEquals(forward.getString(R.string.message_no_permission), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        tap(forward, "Ada Lovelace");
        tapInDialog("OK");
        assertTrue(waitFor(forward::isFinishing));
        assertEquals("Sent", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The new conversation is index 2 in the stub list; its message 0 is the incoming text, so
        // the forwarded copy is at index 1.
        JSONObject ada = (JSONObject) stubsList().get(2);
        assertEquals("Hello, is the order ready?", ada.getJSONArray("messages").getJSONObject(1).getString("msg_body"));
        assertEquals(1, conversation(2).getJSONArray("messages").size()); // nothing went to the queued one
    }

    @Test
    public void o9_anExternalSendersDetailsCallMessageAndSaveThem() throws Exception {
        MainActivity main = main();
        // These permissions are granted before the detail page's call button is used.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.BLUETOOTH_CONNECT);
        messagesPage(main);
        press(main, "Grace Hopper");
        Activity chat = next(main);
        assertTrue(waitFor(() -> find(laidOut(chat), "Hello, is the order ready?") != null));
        View row = find(laidOut(chat), "Hello, is the order ready?");
        // Climbs from the bubble to the row holding the left portrait, which opens the sender's
        // details.
        while (row.findViewById(R.id.iv_message_item_portrait_left) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.iv_message_item_portrait_left).performClick();
        Activity detail = next(chat);
        assertEquals("+15557770001", ((TextView) detail.findViewById(R.id.tv_number)).getText().toString());

        // The message icon starts the compose screen with the sender's number prefilled.
        detail.findViewById(R.id.iv_message).performClick();
        Activity create = next(detail);
        assertEquals("+15557770001", ((TextView) create.findViewById(R.id.et_send_to)).getText().toString());

        // Adding to contacts offers choices in a dialog; creating a new contact starts the contact
        // editor, checked by class name only without building it.
        detail.findViewById(R.id.tv_add2contacts).performClick();
        tapInDialog(detail.getString(R.string.add_contact_create_new_contact));
        assertEquals("com.jaltalin.linkus.business.main.directory.contacts.modify.CreateContactActivity",
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        detail.findViewById(R.id.iv_call).performClick();
        assertNotNull(callScreen(detail));
        assertTrue(waitFor(() -> Pbx.liveCall("+15557770001") != null));
        // Hanging up all calls ends the live call at the stub, which the wait then confirms.
        app.login.CallManager.getInstance().hangUpAll(detail);
        assertTrue(waitFor(() -> Pbx.liveCall("+15557770001") == null));
    }

    @Test
    public void o4_anImagePickedFromTheAlbumAndAPhotoTakenAreSent() throws Exception {
        java.io.File picked = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "beach.jpg");
        // Only the .jpg name and the sent record are checked later, so a few bytes are written to
        // the file.
        java.nio.file.Files.write(picked.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        MainActivity main = main();
        Activity chat = graceChatWithActions(main);
        press(chat, "Album");
        // Album starts a chooser screen for a result; the test builds it from that intent, and it
        // in turn asks the system with ACTION_GET_CONTENT.
        org.robolectric.shadows.ShadowActivity.IntentForResult opened = startedFrom(chat, chooser.ChooserModuleLauncher.PickerActivity.class);
        Activity picker = org.robolectric.Robolectric.buildActivity(
                chooser.ChooserModuleLauncher.PickerActivity.class, opened.intent).setup().get();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(android.content.Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The uri from PickedDocuments comes back as the user's pick, after which the chooser
        // finishes and its result goes to the chat.
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK,
                new android.content.Intent().setData(testing.PickedDocuments.install(picked)));
        assertTrue(picker.isFinishing());
        shadowOf(chat).receiveResult(opened.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // Two stub messages plus the image make 3; the image's files field is at index 2.
        assertTrue(waitFor(() -> conversation(1).getJSONArray("messages").size() == 3));
        String files = conversation(1).getJSONArray("messages").getJSONObject(2).getString("files");
        assertTrue(files, files.contains(".jpg"));
        assertTrue(waitFor(() -> find(laidOut(main), "[Photo]") != null)); // the Messages list's preview of it

        // the camera: put away without a shot, then a shot sent from its preview
        Activity taker = camera(chat);
        // The first camera screen gets a cancel from the camera app, so no image comes back and
        // the chat shows the fetch error toast.
        shadowOf(taker).receiveResult(shadowOf(taker).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        returnResult(taker, chat);
        assertEquals(chat.getString(R.string.im_image_fetch_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        Activity shooter = camera(chat);
        android.content.Intent capture = shadowOf(shooter).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        android.net.Uri output = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        java.io.File shot = new java.io.File(shooter.getIntent().getStringExtra("file_path")); // the file the uri shares
        // The EXTRA_OUTPUT uri ends in the same file name as file_path, which ties it to the file
        // written next.
        assertEquals(shot.getName(), output.getLastPathSegment());
        // Writes a 4x4 bitmap as PNG into that file before answering OK, as a camera app writes
        // its shot before returning.
        try (java.io.OutputStream out = new java.io.FileOutputStream(shot)) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries no data, as with ACTION_IMAGE_CAPTURE and EXTRA_OUTPUT the photo is
        // already in the file.
        shadowOf(shooter).receiveResult(capture, Activity.RESULT_OK, null);
        returnResult(shooter, chat);
        // The chat then opens the preview for the shot, built here from the recorded intent.
        Activity shown = org.robolectric.Robolectric.buildActivity(PreviewImageFromCameraActivity.class,
                startedFrom(chat, PreviewImageFromCameraActivity.class).intent).setup().get(); // the photo before it goes
        assertNotNull(((android.widget.ImageView) shown.findViewById(R.id.imageViewPreview)).getDrawable());
        tap(shown, "Send");
        returnResult(shown, chat);
        // The photo is the fourth message: two stub messages, the album image, then this one at
        // index 3.
        assertTrue(waitFor(() -> conversation(1).getJSONArray("messages").size() == 4));
        String photo = conversation(1).getJSONArray("messages").getJSONObject(3).getString("files");
        assertTrue(photo, photo.contains("image/jpeg"));
        // Two shown image views: the album image and the photo.
        assertTrue(waitFor(() -> count(laidOut(chat), R.id.iv_msg) == 2)); // the picked image and the photo
    }

    @Test
    public void o4_aPhotoPutAwayFromItsPreviewIsNotSent() throws Exception {
        MainActivity main = main();
        Activity chat = graceChatWithActions(main);
        Activity shooter = camera(chat);
        android.content.Intent capture = shadowOf(shooter).getNextStartedActivityForResult().intent;
        try (java.io.OutputStream out = new java.io.FileOutputStream(shooter.getIntent().getStringExtra("file_path"))) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(shooter).receiveResult(capture, Activity.RESULT_OK, null);
        returnResult(shooter, chat);
        Activity shown = org.robolectric.Robolectric.buildActivity(PreviewImageFromCameraActivity.class,
                startedFrom(chat, PreviewImageFromCameraActivity.class).intent).setup().get();
        shown.onBackPressed(); // the user backs out of the preview
        returnResult(shown, chat);
        // Still only the stub's two starting messages, so the photo was never sent.
        assertEquals(2, conversation(1).getJSONArray("messages").size());
    }

    /** Grace Hopper's conversation from the Messages page, its actions ("more") open. */
    private static Activity graceChatWithActions(MainActivity main) throws InterruptedException {
        messagesPage(main);
        press(main, "Grace Hopper");
        Activity chat = next(main);
        // The info icon's enabling marks the conversation as loaded; only then are the actions
        // ("more") opened.
        assertTrue(waitFor(() -> chat.findViewById(R.id.civ_normal_right_toolbar).isEnabled()));
        chat.findViewById(R.id.iv_message_more).performClick();
        return chat;
    }

    /** Camera, then "Take a photo": the screen that asks the camera app for a shot. */
    private static Activity camera(Activity chat) throws InterruptedException {
        // Runs inside waitFor, so it retries: the actions panel is reopened whenever it is hidden,
        // until the Camera entry is found.
        assertTrue(waitFor(() -> {
            if (!chat.findViewById(R.id.vp_message_actions).isShown()) { // a refresh of the conversation folded them away
                chat.findViewById(R.id.iv_message_more).performClick();
            }
            return find(laidOut(chat), "Camera") != null;
        }));
        press(chat, "Camera");
        tapInDialog("Take a photo");
        // PickImageActivity is built from the intent the chat recorded, since it is not launched
        // on its own.
        return org.robolectric.Robolectric.buildActivity(PickImageActivity.class, startedFrom(chat, PickImageActivity.class).intent).setup().get();
    }

    /** The screen of this class the chat started for a result; those started before it, for a result or not, are passed over. */
    private static org.robolectric.shadows.ShadowActivity.IntentForResult startedFrom(Activity chat, Class<?> screen) {
        org.robolectric.shadows.ShadowActivity.IntentForResult started;
        // Each call consumes the oldest recorded start, so non-matching starts are dropped for
        // good; the loop stops at a match or at null when none are left.
        do {
            started = shadowOf(chat).getNextStartedActivityForResult();
        } while (started != null && !started.intent.getComponent().getClassName().equals(screen.getName()));
        assertNotNull(screen.getSimpleName() + " opens", started);
        return started;
    }

    private static int count(View root, int id) {
        // Counts the root when it has the id and isShown, then recurses through every child; a
        // tree with two shown iv_msg views and one hidden gives 2.
        int n = root.getId() == id && root.isShown() ? 1 : 0;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                n += count(((ViewGroup) root).getChildAt(i), id);
            }
        }
        return n;
    }

    @Test
    public void o4_o5_aPickedFileIsSentThenDownloadedAndOpened() throws Exception {
        java.io.File picked = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "invoice.pdf");
        // The text written is 19 bytes, the size later expected in the sent record.
        java.nio.file.Files.write(picked.toPath(), "%PDF-1.4 invoice 42".getBytes());
        MainActivity main = main();
        Activity chat = graceChatWithActions(main);
        // the phone's storage fails after two bytes of the file: nothing is sent, and the chat says so
        android.net.Uri broken = testing.PickedDocuments.install(picked);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(broken,
                () -> new java.io.InputStream() {
                    // Flips after the first bulk read, so the stream gives exactly two bytes and
                    // then throws on every read.
                    private boolean failed;

                    @Override
                    public int read() throws java.io.IOException {
                        // The single-byte read always throws.
                        throw new java.io.IOException("storage failed");
                    }

                    @Override
                    public int read(byte[] b, int off, int len) throws java.io.IOException {
                        // Any bulk read after the first goes to read() and throws.
                        if (failed) {
                            return read();
                        }
                        // The first bulk read writes '%' and 'P' at off and reports 2 bytes read.
                        failed = true;
                        b[off] = '%';
                        b[off + 1] = 'P';
                        return 2;
                    }
                });
        pickWith(chat, find(laidOut(chat), "File"), broken);
        // String.valueOf turns a missing toast into "null", so the comparison stays between
        // strings.
        assertEquals(chat.getString(R.string.im_tip_file_send), String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // The second pick uses a newly installed uri for the same file.
        pickWith(chat, find(laidOut(chat), "File"), testing.PickedDocuments.install(picked));

        assertTrue(waitFor(() -> conversation(1).getJSONArray("messages").size() == 3));
        JSONObject sent = conversation(1).getJSONArray("messages").getJSONObject(2);
        assertTrue(sent.getString("files"), sent.getString("files").contains("invoice.pdf"));
        // The record's size equals the file's length, 19 bytes here.
        assertEquals(picked.length(), com.alibaba.fastjson.JSON.parseArray(sent.getString("files")).getJSONObject(0).getLongValue("size"));
        assertTrue(waitFor(() -> find(laidOut(chat), "invoice.pdf") != null));
        assertTrue(waitFor(() -> find(laidOut(main), "[Document]") != null)); // the Messages list's preview of it

        press(chat, "invoice.pdf");
        Activity download = next(chat);
        // the file's state is read from the PBX first (not downloaded yet)
        assertTrue(waitFor(() -> download.findViewById(R.id.tv_download).hasOnClickListeners()));
        tap(download, "Download");
        assertTrue(testing.Screen.texts(download), waitFor(() -> find(laidOut(download), "Open with another app") != null));
        tap(download, "Open with another app");
        // Opening with another app starts an ACTION_VIEW intent typed application/pdf.
        android.content.Intent open = shadowOf(download).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        String id = com.alibaba.fastjson.JSON.parseArray(sent.getString("files")).getJSONObject(0).getString("id");
        // The download is stored in the message file directory under the file's id from the sent
        // record, and its bytes match the picked file.
        java.io.File downloaded = new java.io.File(app.login.ConversationManager.getInstance().getMessageFileDir(), id);
        assertEquals("%PDF-1.4 invoice 42", new String(java.nio.file.Files.readAllBytes(downloaded.toPath())));
    }

    @Test
    public void o4_backingOutOfTheFilePickerSendsNothing() throws Exception {
        MainActivity main = main();
        Activity chat = graceChatWithActions(main);
        pickWith(chat, find(laidOut(chat), "File"), null); // the user backs out
        shadowOf(Looper.getMainLooper()).idle();
        // The backed-out pick leaves the stub's two starting messages alone.
        assertEquals(2, conversation(1).getJSONArray("messages").size());
    }

    @Test
    public void o1_aMessageWhileTheAppIsInTheBackgroundLeavesANotificationThatOpensTheConversation() throws Exception {
        android.app.Application application = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.pm.PackageInfo gms = new android.content.pm.PackageInfo();
        gms.packageName = "com.google.android.gms";
        // A package with the Play services name is installed before login; the later wait for a
        // non-empty sp_push_token shows a push token was stored.
        shadowOf(application.getPackageManager()).installPackage(gms);
        com.jaltalin.linkus.business.login.LoginActivity login = loginScreenFromLauncher();
        type(login, R.id.et_login_username, "1001");
        type(login, R.id.et_login_password, "Alice#2025");
        login.findViewById(R.id.btn_login).performClick();
        // The started main screen is built by hand from the recorded intent, so the test holds its
        // controller and can pause and stop it later.
        assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        org.robolectric.android.controller.ActivityController<MainActivity> main =
                org.robolectric.Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        assertTrue(waitFor(() -> main.get().findViewById(R.id.tab_chat).getVisibility() == View.VISIBLE
                && !com.jaltalin.linkus.libs.utils.PreferenceUtils.getValue("sp_push_token", "").isEmpty()));

        // In front, a new message shows on the app's screens only.
        android.app.NotificationManager notifications = (android.app.NotificationManager) application.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        Pbx.newMessage("+15557770003", "Ada Lovelace", "Are you there?");
        // Waiting for an empty task on the SDK pool to finish gives work queued there before it
        // time to run before notifications are checked.
        java.util.concurrent.Future<?> handled = app.threadpool.ThreadPoolManager.getInstance().getSdkPool().submit(() -> { });
        assertTrue(waitFor(handled::isDone));
        // While the app is in front, no notification carries the sender's name as its title.
        assertTrue(shadowOf(notifications).getAllNotifications().stream().noneMatch(n ->
                "Ada Lovelace".contentEquals(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE))));

        // The user leaves the app: its screen stops and the system no longer counts it in front.
        main.pause().stop();
        android.app.ActivityManager.RunningAppProcessInfo process = new android.app.ActivityManager.RunningAppProcessInfo(
                application.getPackageName(), android.os.Process.myPid(), null);
        // IMPORTANCE_CACHED marks the app's process as not in front, and setProcesses makes
        // ActivityManager report only that process.
        process.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((android.app.ActivityManager) application.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setProcesses(java.util.Collections.singletonList(process));

        Pbx.newMessage("+15557770003", "Ada Lovelace", "Any news?");
        android.app.Notification[] shown = new android.app.Notification[1];
        // The array holds the match found inside the lambda, since a lambda can only change an
        // element of a captured, effectively final array.
        assertTrue(waitFor(() -> (shown[0] = shadowOf(notifications).getAllNotifications().stream().filter(n ->
                "Ada Lovelace".contentEquals(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE))).findFirst().orElse(null)) != null));
        assertEquals("Any news?", shown[0].extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());

        // The notification's PendingIntent holds a list of intents: the first opens the main
        // screen, and the last is used to build the conversation screen.
        android.content.Intent[] opens = shadowOf(shown[0].contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), opens[0].getComponent().getClassName());
        Activity chat = org.robolectric.Robolectric.buildActivity(MessageActivity.class, opens[opens.length - 1]).setup().get();
        assertTrue(waitFor(() -> find(laidOut(chat), "Any news?") != null));
        assertNotNull(find(laidOut(chat), "Ada Lovelace"));
    }
}
