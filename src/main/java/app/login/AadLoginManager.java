/*
 * Signs a user in through MSAL in single-account mode, then uses the access token to list
 * Microsoft Graph applications and find a redirect URI containing the collaboration callback path.
 * What is left of that URI once the scheme and path are removed becomes the account's pbx
 * identity, and the LoginPresenter then completes the login. init must run first: a worker task
 * builds the client and loads any cached account. signIn keeps the presenter and either starts
 * interactive sign-in or, when an account is already known, requests a token with the Graph scope.
 * clientApp and account are shared by init, signIn and signOut.
 */
package app.login;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.daren.ring.R;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.ICurrentAccountResult;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;
import com.jaltalin.linkus.business.login.LoginPresenter;
import com.jaltalin.linkus.libs.base.BaseActivity;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.model.AccountModel;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;

import log.Logger;
import app.support.AppEnvironment;
import app.threadpool.ThreadPoolManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AadLoginManager {
    /**
     * Read and written under double-checked locking in getInstance; volatile keeps another thread
     * from seeing a half-built instance.
     */
    private static volatile AadLoginManager instance;
    private ISingleAccountPublicClientApplication clientApp;
    /**
     * A null account sends the next signIn to interactive sign-in. It is set from the cache by
     * initMsal, replaced after each successful authentication and cleared by signOut.
     */
    private IAccount account;
    /**
     * Assigned on every signIn call, even when the network check then stops it; used only once a
     * redirect URI matches.
     */
    private LoginPresenter loginCallback;
    /**
     * Created on the first request from the application context, so the queue does not hold an
     * activity.
     */
    private RequestQueue requestQueue;

    public static AadLoginManager getInstance() {
        if (instance == null) {
            synchronized (AadLoginManager.class) {
                if (instance == null) {
                    instance = new AadLoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取认证回调
     *
     * @param baseActivity 当前activity
     * @return AuthenticationCallback
     */
    private AuthenticationCallback createAuthCallback(BaseActivity baseActivity) {
        // Each call builds a new callback tied to the given activity; it serves both interactive
        // sign-in and acquireToken.
        return new AuthenticationCallback() {
            @Override
            public void onSuccess(IAuthenticationResult authenticationResult) {
                Logger.info("Successfully authenticated");

                account = authenticationResult.getAccount();

                AccountModel accountInfo = new AccountModel();
                // Mode and login name are set up front; the pbx identity and login type are filled
                // in only when a URI matches.
                accountInfo.setLoginMode("lcs");
                accountInfo.setLoginName(authenticationResult.getAccount().getUsername());
                // Each failure branch below closes this dialog; on the success path it is left to
                // loginCallback.
                baseActivity.showLargeProgressDialog(R.string.login_logging);
                //new request
                requestWithToken(authenticationResult, baseActivity, "https://graph.microsoft.com/v1.0/applications", response -> {
                    String responseText = response.toString();
                    Logger.info("getAADCallback onResponse:" + responseText);
                    if (!TextUtils.isEmpty(responseText)) {
                        try {
                            // A quick check on the raw text in two forms, with a backslash before
                            // each slash and with plain slashes, so the match holds however
                            // toString writes slashes.
                            if ((responseText.contains("\\/integration\\/callback\\/api\\/collaboration\\/azureactivedirectory\\/")
                                    || responseText.contains("/integration/callback/api/collaboration/azureactivedirectory/"))) {

                                // Walks each application in value and each of its
                                // web.redirectUris; the first URI containing the path wins and
                                // returns at once, so any later matches are ignored.
                                JSONArray jsonArray = response.getJSONArray("value");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                        if ((jsonObject.toString().contains("\\/integration\\/callback\\/api\\/collaboration\\/azureactivedirectory\\/")
                                                || jsonObject.toString().contains("/integration/callback/api/collaboration/azureactivedirectory/"))) {
                                            // If a matching application has no web object or no
                                            // redirectUris, getJSONObject throws, and the catch
                                            // below reports the failure.
                                            JSONArray uris = jsonObject.getJSONObject("web").getJSONArray("redirectUris");

                                            if (uris != null && uris.length() > 0) {
                                                for (int j = 0; j < uris.length(); j++) {
                                                    String uri = uris.get(j).toString();
                                                    if (uri.contains("/integration/callback/api/collaboration/azureactivedirectory/")) {
                                                        // Both removals are plain text replaces: a URI made
                                                        // of scheme, host and the path alone leaves just the
                                                        // host, and any text after the path stays attached.
                                                        String pbxid = uri.replace("https://", "");
                                                        pbxid = pbxid.replace("/integration/callback/api/collaboration/azureactivedirectory/", "");
                                                        accountInfo.setPbxidentify(pbxid);
                                                        accountInfo.setLoginType(4);
                                                        loginCallback.login(baseActivity, accountInfo, false, false);
                                                        return;
                                                    }
                                                }
                                            }

                                        }
                                    }
                                }
                                // Reached when the raw text matched but none of the redirect URIs
                                // contains the path.
                                baseActivity.showToast(R.string.cti_faild);
                                baseActivity.closeProgressDialog();
                                Logger.warn("getAADCallback no matching redirect uri");
                            } else {
                                baseActivity.showToast(R.string.cti_faild);
                                baseActivity.closeProgressDialog();
                                Logger.warn("getAADCallback json is null or invalid");
                            }

                        } catch (JSONException e) {
                            baseActivity.showToast(R.string.cti_faild);
                            baseActivity.closeProgressDialog();
                            Logger.error(e, "getAADCallback json");
                        }
                    } else {
                        baseActivity.showToast(R.string.cti_faild);
                        baseActivity.closeProgressDialog();
                        Logger.warn("getAADCallback json is null or invalid");
                    }
                }, error -> {
                    baseActivity.showToast(R.string.cti_faild);
                    baseActivity.closeProgressDialog();
                    Logger.error(error, "getAADCallback Volley get url onErrorResponse");
                });
            }

            @Override
            public void onError(MsalException throwable) {
                // No progress dialog is open yet at this stage, because it is only shown in
                // onSuccess, so logging is all this does.
                Logger.error(throwable, "getAADCallback");
            }

            @Override
            public void onCancel() {
                Logger.warn("getAADCallback User cancelled login.");
            }
        };
    }

    /**
     * The configured string is lowercased and split on spaces, so one string can hold several
     * scopes; here it gives the single element user.read.
     */
    private String[] getSignInScopes() {
        String msftGraphConfigScopeStr = "user.read";
        return msftGraphConfigScopeStr.toLowerCase().split(" ");
    }

    private String[] getGraphScopes() {
        // Gives application.read.all, which the applications list request needs.
        String msftGraphConfigScopeStr = "Application.Read.All";
        return msftGraphConfigScopeStr.toLowerCase().split(" ");
    }

    /**
     * Runs as a FutureTask on the data-sync pool, since the synchronous MSAL factory and
     * getCurrentAccount block. Errors go to the crash handler rather than being thrown, and the
     * finally notifies the pool manager whether init worked or not. It returns null only to
     * satisfy Callable.
     */
    private Void initMsal(BaseActivity context) throws Exception {
        try {
            clientApp = PublicClientApplication.createSingleAccountPublicClientApplication(
                    context, R.raw.auth_config_single_account);
            if (clientApp != null) {
                ICurrentAccountResult result = clientApp.getCurrentAccount();
                if (result != null) {
                    account = result.getCurrentAccount();
                }
            }
        } catch (Exception e) {
            AppEnvironment.handleCrash(e, "LoginByAADManager init");
        } finally {
            ThreadPoolManager.getInstance().removeFirstSdkTask();
        }
        return null;
    }

    public void init(BaseActivity context) {
        // Returns at once; until the task finishes, clientApp is null and signIn goes no further
        // than the network check.
        FutureTask<Void> task = new FutureTask<>(() -> this.initMsal(context));
        ThreadPoolManager.getInstance().submitDataSyncTask(task);
    }

    /**
     * Signs in interactively, or acquires a token if an account is already known.
     */
    public void signIn(BaseActivity context, LoginPresenter loginPresenter) {
        loginCallback = loginPresenter;
        // With no network, the user gets a toast and nothing else happens; a null clientApp or
        // presenter makes the rest a silent no-op.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showBottomToast(R.string.nonetworktip_error);
            return;
        }
        if (clientApp != null && loginPresenter != null) {
            if (account != null) {
                acquireTokenSilently(context);
                return;
            }
            // Interactive sign-in with no login hint, asking only for user.read.
            clientApp.signIn(context, null, getSignInScopes(), createAuthCallback(context));
        }
    }

    /**
     * Signs the user out and "forgets" their account. This will cause the next acquireToken request to
     * return a token interactively.
     */
    public boolean signOut() {
        boolean isSignOut = false;
        // Returns false when there is no client or account, or when the MSAL call throws.
        if (clientApp != null && account != null) {
            try {
                //call the signout API helper method
                this.account = null;
                isSignOut = clientApp.signOut();
            } catch (MsalException | InterruptedException e) {
                e.printStackTrace();
            }
        }
        return isSignOut;
    }

    /**
     * Use MSAL to acquireToken for the end-user
     * Callback will call Graph api w/ access token
     */
    private void acquireTokenSilently(BaseActivity baseActivity) {
        if (clientApp == null) {
            return;
        }

        // Requests a token with the Graph scope; the shared callback then runs the same
        // applications lookup.
        clientApp.acquireToken(baseActivity, getGraphScopes(), createAuthCallback(baseActivity));
    }

    /**
     * Make an HTTP request to obtain the default graph response
     *
     * @param authenticationResult the authenticated account.
     * @param context activity context
     * @param url http url
     * @param listener volley listener
     * @param errorListener volley error listener
     */
    private void requestWithToken(final IAuthenticationResult authenticationResult, final Context context,
            final String url,
            @NonNull final Response.Listener<JSONObject> listener,
            @NonNull final Response.ErrorListener errorListener) {
        // With no usable token, no request is sent and neither listener is called.
        if (authenticationResult == null || authenticationResult.getAccessToken() == null ||
                authenticationResult.getAccessToken().length() == 0) {
            Logger.warn("authenticationResult is null");
            return;
        }
        //Create an RequestQueue for queuing Http Requests
        if (requestQueue == null) {
            // Created once and reused for each later request.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        RequestQueue rq = requestQueue;

        JSONObject apiParameters = new JSONObject();
        try {
            apiParameters.put("key", "value");
        } catch (Exception e) {
            Logger.info("Failed to put parameters: " + e);
        }

        //Create a GET request to interact with the web api
        //with a JSON response
        final JsonObjectRequest request = new JsonObjectRequest(0, url,
                apiParameters, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + authenticationResult.getAccessToken());
                headers.put("ConsistencyLevel", "eventual");
                return headers;
            }
        };

        Logger.info("Adding HTTP GET to Queue, Request: " + request);
        // 3000 ms timeout and one retry; with a backoff multiplier of 1 the retry's timeout grows
        // to 3000 + 3000 × 1 = 6000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(
                3000,
                1,
                1.0f));

        // Volley's default delivery runs the listeners on the main thread, so they can touch the
        // activity's dialogs and toasts.
        rq.add(request);
    }
}
