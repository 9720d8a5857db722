/*
 * Keeps process-wide login and SIP registration state in static fields that any thread may read or
 * update. A registration counts as valid for 90 seconds after registerTime, and the check methods
 * combine that rule with the login flags and with network state from NetworkUtils. loggedIn starts
 * true and realLoggedIn starts false. setLoggedIn moves both together, while setRealLoggedIn
 * changes only realLoggedIn, which isSdkConnected reads.
 */
package com.jaltalin.linkus.libs.utils;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import log.Logger;

public class LoginStateManager {
    /**
     * 注册时间
     */
    private final static AtomicLong registerTime = new AtomicLong(0);

    /**
     * 注册间隔时间
     */
    private static final AtomicLong registerIntervalTime = new AtomicLong(0);

    /**
     * 账号已经登录信息
     */
    private final static AtomicBoolean loggedIn = new AtomicBoolean(true);
    private final static AtomicBoolean realLoggedIn = new AtomicBoolean(false);
    private static String accountName;

    /**
     * Applies the same rule as needRegisterSip, but takes the logged-in flag from the caller
     * instead of reading loggedIn.
     */
    public static boolean shouldReLogin(boolean isLoggedIn) {
        Logger.logFormat("已登录:%b, 注册时间超时：%b", isLoggedIn, !isRegisterValid());
        return isLoggedIn && !isRegisterValid();
    }

    public static String getAccountName() {
        return accountName;
    }

    public static void checkRegisterTimeout() {
        // Resetting the time to 0 makes later isRegisterValid calls fail until a new time is set;
        // through setRegisterTime it also clears the interval timestamp.
        if (!isRegisterValid()) {
            setRegisterTime(0);
        }
    }

    public static boolean isAllConnected(Context ctx) {
        Logger.logFormat("isAllConnected " +
                " isNetworkConnected=%b, isLogin=%b, isRegister=%b", NetworkUtils.isNetworkConnected(ctx), isLoggedIn(), isRegisterValid());
        return NetworkUtils.isNetworkConnected(ctx) && isLoggedIn() && isRegisterValid();
    }

    public static boolean isLoggedIn() {
        return loggedIn.get();
    }

    public static boolean isRegisterIntervalExpired() {
        // True once more than 1000 ms have passed since registerIntervalTime, so an interval time
        // of 0 always passes.
        boolean isNotRegisterDup = System.currentTimeMillis() - registerIntervalTime.get() > 1000;
        Logger.logFormat("registerIntervalTime=%d, isNotRegisterDup=%b", registerIntervalTime.get(), isNotRegisterDup);
        return isNotRegisterDup;
    }

    public synchronized static boolean isRealLoggedIn() {
        return realLoggedIn.get();
    }

    public static boolean isRegisterValid() {
        Logger.logFormat("registerTime=%d", registerTime.get());
        // Valid only within 90000 ms of registerTime: a time 95 seconds old fails, and so does a
        // registerTime of 0.
        return System.currentTimeMillis() - registerTime.get() < 90000L;
    }

    public static boolean isSdkConnected(Context ctx) {
        Logger.logFormat("isSdkConnected isNetworkConnected=%b, isRealLogin=%b", NetworkUtils.isNetworkConnected(ctx), isRealLoggedIn());
        return NetworkUtils.isNetworkConnected(ctx) && isRealLoggedIn();
    }

    /**
     * SIP needs registering while the account is logged in (by any login type) and its last
     * registration is no longer valid.
     */
    public static boolean needRegisterSip(int loginType) {
        boolean need = isLoggedIn() && !isRegisterValid();
        Logger.logFormat("needRegisterSip loginType=%d, need=%b", loginType, need);
        return need;
    }

    public static void setLoggedIn(boolean isLoggedIn) {
        loggedIn.set(isLoggedIn);
        setRealLoggedIn(isLoggedIn);
    }

    public static void setAccountName(String accountName) {
        LoginStateManager.accountName = accountName;
    }

    public synchronized static void setRealLoggedIn(boolean isLoggedIn) {
        realLoggedIn.set(isLoggedIn);
    }

    public static void setRegisterIntervalTime(long time) {
        registerIntervalTime.set(time);
    }

    public static void setRegisterTime(long time) {
        // Clearing the registration with 0 also clears the interval time, so
        // isRegisterIntervalExpired returns true right away.
        if (time == 0) {
            setRegisterIntervalTime(0);
        }
        registerTime.set(time);
    }


}
