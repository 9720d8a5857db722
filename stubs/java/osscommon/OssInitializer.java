package osscommon;

/**
 * Stand-in for the Aliyun OSS Android SDK's OSSLog.enableLog, under the name the app uses
 * (osscommon.OssInitializer.init; com.aliyun.dpa:oss-android-sdk, renamed): turns on the SDK's
 * logging of its requests (to logcat, tag "OSS").
 */
public final class OssInitializer {

    private static volatile boolean logEnabled;

    private OssInitializer() {
    }

    public static void init() {
        logEnabled = true;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }
}
