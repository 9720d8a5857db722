package com.jaltalin.linkus.business.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.daren.ring.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.jaltalin.linkus.business.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import app.login.LoginManager;
import stubs.pbx.Pbx;
import testing.AppTestBase;

/** The session with the PBX: being logged out by the PBX (A5). */
public class SessionTest extends AppTestBase {

    private static Activity mainScreen() throws InterruptedException {
        return next(logIn(loginScreenFromLauncher(), "1001", "Alice#2025"));
    }

    /** The next screen the app opens from outside an activity (a PBX event, a push). */
    private static Intent nextFromApp() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The login screen the app opened, with the dialog telling why. */
    private static String loginScreenSays(Intent intent) {
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(LoginActivity.class, intent).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void thePbxChangingTheLoginModeSendsTheUserToLoginSayingWhy() throws Exception {
        Activity main = mainScreen();
        Pbx.endSession("doLoginModeChanged");
        Intent login = nextFromApp();
        assertEquals(main.getString(R.string.login_tip_loginmode), loginScreenSays(login));
        assertTrue(main.isFinishing());
        assertTrue(waitFor(() -> !LoginManager.getInstance().isLoggedIn()));
    }

    @Test
    public void aLoginChangedPushInTheForegroundSendsTheUserToLoginSayingWhy() throws Exception {
        Activity main = mainScreen();
        Map<String, String> push = new HashMap<>();
        push.put("title", "LoginChanged");
        push.put("sn", "3631A2500001");
        assertTrue(FirebaseMessagingService.deliver(main, push));
        Intent login = nextFromApp();
        assertNotNull(login);
        assertEquals(main.getString(R.string.login_tip_loginmode), loginScreenSays(login));
        assertTrue(main.isFinishing());
        assertTrue(waitFor(() -> !LoginManager.getInstance().isLoggedIn()));
    }
}
