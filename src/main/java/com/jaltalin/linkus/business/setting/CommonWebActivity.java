/*
 * Shows one of three web pages in a WebView, chosen by the "type" extra: terms of service, free
 * trial or privacy policy. beforeSetView resolves the URL and, for terms and free trial, tries to
 * create a Sonic session. findView then configures the WebView and loads the page through the
 * session client if one exists, or by plain URL otherwise. The WebViewClient passes page finishes
 * and resource requests to the session and records main-frame errors in loadFailed, which decides
 * between the page and the network-error state. Back walks the WebView history before closing, and
 * onDestroy destroys the session.
 */
package com.jaltalin.linkus.business.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;

import com.daren.ring.R;
import com.github.nukc.stateview.StateView;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.widget.ProgressWebView;

import com.tencent.sonic.sdk.SonicEngine;
import com.tencent.sonic.sdk.SonicSession;
import com.tencent.sonic.sdk.SonicSessionConfig;

import log.Logger;

import app.login.PrivacyDialog;

import app.blur.BrandConfig;

import web.SonicJsBridge;
import web.SessionClient;

public class CommonWebActivity extends ToolBarActivity {

    private ProgressWebView webView;
    /**
     * Set by main-frame errors and cleared when loadContent starts a load. After a failure, page
     * finishes show the network error until the next load.
     */
    private boolean loadFailed = false;
    /**
     * Stays null when "type" matches none of the constants, including the default 0 used when the
     * extra is missing.
     */
    private String pageUrl = null;
    /**
     * Null for the privacy policy or when createSession fails, which is why every use checks it
     * first.
     */
    private SonicSession webSession;
    /**
     * Client bound to webSession. It is non-null only when the session was created, and then
     * loadContent loads through it instead of loadUrl.
     */
    private SessionClient sonicSession = null;

    public CommonWebActivity() {
        super(R.layout.activity_common_web);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings settings = this.webView.getSettings();
        // Each page title the ProgressWebView reports becomes the toolbar title.
        this.webView.setCallBack(((url, title) -> onTitleReceived(url, title)));
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                Logger.log("vasSonic onPageFinished");
                if (webSession != null) {
                    webSession.getSessionClient().pageFinish(url);
                }
                if (loadFailed) {
                    CommonWebActivity.this.showNetworkError();
                } else {
                    CommonWebActivity.this.showDataView();
                }
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest wReq, WebResourceError wResError) {
                super.onReceivedError(webView, wReq, wResError);
                Logger.log("vasSonic onReceivedError isForMainFrame() = %b", wReq.isForMainFrame());
                // Only main-frame errors mark the load as failed. A failed sub-resource, such as
                // an image, still lets the page be shown.
                if (wReq.isForMainFrame()) {
                    CommonWebActivity.this.loadFailed = true;
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // The request-based overload delegates to the URL overload so both entry points go
                // through the session.
                return shouldInterceptRequest(view, request.getUrl().toString());
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (webSession != null) {
                    // With no session this returns null, and the WebView then fetches the resource
                    // itself.
                    return (WebResourceResponse) webSession.getSessionClient().requestResource(url);
                }
                return null;
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }
        });
        settings.setJavaScriptEnabled(true);
        // Removes this interface name before the "sonic" bridge is added.
        this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
        Intent intent = getIntent();
        // The bridge receives the intent with the current time stored under "loadUrlTime".
        intent.putExtra("loadUrlTime", System.currentTimeMillis());
        // The bridge captures whatever sonicSession holds at this moment, so it must already be
        // set before initWebView runs.
        this.webView.addJavascriptInterface(new SonicJsBridge(sonicSession, intent), "sonic");
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setSaveFormData(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    private void onTitleReceived(String url, String title) {
        setActionBarTitle(title);
    }

    private void loadContent() {
        // Resetting the flag on every load, the first and each retry, stops an earlier failure
        // from turning a successful reload into the error view.
        this.loadFailed = false;
        // With a session, the client drives the load once it is bound and marked ready. The return
        // skips loadUrl.
        if (this.sonicSession != null) {
            this.sonicSession.bindWebView(this.webView);
            this.sonicSession.clientReady();
            Logger.log("vasSonic clientReady");
            return;
        }
        this.webView.loadUrl(this.pageUrl);
    }

    /**
     * type should be one of TERM_OF_SERVICE, FREE_TRIAL or PRIVACY_POLICY. Any other value leaves
     * pageUrl null.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, CommonWebActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public void beforeSetView() {
        int type = getIntent().getIntExtra("type", 0);
        if (type == TERM_OF_SERVICE) {
            pageUrl = BrandConfig.getTermsUrl(this);
            Logger.log("term of service url = %s", pageUrl);
        } else if (type == FREE_TRIAL) {
            pageUrl = BrandConfig.getFreeTrialUrl(this);
            Logger.log("free trial url = %s", pageUrl);
        }else if(type == PRIVACY_POLICY){
            // The early return skips session creation, so the privacy policy always loads by plain
            // loadUrl.
            pageUrl = PrivacyDialog.getInstance().getPrivacyUrl(this.getApplicationContext());
            return;
        }

        SonicSessionConfig.Builder builder = new SonicSessionConfig.Builder();
        builder.setSupportLocalServer(true);
        // createSession may return null. In that case the failure is logged and loadContent falls
        // back to loadUrl.
        this.webSession = SonicEngine.getInstance().createSession(this.pageUrl, builder.build());
        if (this.webSession != null) {
            SessionClient client = new SessionClient();
            this.sonicSession = client;
            this.webSession.bindClient(client);
            return;
        }
        Logger.log("create session fail!");
    }

    @Override
    public void findView() {
        this.webView = (ProgressWebView) findViewById(R.id.web);
        initWebView();
        // The state view wraps the WebView. Its retry action, set in setListener, calls
        // loadContent again.
        stateView = StateView.inject(this.webView);
        setEmptyStateViewResId(R.drawable.default_page_network, R.string.nonetworktip_error);
        setListener();
        // When offline at start, the error view is shown and nothing loads until a retry.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            showNetworkError();
        } else {
            loadContent();
        }
    }

    private void setListener() {
        setRetryListener(() -> loadContent());
    }

    @Override
    public void onBackPressed() {
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroys the session before super.onDestroy and clears the field, so later null checks
        // skip it.
        if (webSession != null) {
            webSession.destroy();
            webSession = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Going back in history consumes the key; otherwise the activity finishes and the key
        // still goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.webView.canGoBack()) {
                this.webView.goBack();
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.Q)
    protected void onResume() {
        super.onResume();
        boolean nightMode;
        // uiMode is masked and compared, and the result is used as the night-mode flag. It is
        // re-read on every resume, so a theme change made while the screen was away takes effect.
        nightMode = (getResources().getConfiguration().uiMode & 48) == 32;
        CompatUtils.setAlgorithmicDarkening(this.webView.getSettings(), nightMode);
    }


    /**
     * These values travel in the "type" extra. The default 0 matches none of them.
     */
    static final int TERM_OF_SERVICE = 2;
    static final int FREE_TRIAL = 3;
    static final int PRIVACY_POLICY = 1;
}
