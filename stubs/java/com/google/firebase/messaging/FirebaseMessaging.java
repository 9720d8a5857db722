package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessaging (firebase-messaging;
 * FCM's servers can't be reached here). It issues this install's registration token: generated at
 * random the first time one is needed, kept in the app's preferences until deleteToken, and handed
 * to the app's FirebaseMessagingService (onNewToken) whenever a new one is issued.
 */
public class FirebaseMessaging {

    private static final String PREFS = "com.google.firebase.messaging";
    private static final String KEY_TOKEN = "token";

    private static FirebaseMessaging instance;

    private final Context context;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseMessaging getInstance() {
        Context appContext = FirebaseApp.getInstance().getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new FirebaseMessaging(appContext);
        }
        return instance;
    }

    /** The current token, issuing a new one when there is none. */
    public Task<String> getToken() {
        return Tasks.forResult(currentOrNewToken());
    }

    /** Forgets the token; the next getToken issues a new one. */
    public Task<Void> deleteToken() {
        prefs().edit().remove(KEY_TOKEN).apply();
        return Tasks.forResult(null);
    }

    /** Auto-init at app start: a token is issued if this install has none yet. */
    public void autoInit() {
        currentOrNewToken();
    }

    private String currentOrNewToken() {
        String token;
        synchronized (this) {
            token = prefs().getString(KEY_TOKEN, null);
            if (token != null) {
                return token;
            }
            token = UUID.randomUUID().toString().replace("-", "") + ":APA91b"
                    + UUID.randomUUID().toString().replace("-", "");
            prefs().edit().putString(KEY_TOKEN, token).apply();
        }
        FirebaseMessagingService.deliverToken(context, token);
        return token;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
