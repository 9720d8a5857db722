package com.jaltalin.linkus.business.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daren.ring.R;
import com.jaltalin.linkus.business.setting.SettingAdvanceOptionsActivity;
import com.jaltalin.linkus.callkit.ConnectionRegistry;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import com.lzf.easyfloat.EasyFloat;

import java.time.Duration;

import app.login.CallManager;
import stubs.pbx.Pbx;
import testing.AppTestBase;

/** Calls at their edges: woken by push, door preview, missed calls, other devices, leaving the screen, quality. */
public class CallEdgesTest extends AppTestBase {

    static String dump(View v) {
        StringBuilder b = new StringBuilder();
        dump(v, b);
        return b.toString();
    }

    static void dump(View v, StringBuilder b) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) b.append('[').append(((TextView) v).getText()).append("] ");
        if (v.getContentDescription() != null) b.append("{").append(v.getContentDescription()).append("} ");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), b);
    }

    /** The user leaves the screen (another app's page, the call screen) and comes back to it. */
    private static void leaveAndReturn(Activity activity) {
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "back"));
    }

    /** Presses the shown view under {@code root} that reads the words (a dialog's button). */
    private static boolean press(View root, String words) {
        if (root instanceof TextView && words.contentEquals(((TextView) root).getText())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (press(((ViewGroup) root).getChildAt(i), words)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static CallContainerActivity answeredCallFromBob() throws InterruptedException {
        return answeredCallFromBob(mainScreenReadyToCall());
    }

    private static CallContainerActivity answeredCallFromBob(Activity main) throws InterruptedException {
        Pbx.incomingCall("1002", "Bob Jones");
        CallContainerActivity call = callScreen(main);
        assertTrue(waitFor(() -> call.findViewById(R.id.iv_ring_accept) != null));
        call.findViewById(R.id.iv_ring_accept).performClick();
        assertTrue(waitFor(() -> Pbx.liveCall("1002").containsKey("answered") && shows(call, "End call")));
        return call;
    }

    /** E3: a call pushed while the app sleeps rings on the call screen, and answering it talks to the caller. */
    @Test
    public void aPushedCallRingsAndIsAnswered() throws Exception {
        Activity main = next(logIn(loginScreenFromLauncher(), "1001", "Alice#2025"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
        Pbx.pushCall("1002", "Bob Jones");
        CallContainerActivity call = callScreen(main);
        assertNotNull(call);
        assertTrue(waitFor(() -> call.findViewById(R.id.iv_ring_accept) != null && shows(call, "Bob Jones")));
        call.findViewById(R.id.iv_ring_accept).performClick();
        boolean ok = waitFor(() -> Pbx.liveCall("1002") != null && Pbx.liveCall("1002").containsKey("answered") && shows(call, "End call"));
        assertTrue(dump(call.getWindow().getDecorView()), ok);
    }

    /** F9: Flip moves the answered call to the desk phone, which takes it; this phone's leg ends. */
    @Test
    public void flipMovesTheCallToTheDeskPhone() throws Exception {
        CallContainerActivity call = answeredCallFromBob();
        tap(call, "Flip");
        assertTrue(waitFor(() -> shows(call, "Desk phone")));
        tap(call, "Desk phone");
        boolean ok = waitFor(() -> Pbx.liveCall("1002") == null && call.isFinishing());
        assertTrue(dump(call.getWindow().getDecorView()), ok);
        assertEquals("1002", Pbx.list("devices").getJSONObject(0).getJSONObject("call").getString("calling_number"));
    }

    /** F10: a call answered on the desk phone shows a row on the main screen that brings it to this phone. */
    @Test
    public void aCallOnTheDeskPhoneIsPulledToThisPhone() throws Exception {
        Activity main = mainScreenReadyToCall();
        Pbx.deviceCall("1003", "Carol");
        boolean ok = waitFor(() -> shows(main, "Take the call on this phone"));
        assertTrue(dump(main.getWindow().getDecorView()), ok);
        tap(main, "Take the call on this phone");
        CallContainerActivity call = callScreen(main);
        assertNotNull(call);
        ok = waitFor(() -> Pbx.liveCall("1003") != null && Pbx.liveCall("1003").containsKey("answered") && shows(call, "End call"));
        assertTrue(dump(call.getWindow().getDecorView()), ok);
    }

    /** F12: the quality button over an answered call shows the call's latency, jitter and loss as the PBX measures them. */
    @Test
    public void theQualityButtonShowsTheLiveCallQuality() throws Exception {
        CallContainerActivity call = answeredCallFromBob();
        call.findViewById(R.id.iv_report_call_quality).performClick();
        boolean ok = waitFor(() -> shows(call, "： 1ms"));
        assertTrue(dump(call.getWindow().getDecorView()), ok);
    }

    /** F11: Minimise leaves the call screen for a floating window over the app; tapping the window returns to the call. */
    @Test
    public void minimiseShowsAFloatingWindowThatReturnsToTheCall() throws Exception {
        Activity main = mainScreenReadyToCall();
        CallContainerActivity call = answeredCallFromBob(main);
        call.findViewById(R.id.iv_zoom_out).performClick();
        // the app asks for the overlay; the user grants it on the system page and comes back
        assertTrue(press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Settings"));
        assertTrue(waitFor(() -> shadowOf(call).peekNextStartedActivity() != null));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(call).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        leaveAndReturn(call);
        assertTrue(waitFor(call::isFinishing));
        leaveAndReturn(main);
        View window = EasyFloat.getFloatView("FLOAT_WINDOW");
        assertNotNull(window);
        assertTrue(dump(window).contains("00:0"));
        letTimePass(Duration.ofSeconds(1));
        window.performClick();
        CallContainerActivity back = callScreen(main);
        assertNotNull(back);
        assertTrue(waitFor(() -> shows(back, "End call") && shows(back, "Bob Jones")));
    }

    /** E4: a call from the door station offers Preview; the preview opens the door's video before answering. */
    @Test
    public void theDoorStationsVideoIsPreviewedBeforeAnswering() throws Exception {
        Activity main = mainScreenReadyToCall();
        Pbx.incomingCall("1090", "Front Door");
        CallContainerActivity call = callScreen(main);
        assertNotNull(call);
        assertTrue(waitFor(() -> call.findViewById(R.id.iv_ring_accept) != null));
        assertTrue(shows(call, "Front Door"));
        call.findViewById(R.id.iv_ring_preview).performClick();
        assertTrue(waitFor(() -> Pbx.liveCall("1090").getBooleanValue("previewing")));
        boolean ok = waitFor(() -> !shows(call, "Preview"));
        assertTrue(dump(call.getWindow().getDecorView()), ok);
        call.findViewById(R.id.iv_ring_accept).performClick();
        assertTrue(waitFor(() -> Pbx.liveCall("1090").containsKey("answered") && shows(call, "End call")));
    }

    /**
     * E6: with the phone's push service (Google Play services) in use and the app in the
     * background, a caller who gives up leaves a missed-call notification naming them.
     */
    @Test
    public void aCallMissedInTheBackgroundLeavesANotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        Activity main = next(logIn(loginScreenFromLauncher(), "1001", "Alice#2025"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.BLUETOOTH_CONNECT);
        assertTrue(waitFor(() -> "firebase".equals(PreferenceUtils.getValue("sp_push_mode", ""))
                && !PreferenceUtils.getValue("sp_push_token", "").isEmpty()));
        inTheBackground(app);
        int id = Pbx.incomingCall("1002", "Bob Jones");
        // in the background the ringing call shows as a notification
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty()));
        Pbx.farEndHangsUp(id);
        assertTrue(waitFor(() -> shadowOf(notifications).getAllNotifications().stream().anyMatch(n ->
                "Missed call".contentEquals(n.extras.getCharSequence(Notification.EXTRA_TITLE))
                        && "Bob Jones".contentEquals(n.extras.getCharSequence(Notification.EXTRA_TEXT)))));
    }

    /** The user leaves the app (Home): its process no longer holds the foreground. */
    private static void inTheBackground(Application app) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(java.util.Collections.singletonList(process));
    }

    /**
     * E7: with calls linked to the phone's own call handling (Advanced options), an incoming call
     * is handed to the system, and answering it there (the system call screen, a headset button)
     * answers it at the PBX. Advanced options opens by the intent the settings screen sends.
     */
    @Test
    public void aCallAnsweredFromTheSystemCallUiIsAnsweredAtThePbx() throws Exception {
        Activity main = mainScreenReadyToCall();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS);
        TelecomManager telecom = (TelecomManager) app.getSystemService(Context.TELECOM_SERVICE);
        shadowOf(telecom).setCallRequestMode(ShadowTelecomManager.CallRequestMode.ALLOW_ALL);
        Activity options = Robolectric.buildActivity(SettingAdvanceOptionsActivity.class,
                new Intent(main, SettingAdvanceOptionsActivity.class)).setup().get();
        options.findViewById(R.id.cb_setting_call_kit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> CallManager.getInstance().isCallKitActive()));

        Pbx.incomingCall("1002", "Bob Jones");
        assertTrue(waitFor(() -> ConnectionRegistry.getInstance().hasConnection("1002")));
        CallContainerActivity call = callScreen(main);
        assertNotNull(call);
        assertTrue(waitFor(() -> call.findViewById(R.id.iv_ring_accept) != null));
        ConnectionRegistry.getInstance().getConnections().get("1002").onAnswer();
        boolean ok = waitFor(() -> Pbx.liveCall("1002").containsKey("answered") && shows(call, "End call"));
        assertTrue(dump(call.getWindow().getDecorView()), ok);
    }
}
