package com.jaltalin.linkus.business.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.daren.ring.R;
import com.jaltalin.linkus.business.setting.CommonWebActivity;
import com.jaltalin.linkus.zxing.QRcodeActivity;

import com.jaltalin.linkus.business.WelcomeActivity;
import com.jaltalin.linkus.business.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.blur.BrandConfig;
import app.login.LoginManager;
import stubs.pbx.Pbx;
import testing.AppTestBase;

/**
 * B1: log in with user name, password and the PBX's cloud id, through LoginPresenter and the SDK;
 * B3 by a scanned QR code; B6 with a second factor mailed by the PBX; B12 the free-trial page,
 * whose entry this edition hides (it opens by the intent that entry sends).
 */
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

    @Test
    public void aScannedQrCodeLogsInAtOnce() throws Exception {
        LoginActivity login = loginScreen();
        shadowOf(login.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        login.findViewById(R.id.iv_login_qrcode).performClick();
        Intent scan = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(QRcodeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        shadowOf(login).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("reslut", "https://acme.example/login?package=linkus&qcodeid=QR7F3A&pbxidentify=acme"));
        assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        assertEquals(WelcomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void twoFactorLoginTakesTheCodeThePbxMailed() throws Exception {
        Activity tfa = logIn(loginScreen(), "1003", "Carol#2025");
        assertTrue(tfa instanceof TwoAuthenticActivity);
        TextView code = tfa.findViewById(R.id.et_verify_code);

        // A short code is refused on the screen; nothing is sent.
        code.setText("123");
        tfa.findViewById(R.id.btn_login).performClick();
        assertEquals(tfa.getString(R.string.login_tfa_error1), ShadowToast.getTextOfLatestToast());
        assertFalse(LoginManager.getInstance().isLoggedIn());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        code.setText(Pbx.lastMailedCode("carol@acme.example"));
        tfa.findViewById(R.id.btn_login).performClick();
        assertTrue(waitFor(() -> shadowOf(tfa).peekNextStartedActivity() != null));
        assertEquals(WelcomeActivity.class.getName(), shadowOf(tfa).getNextStartedActivity().getComponent().getClassName());
        assertTrue(LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void freeTrialPageOpensByTheHiddenEntrysIntent() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.tv_free_trial).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), intent.getComponent().getClassName());
        CommonWebActivity page = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.web);
        assertEquals(BrandConfig.getFreeTrialUrl(page), shadowOf(web).getLastLoadedUrl());
    }
}
