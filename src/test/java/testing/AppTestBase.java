package testing;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.daren.ring.R;
import com.jaltalin.linkus.business.WelcomeActivity;
import com.jaltalin.linkus.business.login.LoginActivity;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.login.PrivacyDialog;
import stubs.pbx.Pbx;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric creates App before each test in one process; on a phone each start is a new process.
 * The PBX stand-in starts from its data file, and after a test the default EventBus that App
 * installed is dropped, so the next App can install its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void freshPbx() {
        Pbx.reset();
    }

    /**
     * On a phone each start is a new process, so the app's managers start empty; here the next
     * App (created before a test's @Before) would find this test's saved account (and with it its
     * login mode) and cached lists.
     */
    @After
    public void dropManagers() throws ReflectiveOperationException {
        for (String name : new String[]{"app.login.AccountManager", "app.login.CallLogManager",
                "app.login.ConferenceManager", "app.login.VoiceMailManager", "app.login.CallManager"}) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @After
    public void dropDefaultEventBus() throws ReflectiveOperationException {
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds (background work finishes on its own threads). */
    protected static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(25);
        }
        return false;
    }

    /** Creates, starts and resumes the activity the given one started last. */
    protected static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Types into a field as a user does: the field takes focus first. */
    protected static void type(Activity activity, int id, String text) {
        TextView field = activity.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    /** The login screen after first-run consent, with the cloud id of the PBX typed in. */
    protected static LoginActivity loginScreen() {
        PrivacyDialog.getInstance().markAgreed();
        // The cloud-id (lcs) login. The account manager outlives a test here while the preferences
        // do not, so App would take an earlier test's account for an upgrade to the custom mode.
        PreferenceUtils.putStringPref("login_mode", "lcs");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_sn, "acme");
        return login;
    }

    /**
     * The login screen as a first start reaches it: the launcher's consent dialog is accepted,
     * which starts what waits for consent (the push callback, the network receiver); the cloud id
     * of the PBX is typed in.
     */
    protected static LoginActivity loginScreenFromLauncher() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        LoginActivity login = (LoginActivity) next(welcome);
        type(login, R.id.et_login_sn, "acme");
        return login;
    }

    /** Logs in from the login screen and returns the next screen the app opens (null if none). */
    protected static Activity logIn(LoginActivity login, String user, String password) throws InterruptedException {
        type(login, R.id.et_login_username, user);
        type(login, R.id.et_login_password, password);
        login.findViewById(R.id.btn_login).performClick();
        boolean moved = waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return moved ? next(login) : null;
    }
}
