package com.microsoft.identity.client;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.EditText;

import com.daren.ring.R;
import com.microsoft.identity.client.exception.MsalException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for MSAL's com.microsoft.identity.client.PublicClientApplication
 * (com.microsoft.identity.client:msal; Microsoft's sign-in servers can't be reached here).
 * createSingleAccountPublicClientApplication reads the app's MSAL configuration (a raw JSON
 * resource with client_id and account_mode SINGLE). Interactive sign-in shows a sign-in dialog on
 * the calling Activity where the user enters their account name; the account is then signed in
 * and kept in the app's preferences until signOut, and answered with a new access token issued
 * for that account, the client id and the scopes asked for. A token request (acquireToken, as
 * MSAL's interactive) shows the dialog again with the signed-in account filled in, so the user may
 * sign in another one. Cancelling the dialog reports onCancel.
 */
public class PublicClientApplication implements ISingleAccountPublicClientApplication {

    private static final String PREFS = "com.microsoft.identity.client.account";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_ID = "id";

    private final Context context;
    private final String clientId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PublicClientApplication(Context context, String clientId) {
        this.context = context;
        this.clientId = clientId;
    }

    public static ISingleAccountPublicClientApplication createSingleAccountPublicClientApplication(
            Context context, int configFileResourceId) throws InterruptedException, MsalException {
        JSONObject config;
        try (InputStream in = context.getResources().openRawResource(configFileResourceId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            config = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new MsalException("invalid_configuration", "cannot read the MSAL configuration: " + e);
        }
        String clientId = config.optString("client_id", "");
        if (TextUtils.isEmpty(clientId)) {
            throw new MsalException("invalid_configuration", "client_id is missing from the MSAL configuration");
        }
        if (!"SINGLE".equalsIgnoreCase(config.optString("account_mode", ""))) {
            throw new MsalException("invalid_configuration", "account_mode must be SINGLE for a single-account application");
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new PublicClientApplication(appContext, clientId);
    }

    @Override
    public ICurrentAccountResult getCurrentAccount() {
        // Any thread may call this in this stub, while MSAL's blocking getCurrentAccount throws
        // when it is called on the main thread.
        final Account account = storedAccount();
        return () -> account;
    }

    @Override
    public void signIn(Activity activity, String loginHint, String[] scopes, AuthenticationCallback callback) {
        if (storedAccount() != null) {
            mainHandler.post(() -> callback.onError(new MsalException("invalid_parameter",
                    "An account is already signed in.")));
            return;
        }
        interactive(activity, loginHint, scopes, callback);
    }

    @Override
    public boolean signOut() {
        // There is no thread check here either, while MSAL's blocking signOut throws when it is
        // called on the main thread.
        boolean signedIn = storedAccount() != null;
        prefs().edit().clear().commit();
        return signedIn;
    }

    /** Interactive, as MSAL's: the sign-in page again, with the signed-in account filled in. */
    @Override
    public void acquireToken(Activity activity, String[] scopes, AuthenticationCallback callback) {
        Account account = storedAccount();
        interactive(activity, account == null ? null : account.username, scopes, callback);
    }

    private void interactive(Activity activity, String loginHint, String[] scopes, AuthenticationCallback callback) {
        activity.runOnUiThread(() -> {
            EditText username = new EditText(activity);
            username.setSingleLine(true);
            username.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            username.setHint(R.string.msal_username_hint);
            if (loginHint != null) {
                username.setText(loginHint);
            }
            new android.app.AlertDialog.Builder(activity)
                    .setTitle(R.string.msal_sign_in_title)
                    .setView(username)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        String name = username.getText().toString().trim();
                        if (name.isEmpty()) {
                            callback.onError(new MsalException("invalid_parameter", "No account name was entered."));
                            return;
                        }
                        // Every sign-in gets a fresh random id, so the same name signed in twice
                        // gets a different oid claim, whereas an identity-platform account keeps
                        // one object id.
                        Account account = new Account(name, UUID.randomUUID().toString());
                        prefs().edit().putString(KEY_USERNAME, account.username).putString(KEY_ID, account.id).apply();
                        callback.onSuccess(new Result(issueToken(account, scopes), account));
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.onCancel())
                    .setOnCancelListener(dialog -> callback.onCancel())
                    .show();
        });
    }

    private String issueToken(Account account, String[] scopes) {
        JSONObject claims = new JSONObject();
        try {
            claims.put("aud", clientId);
            claims.put("oid", account.id);
            claims.put("upn", account.username);
            claims.put("scp", scopes != null ? TextUtils.join(" ", scopes) : "");
            claims.put("iat", System.currentTimeMillis() / 1000);
            claims.put("jti", UUID.randomUUID().toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // The token is only the base64url-encoded claims JSON, with no header or signature, unlike
        // the server-issued tokens MSAL returns.
        return Base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private Account storedAccount() {
        SharedPreferences prefs = prefs();
        String username = prefs.getString(KEY_USERNAME, null);
        String id = prefs.getString(KEY_ID, null);
        return username != null && id != null ? new Account(username, id) : null;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static final class Account implements IAccount {
        final String username;
        final String id;

        Account(String username, String id) {
            this.username = username;
            this.id = id;
        }

        @Override
        public String getUsername() {
            return username;
        }
    }

    private static final class Result implements IAuthenticationResult {
        private final String accessToken;
        private final IAccount account;

        Result(String accessToken, IAccount account) {
            this.accessToken = accessToken;
            this.account = account;
        }

        @Override
        public String getAccessToken() {
            return accessToken;
        }

        @Override
        public IAccount getAccount() {
            return account;
        }
    }
}
