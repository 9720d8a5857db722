/*
 * Runs the logged-in app against the stub PBX and checks that work done in the background reaches
 * its target. The cases are the push token in the mode the device calls for, permission changes
 * shown on the tabs, and headset, language, time-zone and mobile-call events. A main-thread hang
 * must also be reported as an ANR. Each test acts through the stub or a system broadcast, then
 * waits with waitFor until the expected state appears. pbxAccount and hasPushToken read the stub's
 * account records, listensForHeadsets inspects registered receivers, and read turns a file into
 * text.
 */
package com.jaltalin.linkus.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.daren.ring.R;
import com.jaltalin.linkus.business.call.CallContainerActivity;
import com.jaltalin.linkus.business.login.LoginActivity;
import com.jaltalin.linkus.utils.receiver.AudioChangeReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.threadpool.ThreadPoolManager;
import app.login.CallManager;
import app.support.AppEnvironment;
import stubs.pbx.Pbx;
import testing.AppTestBase;

/**
 * Background work: the push token reaches the PBX (R1), permission changes reach the tabs (R2),
 * device changes (language, audio devices, mobile calls) reach the app (R3), hangs are reported (R4).
 */
public class BackgroundTest extends AppTestBase {

    /** The PBX's record of an account: what the administrator sees. */
    private static JSONObject pbxAccount(String user) {
        // Linear scan of the stub's accounts array by username. It returns null when no account
        // matches, which callers read as not yet known.
        for (Object o : Pbx.state().getJSONArray("accounts")) {
            if (user.equals(((JSONObject) o).getString("username"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static boolean hasPushToken(String mode) {
        JSONObject a = pbxAccount("1001");
        // True only if the account exists, its push_mode equals the mode and push_token is
        // non-null and non-empty. For example, mode "xiaomi" with push_token "" gives false.
        return a != null && mode.equals(a.getString("push_mode")) && a.getString("push_token") != null
                && !a.getString("push_token").isEmpty();
    }

    @Test
    public void r1_onAPhoneWithGooglePlayTheFirebaseTokenReachesThePbxAfterLogin() throws Exception {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Installing a package named com.google.android.gms makes the device look as if it has
        // Google Play services, and the test then expects the firebase mode.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        // first run: consent (Firebase starts and issues its token), then login
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Consent is accepted before login, as on a first run.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        LoginActivity login = (LoginActivity) next(welcome);
        type(login, R.id.et_login_sn, "acme");
        assertTrue(logIn(login, "1001", "Alice#2025") != null);
        assertTrue(waitFor(() -> hasPushToken("firebase")));
    }

    @Test
    public void r1_onAXiaomiPhoneTheXiaomiTokenReachesThePbx() throws Exception {
        // Only the manufacturer changes here, and the expected push mode is xiaomi.
        ShadowBuild.setManufacturer("Xiaomi");
        assertTrue(logIn(loginScreen(), "1001", "Alice#2025") != null);
        assertTrue(waitFor(() -> hasPushToken("xiaomi")));
    }

    @Test
    public void r2_aPermissionTheAdministratorTakesAwayHidesItsTab() throws Exception {
        Activity main = next(logIn(loginScreen(), "1001", "Alice#2025"));
        loginSyncDone();
        View conference = main.findViewById(R.id.tab_conference);
        // The tab starts visible. Setting the permission to 0 at the stub must make it GONE, not
        // merely INVISIBLE, and setting it back to 1 must make it VISIBLE again.
        assertEquals(View.VISIBLE, conference.getVisibility());

        Pbx.changePermission("1001", "menu", "mobileConference", 0);
        assertTrue(waitFor(() -> conference.getVisibility() == View.GONE));
        Pbx.changePermission("1001", "menu", "mobileConference", 1);
        assertTrue(waitFor(() -> conference.getVisibility() == View.VISIBLE));
    }

    @Test
    public void r3_duringACallHeadsetChangesReachTheAppAndAfterItNoLonger() throws Exception {
        next(logIn(loginScreen(), "1001", "Alice#2025"));
        // Before any call, no AudioChangeReceiver listens for headset plugs. One must appear once
        // the call comes in and be gone after it ends.
        assertFalse(listensForHeadsets());
        int callId = Pbx.incomingCall("1002", "Bob Jones");
        assertTrue(waitFor(BackgroundTest::listensForHeadsets));
        // a headset plugged in: the app reroutes the call, which stays up
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertTrue(waitFor(() -> CallManager.getInstance().hasCalls()));

        Pbx.farEndHangsUp(callId);
        // Both conditions are checked in one wait: no calls are left and the headset receiver is
        // unregistered.
        assertTrue(waitFor(() -> !CallManager.getInstance().hasCalls() && !listensForHeadsets()));
    }

    @Test
    public void r3_aNewPhoneLanguageReachesThePbxAndTheCallsTabComesBackOnce() throws Exception {
        Activity main = next(logIn(loginScreenFromLauncher(), "1001", "Alice#2025"));
        // The PBX first records the language as "en", so the later "fr" shows that the change was
        // sent.
        assertTrue(waitFor(() -> "en".equals(pbxAccount("1001").getString("language"))));
        // the phone is switched to French: the app's screen comes back in French, the system tells the app
        RuntimeEnvironment.setQualifiers("fr-rFR");
        java.util.Locale.setDefault(java.util.Locale.FRANCE);
        try {
            // recreate rebuilds the screen as a configuration change would, and the broadcast is
            // what the system sends to receivers on a locale change.
            main.recreate();
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            assertTrue(waitFor(() -> "fr".equals(pbxAccount("1001").getString("language"))));
            // the screen that came back shows the calls tab's pages once
            Activity recreated = com.jaltalin.linkus.App.getInstance().getCurrentActivity();
            // Exactly one child means the recreated screen did not add the calls tab's pages
            // twice.
            assertEquals(1, ((android.view.ViewGroup) recreated.findViewById(R.id.tab_call_content)).getChildCount());
        } finally {
            // The default locale is restored even on failure, so later tests run in US English.
            java.util.Locale.setDefault(java.util.Locale.US);
        }
    }

    @Test
    public void r3_afterATimeZoneChangeTheCallHistoryStillShowsItsCalls() throws Exception {
        Activity main = next(logIn(loginScreen(), "1001", "Alice#2025"));
        loginSyncDone();
        RecyclerView history = main.findViewById(R.id.recycler_view);
        assertTrue(waitFor(() -> history.getAdapter() != null && history.getAdapter().getItemCount() > 0));
        // The row count before the time-zone change, which must be the same once the change is
        // handled.
        int shown = history.getAdapter().getItemCount();
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        try {
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Tokyo"));
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
            // An empty task on the call pool serves as a marker: the test waits until the pool has
            // run it before checking the list.
            java.util.concurrent.Future<?> received = ThreadPoolManager.getInstance().getCallPool().submit(() -> { });
            assertTrue(waitFor(received::isDone));
            // Two seconds pass before the count is compared, so a list that empties and refills is
            // still caught.
            letTimePass(java.time.Duration.ofSeconds(2));
            assertTrue(waitFor(() -> history.getAdapter().getItemCount() == shown));
        } finally {
            // The JVM time zone is shared by every test, so the one saved before the change is put
            // back.
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void r3_aMobileCallAnsweredDuringACallHoldsItAndItsEndResumesIt() throws Exception {
        Activity main = mainScreenReadyToCall();
        Pbx.incomingCall("1002", "Bob Jones");
        CallContainerActivity call = callScreen(main);
        assertTrue(waitFor(() -> call.findViewById(R.id.iv_ring_accept) != null));
        call.findViewById(R.id.iv_ring_accept).performClick();
        assertTrue(waitFor(() -> Pbx.liveCall("1002").containsKey("answered") && shows(call, "End call")));

        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550199");
        // RINGING then OFFHOOK is a mobile call answered on the phone, and the PBX call must go on
        // hold.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5550199");
        assertTrue(waitFor(() -> Pbx.liveCall("1002").getBooleanValue("hold")));
        // IDLE ends the mobile call, and the hold must be lifted.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertTrue(waitFor(() -> !Pbx.liveCall("1002").getBooleanValue("hold")));
        tap(call, "End call");
        assertTrue(waitFor(() -> !CallManager.getInstance().hasCalls()));
    }

    private static boolean listensForHeadsets() {
        // Scans every receiver registered with the application. It is true only for an
        // AudioChangeReceiver whose filter includes ACTION_HEADSET_PLUG, so receivers of that
        // class registered for other actions don't count.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            BroadcastReceiver r = w.getBroadcastReceiver();
            if (r instanceof AudioChangeReceiver && w.getIntentFilter().hasAction(AudioManager.ACTION_HEADSET_PLUG)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void r4_aHungMainThreadIsReportedAsAnAnrInTheCrashLogAndToBugly() throws Exception {
        next(logIn(loginScreenFromLauncher(), "1001", "Alice#2025"));
        // The ANR is expected in two places: crash.txt in the log folder under the app directory,
        // and the files under filesDir/bugly.
        File crashLog = new File(AppEnvironment.getAppDir() + "/log/crash.txt");
        File bugly = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bugly");
        // No ANR line may exist before the hang, so a later match can only come from this hang.
        assertFalse(crashLog.exists() && read(crashLog).contains("Application Not Responding"));

        // the main thread hangs for longer than two of the watchdog's five-second rounds
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                // 10500 ms is 500 ms past two rounds of 5000 ms.
                Thread.sleep(10500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // idle runs the posted sleep on this thread, so the main looper is blocked for the whole
        // sleep.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(waitFor(() -> crashLog.exists() && read(crashLog).contains("Application Not Responding")));
        assertTrue(waitFor(() -> {
            // listFiles gives null while the directory doesn't exist, which counts as not yet
            // reported.
            File[] reports = bugly.listFiles();
            return reports != null && java.util.Arrays.stream(reports).anyMatch(f -> read(f).contains("ANRError"));
        }));
    }

    private static String read(File file) {
        try {
            return new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            // An I/O failure gives "", so the contains checks see no match.
            return "";
        }
    }
}
