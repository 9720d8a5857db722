/*
 * Lazily creates one SdkApiImpl on the first getSdkApi call and returns that instance from then
 * on; getSdkApi is synchronized, so concurrent first calls still create only one.
 */
package app.login;

import com.jaltalin.linkus.jni.SdkApi;
import com.jaltalin.linkus.jni.SdkApiImpl;

/**
 * 单例持有器，用于持有SDK API实例
 */
public class SdkApiHolder {

    private SdkApi sdkApi;

    private static volatile SdkApiHolder instance;

    public static SdkApiHolder getInstance() {
        if (instance == null) {
            synchronized (SdkApiHolder.class) {
                if (instance == null) {
                    instance = new SdkApiHolder();
                }
            }
        }
        return instance;
    }

    public synchronized SdkApi getSdkApi() {
        if (sdkApi == null) {
            sdkApi = new SdkApiImpl();
        }
        return sdkApi;
    }
}
