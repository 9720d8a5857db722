package com.jaltalin.linkus.business.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.jaltalin.linkus.business.WelcomeActivity;
import com.jaltalin.linkus.business.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.login.LoginManager;
import testing.AppTestBase;

/** B1: log in with user name, password and the PBX's cloud id, through LoginPresenter and the SDK. */
public class LoginTest extends AppTestBase {

    @Test
    public void wrongPasswordIsRefusedWithTheTriesLeft() throws Exception {
        LoginActivity login = loginScreen();
        assertNull(logIn(login, "1001", "not-her-password"));
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("Wrong user name or password. 4 tries left.", ShadowToast.getTextOfLatestToast());
        assertFalse(LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void rightPasswordOpensTheMainTabs() throws Exception {
        Activity welcome = logIn(loginScreen(), "1001", "Alice#2025");
        assertTrue(welcome instanceof WelcomeActivity);
        assertTrue(LoginManager.getInstance().isLoggedIn());
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).peekNextStartedActivity().getComponent().getClassName());
    }
}
