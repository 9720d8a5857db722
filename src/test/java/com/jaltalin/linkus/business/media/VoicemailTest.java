package com.jaltalin.linkus.business.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSONObject;
import com.daren.ring.R;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import app.media.MediaManager;
import app.support.AppEnvironment;

import stubs.pbx.Pbx;
import testing.AppTestBase;

/** H1–H4: the voicemail and recordings pages beside the call history (playing, marking, deleting), and the voicemail badge. */
public class VoicemailTest extends AppTestBase {
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();

    /** H3: the Calls badge counts unread voicemail (fetched at login) with missed calls; a new one adds to it. */
    @Test
    public void theBadgeCountsUnreadVoicemail() throws Exception {
        Activity main = next(logIn(loginScreen(), "1001", "Alice#2025"));
        TextView badge = main.findViewById(R.id.tv_call_badge);
        // One missed call and one unread voicemail on the PBX.
        assertTrue(waitFor(() -> "2".contentEquals(badge.getText())));
        Pbx.newVoicemail("5551009", "Zed Shaw", 9);
        assertTrue(waitFor(() -> "3".contentEquals(badge.getText())));
    }

    /**
     * H3: with the phone's push service (Google Play services) in use and the app in the
     * background, a new voicemail leaves a notification naming the caller (as the directory names
     * them); it opens the main screen.
     */
    @Test
    public void aNewVoicemailInTheBackgroundLeavesANotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        next(logIn(loginScreenFromLauncher(), "1001", "Alice#2025"));
        assertTrue(waitFor(() -> "firebase".equals(PreferenceUtils.getValue("sp_push_mode", ""))
                && !PreferenceUtils.getValue("sp_push_token", "").isEmpty()));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));

        Pbx.newVoicemail("1002", "Bob Jones", 9);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification[] shown = new Notification[1];
        assertTrue(waitFor(() -> (shown[0] = shadowOf(notifications).getAllNotifications().stream().filter(n ->
                "New voicemail".contentEquals(n.extras.getCharSequence(Notification.EXTRA_TITLE))).findFirst().orElse(null)) != null));
        assertEquals("Bob Jones", shown[0].extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(shown[0].contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    /** H1: a voicemail plays from the PBX (marked read there), its played time runs, pause holds it, and a drag moves it on. */
    @Test
    public void aVoicemailPlaysAndPauses() throws Exception {
        Activity main = next(logIn(loginScreen(), "1001", "Alice#2025"));
        RecyclerView list = page(main, 1, R.id.rv_voice);
        play(list, "Grace Hopper");
        assertEquals(1, voicemail("1").getIntValue("is_read"));

        letTimePass(Duration.ofSeconds(3));
        assertTrue(waitFor(() -> "00:03".contentEquals(playedTime(list, "Grace Hopper"))));
        tapPlayControl(list, "Grace Hopper");
        assertFalse(MediaManager.getInstance().isPlaying());
        letTimePass(Duration.ofSeconds(2));
        settle();
        assertEquals("00:03", playedTime(list, "Grace Hopper"));
        tapPlayControl(list, "Grace Hopper");
        assertTrue(waitFor(() -> MediaManager.getInstance().isPlaying()));

        // dragged on to 10 s and let go, it plays on from there
        SeekBar bar = row(list, "Grace Hopper").findViewById(R.id.seekBar);
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        bar.setProgress(10);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertTrue(waitFor(() -> MediaManager.getInstance().getCurrentPosition() == 10000));
        letTimePass(Duration.ofSeconds(1));
        assertTrue(waitFor(() -> MediaManager.getInstance().isPlaying() && "00:11".contentEquals(playedTime(list, "Grace Hopper"))));
    }

    /** H1: the voicemail page's header picks the unread ones only. */
    @Test
    public void theVoicemailsShownCanBeTheUnreadOnes() throws Exception {
        Activity main = next(logIn(loginScreen(), "1001", "Alice#2025"));
        RecyclerView list = page(main, 1, R.id.rv_voice);
        row(list, "Bob Jones");
        View page = list;
        while (page.findViewById(R.id.ll_header) == null) {
            page = (View) page.getParent();
        }
        page.findViewById(R.id.ll_header).performClick();
        clickText(main.getWindow().getDecorView(), "Unread");
        assertTrue(waitFor(() -> find(list, text("Bob Jones")) == null));
        assertNotNull(find(list, text("Grace Hopper")));
        assertEquals(1, ((VoiceMailListAdapter) list.getAdapter()).getData().size());
    }

    /** H1: a user who cancels the download prompt gets nothing played or fetched; the voicemail stays unread. */
    @Test
    public void cancellingTheDownloadPlaysNothing() throws Exception {
        Activity main = next(logIn(loginScreen(), "1001", "Alice#2025"));
        RecyclerView list = page(main, 1, R.id.rv_voice);
        tapPlayControl(list, "Grace Hopper");
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Cancel");
        letTimePass(Duration.ofSeconds(1));
        settle();
        assertFalse(MediaManager.getInstance().isPlaying());
        assertFalse(new File(AppEnvironment.getDownloadDir(), "1.wav").exists());
        assertEquals(0, voicemail("1").getIntValue("is_read"));
    }

    /** H1: a voicemail is fetched whole onto the phone; once the user agreed, the next one plays without asking. */
    @Test
    public void afterAgreeingOnceTheNextVoicemailPlaysWithoutAsking() throws Exception {
        Activity main = next(logIn(loginScreen(), "1001", "Alice#2025"));
        RecyclerView list = page(main, 1, R.id.rv_voice);
        play(list, "Grace Hopper");
        assertTrue(waitFor(() -> new File(AppEnvironment.getDownloadDir(), "1.wav").length() == 112000));
        Dialog prompt = ShadowDialog.getLatestDialog();
        tapPlayControl(list, "Bob Jones");
        assertTrue(waitFor(() -> new File(AppEnvironment.getDownloadDir(), "2.wav").length() == 56000));
        assertTrue(waitFor(() -> MediaManager.getInstance().isPlaying() && MediaManager.getInstance().getDuration() < 7000));
        assertSame("no second prompt", prompt, ShadowDialog.getLatestDialog());
    }

    /** H2: a voicemail's call-back button calls the caller back through the PBX. */
    @Test
    public void aVoicemailsCallerIsCalledBack() throws Exception {
        Activity main = mainScreenReadyToCall();
        RecyclerView list = page(main, 1, R.id.rv_voice);
        row(list, "Grace Hopper").performClick();
        row(list, "Grace Hopper").findViewById(R.id.civ_callback).performClick();
        assertNotNull(callScreen(main));
        assertTrue(waitFor(() -> Pbx.liveCall("5551001") != null));
    }

    /** H1: a group voicemail's info shows who of the group read it. */
    @Test
    public void aGroupVoicemailShowsWhoReadIt() throws Exception {
        Activity main = next(logIn(loginScreen(), "1001", "Alice#2025"));
        RecyclerView list = page(main, 1, R.id.rv_voice);
        row(list, "Ada Lovelace(Sales)").findViewById(R.id.iv_info).performClick();
        Activity readers = next(main);
        assertEquals("Read by 1", ((TextView) readers.findViewById(R.id.tv_gv_count)).getText().toString());
        RecyclerView names = readers.findViewById(R.id.vr_details);
        assertEquals(View.VISIBLE, row(names, "Alice Smith").findViewById(R.id.iv_read).getVisibility());
        assertFalse(row(names, "Bob Jones").findViewById(R.id.iv_read).isShown());
    }

    /** H2: a voicemail's menu marks it read on the PBX, then deletes it there. */
    @Test
    public void aVoicemailIsMarkedReadThenDeleted() throws Exception {
        Activity main = next(logIn(loginScreen(), "1001", "Alice#2025"));
        RecyclerView list = page(main, 1, R.id.rv_voice);
        View grace = row(list, "Grace Hopper");
        grace.performLongClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Read");
        assertTrue(waitFor(() -> voicemail("1").getIntValue("is_read") == 1));

        row(list, "Grace Hopper").performLongClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete");
        assertTrue(waitFor(() -> voicemail("1") == null));
        assertTrue(waitFor(() -> find(list, text("Grace Hopper")) == null));
    }

    /** H4: a call recording plays from the PBX and its played time runs; calling back pauses it and calls. */
    @Test
    public void aRecordingPlaysAndCallingBackPausesIt() throws Exception {
        Activity main = mainScreenReadyToCall();
        RecyclerView list = page(main, 2, R.id.rv_list);
        play(list, "Carol White");
        letTimePass(Duration.ofSeconds(2));
        assertTrue(waitFor(() -> "00:02".contentEquals(playedTime(list, "Carol White"))));
        row(list, "Carol White").findViewById(R.id.civ_callback).performClick();
        assertFalse(MediaManager.getInstance().isPlaying());
        assertNotNull(callScreen(main));
        assertTrue(waitFor(() -> Pbx.liveCall("1003") != null));
    }

    /** H4: a recording's menu deletes it on the PBX. */
    @Test
    public void aRecordingIsDeleted() throws Exception {
        Activity main = next(logIn(loginScreen(), "1001", "Alice#2025"));
        RecyclerView list = page(main, 2, R.id.rv_list);
        int before = Pbx.list("recordings").size();
        row(list, "Carol White").performLongClick();
        // On this PBX series the sheet's delete entry reads "Clear": it clears this recording alone.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Clear");
        assertTrue(waitFor(() -> Pbx.list("recordings").stream().noneMatch(r -> ((JSONObject) r).getIntValue("id") == 2)));
        assertTrue(waitFor(() -> find(list, text("Carol White")) == null));
        assertEquals(before - 1, Pbx.list("recordings").size());
    }

    /** Swipes the pager under the dial pad to a page and returns that page's list once it has rows. */
    private static RecyclerView page(Activity main, int index, int listId) throws InterruptedException {
        ViewPager2 pager = main.findViewById(R.id.view_pager);
        pager.setCurrentItem(index, false);
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(waitFor(() -> (list[0] = main.findViewById(listId)) != null && list[0].getChildCount() > 0));
        return list[0];
    }

    private static View row(RecyclerView list, String name) throws InterruptedException {
        View[] found = new View[1];
        assertTrue(waitFor(() -> (found[0] = find(list, text(name))) != null));
        View row = found[0];
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Lets a second of the app's threads run (the progress timer ticks twice) on the app's clock as it stands. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** Taps a row's play button, agrees to the download, and waits for the player to play. */
    private void play(RecyclerView list, String name) throws Exception {
        tapPlayControl(list, name);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Continue");
        assertTrue(waitFor(() -> MediaManager.getInstance().isPlaying()));
        phoneStartsTheServicesAsked();
    }

    private static void tapPlayControl(RecyclerView list, String name) throws InterruptedException {
        row(list, name).findViewById(R.id.iv_play_control).performClick();
        letTimePass(Duration.ofMillis(300));
    }

    private static CharSequence playedTime(RecyclerView list, String name) {
        try {
            return ((TextView) row(list, name).findViewById(R.id.tv_played_time)).getText();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts what the app asked to start (its own services), as a phone does; Robolectric only records the asking. */
    private void phoneStartsTheServicesAsked() throws ClassNotFoundException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            services.add(Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                    .create().startCommand(0, 1));
        }
    }

    /** The services a test started end with it, as they do with the app's process. */
    @After
    public void stopServices() {
        services.forEach(ServiceController::destroy);
    }

    private static JSONObject voicemail(String id) {
        for (Object o : Pbx.list("voicemails")) {
            if (id.equals(((JSONObject) o).getString("msg_id"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static Predicate<View> text(String text) {
        return v -> v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText());
    }

    private static void clickText(View root, String text) throws InterruptedException {
        waitFor(() -> find(root, text(text)) != null);
        View view = find(root, text(text));
        assertNotNull("no \"" + text + "\" on screen", view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
