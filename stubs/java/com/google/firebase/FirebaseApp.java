package com.google.firebase;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Stand-in for Firebase's com.google.firebase.FirebaseApp (firebase-common; its services talk
 * to Google's servers, which can't be reached here). initializeApp sets up the default app once per Application;
 * as in the library, Firebase Cloud Messaging then auto-initialises: on a fresh install it issues
 * the install's token and hands it to the app's FirebaseMessagingService (onNewToken).
 */
public class FirebaseApp {

    private static final Object LOCK = new Object();
    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static FirebaseApp initializeApp(Context context) {
        FirebaseApp app;
        synchronized (LOCK) {
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            // One default app per Application (a test host may create a new Application per test).
            if (defaultApp != null && defaultApp.applicationContext == appContext) {
                return defaultApp;
            }
            defaultApp = new FirebaseApp(appContext);
            app = defaultApp;
        }
        FirebaseMessaging.getInstance().autoInit();
        return app;
    }

    public static FirebaseApp getInstance() {
        synchronized (LOCK) {
            if (defaultApp == null) {
                throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                        + "Make sure to call FirebaseApp.initializeApp(Context) first.");
            }
            return defaultApp;
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
