/*
 * Drives the login flows end to end under Robolectric against the stub PBX. Each test builds a
 * real screen, taps or fills its views, and then waits with waitFor on work done off the main
 * thread. It then checks toasts, started intents, the LoginManager singleton and the records the
 * stub keeps. Robolectric records the intents that startActivity sends without starting them, so a
 * test pops the recorded intent and builds the next screen from it itself. The private helpers
 * read or drive views the way a user would and are shared across tests. Before a second tap on the
 * same button, the simulated clock is moved forward.
 */
package com.jaltalin.linkus.business.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.TextView;

import com.daren.ring.R;
import com.jaltalin.linkus.business.resetpwd.ResetPassWordActivity;
import com.jaltalin.linkus.business.setting.CommonWebActivity;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;
import com.jaltalin.linkus.zxing.QRcodeActivity;

import com.jaltalin.linkus.business.WelcomeActivity;
import com.jaltalin.linkus.business.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.blur.BrandConfig;
import app.login.LoginManager;
import app.threadpool.ThreadPoolManager;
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
        // logIn is expected to return null here because a refused password leads to no next
        // screen.
        LoginActivity login = loginScreen();
        assertNull(logIn(login, "1001", "not-her-password"));
        // The refusal comes back from background work, and ShadowToast gives null until a toast
        // has shown, so the test polls for any toast before comparing the exact text and its count
        // of tries left.
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("Wrong user name or password. 4 tries left.", ShadowToast.getTextOfLatestToast());
        assertFalse(LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void rightPasswordOpensTheMainTabs() throws Exception {
        // For a login that succeeds, logIn hands back the WelcomeActivity it reached.
        Activity welcome = logIn(loginScreen(), "1001", "Alice#2025");
        assertTrue(welcome instanceof WelcomeActivity);
        assertTrue(LoginManager.getInstance().isLoggedIn());
        // peekNextStartedActivity reads WelcomeActivity's queued start of MainActivity without
        // taking it off the queue.
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aScannedQrCodeLogsInAtOnce() throws Exception {
        LoginActivity login = loginScreen();
        // Camera permission is granted on the application before the QR icon is tapped, and the
        // test then expects the scanner's launch.
        shadowOf(login.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        login.findViewById(R.id.iv_login_qrcode).performClick();
        // The scan is started for result. Its intent is kept so the answer can be delivered
        // against it later.
        Intent scan = shadowOf(login).getNextStartedActivityForResult().intent;
        // The same launch is also taken off the plain started-activity queue, to check that it
        // targets QRcodeActivity and to leave that queue empty for the later peek.
        assertEquals(QRcodeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // The scanner's answer is delivered under the extra key "reslut", which is the key the
        // login screen reads. The URL's query values pick the account in the stub.
        shadowOf(login).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("reslut", "https://acme.example/login?package=linkus&qcodeid=QR7F3A&pbxidentify=acme"));
        assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        assertEquals(WelcomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(LoginManager.getInstance().isLoggedIn());
    }

    /** A photo without a code says so each time, also after more tries than the background pool has threads. */
    @Test
    public void aPickedPhotoWithoutACodeIsRefusedEachTime() throws Exception {
        // javax.imageio on the JVM writes an all-black 120×120 PNG into the app's cache. The
        // picker then gets a real file that holds no code.
        java.io.File photo = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "blank.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(120, 120, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", photo);
        Activity scanner = Robolectric.buildActivity(QRcodeActivity.class).setup().get();
        // The loop runs availableProcessors()+2 picks, for example six on a four-core machine, so
        // the picks outnumber the pool's threads. If a failed decode kept hold of a thread, a
        // later pick would get no toast and its wait would fail with that pick's number.
        for (int i = 0; i < Runtime.getRuntime().availableProcessors() + 2; i++) {
            scanner.findViewById(R.id.tv_qrCode_album).performClick();
            // The toast count is read before each result, so the wait below can tell this pick's
            // toast apart from the previous one.
            int shown = ShadowToast.shownToastCount();
            shadowOf(scanner).receiveResult(shadowOf(scanner).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            assertTrue("pick " + (i + 1), waitFor(() -> ShadowToast.shownToastCount() > shown));
            assertEquals(scanner.getString(R.string.login_qr_invalid), ShadowToast.getTextOfLatestToast());
        }
        // After every refusal the scanner must still be open and not finishing.
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void twoFactorLoginTakesTheCodeThePbxMailed() throws Exception {
        // Extension 1003 needs a second factor, so logIn stops on TwoAuthenticActivity instead of
        // WelcomeActivity.
        Activity tfa = logIn(loginScreen(), "1003", "Carol#2025");
        assertTrue(tfa instanceof TwoAuthenticActivity);
        TextView code = tfa.findViewById(R.id.et_verify_code);

        // A short code is refused on the screen; nothing is sent.
        code.setText("123");
        // "123" is too short. The screen shows login_tfa_error1 itself, and the account stays
        // logged out.
        tfa.findViewById(R.id.btn_login).performClick();
        assertEquals(tfa.getString(R.string.login_tfa_error1), ShadowToast.getTextOfLatestToast());
        assertFalse(LoginManager.getInstance().isLoggedIn());

        // Two seconds pass on the simulated clock before the same login button is tapped again.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // The stub's last code mailed to Carol's address is typed in, so the second tap carries
        // the right code.
        code.setText(Pbx.lastMailedCode("carol@acme.example"));
        tfa.findViewById(R.id.btn_login).performClick();
        assertTrue(waitFor(() -> shadowOf(tfa).peekNextStartedActivity() != null));
        assertEquals(WelcomeActivity.class.getName(), shadowOf(tfa).getNextStartedActivity().getComponent().getClassName());
        assertTrue(LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void freeTrialPageOpensByTheHiddenEntrysIntent() {
        LoginActivity login = loginScreen();
        // The free-trial view is tapped directly. The intent it starts is taken from the queue and
        // used to build CommonWebActivity, because Robolectric only records it.
        login.findViewById(R.id.tv_free_trial).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), intent.getComponent().getClassName());
        CommonWebActivity page = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.web);
        // The web view's last loaded URL must equal what BrandConfig gives as the free-trial URL
        // for that page.
        assertEquals(BrandConfig.getFreeTrialUrl(page), shadowOf(web).getLastLoadedUrl());
    }

    /** The shown view with this id (fragments switched out stay in the tree, hidden). */
    private static <T extends View> T shown(Activity activity, int id) {
        // find walks the decor view and returns a matching view or null, and callers wait on the
        // null. A caller that expects the wrong view type fails with ClassCastException at its own
        // assignment.
        @SuppressWarnings("unchecked")
        T view = (T) find(activity.getWindow().getDecorView(), v -> v.getId() == id && v.isShown());
        return view;
    }

    /** The message of the dialog on top. */
    private static String dialogSays() {
        // Only dialogs that use the platform message view work here. Without one, findViewById
        // gives null and getText throws NullPointerException.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The server settings of the login screen: custom, at this local address (the port left blank). */
    private static Dialog useServerAddress(LoginActivity login, String address) {
        // Opening the server dialog and pressing its OK are each followed by idling the main
        // looper, so the dialog is really showing before it is filled and its OK handling has
        // finished before the caller checks it.
        login.findViewById(R.id.tv_login_configure_server).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog config = ShadowDialog.getLatestDialog();
        ((CheckBox) config.findViewById(R.id.custom_setting_cb)).setChecked(true);
        ((TextView) config.findViewById(R.id.login_local_address_et)).setText(address);
        config.findViewById(R.id.ok_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return config;
    }

    @Test
    public void customServerModeLogsInAtTheAddressTyped() throws Exception {
        LoginActivity login = loginScreen();
        // a blank port takes the edition's default port
        Dialog config = useServerAddress(login, "127.0.0.1");
        // A valid address closes the dialog. The label then reads login_server_enabled and the
        // cloud-id field is disabled.
        assertFalse(config.isShowing());
        assertEquals(login.getString(R.string.login_server_enabled), ((TextView) login.findViewById(R.id.tv_login_configure_server)).getText().toString());
        assertFalse(login.findViewById(R.id.et_login_sn).isEnabled());

        assertTrue(logIn(login, "1001", "Alice#2025") instanceof WelcomeActivity);
        assertFalse(LoginManager.getInstance().isLcsLogin());
        // After the login, isLcsLogin is false and the login_mode preference reads "custom".
        assertEquals("custom", PreferenceUtils.getStringPref(login, "login_mode", null));
    }

    @Test
    public void customServerModeWithoutAnAddressStaysOpenAndSaysSo() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.tv_login_configure_server).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog config = ShadowDialog.getLatestDialog();
        ((CheckBox) config.findViewById(R.id.custom_setting_cb)).setChecked(true);
        ((TextView) config.findViewById(R.id.login_local_port_et)).setText("8111");
        // No idle follows this tap: the checks run straight after the OK handling. With a port but
        // no address, the dialog stays showing, a toast asks for the server IP, and login_mode
        // still reads "lcs".
        config.findViewById(R.id.ok_tv).performClick();
        assertTrue(config.isShowing());
        assertEquals(login.getString(R.string.login_tip_server_ip), ShadowToast.getTextOfLatestToast());
        assertEquals("lcs", PreferenceUtils.getStringPref(login, "login_mode", null));
    }

    @Test
    public void forgottenPasswordIsResetByTheMailedCodeThroughTheHiddenEntrysIntent() throws Exception {
        LoginActivity login = loginScreen();
        type(login, R.id.et_login_username, "1001");
        login.findViewById(R.id.tv_login_forget_password).performClick();
        // The reset screen is started for result. Its intent is kept so its answer can be
        // delivered to the login screen later.
        Intent forResult = shadowOf(login).getNextStartedActivityForResult().intent;
        // The same launch is also drained from the plain queue, so later peeks in logIn see only
        // what comes after it.
        shadowOf(login).getNextStartedActivity();
        Activity reset = Robolectric.buildActivity(ResetPassWordActivity.class, forResult).setup().get();
        // the extension and the cloud id come filled in from the login screen
        assertEquals("1001", ((TextView) shown(reset, R.id.et_extension)).getText().toString());
        assertEquals("acme", ((TextView) shown(reset, R.id.et_sn)).getText().toString());

        // a mistyped address is caught on the screen
        ((TextView) shown(reset, R.id.et_email)).setText("alice.acme.example");
        shown(reset, R.id.btn_send).performClick();
        assertEquals(reset.getString(R.string.feedback_tip2_email), dialogSays());
        assertNull(Pbx.lastMailedCode("alice@acme.example"));

        ((TextView) shown(reset, R.id.et_email)).setText("alice@acme.example");
        // A second passes before the send button is tapped again, this time with a valid address.
        letTimePass(Duration.ofSeconds(1));
        shown(reset, R.id.btn_send).performClick();
        // The code field showing means the reset screen has moved on to its code step.
        assertTrue(waitFor(() -> shown(reset, R.id.et_auth_code) != null));
        ((TextView) shown(reset, R.id.et_auth_code)).setText(Pbx.lastMailedCode("alice@acme.example"));
        shown(reset, R.id.btn_next).performClick();
        assertTrue(waitFor(() -> shown(reset, R.id.et_new_pwd) != null));
        ((TextView) shown(reset, R.id.et_new_pwd)).setText("Alice#2027");
        ((TextView) shown(reset, R.id.et_confirm_pwd)).setText("Alice#2028");
        shown(reset, R.id.btn_save).performClick();
        assertEquals("The passwords do not match.", dialogSays());
        ((TextView) shown(reset, R.id.et_confirm_pwd)).setText("Alice#2027");
        letTimePass(Duration.ofSeconds(1));
        shown(reset, R.id.btn_save).performClick();
        // Once a matching pair is saved, the reset screen finishes on its own. Its result code and
        // intent are then read from the shadow.
        assertTrue(waitFor(reset::isFinishing));

        // back on the login screen with the account handed back, the new password logs in
        shadowOf(login).receiveResult(forResult, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        assertEquals("1001", ((TextView) login.findViewById(R.id.et_login_username)).getText().toString());
        // The old password is now refused, so logIn returns null. A second passes before the new
        // password is tried.
        assertNull(logIn(login, "1001", "Alice#2025"));
        letTimePass(Duration.ofSeconds(1));
        assertTrue(logIn(login, "1001", "Alice#2027") instanceof WelcomeActivity);
    }

    /** Without an account handed over, the reset screen opens on its cloud-id tab with the fields empty. */
    @Test
    public void aResetWithoutAnAccountOpensOnTheCloudIdTab() {
        Activity reset = Robolectric.buildActivity(ResetPassWordActivity.class).setup().get();
        // Built with no intent, both the cloud-id and the extension fields are shown and empty.
        assertEquals("", ((TextView) shown(reset, R.id.et_sn)).getText().toString());
        assertEquals("", ((TextView) shown(reset, R.id.et_extension)).getText().toString());
    }

    /** Taps the SSO button this edition hides and signs in as {@code user} on the identity provider's page. */
    private static void signInWithMicrosoft(LoginActivity login, String user) throws InterruptedException {
        // the sign-in client is made on the data-sync queue when the login screen opens
        java.util.concurrent.Future<?> ready = ThreadPoolManager.getInstance().getDataSyncPool().submit(() -> { });
        // An empty task is submitted to the data-sync pool and awaited. That orders the tap after
        // the client setup queued before it, provided the pool runs its tasks one at a time.
        assertTrue(waitFor(ready::isDone));
        login.findViewById(R.id.btn_sso_sign).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // The provider's page appears as an AlertDialog here. Its first EditText takes the
        // account, and the positive button submits it.
        AlertDialog page = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = (EditText) find(page.getWindow().getDecorView(), v -> v instanceof EditText);
        name.setText(user);
        page.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void microsoftSignInByTheHiddenSsoButtonLogsInTheAccountTheDirectoryNamesAtItsPbx() throws Exception {
        LoginActivity login = loginScreen();
        signInWithMicrosoft(login, "frank@acme.example");
        assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        assertEquals(WelcomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(LoginManager.getInstance().isLoggedIn());
        // The stub's directory maps frank's account to extension 1006. The login result marks it
        // as SSO with "yes".
        assertEquals("1006", LoginManager.getInstance().getLoginResultModel().getUserName());
        assertEquals("yes", LoginManager.getInstance().getLoginResultModel().getIsSSO());
    }

    @Test
    public void microsoftSignInOfAnAccountWithoutSsoIsRefusedByThePbxAndTheNextTapSignsInAnother() throws Exception {
        LoginActivity login = loginScreen();
        signInWithMicrosoft(login, "alice@acme.example");
        // Alice's account has no SSO. The stub refuses it, the login_tip_sso_forbidden toast
        // shows, nothing is started and no one is logged in.
        assertTrue(waitFor(() -> login.getString(R.string.login_tip_sso_forbidden).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertNull(shadowOf(login).peekNextStartedActivity());
        // the sign-in page shows again, where the user chooses another account
        letTimePass(Duration.ofSeconds(1));
        // After a second, a fresh tap shows the sign-in page again. Frank's account then logs in
        // as 1006.
        signInWithMicrosoft(login, "frank@acme.example");
        assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        assertEquals("1006", LoginManager.getInstance().getLoginResultModel().getUserName());
    }

    /** The user copies a text (from a mail, a chat) to the phone's clipboard. */
    private static void copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is set on the application's clipboard service. The login screen is built only
        // after this, so it can find the link when it opens.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", text));
    }

    /** The sheet that offers to log in with a link's account: its user name, once it shows. */
    private static String offeredAccount(Activity screen) throws InterruptedException {
        // Waits until the offer sheet's confirm button shows, then reads the user name shown on
        // the same sheet.
        assertTrue(waitFor(() -> shown(screen, R.id.btn_confirm) != null));
        return ((TextView) shown(screen, R.id.tv_username)).getText().toString();
    }

    @Test
    public void aCopiedLoginLinkIsOfferedOnTheLoginScreenAndLogsIn() throws Exception {
        copy("https://acme.example/login?package=linkus&qcodeid=LK4D21&pbxidentify=acme");
        LoginActivity login = loginScreen();
        // The link is offered as extension 1004. Confirming it must lead to WelcomeActivity with
        // 1004 as the logged-in user.
        assertEquals("1004", offeredAccount(login));
        shown(login, R.id.btn_confirm).performClick();
        assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        assertEquals(WelcomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1004", LoginManager.getInstance().getLoginResultModel().getUserName());
        // the link is used up, and the clipboard no longer holds it
        assertTrue(Pbx.state().getJSONArray("login_links").getJSONObject(1).getBooleanValue("used"));
        assertNull(LoginManager.getInstance().parseClipboardAccount(login, true));
    }

    @Test
    public void aUsedLoginLinkIsRefusedWithWhy() throws Exception {
        copy("https://acme.example/login?package=linkus&qcodeid=LK0B77&pbxidentify=acme");
        LoginActivity login = loginScreen();
        // A link that is used up is still offered as 1004. Only confirming it brings the
        // login_tip_link_used_expired toast, and no login follows.
        assertEquals("1004", offeredAccount(login));
        shown(login, R.id.btn_confirm).performClick();
        assertTrue(waitFor(() -> login.getString(R.string.login_tip_link_used_expired).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void aLoginLinkOpenedWhileLoggedInIsOfferedOnTheNextScreenAndSwitchesAccount() throws Exception {
        Activity welcome = logIn(loginScreen(), "1001", "Alice#2025");
        // next takes WelcomeActivity's queued MainActivity start, so the queue is empty before the
        // link arrives.
        next(welcome);
        // the link is tapped in a mail: the system opens the app's launcher with it
        Activity opened = Robolectric.buildActivity(WelcomeActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://ring.jp.app/openwith?qcodeid=LK4D21&pbxidentify=acme"))).setup().get();
        // The new WelcomeActivity built from the VIEW intent leads to MainActivity, where the
        // link's account, 1004, is offered.
        Activity main = next(opened);
        assertTrue(main instanceof MainActivity);
        assertEquals("1004", offeredAccount(main));
        shown(main, R.id.btn_confirm).performClick();
        // Confirming while logged in goes through SwitchLoginActivity. That screen then starts
        // WelcomeActivity with 1004 logged in.
        Activity switching = next(main);
        assertTrue(switching instanceof SwitchLoginActivity);
        assertTrue(waitFor(() -> shadowOf(switching).peekNextStartedActivity() != null));
        assertEquals(WelcomeActivity.class.getName(), shadowOf(switching).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1004", LoginManager.getInstance().getLoginResultModel().getUserName());
    }

    @Test
    public void aResetByTheServerAddressAsksThePbxAtThatAddress() throws Exception {
        LoginActivity login = loginScreen();
        useServerAddress(login, "127.0.0.1");
        type(login, R.id.et_login_username, "1002");
        login.findViewById(R.id.tv_login_forget_password).performClick();
        Intent forResult = shadowOf(login).getNextStartedActivityForResult().intent;
        Activity reset = Robolectric.buildActivity(ResetPassWordActivity.class, forResult).setup().get();
        // the server-address tab, filled in from the login screen
        assertEquals("1002", ((TextView) shown(reset, R.id.et_extension)).getText().toString());
        assertEquals("127.0.0.1", ((TextView) shown(reset, R.id.et_locale_ip)).getText().toString());
        assertEquals("8111", ((TextView) shown(reset, R.id.et_locale_port)).getText().toString());

        ((TextView) shown(reset, R.id.et_email)).setText("bob@acme.example");
        ((TextView) shown(reset, R.id.et_locale_port)).setText("8112");
        shown(reset, R.id.btn_send).performClick();
        // the progress dialog shows first, until the PBX's answer (here: none) brings the alert
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null));
        // The wait skips the progress dialog and holds out for a dialog with a message view, whose
        // text must be the login_forgetpassword_error_unreachable string.
        assertEquals(reset.getString(R.string.login_forgetpassword_error_unreachable), dialogSays());
        assertNull(Pbx.lastMailedCode("bob@acme.example"));

        // The alert is dismissed and port 8111 is restored. After a second, the same send reaches
        // the stub, which mails Bob a code and moves the screen to its code step.
        ShadowDialog.getLatestDialog().dismiss();
        ((TextView) shown(reset, R.id.et_locale_port)).setText("8111");
        letTimePass(Duration.ofSeconds(1));
        shown(reset, R.id.btn_send).performClick();
        assertTrue(waitFor(() -> shown(reset, R.id.et_auth_code) != null));
        assertTrue(Pbx.lastMailedCode("bob@acme.example") != null);
    }
}
