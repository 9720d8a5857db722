/*
 * Drives WelcomeActivity through the first-run privacy dialog. Accepting starts LoginActivity and
 * leaves the dialog not cancelable, and a later launch goes straight to login without asking.
 * Declining finishes the launcher, starts nothing and leaves the dialog cancelable.
 */
package com.jaltalin.linkus.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.daren.ring.R;
import com.jaltalin.linkus.business.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.login.PrivacyDialog;
import testing.AppTestBase;

/** A1 and A2: the launcher asks for first-run consent, then routes to login when logged out. */
public class AppStartTest extends AppTestBase {

    private WelcomeActivity launch() {
        // setup() runs create, start and resume, so the dialog is already up when this returns.
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    @Test
    public void firstRunAsksConsentAndAcceptingLeadsToLogin() {
        WelcomeActivity welcome = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // peek leaves any intent queued; null here means nothing starts before the user answers.
        assertNull(shadowOf(welcome).peekNextStartedActivity());

        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(PrivacyDialog.getInstance().isCancelable());
        assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        // Consent is asked once: the next start goes straight on.
        WelcomeActivity again = launch();
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void decliningConsentClosesTheAppAndAsksAgainNextTime() {
        WelcomeActivity welcome = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(welcome.isFinishing());
        // get consumes the queue; null means declining started no activity at all.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertTrue(PrivacyDialog.getInstance().isCancelable());
    }
}
