package com.jaltalin.linkus.business;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.daren.ring.R;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.login.LoginActivity;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.im.business.session.activity.P2PImActivity;
import com.jaltalin.linkus.im.business.session.activity.TeamImActivity;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.jni.AppSdk3;
import com.jaltalin.linkus.libs.utils.AppUtils;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;

import app.login.LoginManager;
import app.login.PrivacyDialog;
import log.Logger;

/**
 * The launcher. On a first run whose consent is still pending it shows the privacy dialog; once
 * agreed it starts what App.onCreate left off until consent (SDK info, pjsip, crash and ANR
 * reporting, push callback, receivers, version upgrade, network library). Then it routes: to the
 * main tabs when logged in (opening the IM session of a tapped IM notification on top), else to
 * login; a login link it was opened with becomes the pending QR code. Declining closes the app.
 */
public class WelcomeActivity extends AppCompatActivity {

    private static final String EXTRA_NOTIFY_CONTENT = "com.netease.nim.EXTRA.NOTIFY_CONTENT";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        if (PrivacyDialog.getInstance().isCancelable()) {
            PrivacyDialog.getInstance().show2(this, new PrivacyDialog.PrivacyDialogListener() {
                @Override
                public void onAccept() {
                    onConsentGiven();
                    route();
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
        } else {
            route();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!PrivacyDialog.getInstance().isCancelable()) {
            route();
        }
    }

    /** The parts of App.onCreate that wait for consent, in the same order. */
    private void onConsentGiven() {
        Logger.info("WelcomeActivity privacy consent given");
        App app = App.getInstance();
        String dbVersion = PreferenceUtils.getString(app, "appversion", null);
        AppSdk.initAppInfo(app, LoginManager.getInstance().isLoggedIn() && !AppUtils.getAppVersion(app).equals(dbVersion));
        AppSdk3.initPjsip(app);
        app.initExceptionHandling();
        app.startAnrMonitor();
        app.registerMessageCallback();
        app.registerNetworkReceiver();
        app.registerLocaleReceiver();
        app.registerMediaButtonReceiver();
        app.updateAppVersion();
        app.initNetworkLibrary();
    }

    private void route() {
        Intent intent = getIntent();
        // a login link opened from outside the app waits as the pending QR code: the login screen,
        // or the next screen shown when logged in, offers it
        if (intent != null && intent.getData() != null) {
            LoginManager.getInstance().setPendingQrCode(intent.getDataString());
        }
        if (LoginManager.getInstance().isLoggedIn()) {
            Intent mainIntent = new Intent(this, MainActivity.class);
            if (intent != null && intent.getExtras() != null) {
                mainIntent.putExtras(intent.getExtras());
            }
            Intent sessionIntent = imSessionIntent(intent);
            if (sessionIntent != null) {
                startActivities(new Intent[]{mainIntent, sessionIntent});
            } else {
                startActivity(mainIntent);
            }
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }

    /** The session of a tapped IM notification (its first message), or null. */
    @SuppressWarnings("unchecked")
    private Intent imSessionIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_NOTIFY_CONTENT)) {
            return null;
        }
        ArrayList<IMMessage> messages = (ArrayList<IMMessage>) intent.getSerializableExtra(EXTRA_NOTIFY_CONTENT);
        if (messages == null || messages.isEmpty()) {
            return null;
        }
        IMMessage message = messages.get(0);
        Intent sessionIntent = new Intent();
        sessionIntent.putExtra("account", message.getSessionId());
        sessionIntent.setClass(this, message.getSessionType() == SessionTypeEnum.Team ? TeamImActivity.class : P2PImActivity.class);
        return sessionIntent;
    }
}
