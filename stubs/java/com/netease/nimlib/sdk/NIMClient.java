package com.netease.nimlib.sdk;
/* Stand-in for the NetEase NIM SDK (com.netease.nimlib), which is not served and whose servers cannot be reached:
 * only the members the app calls, answering from the in-memory IM store on this machine (com.netease.nimlib.local.ImStore). */

import android.content.Context;

import com.netease.nimlib.local.ImStore;
import com.netease.nimlib.lucene.service.LuceneServiceImpl;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.lucene.LuceneService;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class NIMClient {
    private static final Map<Class<?>, Object> services = new HashMap<>();

    /** Initialises the SDK: the store takes the options and reports init complete to SdkLifecycleObserver. */
    public static void initDelay(Context context, LoginInfo info, SDKOptions options) {
        ImStore.get().init(context, info, options);
    }

    /** One instance per service; the lucene service is the in-tree LuceneServiceImpl behind a proxy that gives its requests a future. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> clazz) {
        Object service = services.get(clazz);
        if (service == null) {
            if (clazz == LuceneService.class) {
                final LuceneServiceImpl impl = new LuceneServiceImpl();
                InvocationHandler handler = (proxy, method, args) -> {
                    boolean future = InvocationFuture.class.isAssignableFrom(method.getReturnType());
                    if (future) {
                        com.netease.nimlib.service.BaseService.begin();
                    }
                    try {
                        Object r = method.invoke(impl, args);
                        return future ? com.netease.nimlib.service.BaseService.end() : r;
                    } catch (InvocationTargetException e) {
                        if (future) {
                            com.netease.nimlib.service.BaseService.end();
                        }
                        throw e.getCause();
                    }
                };
                service = Proxy.newProxyInstance(clazz.getClassLoader(), new Class<?>[]{clazz}, handler);
            } else {
                try {
                    service = clazz.getDeclaredConstructor().newInstance();
                } catch (Exception e) {
                    throw new IllegalArgumentException("no NIM service " + clazz, e);
                }
            }
            services.put(clazz, service);
        }
        return (T) service;
    }

    /** Turns the status bar notification of arriving messages on or off. */
    public static void toggleNotification(boolean on) {
        ImStore.get().notificationOn = on;
    }

    public static void updateStrings(NimStrings strings) {
        ImStore.get().strings = strings;
    }
}
