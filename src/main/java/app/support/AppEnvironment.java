/*
 * Resolves the app's storage folders, builds a device UUID that persists across launches, and
 * sends caught exceptions to logging and crash reporting. getAppDir is the root for the other
 * folder getters. It builds a path under the mounted external storage root, caches it in a static
 * field, and creates it on demand. The photo, blur, download, voicemail and documents getters
 * append a subfolder to that root and create it if missing. Photo and blur folders are built only
 * while logged in and are split by the stored "sncode" preference. handleCrash logs process
 * details on the caller's thread, then hands reportException to the SDK thread pool.
 */
package app.support;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.jni.AppSdk2;
import com.jaltalin.linkus.libs.utils.AppUtils;
import com.jaltalin.linkus.libs.utils.FileUtils2;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;

import log.Logger;

import app.login.LoginManager;

import app.threadpool.ThreadPoolManager;

import java.io.File;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.FutureTask;

import app.db.AppDatabase;

public class AppEnvironment {

    /**
     * Cached once it is non-empty; it stays null while external storage is not mounted, so each
     * later call tries again.
     */
    private static String appDir;
    private static String externalRoot;
    private static String downloadDir;

    private static String voicemailDir;

    /**
     * Puts the hash of the Android ID in the UUID's high 64 bits and the hash of the build
     * fingerprint in the low 64 bits. Each half comes from an int widened to long, so only 32 bits
     * of each half vary.
     */
    private static String buildUuid(Context context) {
        String androidId = getAndroidId(context);
        // An empty ID, or this one fixed value, is replaced by three random ints in hex. That
        // random string is not stored; only the final UUID is saved, by getUuid.
        if ("9774d56d682e549c".equals(androidId) || TextUtils.isEmpty(androidId)) {
            Random random = new Random();
            androidId = Integer.toHexString(random.nextInt())
                    + Integer.toHexString(random.nextInt())
                    + Integer.toHexString(random.nextInt());
        }
        String uuid = new UUID(androidId.hashCode(), getDeviceFingerprint().hashCode()).toString();
        return uuid;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns "" when there is no app dir or no logged-in user; otherwise returns
     * appDir/blur/<sncode>/ with a trailing separator, so callers can append a file name directly.
     */
    public static String getBlurDir() {
        String blurDir = "";
        String appPath = AppEnvironment.getAppDir();
        if (!TextUtils.isEmpty(appPath) && LoginManager.getInstance().isLoggedIn()) {
            String sncode = PreferenceUtils.getString(App.getInstance().getAppContext(), "sncode", "");
            blurDir = appPath + "/blur" + File.separator + sncode + File.separator;
            File blurDirFile = new File(blurDir);
            if (!blurDirFile.exists()) {
                blurDirFile.mkdirs();
            }
        }
        return blurDir;
    }

    private static String getDeviceFingerprint() {
        return Build.BRAND + "/" + Build.PRODUCT + "/" + Build.DEVICE + "/" + Build.ID + "/"
                + Build.VERSION.INCREMENTAL;
    }

    /**
     * The stored value wins; a UUID is built and saved only when none is stored, so the result
     * stays the same across launches until the preference is cleared.
     */
    public static String getUuid(Context context) {
        String uuid = PreferenceUtils.getUuid();
        Logger.info("uuid=" + uuid);
        if (TextUtils.isEmpty(uuid)) {
            uuid = buildUuid(context);
            PreferenceUtils.saveUuid(context, uuid);
        }
        return uuid;
    }

    /**
     * Builds <external root>/Android/data/<fixed package folder>; for example, with the root
     * "/storage/emulated/0" the path starts with "/storage/emulated/0/Android/data/". Returns null
     * while storage is unmounted. The folder is checked and recreated on every call, not only the
     * first.
     */
    public static String getAppDir() {
        if (TextUtils.isEmpty(appDir)) {
            StringBuilder sb = new StringBuilder();
            initExternalRoot();
            if (!TextUtils.isEmpty(externalRoot)) {
                appDir = sb.append(externalRoot).append(File.separator).append("Android")
                        .append(File.separator).append("data").append(File.separator).append("com.daren.ring").toString();
            }
        }
        if (!TextUtils.isEmpty(appDir)) {
            File appPathFile = new File(appDir);
            if (!appPathFile.exists()) {
                appPathFile.mkdirs();
            }
        }
        return appDir;
    }

    private static void initExternalRoot() {
        // Set at most once, and only while the storage state is MEDIA_MOUNTED; otherwise the field
        // stays empty and getAppDir leaves appDir unset.
        if (TextUtils.isEmpty(externalRoot) && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
    }

    /**
     * Unlike the photo and blur getters, this returns null rather than "" when the app dir is
     * unavailable. It does not depend on login state.
     */
    public static String getDocumentsDir() {
        String appPath = AppEnvironment.getAppDir();
        String documentsDir = null;
        if (!TextUtils.isEmpty(appPath)) {
            documentsDir = appPath + "/files/Documents";
            File downloadDirFile = new File(documentsDir);
            if (!downloadDirFile.exists()) {
                downloadDirFile.mkdirs();
            }
        }
        return documentsDir;
    }

    /**
     * Returns null when the photo dir is empty, which covers being logged out. With isDelete set,
     * any file already at the path is removed before the path is returned.
     */
    public static String getCameraTempPath(boolean isDelete) {
        String photoDir = AppEnvironment.getPhotoDir();
        if (TextUtils.isEmpty(photoDir)) {
            return null;
        }
        String path = photoDir + "tmpCamera.jpg";
        if (isDelete) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
        return path;
    }

    public static String getTempPhotoPath() {
        String photoDir = AppEnvironment.getPhotoDir();
        if (photoDir == null) {
            return null;
        }
        return photoDir + "tmp.jpg";
    }

    public static String getPhotoDir() {
        String photoDir = "";
        String appPath = AppEnvironment.getAppDir();
        if (!TextUtils.isEmpty(appPath) && LoginManager.getInstance().isLoggedIn()) {
            String sncode = PreferenceUtils.getString(App.getInstance().getAppContext(), "sncode", "");
            photoDir = appPath + "/photo" + File.separator + sncode + File.separator;
            File photDirFile = new File(photoDir);
            if (!photDirFile.exists()) {
                photDirFile.mkdirs();
            }
        }
        return photoDir;
    }

    /**
     * The field is overwritten on each call where the app dir resolves; otherwise its previous
     * value is returned, which is null until the first success.
     */
    public static String getDownloadDir() {
        String appPath = AppEnvironment.getAppDir();
        if (!TextUtils.isEmpty(appPath)) {
            downloadDir = appPath + "/download";
            File downloadDirFile = new File(downloadDir);
            if (!downloadDirFile.exists()) {
                downloadDirFile.mkdirs();
            }
        }
        return downloadDir;
    }

    public static String getVoicemailDir() {
        String appPath = AppEnvironment.getAppDir();
        if (!TextUtils.isEmpty(appPath)) {
            voicemailDir = appPath + "/voicemail";
            File voiceDirFile = new File(voicemailDir);
            if (!voiceDirFile.exists()) {
                voiceDirFile.mkdirs();
            }
        }
        return voicemailDir;
    }

    /**
     * Falls back only when the external app dir cannot be created. In that case it makes a "temp"
     * folder under the context's external files dir, or under its internal files dir if the
     * external one is null. It returns quietly when both are null.
     */
    public static void ensureAppDirectories(Context context) {
        String appPath = getAppDir();
        File appPathFile = TextUtils.isEmpty(appPath) ? null : new File(appPath);
        if (appPathFile != null && !appPathFile.exists()) {
            appPathFile.mkdirs();
        }
        if (appPathFile == null || !appPathFile.exists()) {
            File primaryDir = context.getExternalFilesDir(null);
            if (primaryDir == null) {
                primaryDir = context.getFilesDir();
            }
            if (primaryDir == null) {
                return;
            }
            String tmpPath = primaryDir.getAbsolutePath() + "/temp";
            File tmpFile = new File(tmpPath);
            if (!tmpFile.exists()) {
                tmpFile.mkdirs();
            }
        }
    }

    /**
     * Runs on the SDK pool and returns Void so it can act as the Callable of a FutureTask. After
     * writing the crash log under appDir/log and posting it, it checks the exception text: an
     * OutOfMemoryError ends the process through AppManager.exitApp, and an SQLiteException from
     * the database library closes and reopens the app database.
     */
    private static Void reportException(Throwable throwable) throws Exception {
        try {
            FileUtils2.writeCrashLog(App.getInstance().getAppContext(), throwable, AppEnvironment.getAppDir() +"/log");
            //上传Bugly
            CrashReport.postCatchedException(throwable);
            if (throwable.toString().contains("java.lang.OutOfMemoryError")) {
                AppManager.exitApp();
            }
            if (throwable.toString().contains("com.tencent.wcdb.database.SQLiteException")) {
                AppDatabase.getInstance().closeDatabase();
                AppDatabase.getInstance().openDatabase();
            }
        } catch (Exception e) {
            Logger.info("reportBuggly Exception:" + e);
        } finally {
            // Runs whether reporting succeeds or throws, so removeFirstSdkTask is called once for
            // each submitted report.
            ThreadPoolManager.getInstance().removeFirstSdkTask();
        }
        return null;
    }

    public static void handleCrash(Throwable throwable, String methodName) {
        Logger.error(throwable, methodName);
        Logger.info("%s ProcessStatus:%s", methodName, AppUtils.getProcessStatus());
        Logger.info("%s LsofDetail:%s", methodName, AppUtils.getLsofDetail());
        Logger.info("%s FDDetail:%s", methodName, AppUtils.getFdDetail());

        // Only the reporting is deferred. The log lines above have already been written on the
        // caller's thread.
        FutureTask futureTask = new FutureTask(() -> reportException(throwable));
        ThreadPoolManager.getInstance().submitSdkTask(futureTask);
    }

    public static void setupSdkLog(String logFolder, String libLogName, String sipsakLogName) {
        if (!TextUtils.isEmpty(logFolder)) {
            File logDirFile = new File(logFolder);
            if (!logDirFile.exists()) {
                logDirFile.mkdirs();
            }
        }

        // The file names are joined to logFolder without a separator, so logFolder must end with
        // one; for example, "/x/log/" + "lib.log" gives "/x/log/lib.log".
        AppSdk2.setLogFloder(logFolder);
        AppSdk2.setSdkAndSipLog(logFolder + libLogName, logFolder + sipsakLogName);
    }

    /**
     * Joins the photo dir and the name directly. When logged out the photo dir is "", so the
     * result is the bare file name.
     */
    public static String getPhotoFilePath(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        String photoDir = AppEnvironment.getPhotoDir();
        if (photoDir != null) {
            return photoDir + fileName;
        }
        return null;
    }

}
