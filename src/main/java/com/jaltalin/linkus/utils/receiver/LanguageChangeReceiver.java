/*
 * On a system locale change, refreshes locale-dependent state off the main thread through a
 * BackgroundTask. The work runs only when the user is logged in. It then drops cached mobile
 * contacts, sends the new language to the native SDK, updates the IM locale if IM is shown, and
 * rebuilds the notification channels.
 */
package com.jaltalin.linkus.utils.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.ActivityTracker;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.LoginStateManager;
import com.jaltalin.linkus.libs.utils.NotificationUtils;
import com.jaltalin.linkus.model.ImInfoModel;

import app.login.LoginManager;
import app.login.MobileContactCache;

import log.Logger;

/**
 * 语言环境相关信息变化--广播监听
 *
 */
public class LanguageChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            new BackgroundTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {

                    // Both login checks must pass. If either reports logged out, the task returns
                    // without touching any cache.
                    if (LoginManager.getInstance().isLoggedIn() && LoginStateManager.isLoggedIn()) {  // logged in
                        // clear cache
                        MobileContactCache.getInstance().clearCache();

                        String language = ActivityTracker.getLanguage();
                        String country = ActivityTracker.getCountry();
                        Logger.info("LanguageChangeReceiver language=%s  country=%s", ActivityTracker.getLocaleLanguage(), country);
                        // The language is lower-cased before it is sent, e.g. "EN" becomes "en".
                        // The log line above prints getLocaleLanguage, not this value.
                        AppSdk.configLanguage("language", language.toLowerCase());

                        ImInfoModel imInfoModel = ImCache.getImInfoModel();
                        // The IM locale is updated only when IM info is cached and its status
                        // makes IM shown.
                        if (imInfoModel != null) {
                            if (ImCache.isShowIm(imInfoModel.getImStatus())) {
                                ImCache.updateLocale();
                            }

                        }

                        NotificationUtils.createNotificationChannels(App.getInstance().getAppContext());

                    }
                    return null;
                }
            }.execute();
        }
    }

}
