/*
 * Holds the IM UI kit's process-wide static settings: the options object, the push-content and
 * online-state providers, one shared online-state observable and a robot lookup. Each value is
 * read through a static getter, and the options and push-content provider can also be replaced.
 */
package com.jaltalin.linkus.im.impl;

import com.jaltalin.linkus.im.api.UIKitOptions;
import com.jaltalin.linkus.im.api.model.main.CustomPushContentProvider;
import com.jaltalin.linkus.im.api.model.main.OnlineStateChangeObserver;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/** The state behind NimUIKit: options, providers and observables. */
public class NimUIKitImpl {
    /**
     * Starts as default options, so getOptions does not return null even before setOptions is
     * called.
     */
    private static UIKitOptions options = new UIKitOptions();
    private static CustomPushContentProvider customPushContentProvider;
    /**
     * Null means online state is off; enableOnlineState reads it.
     */
    private static OnlineStateContentProvider onlineStateContentProvider;
    private static final OnlineStateChangeObservable onlineStateChangeObservable = new OnlineStateChangeObservable();
    /**
     * Answers null for every account, so callers find no robot.
     */
    private static final RobotInfoProvider robotInfoProvider = account -> null;

    /** Texts of an account's online state. */
    public interface OnlineStateContentProvider {
        String getDetailDisplay(String account);
    }

    /** The robot accounts; this system has none, so no account is a robot. */
    public interface RobotInfoProvider {
        UserInfo getRobotByAccount(String account);
    }

    public static class OnlineStateChangeObservable {
        /**
         * Guarded by the synchronized register method, which holds an observer at most once.
         */
        private final List<OnlineStateChangeObserver> observers = new ArrayList<>();

        public synchronized void registerOnlineStateChangeListeners(OnlineStateChangeObserver observer, boolean register) {
            if (register) {
                if (!observers.contains(observer)) {
                    observers.add(observer);
                }
            } else {
                observers.remove(observer);
            }
        }
    }

    public static void setOptions(UIKitOptions uiKitOptions) {
        // Null resets to fresh default options instead of storing null.
        options = uiKitOptions == null ? new UIKitOptions() : uiKitOptions;
    }

    public static UIKitOptions getOptions() {
        return options;
    }

    public static void setCustomPushContentProvider(CustomPushContentProvider provider) {
        customPushContentProvider = provider;
    }

    public static CustomPushContentProvider getCustomPushContentProvider() {
        return customPushContentProvider;
    }

    /** Online state is shown only when a provider for it is set. */
    public static boolean enableOnlineState() {
        return onlineStateContentProvider != null;
    }

    public static OnlineStateContentProvider getOnlineStateContentProvider() {
        return onlineStateContentProvider;
    }

    public static OnlineStateChangeObservable getOnlineStateChangeObservable() {
        return onlineStateChangeObservable;
    }

    public static RobotInfoProvider getRobotInfoProvider() {
        return robotInfoProvider;
    }
}
