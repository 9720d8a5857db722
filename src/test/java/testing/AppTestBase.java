package testing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daren.ring.R;
import com.jaltalin.linkus.business.WelcomeActivity;
import com.jaltalin.linkus.business.call.CallContainerActivity;
import com.jaltalin.linkus.business.login.LoginActivity;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import app.db.AppDatabase;
import app.directory.ExtensionManager;
import app.login.CallManager;
import app.login.PresenceManager;
import app.threadpool.ThreadPoolManager;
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
    public void freshPbx() throws ReflectiveOperationException {
        if (Boolean.getBoolean("linkus.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        // Robolectric's clock starts near zero and stands still, a phone's reads the date. The app
        // stamps its SIP registration on Robolectric's clock (in the library's callbacks, an
        // instrumented package) and LoginStateManager checks it against the host's clock, so a
        // fresh registration would look 55 years old: Robolectric's clock starts at the date.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Pbx.reset();
        // On a phone each start is a new process; here the database singleton outlives the test
        // before in this class, so its user database (of the last test's files) is closed: the next
        // use opens this test's.
        AppDatabase.getInstance().closeDatabase();
        forgetFolders(); // (work of the test before that ended late may have found them on its storage)
    }

    /** The app's folders are found again, on this test's storage. */
    private static void forgetFolders() throws ReflectiveOperationException {
        for (String name : new String[]{"appDir", "externalRoot", "downloadDir", "voicemailDir"}) {
            Field folder = Class.forName("app.support.AppEnvironment").getDeclaredField(name);
            folder.setAccessible(true);
            folder.set(null, null);
        }
    }

    @After
    public void endProcess() throws ReflectiveOperationException, InterruptedException {
        Pbx.dropEvents(); // the PBX's pending events reach neither this app nor the next one
        // Work the test left running on the app's pools ends first (it would post to the bus).
        ThreadPoolManager pools = ThreadPoolManager.getInstance();
        // (BackgroundTask's shared pool too: a late task's result would lay out this test's screen
        // while the next test starts)
        Field parallel = com.jaltalin.linkus.libs.utils.BackgroundTask.class.getDeclaredField("PARALLEL_EXECUTOR");
        parallel.setAccessible(true);
        ExecutorService[] busy = {pools.getSdkPool(), pools.getConnectPool(), pools.getDataSyncPool(),
                pools.getStatusPool(), pools.getCallPool(), (ExecutorService) parallel.get(null)};
        waitFor(() -> {
            for (ExecutorService pool : busy) {
                ThreadPoolExecutor p = (ThreadPoolExecutor) pool;
                if (p.getActiveCount() > 0 || !p.getQueue().isEmpty()) {
                    return false;
                }
            }
            return true;
        });
        // The databases are closed at the test's end, as a process's end closes them; left open, their
        // connections would be closed later by a finalizer, in SQLite's native code, during another test.
        AppDatabase.getInstance().closeDatabase();
        if (AppDatabase.getInstance().getCommonDatabase() != null) {
            AppDatabase.getInstance().getCommonDatabase().close();
        }
        // On a phone each start is a new process, so the app's managers start empty; here the next
        // App (created before a test's @Before) would find this test's saved account (and with it its
        // login mode), cached lists and calls.
        CallManager.getInstance().clearCalls();
        CallManager.getInstance().setAudioRoute(-1);
        CallManager.getInstance().setRouteChanging(false);
        for (String name : new String[]{"app.login.AccountManager", "app.login.CallLogManager",
                "app.login.ConferenceManager", "app.login.VoiceMailManager"}) {
            Field manager = Class.forName(name).getDeclaredField("instance");
            manager.setAccessible(true);
            manager.set(null, null);
        }
        forgetFolders();
        // The login result and the SIP registration time the app keeps in static fields, likewise.
        Field loginResult = Class.forName("app.login.LoginManager").getDeclaredField("loginResultModel");
        loginResult.setAccessible(true);
        loginResult.set(null, null);
        // (as a new process starts them: no registration, logged in but not really)
        com.jaltalin.linkus.libs.utils.LoginStateManager.setRegisterTime(0);
        com.jaltalin.linkus.libs.utils.LoginStateManager.setLoggedIn(true);
        com.jaltalin.linkus.libs.utils.LoginStateManager.setRealLoggedIn(false);
        com.jaltalin.linkus.libs.utils.LoginStateManager.setAccountName(null);
        // IM's sign-in state and unread count, which ImCache keeps in static fields (as a new process
        // starts them: the auto-login not yet read from the preferences, nothing unread, no account).
        Field autoLogin = com.jaltalin.linkus.im.ImCache.class.getDeclaredField("autoLogin");
        autoLogin.setAccessible(true);
        ((java.util.concurrent.atomic.AtomicInteger) autoLogin.get(null)).set(-1);
        com.jaltalin.linkus.im.ImCache.setUnReadImCount(0);
        com.jaltalin.linkus.im.ImCache.clear();
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
        // The folders FileProvider shares (kept from its first use) are those of the next test's storage too.
        Field shared = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        shared.setAccessible(true);
        ((java.util.Map<?, ?>) shared.get(null)).clear();
    }

    /** Runs the main looper until the condition holds (background work finishes on its own threads). */
    protected static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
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
        // The cloud-id (lcs) login. The account manager outlives a test here while the preferences
        // do not, so App would take an earlier test's account for an upgrade to the custom mode.
        PreferenceUtils.putStringPref("login_mode", "lcs");
        PrivacyDialog.getInstance().markAgreed();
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

    /**
     * Waits, as a user reading the first screen would, until the sync after login is through: the
     * presence read from the PBX is stored and the data-sync queue (one thread) has run what was
     * queued before.
     */
    protected static void loginSyncDone() throws Exception {
        if (!waitFor(() -> ExtensionManager.getInstance().getLoginExtension() != null
                && PresenceManager.getInstance().getCurrentUserInfo() != null)) {
            throw new AssertionError("no presence after login");
        }
        java.util.concurrent.Future<?> marker = ThreadPoolManager.getInstance().getDataSyncPool().submit(() -> { });
        if (!waitFor(marker::isDone)) {
            throw new AssertionError("the sync after login did not finish");
        }
    }

    /** Taps a view and returns the screen it opens (created, started, resumed); fails if none opens. */
    protected static Activity open(Activity from, int id) throws InterruptedException {
        from.findViewById(id).performClick();
        if (!waitFor(() -> shadowOf(from).peekNextStartedActivity() != null)) {
            throw new AssertionError("nothing opened from " + from.getClass().getSimpleName());
        }
        return next(from);
    }

    /** Taps what shows the given words (the nearest clickable view holding them), as a finger does. */
    protected static void tap(Activity activity, String words) throws InterruptedException {
        View[] found = new View[1];
        if (!waitFor(() -> (found[0] = firstShown(activity.getWindow().getDecorView(), words)) != null)) {
            throw new AssertionError("nothing on " + activity.getClass().getSimpleName() + " reads \"" + words + "\"");
        }
        View view = found[0];
        View target = view;
        while (target != null && !target.isClickable()) {
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        // a finger's taps are a moment apart (the app's double-tap guards go by the clock)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        (target == null ? view : target).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps what shows the given words on the dialog or sheet shown last (the nearest clickable view holding them). */
    protected static void tapOnDialog(String words) throws InterruptedException {
        View[] found = new View[1];
        if (!waitFor(() -> ShadowDialog.getLatestDialog() != null
                && (found[0] = firstShown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), words)) != null)) {
            throw new AssertionError("no dialog reads \"" + words + "\"");
        }
        View target = found[0];
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        target.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's clock run on (tones play to their end, delayed work runs). */
    protected static void letTimePass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Whether a shown view reads the given words. */
    protected static boolean shows(Activity activity, String words) {
        return firstShown(activity.getWindow().getDecorView(), words) != null;
    }

    private static View firstShown(View view, String words) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && words.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstShown(((ViewGroup) view).getChildAt(i), words);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The last shown view with exactly this text. */
    protected static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        View found = root instanceof TextView && text.equals(((TextView) root).getText().toString()) ? root : null;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View child = find(((ViewGroup) root).getChildAt(i), text);
                if (child != null) {
                    found = child;
                }
            }
        }
        return found;
    }

    /** The call screen the app has opened (from the app itself or from the given screen), created and shown. */
    protected static CallContainerActivity callScreen(Activity from) throws InterruptedException {
        Intent[] call = new Intent[1];
        boolean opened = waitFor(() -> {
            for (Intent intent : new Intent[]{shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(),
                    shadowOf(from).getNextStartedActivity()}) {
                if (intent != null && intent.getComponent() != null
                        && CallContainerActivity.class.getName().equals(intent.getComponent().getClassName())) {
                    call[0] = intent;
                }
            }
            return call[0] != null;
        });
        return opened ? Robolectric.buildActivity(CallContainerActivity.class, call[0]).setup().get() : null;
    }

    /** The main tabs after login as 1001, with the phone, microphone and Bluetooth permissions a call asks for granted. */
    protected static Activity mainScreenReadyToCall() throws InterruptedException {
        Activity main = next(logIn(loginScreen(), "1001", "Alice#2025"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
        return main;
    }

    /** The activity's window measured and laid out on a 1080x1920 screen, after the main looper's work. */
    protected static View laidOut(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        return decor;
    }

    /** Taps an item of a chat's "more" panel (a grid) and hands it the document the system picker returns; null: the user backs out. */
    protected static void pickWith(Activity chat, View item, android.net.Uri document) {
        while (!(item.getParent() instanceof android.widget.AdapterView)) {
            item = (View) item.getParent();
        }
        android.widget.AdapterView<?> grid = (android.widget.AdapterView<?>) item.getParent();
        grid.performItemClick(item, grid.getPositionForView(item), 0);
        org.robolectric.shadows.ShadowActivity.IntentForResult pick;
        do { // the screens started before, for a result or not, are passed over
            pick = shadowOf(chat).getNextStartedActivityForResult();
        } while (pick != null && !Intent.ACTION_GET_CONTENT.equals(pick.intent.getAction()));
        org.junit.Assert.assertNotNull("the system picker opens", pick);
        shadowOf(chat).receiveResult(pick.intent, document == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                document == null ? null : new Intent().setData(document));
    }

    /** The first view, depth first from the given one, that passes the test. */
    protected static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
