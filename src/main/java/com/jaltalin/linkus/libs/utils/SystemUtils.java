package com.jaltalin.linkus.libs.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.WindowManager;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import log.Logger;

/**
 * System-level helpers: processes and foreground state, screen and theme, and the system apps
 * (dialer, messages, mail, contacts, camera, installer) the app hands work to.
 */
public class SystemUtils {

    /** Request code of the camera capture started by startCamera. */
    public static final int REQUEST_CAMERA = 0;

    /** Languages that put the family name first. */
    private static final String[] LAST_NAME_FIRST_LANGUAGES = {"zh", "ja", "ko", "hu", "vi"};

    // ---- build flags: this build is the international, branded edition (see BrandConfig)

    /** True only for the domestic (China) edition. */
    public static boolean isDomesticRegion() {
        return false;
    }

    /** True for a neutral (unbranded) build, whose texts name no brand. */
    public static boolean isNeutralVersion() {
        return false;
    }

    // ---- processes

    private static String currentProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }

    /** The main process is the one named after the package. */
    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(currentProcessName(context));
    }

    public static boolean isPrimaryProcess(Context context) {
        return isMainProcess(context);
    }

    /** The ":core" process. */
    public static boolean isCoreProcess() {
        String name = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Application.getProcessName() : null;
        Context context = PreferenceUtils.appContext();
        if (name == null && context != null) {
            name = currentProcessName(context);
        }
        return name != null && name.endsWith(":core");
    }

    public static boolean isProcessRunning(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || am.getRunningAppProcesses() == null || processName == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (processName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the app's main process is alive. */
    public static boolean isProcessAlive(Context context) {
        return isProcessRunning(context, context.getPackageName());
    }

    // ---- foreground state

    private static ActivityManager.RunningAppProcessInfo mainProcessInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || am.getRunningAppProcesses() == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (context.getPackageName().equals(info.processName)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Whether the app's main process is in the foreground. With includeVisible a process that is
     * only visible (e.g. behind a dialog of another app) counts too.
     */
    public static boolean isAppForeground(Context context, boolean includeVisible) {
        ActivityManager.RunningAppProcessInfo info = mainProcessInfo(context);
        if (info == null) {
            return false;
        }
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || (includeVisible && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
    }

    public static boolean isAppInForeground(Context context, boolean includeVisible) {
        return isAppForeground(context, includeVisible);
    }

    public static boolean isAppOnForeground(Context context, boolean includeVisible) {
        return isAppForeground(context, includeVisible);
    }

    public static boolean isAppInForeground(Activity activity) {
        return isAppForeground(activity, false);
    }

    public static boolean isAppInBackground(Context context) {
        return !isAppForeground(context, true);
    }

    /**
     * The foreground check under another name: its callers pass App's flag as MissCallHandler
     * passes it to isAppOnForeground, and post their own notification for a push when it is false
     * (the app not in front of the user).
     */
    public static boolean isPushEnabled(Context context, boolean includeVisible) {
        return isAppForeground(context, includeVisible);
    }

    /**
     * Whether the system keeps the app from running in the background: it is background
     * restricted, or not exempt from battery optimization.
     */
    public static boolean isKeepAliveBlocked() {
        Context context = PreferenceUtils.appContext();
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && am != null && am.isBackgroundRestricted()) {
            return true;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && !pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    // ---- screen

    public static boolean isScreenLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardLocked();
    }

    /** Turns the screen on for a few seconds (an incoming call arrives). */
    @SuppressWarnings("deprecation")
    public static void wakeUp(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null || pm.isInteractive()) {
            return;
        }
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "linkus:wakeUp");
        wakeLock.acquire(3000L);
    }

    public static void keepScreenOn(Activity activity, boolean on) {
        if (on) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /** Moves the activity's task to the front. */
    public static void bringToFront(Activity activity) {
        if (activity == null) {
            return;
        }
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            am.moveTaskToFront(activity.getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
        }
    }

    // ---- theme and locale

    public static boolean isDarkMode(Context context) {
        if (context == null) {
            return false;
        }
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isNightMode(Activity activity) {
        return isDarkMode(activity);
    }

    /** In dark mode the status bar takes the toolbar colour; otherwise the default style. */
    public static boolean useColoredStatusBar(FragmentActivity activity) {
        return isDarkMode(activity);
    }

    public static boolean isLanguage(String language) {
        return Locale.getDefault().getLanguage().equalsIgnoreCase(language);
    }

    /** Whether names are written family name first in the current language. */
    public static boolean isLastNameFirst() {
        String language = Locale.getDefault().getLanguage();
        for (String l : LAST_NAME_FIRST_LANGUAGES) {
            if (l.equalsIgnoreCase(language)) {
                return true;
            }
        }
        return false;
    }

    // ---- system apps

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.error(e, "no activity for %s", intent.getAction());
        }
    }

    private static Uri fileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** Opens the system dialer with the number filled in. */
    public static void dialByMobile(Activity activity, String number) {
        start(activity, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number))));
    }

    public static void sendSms(Activity activity, String number) {
        start(activity, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(number))));
    }

    public static void sendEmail(Activity activity, String email) {
        start(activity, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
    }

    /** Opens the system contacts app's "new contact" form with the number and name filled in. */
    public static void addMobileContact(Context context, String number, String name) {
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        start(context, intent);
    }

    /** Opens the existing contact in the system contacts app with the number added. */
    public static void addNumberToContact(Context context, long contactId, String number) {
        Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId));
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setDataAndType(contactUri, ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        intent.putExtra("finishActivityOnSaveCompleted", true);
        start(context, intent);
    }

    /**
     * Saves the number into the phone's contact as a further phone number (on its first raw
     * contact). The callers (MobileItemAdapter's mode 2, from the phone-contact search of "add to
     * mobile contacts") pass the number to add.
     */
    public static void saveContact(Context context, long contactId, String number) {
        ContentResolver resolver = context.getContentResolver();
        long rawId = -1;
        try (Cursor cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI,
                new String[]{ContactsContract.RawContacts._ID},
                ContactsContract.RawContacts.CONTACT_ID + "=?", new String[]{String.valueOf(contactId)}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                rawId = cursor.getLong(0);
            }
        }
        if (rawId == -1) {
            Logger.info("saveContact: contact %d not found", contactId);
            return;
        }
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawId)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .build());
        try {
            resolver.applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            Logger.error(e, "saveContact");
        }
    }

    /** Starts the camera to take a photo into file; the result comes back as REQUEST_CAMERA. */
    public static void startCamera(Activity activity, File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri(activity, file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            Logger.error(e, "startCamera");
        }
    }

    /** Hands the downloaded apk at path to the system installer. */
    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri(context, new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, intent);
    }

    /** Opens the system page where the app can be exempted from battery optimization. */
    public static void openBackgroundSettings(Activity activity) {
        start(activity, new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
    }
}
