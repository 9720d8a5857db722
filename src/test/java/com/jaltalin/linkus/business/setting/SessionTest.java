/*
 * Runs end-to-end session scenarios against a stub PBX. A test logs in from the launcher, then
 * drives the PBX, pushes delivered through the messaging service, connectivity broadcasts or the
 * settings screens, and checks which screen opens and whether LoginManager and the PBX still hold
 * a session. nextFromApp catches screens started outside an activity from the application's
 * started-activity queue. loginScreenSays builds the login screen from such an intent and reads
 * the reason its dialog gives. Account rows are found by laying out the account list and matching
 * the extension at the end of each row's number text, and pbxAccount reads the stub PBX's own
 * record to check what the app stored there.
 */
package com.jaltalin.linkus.business.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;

import com.daren.ring.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.jaltalin.linkus.business.GdPrActivity;
import com.jaltalin.linkus.business.WelcomeActivity;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.business.login.LoginActivity;
import com.jaltalin.linkus.business.login.SwitchLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.Map;

import com.jaltalin.linkus.libs.utils.LoginStateManager;

import app.login.LoginManager;
import stubs.pbx.Pbx;
import testing.AppTestBase;

/**
 * The session with the PBX: staying registered in this edition, where no keep-alive service runs:
 * reconnecting after a network change or a heartbeat push (A4); being logged out by the PBX (A5);
 * declining the PBX's privacy statement (A3), changing the password (B8) and logging out (B10), from
 * the Me tab's settings.
 */
public class SessionTest extends AppTestBase {

    private static Activity mainScreen() throws InterruptedException {
        // Logs in as extension 1001 from the launcher and returns the screen the login opens.
        // registeredMainScreen adds the wait for PBX registration on top of this.
        return next(logIn(loginScreenFromLauncher(), "1001", "Alice#2025"));
    }

    /** The next screen the app opens from outside an activity (a PBX event, a push). */
    private static Intent nextFromApp() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The one-element array lets the lambda keep the intent it took. getNextStartedActivity
        // removes the intent from the queue, so the intent is taken once, and next[0] stays null
        // if none arrives before waitFor gives up.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The login screen the app opened, with the dialog telling why. */
    private static String loginScreenSays(Intent intent) {
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // Building the activity runs it up to resume, where it shows the reason in a dialog. The
        // text is read from that dialog's standard message view.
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
        // The main screen must be finishing, and the logged-in flag is polled for because it may
        // clear later.
        assertTrue(main.isFinishing());
        assertTrue(waitFor(() -> !LoginManager.getInstance().isLoggedIn()));
    }

    /** A logout push ends the session with a notification; the login screen, opened again, says why. */
    @Test
    public void aLoginChangedPushLogsOutWithANotificationAndTheLoginScreenSaysWhy() throws Exception {
        Activity main = mainScreen();
        Map<String, String> push = new HashMap<>();
        push.put("title", "LoginChanged");
        push.put("sn", "3631A2500001");
        // deliver returns whether the push was handled, so an unhandled push fails here rather
        // than at the notification wait.
        assertTrue(FirebaseMessagingService.deliver(main, push));
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification[] shown = new Notification[1];
        // Notifications are polled until one carries the login-exception title. Its text must give
        // the same login-mode reason that the login dialog shows.
        assertTrue(waitFor(() -> (shown[0] = shadowOf(notifications).getAllNotifications().stream().filter(n ->
                main.getString(R.string.login_exception).contentEquals(n.extras.getCharSequence(Notification.EXTRA_TITLE))).findFirst().orElse(null)) != null));
        assertEquals(main.getString(R.string.login_tip_loginmode), shown[0].extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(main.isFinishing());
        assertTrue(waitFor(() -> !LoginManager.getInstance().isLoggedIn()));
        // The content intent can hold several intents. The last one, the screen the user lands on,
        // must be the login screen.
        Intent[] opens = shadowOf(shown[0].contentIntent).getSavedIntents();
        assertEquals(LoginActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());
        // A fresh launch through the welcome screen goes to login and shows the same reason again,
        // so the reason outlives the finished main screen.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(main.getString(R.string.login_tip_loginmode), loginScreenSays(shadowOf(welcome).getNextStartedActivity()));
    }

    private static Activity registeredMainScreen() throws InterruptedException {
        Activity main = mainScreen();
        assertTrue(waitFor(Pbx::isRegistered));
        return main;
    }

    /** The connection to the PBX is lost and the app has taken note. */
    private static void connectionLost() throws InterruptedException {
        Pbx.loseConnection();
        // Both the app's login state and the stub's registration must be down before a test tries
        // to reconnect.
        assertTrue(waitFor(() -> !LoginStateManager.isLoggedIn()));
        assertFalse(Pbx.isRegistered());
    }

    @Test
    public void aNetworkChangeAfterTheConnectionIsLostReconnectsAndRegistersAgain() throws Exception {
        Activity main = registeredMainScreen();
        // The tips list is captured before the loss and checked after reconnecting: it must be
        // GONE once the app is logged in again.
        RecyclerView tips = main.findViewById(R.id.content_list);
        connectionLost();

        // The phone moves from Wi-Fi to mobile data.
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network info changes here; the CONNECTIVITY_ACTION broadcast sent next
        // is what the app reacts to.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        assertTrue(waitFor(Pbx::isRegistered));
        assertTrue(waitFor(() -> LoginStateManager.isLoggedIn() && tips.getVisibility() == View.GONE));
    }

    @Test
    public void aHeartbeatPushAfterTheConnectionIsLostLogsInAgainFromTheCache() throws Exception {
        Activity main = registeredMainScreen();
        connectionLost();
        Map<String, String> push = new HashMap<>();
        push.put("title", "Heartbeat");
        push.put("sn", "3631A2500001");
        // A heartbeat push for the same serial number is enough to register again, without any
        // network change.
        assertTrue(FirebaseMessagingService.deliver(main, push));
        assertTrue(waitFor(Pbx::isRegistered));
        assertTrue(LoginManager.getInstance().isLoggedIn());
    }

    /** Me tab, then Settings. */
    private static SettingActivity settings(Activity main) throws InterruptedException {
        main.findViewById(R.id.tab_me).performClick();
        // The Me tab's content appears only after the tap, so the settings row is polled for
        // before it is clicked. next() must return a SettingActivity, or the cast fails.
        assertTrue(waitFor(() -> main.findViewById(R.id.tab_me_settings) != null));
        main.findViewById(R.id.tab_me_settings).performClick();
        return (SettingActivity) next(main);
    }

    @Test
    public void loggingOutFromAccountManagementEndsTheSessionAndOpensLogin() throws Exception {
        SettingActivity settings = settings(registeredMainScreen());
        settings.findViewById(R.id.setting_account_manager_rl).performClick();
        Activity accounts = next(settings);
        accounts.findViewById(R.id.tv_logout).performClick();
        Intent login = nextFromApp();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertFalse(Pbx.isRegistered());
    }

    @Test
    public void decliningThePbxPrivacyStatementLogsOut() throws Exception {
        SettingActivity settings = settings(registeredMainScreen());
        settings.findViewById(R.id.setting_about_rl).performClick();
        Activity about = next(settings);
        about.findViewById(R.id.about_btn_policy).performClick();
        Activity privacy = next(about);
        assertTrue(privacy instanceof GdPrActivity);
        // who agreed and when, as the PBX keeps it
        TextView agreed = privacy.findViewById(R.id.tv_gdpr_title);
        assertTrue(waitFor(agreed::isShown));
        // The expected title combines the account's display name and mail with the confirm time
        // read from the stub PBX record, so the screen must show exactly the stored value.
        assertEquals(privacy.getString(R.string.settings_gdpr_gdpr_confirm_time, "Alice Smith(alice@acme.example)",
                pbxAccount("1001").getString("gdpr_confirm_time")), agreed.getText().toString());
        privacy.findViewById(R.id.btn_refuse).performClick();
        Intent login = nextFromApp();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(waitFor(() -> !LoginManager.getInstance().isLoggedIn() && !Pbx.isRegistered()));
    }

    @Test
    public void changingThePasswordEndsTheSessionAndTheNewOneLogsIn() throws Exception {
        SettingActivity settings = settings(registeredMainScreen());
        settings.findViewById(R.id.setting_password_tv).performClick();
        Activity password = next(settings);
        ((TextView) password.findViewById(R.id.setting_current_password_et)).setText("Alice#2025");
        ((TextView) password.findViewById(R.id.setting_new_password_et)).setText("Alice#2026x");
        ((TextView) password.findViewById(R.id.setting_confirm_password_et)).setText("Alice#2026y");
        // The toolbar's right action saves. Because the new and confirm fields differ, the page
        // answers with the mismatch dialog instead of ending the session.
        password.findViewById(R.id.tv_normal_right_toolbar).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("The passwords do not match.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        ((TextView) password.findViewById(R.id.setting_confirm_password_et)).setText("Alice#2026x");
        letTimePass(java.time.Duration.ofSeconds(1));
        password.findViewById(R.id.tv_normal_right_toolbar).performClick();

        Intent login = nextFromApp();
        // The password change ends the session with the password-changed reason. The new password
        // then logs in and reaches the welcome screen.
        assertEquals(password.getString(R.string.login_tip_passwordchanged), loginScreenSays(login));
        assertTrue(waitFor(() -> !LoginManager.getInstance().isLoggedIn()));
        assertTrue(logIn(loginScreen(), "1001", "Alice#2026x") instanceof com.jaltalin.linkus.business.WelcomeActivity);
    }

    /** The PBX's record of an account, as its administrator reads it. */
    private static com.alibaba.fastjson.JSONObject pbxAccount(String user) {
        // Linear search of the stub PBX's accounts array by username; it returns null when the
        // extension has no record.
        for (Object o : Pbx.state().getJSONArray("accounts")) {
            if (user.equals(((com.alibaba.fastjson.JSONObject) o).getString("username"))) {
                return (com.alibaba.fastjson.JSONObject) o;
            }
        }
        return null;
    }

    @Test
    public void thePbxAsksANewUserToAcceptItsPrivacyStatementAfterLoginThenTheTabsOpen() throws Exception {
        LoginActivity login = loginScreenFromLauncher();
        type(login, R.id.et_login_username, "1005");
        type(login, R.id.et_login_password, "Erin#2025");
        login.findViewById(R.id.btn_login).performClick();
        // The privacy prompt is started from the application, not from the login screen. The login
        // screen's queue is only peeked, so nothing is taken from it.
        Intent prompt = nextFromApp();
        assertEquals(GdPrActivity.class.getName(), prompt.getComponent().getClassName());
        assertNull(shadowOf(login).peekNextStartedActivity());

        // the page the PBX serves, then its buttons (no back: the statement must be answered)
        GdPrActivity privacy = Robolectric.buildActivity(GdPrActivity.class, prompt).setup().get();
        WebView page = privacy.findViewById(R.id.wv_content);
        assertTrue(waitFor(() -> shadowOf(page).getLastLoadedUrl() != null));
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/privacypolicy.html"));
        // Robolectric's WebView does not load pages, so the test calls the client's onPageFinished
        // itself, after which the agree and refuse buttons must be shown.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertTrue(privacy.findViewById(R.id.btn_agree).isShown());
        assertTrue(privacy.findViewById(R.id.btn_refuse).isShown());

        privacy.findViewById(R.id.btn_agree).performClick();
        assertTrue(waitFor(privacy::isFinishing));
        assertTrue(LoginManager.getInstance().isLoggedIn());
        // Agreeing stores a non-empty confirm time in the PBX record. The privacy screen then
        // starts the welcome screen, which in turn opens the main screen.
        assertFalse(pbxAccount("1005").getString("gdpr_confirm_time").isEmpty());
        Intent next = shadowOf(privacy).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(Robolectric.buildActivity(WelcomeActivity.class, next).setup().get())
                .getNextStartedActivity().getComponent().getClassName());
    }

    /** Account management, from the Me tab's settings. */
    private static Activity accountManagement(Activity main) throws InterruptedException {
        SettingActivity settings = settings(main);
        settings.findViewById(R.id.setting_account_manager_rl).performClick();
        return next(settings);
    }

    /** The row of the saved account of this extension, or null. */
    private static View accountRowNow(Activity accounts, String extension) {
        RecyclerView list = accounts.findViewById(R.id.vrl_account_manager);
        // Measuring 1080 wide and at most 1920 high, then laying out, makes the RecyclerView
        // attach rows for its items. The search below only sees attached views.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // The colon keeps suffixes apart: for extension 01 the text must end in ":01", so a row
        // ending in ":1001" does not match.
        View item = find(list, v -> v instanceof TextView && v.getId() == R.id.tv_number
                && ((TextView) v).getText().toString().endsWith(":" + extension));
        // find returns the matching TextView. Climbing its parents up to the direct child of the
        // list yields the whole row, and the result is null when nothing matched.
        while (item != null && item.getParent() != list) {
            item = (View) item.getParent();
        }
        return item;
    }

    /** The row of the saved account of this extension, once the list shows it. */
    private static View accountRow(Activity accounts, String extension) throws InterruptedException {
        // After the wait the row is looked up again, because each lookup measures and lays out the
        // list anew. The message names the extension that has no row.
        assertTrue("no row of " + extension, waitFor(() -> accountRowNow(accounts, extension) != null));
        return accountRowNow(accounts, extension);
    }

    /** As 1001: Account management, Add account, log in as 1004 there; the app restarts on the new account. */
    private static void addSecondAccount() throws Exception {
        Activity accounts = accountManagement(registeredMainScreen());
        // From 1001's account management, Add account opens the switch-login screen, which takes a
        // username, a password and the sn field.
        tap(accounts, accounts.getString(R.string.item_account_add_add_account));
        Activity add = next(accounts);
        assertTrue(add instanceof SwitchLoginActivity);
        type(add, R.id.et_login_username, "1004");
        type(add, R.id.et_login_password, "Dave#2025");
        type(add, R.id.et_login_sn, "acme");
        add.findViewById(R.id.btn_login).performClick();
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity that
        // follows can still take it and check it.
        assertTrue(waitFor(() -> shadowOf(add).peekNextStartedActivity() != null));
        assertEquals(WelcomeActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        // Polling ends only once the logged-in user is 1004, not just once someone is logged in,
        // because the switch replaces the 1001 session.
        assertTrue(waitFor(() -> LoginManager.getInstance().isLoggedIn()
                && "1004".equals(LoginManager.getInstance().getLoginResultModel().getUserName())));
        loginSyncDone();
    }

    @Test
    public void anAddedAccountIsSavedAndTappingTheFirstSwitchesBackToIt() throws Exception {
        addSecondAccount();
        // The app restarts on the new account, so a fresh welcome screen leads to the main screen,
        // and account management is reached from there.
        Activity accounts = accountManagement(next(Robolectric.buildActivity(WelcomeActivity.class).setup().get()));
        // The selection mark shows only on the current account.
        assertTrue(accountRow(accounts, "1004").findViewById(R.id.iv_select).isShown());
        assertFalse(accountRow(accounts, "1001").findViewById(R.id.iv_select).isShown());

        // Tapping the other saved row switches to it: the welcome screen is started, the login
        // model reports 1001, and the PBX registers again.
        accountRow(accounts, "1001").performClick();
        assertTrue(waitFor(() -> shadowOf(accounts).peekNextStartedActivity() != null));
        assertEquals(WelcomeActivity.class.getName(), shadowOf(accounts).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1001", LoginManager.getInstance().getLoginResultModel().getUserName());
        assertTrue(waitFor(Pbx::isRegistered));
    }

    @Test
    public void aSavedAccountShowsItsDetailsAndIsDeletedAfterConfirming() throws Exception {
        addSecondAccount();
        Activity accounts = accountManagement(next(Robolectric.buildActivity(WelcomeActivity.class).setup().get()));
        // The info icon opens the account's details without switching accounts.
        accountRow(accounts, "1001").findViewById(R.id.iv_info).performClick();
        Activity details = next(accounts);
        assertEquals("1001", ((TextView) details.findViewById(R.id.tv_extension)).getText().toString());
        assertEquals("acme", ((TextView) details.findViewById(R.id.tv_sn)).getText().toString());

        // A long press asks for confirmation. Confirming removes the 1001 row, while the current
        // account 1004 stays in the list and logged in.
        accountRow(accounts, "1001").performLongClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(accounts.getString(R.string.login_accountmanagement_delete_account),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        ((androidx.appcompat.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> accountRowNow(accounts, "1001") == null));
        assertTrue(accountRowNow(accounts, "1004") != null);
        assertEquals("1004", LoginManager.getInstance().getLoginResultModel().getUserName());
    }

    @Test
    public void theDesktopClientSignedInShowsOnTheMeTabAndIsSignedOutFromThePhone() throws Exception {
        Activity main = registeredMainScreen();
        main.findViewById(R.id.tab_me).performClick();
        assertTrue(waitFor(() -> main.findViewById(R.id.civ_login_mode) != null));
        View signedIn = main.findViewById(R.id.civ_login_mode);
        // The desktop sign-in indicator stays hidden until the stub PBX reports another client
        // signing in.
        assertFalse(signedIn.isShown());

        Pbx.otherClientSignsIn("window_pc");
        assertTrue(waitFor(signedIn::isShown));
        signedIn.performClick();
        Activity clients = next(main);
        // The tip is built from the app name and the PC client label, formatted with an empty
        // argument; the second logout button stays hidden on this screen.
        assertEquals(clients.getString(R.string.login_tip_loggedin, clients.getString(R.string.app_name),
                clients.getString(R.string.presence_pc_client, "")), ((TextView) clients.findViewById(R.id.tv_tip)).getText().toString());
        assertFalse(clients.findViewById(R.id.btn_logout_second).isShown());

        // The log-out entry is found by its text, which is built the same way as the tip above.
        tap(clients, clients.getString(R.string.login_tip_log_out, clients.getString(R.string.app_name), clients.getString(R.string.presence_pc_client, "")));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(clients::isFinishing));
        // After confirming, the PBX record shows the PC sign-in as ended, and the Me tab's
        // indicator hides again.
        assertEquals("no", pbxAccount("1001").getString("pc_login"));
        assertTrue(waitFor(() -> !signedIn.isShown()));
    }
}
