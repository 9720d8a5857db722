/*
 * Drives the Me tab's profile and settings screens end to end under Robolectric, and checks each
 * change both on screen and where it lands: the PBX stub's records, the stubbed call engine's
 * values, the IM SDK's services, files on disk, or the stub report and update services. Each test
 * logs in as extension 1001 through me() or settings(), then walks the screens with the base
 * class's open, tap and type helpers. Asynchronous outcomes are polled with waitFor. Results of
 * activities started for a result are handed back to the starting screen explicitly with
 * receiveResult.
 */
package com.jaltalin.linkus.business.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.daren.ring.R;
import com.jaltalin.linkus.business.call.CallContainerActivity;
import com.jaltalin.linkus.business.call.ring.RingFragment;
import com.jaltalin.linkus.business.GdPrActivity;
import com.jaltalin.linkus.model.RouteModel;

import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.settings.SettingsService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import app.config.general.GeneralConfigManager;
import app.login.CallManager;
import app.login.RingtoneHelper;
import app.login.RouteManager;
import app.support.AppEnvironment;
import app.support.AppManager;
import com.jaltalin.linkus.utils.service.ForegroundService;
import stubs.host.ReportService;
import stubs.host.UpdateService;
import stubs.pbx.Pbx;
import stubs.pbx.ShadowAppSdk3;
import testing.AppTestBase;
import testing.Screen;

/**
 * The Me tab's pages: the profile (P1) and the settings: audio (Q1), codec (Q2), audio diagnosis
 * (Q3), advanced call options (Q4), keep-alive (Q5), outbound prefixes (Q6).
 */
public class SettingsTest extends AppTestBase {

    /** Logs in as Alice and opens the Me tab. */
    private static Activity me() throws Exception {
        // next(...) takes the activity that the login screen starts, and this method keeps it as
        // the main screen whose tabs are clicked.
        Activity main = next(logIn(loginScreen(), "1001", "Alice#2025"));
        loginSyncDone();
        main.findViewById(R.id.tab_me).performClick();
        // The Me tab counts as open once its Settings entry shows; if waitFor gives up and returns
        // false, the test fails here.
        assertTrue(waitFor(() -> shows(main, "Settings")));
        return main;
    }

    /** Logs in as Alice and opens Me, then Settings. */
    private static Activity settings() throws Exception {
        return open(me(), R.id.tab_me_settings);
    }

    /** The PBX's record of Alice's extension. */
    private static JSONObject pbxAlice() {
        // The stub's extension list is searched for ext_num 1001 on every call, so a condition
        // polled by waitFor reads the list afresh on each poll.
        for (Object o : Pbx.list("extensions")) {
            if ("1001".equals(((JSONObject) o).getString("ext_num"))) {
                return (JSONObject) o;
            }
        }
        // An AssertionError turns a missing extension into a test failure instead of a null the
        // caller would dereference.
        throw new AssertionError("no 1001");
    }

    /** Taps what reads the given words on the dialog that shows. */
    private static void tapInDialog(String words) {
        // Searches the latest dialog's view tree from its decor view for a TextView whose text
        // matches the words exactly; contentEquals compares against the CharSequence without
        // converting it to a String.
        View view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                v -> v instanceof TextView && words.contentEquals(((TextView) v).getText()));
        // The matching label may sit inside a clickable row without being clickable itself, so the
        // loop climbs through parents to the first clickable view.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Idling the main looper runs whatever the click posted before the caller checks the
        // outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen a property row opens: its new value typed and saved; it hands the change back. */
    private static Activity editProperty(Activity personal, String shown, String typed) throws Exception {
        // The row is found by the value it currently shows, for example the old mobile number.
        tap(personal, shown);
        // The request is only peeked, so next(personal) can still take and start it; the intent is
        // kept so the result can be returned against the same request.
        assertTrue(waitFor(() -> shadowOf(personal).peekNextStartedActivityForResult() != null));
        Intent request = shadowOf(personal).peekNextStartedActivityForResult().intent;
        Activity edit = next(personal);
        type(edit, R.id.et_property, typed);
        tap(edit, "Save");
        // A result is handed back only if the editor finishes; when Save is refused, the editor
        // stays open and the caller inspects it instead.
        if (waitFor(edit::isFinishing)) {
            shadowOf(personal).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        }
        return edit;
    }

    @Test
    public void p1_aNewMobileNumberAndAnAlbumPhotoAsAvatarReachThePbx() throws Exception {
        Activity personal = open(me(), R.id.tab_me_personal);
        assertTrue(waitFor(() -> shows(personal, "Extension: 1001")));
        assertTrue(waitFor(() -> shows(personal, "alice@acme.example")));

        // Replaces 5550001 with 5550123; the profile then has to show the new number and the PBX
        // record has to hold it.
        editProperty(personal, "5550001", "5550123");
        assertTrue(waitFor(() -> shows(personal, "5550123")));
        assertEquals("5550123", pbxAlice().getString("mobile_number"));

        // the avatar: Album, a photo picked there, cropped, then uploaded
        int photoVersion = pbxAlice().getIntValue("photo_sync_version");
        personal.findViewById(R.id.user_info_container).performClick();
        tapInDialog("Album");
        // getNext, unlike peek, removes the pick request from the queue, leaving the crop request
        // to be the next one seen.
        Intent pick = shadowOf(personal).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 640x480 JPEG is registered as the content behind the picked photo's URI, so the app's
        // reads of that URI get real image bytes.
        android.net.Uri photo = android.net.Uri.parse("content://media/external/images/media/7");
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(640, 480, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(photo, new java.io.ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(personal).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // Peeked so that next(personal) can still start the crop screen; the request is kept for
        // handing its result back.
        Intent cropRequest = shadowOf(personal).peekNextStartedActivityForResult().intent;
        Activity crop = next(personal);
        crop.findViewById(R.id.tv_crop_confirm).performClick();
        shadowOf(personal).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The PBX stub raising the sync version by one shows the cropped photo reached it; the
        // stored name is checked below.
        assertTrue(waitFor(() -> pbxAlice().getIntValue("photo_sync_version") == photoVersion + 1));
        assertEquals("tmp.jpg", pbxAlice().getString("photo"));
    }

    @Test
    public void p1_aPhotoTakenWithTheCameraBecomesTheAvatar() throws Exception {
        Activity personal = open(me(), R.id.tab_me_personal);
        // The camera permission is granted before the tap, so taking a photo needs no permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        int photoVersion = pbxAlice().getIntValue("photo_sync_version");
        personal.findViewById(R.id.user_info_container).performClick();
        tapInDialog("Take a photo");
        Intent camera = shadowOf(personal).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app writes its photo where it was asked to
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(AppEnvironment.getCameraTempPath(false))) {
            android.graphics.Bitmap.createBitmap(480, 640, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with a null intent: any photo can come only from the file written above.
        shadowOf(personal).receiveResult(camera, Activity.RESULT_OK, null);
        Intent cropRequest = shadowOf(personal).peekNextStartedActivityForResult().intent;
        Activity crop = next(personal);
        crop.findViewById(R.id.tv_crop_confirm).performClick();
        shadowOf(personal).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertTrue(waitFor(() -> pbxAlice().getIntValue("photo_sync_version") == photoVersion + 1));
    }

    @Test
    public void p1_anEmailWithoutAtIsRefusedAndThePbxKeepsTheOldOne() throws Exception {
        Activity personal = open(me(), R.id.tab_me_personal);
        Activity edit = editProperty(personal, "alice@acme.example", "alice.acme.example");
        // The refused save leaves the editor open, so editProperty handed no result back to the
        // profile screen.
        assertFalse(edit.isFinishing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Enter a valid email address.", message.getText().toString());
        // The PBX still holding the old address shows the refused value was never sent.
        assertEquals("alice@acme.example", pbxAlice().getString("email_addr"));
    }

    /** Time passes, as between two taps of a user (double-tap guards let the next one through). */
    private static void pause() {
        // idleFor advances the main looper's clock by two seconds and runs every task that falls
        // due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static JSONObject pbxServer() {
        // Server-wide settings of the PBX stub, as opposed to the per-extension record that
        // pbxAlice returns.
        return Pbx.state().getJSONObject("server");
    }

    @Test
    public void q1_choosingTheWaveRingtoneKeepsItAndTheNextCallStillRings() throws Exception {
        Activity audio = open(settings(), R.id.setting_AudioOptions_tv);
        Activity ringtones = open(audio, R.id.ll_ringtone);
        tap(ringtones, "Wave");
        // The chosen ringtone is checked through the helper's saved name rather than on screen.
        assertEquals("Wave", RingtoneHelper.getInstance().getSavedRingtoneName());

        // echo cancellation off and on is kept for the next call, and the engine takes it
        CheckBox echo = audio.findViewById(R.id.cb_webrtc_setting);
        boolean before = echo.isChecked();
        echo.performClick();
        assertEquals(!before, echo.isChecked());
        // If the box started checked, the click turns it off and the engine must hold 0; if it
        // started unchecked, the engine must hold 3.
        assertEquals(before ? 0 : 3, ShadowAppSdk3.engine().getIntValue("webrtc"));
        // automatic gain off: the engine takes the gains set by hand
        ((CheckBox) audio.findViewById(R.id.cb_agc_setting)).performClick();
        // getInteger returns null for a missing key where getIntValue would return 0, so this
        // checks the agc value was actually set to 0.
        assertEquals(Integer.valueOf(0), ShadowAppSdk3.engine().getInteger("agc"));
        // A delta of 0 demands exactly 1f.
        assertEquals(1f, ShadowAppSdk3.engine().getFloatValue("microphone_gain"), 0);

        // the call screen opens and rings with the chosen tone
        int callId = Pbx.incomingCall("1002", "Bob Jones");
        // The one-element array lets the lambda keep the intent it polled, since locals captured
        // by a lambda must be effectively final.
        Intent[] call = new Intent[1];
        // Each poll takes the next started activity off the queue, so any activities started
        // before the call screen are consumed until it appears.
        assertTrue(waitFor(() -> (call[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && CallContainerActivity.class.getName().equals(call[0].getComponent().getClassName())));
        // The call screen is built from the captured intent so that it runs with the extras the
        // app put on it.
        CallContainerActivity screen = Robolectric.buildActivity(CallContainerActivity.class, call[0]).setup().get();
        // A RingFragment among the screen's fragments is taken as the ringing state.
        assertTrue(waitFor(() -> screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof RingFragment)));
        Pbx.farEndHangsUp(callId);
        // Waits until the far end's hangup has cleared every call from CallManager, so no call is
        // left over for later tests.
        assertTrue(waitFor(() -> !CallManager.getInstance().hasCalls()));
    }

    @Test
    public void q2_theChosenCodecIsMarkedShownOnTheAudioPageAndKeptByThePbx() throws Exception {
        Activity settings = settings();
        Activity audio = open(settings, R.id.setting_AudioOptions_tv);
        // G.729 is the codec shown before any choice is made.
        assertEquals("G.729", ((TextView) audio.findViewById(R.id.tv_setting_codec)).getText().toString());
        Activity codecs = open(audio, R.id.ll_codec);
        tap(codecs, "G.722");
        // String.valueOf turns a missing toast into the text "null", so the comparison cannot
        // throw while polling.
        assertTrue(waitFor(() -> "Done".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // The displayed name G.722 is stored at the PBX as g722.
        assertEquals("g722", pbxAlice().getString("linkus_mobile_codec"));
        assertTrue(waitFor(() -> Screen.rowOf(codecs, "G.722").findViewById(R.id.ivSelect).isShown()));
        // Only the chosen row shows its tick; the previously chosen G.729 loses it.
        assertFalse(Screen.rowOf(codecs, "G.729").findViewById(R.id.ivSelect).isShown());

        pause();
        Activity audioAgain = open(settings, R.id.setting_AudioOptions_tv);
        // A freshly opened audio page reads the codec again and shows the new choice.
        assertEquals("G.722", ((TextView) audioAgain.findViewById(R.id.tv_setting_codec)).getText().toString());
    }

    /** Bob calls, the call is answered on the call screen and ended there; returns its linked id at the PBX. */
    private static String talkWithBob(Activity from) throws Exception {
        // These permissions are granted before the call arrives, so answering it needs no prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
        Pbx.incomingCall("1002", "Bob Jones");
        CallContainerActivity call = callScreen(from);
        assertTrue(waitFor(() -> call.findViewById(R.id.iv_ring_accept) != null));
        call.findViewById(R.id.iv_ring_accept).performClick();
        // Waits until the PBX marks the call answered and the screen offers End call, so the call
        // really was in progress before it ends.
        assertTrue(waitFor(() -> Pbx.liveCall("1002").containsKey("answered") && shows(call, "End call")));
        // The linked id is read while the call still exists, since liveCall returns null once it
        // has ended, as the wait below shows.
        String linkedId = Pbx.liveCall("1002").getString("linkedid");
        tap(call, "End call");
        assertTrue(waitFor(() -> Pbx.liveCall("1002") == null));
        return linkedId;
    }

    @Test
    public void q3_withAudioDebuggingOnAnAnsweredCallLeavesItsAudioInTheLogsAndThePoorQualityNoticeIsChosen() throws Exception {
        Activity settings = settings();
        Activity audio = open(settings, R.id.setting_AudioOptions_tv);
        CheckBox debugging = audio.findViewById(R.id.cb_setting_sound_quality);
        debugging.performClick();
        // Turning debugging on shows a tip dialog; only OK keeps the box checked.
        tapInDialog("OK");
        assertTrue(debugging.isChecked());

        String linkedId = talkWithBob(audio);
        // The audio file is named audio_debug_<linked id>.wav inside the log folder of the app
        // directory.
        assertTrue(new File(AppEnvironment.getAppDir() + "/log", "audio_debug_" + linkedId + ".wav").isFile());

        // the notice for poor call quality: with a sound too
        String withSound = "Show a notice and play a sound when the call quality is poor";
        Activity tips = open(audio, R.id.ll_network_tip);
        tap(tips, withSound);
        // The chosen notice is marked with its tick on the tips page itself.
        assertTrue(Screen.rowOf(tips, withSound).findViewById(R.id.ivSelect).isShown());
        pause();
        Activity audioAgain = open(settings, R.id.setting_AudioOptions_tv);
        // The reopened audio page shows the chosen notice as its current value.
        assertTrue(waitFor(() -> shows(audioAgain, withSound)));
    }

    @Test
    public void q3_cancellingTheAudioDebuggingTipLeavesItOffAndACallLeavesNoAudio() throws Exception {
        Activity audio = open(settings(), R.id.setting_AudioOptions_tv);
        CheckBox debugging = audio.findViewById(R.id.cb_setting_sound_quality);
        debugging.performClick();
        // Cancel on the same tip leaves the box unchecked.
        tapInDialog("Cancel");
        assertFalse(debugging.isChecked());
        talkWithBob(audio);
        // File.list returns null when the log folder does not exist, which the next line accepts
        // as no audio left.
        String[] logs = new File(AppEnvironment.getAppDir() + "/log").list((dir, name) -> name.startsWith("audio_debug_"));
        assertTrue(logs == null || logs.length == 0);
    }

    @Test
    public void q4_autoAnswerTurnsOnAndOffAgainAndCallWaitingReachesThePbx() throws Exception {
        Activity advanced = open(settings(), R.id.setting_AdvanceOptions_tv);
        CheckBox autoAnswer = advanced.findViewById(R.id.cb_auto_answer);
        assertFalse(autoAnswer.isChecked());
        pause();
        autoAnswer.performClick();
        // The setting itself, held by GeneralConfigManager, must follow the box in both
        // directions.
        assertTrue(GeneralConfigManager.getInstance().isAutoAnswer());
        assertTrue(autoAnswer.isChecked());
        pause();
        autoAnswer.performClick();
        assertFalse(GeneralConfigManager.getInstance().isAutoAnswer());
        assertFalse(autoAnswer.isChecked());

        CheckBox callWaiting = advanced.findViewById(R.id.cb_call_waiting);
        // Call waiting starts on, so the single click sends disable to the PBX's server settings.
        assertTrue(callWaiting.isChecked());
        callWaiting.performClick();
        assertTrue(waitFor(() -> "disable".equals(pbxServer().getString("call_waiting"))));

        ((CheckBox) advanced.findViewById(R.id.cb_setting_ip_define)).performClick();
        // The anti-attack box passes 1 to the engine once it is checked.
        assertEquals(1, ShadowAppSdk3.engine().getIntValue("ip_defense"));
    }

    @Test
    public void q4_allBusyReachesThePbxAndClearingTheCacheEmptiesTheDownloads() throws Exception {
        Activity settings = settings();
        // A 4096-byte file in the download folder makes the cache size non-zero before the
        // advanced screen opens and measures it.
        File download = new File(AppEnvironment.getDownloadDir(), "report.pdf");
        download.getParentFile().mkdirs();
        java.nio.file.Files.write(download.toPath(), new byte[4096]);
        Activity advanced = open(settings, R.id.setting_AdvanceOptions_tv);

        CheckBox allBusy = advanced.findViewById(R.id.cb_all_busy);
        assertFalse(allBusy.isChecked());
        allBusy.performClick();
        assertTrue(waitFor(() -> pbxAlice().getJSONObject("user_info").getIntValue("enb_all_busy_mode") == 1));
        assertTrue(allBusy.isChecked());

        // The cache label does not read zero yet, because of the file written above.
        assertFalse(shows(advanced, "Clear cache(0B)"));
        // The row is tapped by its current label, which includes the size and so cannot be a fixed
        // string.
        tap(advanced, ((TextView) advanced.findViewById(R.id.setting_cache_tv)).getText().toString());
        tapInDialog("OK");
        assertFalse(download.exists());
        // After clearing, the label is refreshed to the zero size.
        assertTrue(waitFor(() -> shows(advanced, "Clear cache(0B)")));
    }

    private static boolean imDoNotDisturb() {
        // The IM SDK's push no-disturb setting being open means message pushes are silenced.
        return NIMClient.getService(MixPushService.class).getPushNoDisturbConfig().isOpen();
    }

    @Test
    public void q7_messageNotificationsOffAndOnAndTheDesktopOnlineChoiceReachThePbxAndIm() throws Exception {
        Activity notify = open(settings(), R.id.setting_msg_notification_tv);
        CheckBox on = notify.findViewById(R.id.cb_msg_notification);
        assertTrue(on.isChecked());
        on.performClick();
        // containsKey is needed because getIntValue returns 0 for a missing key, which would pass
        // before anything was sent.
        assertTrue(waitFor(() -> pbxAlice().containsKey("msg_notify") && pbxAlice().getIntValue("msg_notify") == 0));
        assertFalse(on.isChecked());
        assertTrue(waitFor(() -> imDoNotDisturb()));

        pause();
        on.performClick();
        assertTrue(waitFor(() -> pbxAlice().getIntValue("msg_notify") == 1));
        assertTrue(waitFor(() -> !imDoNotDisturb())); // IM is told after the PBX

        // while a desktop client is online: Always
        assertTrue(waitFor(() -> shows(notify, "Never")));
        tap(notify, "Always");
        assertTrue(waitFor(() -> pbxAlice().getIntValue("webonline_notify") == 1));
        // The IM SDK's multiport push setting must read false after Always is chosen.
        assertFalse(NIMClient.getService(SettingsService.class).isMultiportPushOpen());
    }

    /** Whether the keep-alive service runs its work (the timer that keeps the SIP registration). */
    private static boolean keepsAlive() {
        // Reads the service's static subscription: running means it exists and has not been
        // disposed.
        return ForegroundService.keepAliveDisposable != null && !ForegroundService.keepAliveDisposable.isDisposed();
    }

    @Test
    public void q5_keepRunningHiddenInThisEdition_theAdvancedScreenStillStartsAndStopsTheKeepAliveService() throws Exception {
        Activity advanced = open(settings(), R.id.setting_AdvanceOptions_tv);
        // The row is GONE, yet performClick still runs the checkbox's handler, which is what this
        // test relies on.
        assertEquals(View.GONE, advanced.findViewById(R.id.ll_background).getVisibility());
        CheckBox keep = advanced.findViewById(R.id.setting_background_mode_cb);
        assertFalse(keep.isChecked());
        keep.performClick();
        // Checking the box must start the keep-alive work and set the flag in AppManager;
        // unchecking must undo both.
        assertTrue(waitFor(SettingsTest::keepsAlive));
        assertTrue(AppManager.isBackgroundKeepAlive());
        keep.performClick();
        assertTrue(waitFor(() -> !keepsAlive()));
        assertFalse(AppManager.isBackgroundKeepAlive());
    }

    @Test
    public void q6_aPrefixIsAddedAndTheSamePrefixAgainIsRefusedWithoutLosingTheFirst() throws Exception {
        Activity advanced = open(settings(), R.id.setting_AdvanceOptions_tv);
        Activity prefixes = open(advanced, R.id.tv_setting_outbound);
        // The toolbar's right-hand button opens the form for a new route.
        Activity add = open(prefixes, R.id.civ_normal_right_toolbar);
        assertTrue(waitFor(() -> add.findViewById(R.id.name_et) != null));
        type(add, R.id.name_et, "Office");
        type(add, R.id.prefix_et, "8");
        tap(add, "Save");
        // A valid name and prefix close the form at once.
        assertTrue(add.isFinishing());

        // a second route with the same prefix: refused, and the first one stays
        pause();
        Activity again = open(prefixes, R.id.civ_normal_right_toolbar);
        assertTrue(waitFor(() -> again.findViewById(R.id.name_et) != null));
        type(again, R.id.name_et, "Home");
        type(again, R.id.prefix_et, "8");
        tap(again, "Save");
        // The duplicate prefix 8 is refused with a toast, and the form stays open for correction.
        assertEquals("This number already exists.", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());

        // Exactly one route is stored, and it is the first one, named Office.
        List<RouteModel> routes = RouteManager.getInstance().queryRoutes(true);
        assertEquals(1, routes.size());
        assertEquals("Office", routes.get(0).getName());
        // A newly built prefix screen reads the routes again, so it shows what was stored and not
        // what the open screen kept.
        Activity reopened = Robolectric.buildActivity(SettingPrefixActivity.class).setup().get();
        assertTrue(waitFor(() -> shows(reopened, "Office")));
        assertTrue(waitFor(() -> shows(reopened, "8")));
    }

    @Test
    public void q8_aboutShowsVersionAndPolicies_theUpdateCheckHiddenInThisEditionStillOffersANewReleaseInTheStore() throws Exception {
        Activity settings = settings();
        Activity about = open(settings, R.id.setting_about_rl);
        // The expected label is built from the installed version name, so it matches any build.
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertTrue(waitFor(() -> shows(about, "Linkus " + version)));
        assertTrue(open(about, R.id.about_btn_policy) instanceof GdPrActivity);
        pause();
        // pause() lets the second button's tap through after the first one.
        assertEquals(CommonWebActivity.class, open(about, R.id.about_btn_service_policy).getClass());

        View check = about.findViewById(R.id.about_btn_checkout_update);
        // The update button is GONE, but performClick still runs its handler.
        assertEquals(View.GONE, check.getVisibility());
        // nothing newer than this build yet
        pause();
        check.performClick();
        // With nothing published yet, the check reports the current version as the latest.
        assertTrue(waitFor(() -> "You are using the latest version.".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));

        // The update stub now offers 9.0.1 with its release note.
        UpdateService.publish("9.0.1", "Clearer calls.");
        // Registering a ResolveInfo for the store's details intent makes the package manager
        // resolve it, so the app finds a store to open.
        PackageManager packages = about.getPackageManager();
        Intent store = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=" + about.getPackageName()))
                .setPackage("com.android.vending");
        android.content.pm.ResolveInfo playStore = new android.content.pm.ResolveInfo();
        playStore.activityInfo = new android.content.pm.ActivityInfo();
        playStore.activityInfo.packageName = "com.android.vending";
        playStore.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        shadowOf(packages).addResolveInfoForIntent(store, playStore);
        pause();
        check.performClick();
        // Waits for a showing dialog that has the tv_version field, so an earlier dialog cannot
        // satisfy the check.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_version) != null));
        android.app.Dialog offer = ShadowDialog.getLatestDialog();
        // The offer shows the published version with a V in front.
        assertEquals("V9.0.1", ((TextView) offer.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("Clearer calls.", ((TextView) offer.findViewById(R.id.tv_desc)).getText().toString());
        offer.findViewById(R.id.btn_ok).performClick();
        Intent opened = shadowOf(about).getNextStartedActivity();
        assertEquals("com.android.vending", opened.getPackage());
        // Accepting the offer opens the store package on this app's details URI, the same data as
        // the registered intent.
        assertEquals(store.getData(), opened.getData());
    }

    @Test
    public void q9_helpShowsTheHelpSiteAndOffersAProblemReport() throws Exception {
        Activity help = open(me(), R.id.tab_me_help);
        WebView page = help.findViewById(R.id.pWebView);
        // Only the scheme of the loaded help page is checked.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://"));
        Activity report = open(help, R.id.btn_report_bug);
        assertTrue(waitFor(() -> shows(report, "App crash or no response")));
    }

    @Test
    public void q10_aCrashReportGoesWithTheAppsLogsToTheReportStore() throws Exception {
        Activity help = open(me(), R.id.tab_me_help);
        Activity categories = open(help, R.id.btn_report_bug);
        Activity report = open(categories, R.id.bug_report_crash_no_response);
        // The contact email is filled in from the profile.
        assertEquals("alice@acme.example", ((TextView) report.findViewById(R.id.et_email)).getText().toString());
        ListView options = report.findViewById(R.id.lv_option);
        options.performItemClick(options.getChildAt(0), 0, 0); // The app crashes
        type(report, R.id.et_problem_desc2, "It closed when I opened the call log.");
        // The count is taken before submitting, so the new request sits at index tokens in the
        // issued list.
        int tokens = ReportService.issued().size();
        tap(report, "Submit");

        assertTrue(waitFor(report::isFinishing));
        assertEquals("Thank you for your feedback", String.valueOf(ShadowToast.getTextOfLatestToast()));
        JSONObject issued = ReportService.issued().get(tokens);
        // The request must carry the crash category's issue code, the profile email and the device
        // serial shown.
        assertEquals("I0101", issued.getJSONObject("request").getString("issueCode"));
        assertEquals("alice@acme.example", issued.getJSONObject("request").getString("contactInfo"));
        assertEquals("3631A2500001", issued.getJSONObject("request").getString("sn"));
        // The uploaded file is looked up under the app's files folder, at the object name the
        // issued token names.
        File stored = new File(RuntimeEnvironment.getApplication().getFilesDir(), "oss/oss.reports.example/bug-reports/"
                + issued.getJSONObject("token").getString("object"));
        java.util.List<String> entries = new java.util.ArrayList<>();
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(stored)) {
            zip.stream().forEach(e -> entries.add(e.getName()));
        }
        // The list of entries is the failure message, so a failure shows what the archive did
        // hold.
        assertTrue(entries.toString(), entries.contains("log/sys.log"));
    }

    @Test
    public void q10_aReportWithoutAProblemTypeIsNotSent() throws Exception {
        Activity categories = open(open(me(), R.id.tab_me_help), R.id.btn_report_bug);
        Activity report = open(categories, R.id.bug_report_voice_communication);
        int tokens = ReportService.issued().size();
        tap(report, "Submit");
        // Without a problem type, submitting only shows the describe prompt.
        assertEquals(report.getString(R.string.feedback_describe), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertFalse(report.isFinishing());
        // An unchanged count shows no upload token was requested.
        assertEquals(tokens, ReportService.issued().size());
    }
}
