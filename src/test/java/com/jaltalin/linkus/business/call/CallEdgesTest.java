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
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.daren.ring.R;
import com.jaltalin.linkus.business.setting.SettingAdvanceOptionsActivity;
import com.jaltalin.linkus.callkit.ConnectionRegistry;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import com.lzf.easyfloat.EasyFloat;

import java.time.Duration;

import app.login.CallLogManager;
import app.login.CallManager;
import stubs.pbx.Pbx;
import testing.AppTestBase;

/** Calls at their edges: missed in the background, answered from the system call UI, the call screen left and returned to. */
public class CallEdgesTest extends AppTestBase {

    /** The user leaves the screen (another app's page, the call screen) and comes back to it. */
    private static void leaveAndReturn(Activity activity) {
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "back"));
    }

    /** The first shown view under {@code root} with the id. */
    private static View shownView(View root, int id) {
        if (!root.isShown()) {
            return null;
        }
        if (root.getId() == id) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shownView(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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

    private static CallContainerActivity answeredCallFromBob(Activity main) throws InterruptedException {
        Pbx.incomingCall("1002", "Bob Jones");
        CallContainerActivity call = callScreen(main);
        assertTrue(waitFor(() -> call.findViewById(R.id.iv_ring_accept) != null));
        call.findViewById(R.id.iv_ring_accept).performClick();
        assertTrue(waitFor(() -> Pbx.liveCall("1002").containsKey("answered") && shows(call, "End call")));
        return call;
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
        assertTrue(EasyFloat.isShow("FLOAT_WINDOW"));
        letTimePass(Duration.ofSeconds(1));
        window.performClick();
        CallContainerActivity back = callScreen(main);
        assertNotNull(back);
        assertTrue(waitFor(() -> shows(back, "End call") && shows(back, "Bob Jones")));
    }

    /**
     * E6: with the phone's push service (Google Play services) in use and the app in the
     * background, a call (not the first of the session) rings as a notification, and a caller who
     * gives up leaves a missed-call notification naming them and one record at the PBX.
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
        tap(answeredCallFromBob(main), "End call");
        assertTrue(waitFor(() -> !CallManager.getInstance().hasCalls()));
        inTheBackground(app);
        int id = Pbx.incomingCall("1002", "Bob Jones");
        String linkedId = Pbx.liveCall("1002").getString("linkedid");
        // in the background the ringing call shows as a notification
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(waitFor(() -> shadowOf(notifications).getAllNotifications().stream().anyMatch(n ->
                "Bob Jones".contentEquals(n.extras.getCharSequence(Notification.EXTRA_TITLE)))));
        Pbx.farEndHangsUp(id);
        assertTrue(waitFor(() -> shadowOf(notifications).getAllNotifications().stream().anyMatch(n ->
                "Missed call".contentEquals(n.extras.getCharSequence(Notification.EXTRA_TITLE))
                        && "Bob Jones".contentEquals(n.extras.getCharSequence(Notification.EXTRA_TEXT)))));
        assertEquals(1, Pbx.list("cdrs").stream().filter(r -> linkedId.equals(((JSONObject) r).getString("linkedid"))).count());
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
        assertTrue(waitFor(() -> Pbx.liveCall("1002").containsKey("answered") && shows(call, "End call")));
    }

    /**
     * F12: a talked call's record in the call history shows its quality: the phone's network (mobile
     * data here), the codec the extension uses, and packets each way.
     */
    @Test
    public void aPastCallsDetailsShowItsQuality() throws Exception {
        Activity main = mainScreenReadyToCall();
        CallContainerActivity call = answeredCallFromBob(main);
        letTimePass(Duration.ofSeconds(2)); // two seconds' talk
        tap(call, "End call");
        assertTrue(waitFor(() -> Pbx.liveCall("1002") == null));
        // the PBX's record of the call (with its report) replaces the one the phone kept meanwhile
        assertTrue(waitFor(() -> CallLogManager.getInstance().getCallLogs().stream().anyMatch(m -> m.getCallQualityVo() != null)));
        RecyclerView list = main.findViewById(R.id.recycler_view);
        assertTrue(waitFor(() -> list.getChildCount() > 0 && shows(main, "Bob Jones")));
        list.getChildAt(0).findViewById(R.id.iv_call_log_edit).performClick();
        Activity detail = next(main);
        // Bob's earlier missed call (not talked) offers no quality; the talked one does
        View[] info = new View[1];
        assertTrue(waitFor(() -> (info[0] = shownView(detail.getWindow().getDecorView(), R.id.iv_call_log_info)) != null));
        info[0].performClick();
        String codec = Pbx.list("extensions").stream().map(e -> (JSONObject) e).filter(e -> "1001".equals(e.getString("ext_num")))
                .findFirst().get().getString("linkus_mobile_codec");
        assertTrue(waitFor(() -> shows(detail, "Mobile") && shows(detail, codec)));
    }
}
