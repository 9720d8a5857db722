/*
 * Shows the help page in a WebView, with a bug-report button. beforeSetView picks the help URL
 * from the locale and tries to create a Sonic session. initWebView configures the WebView and
 * starts the load through the session client or by plain URL. Each title callback stores the URL
 * and title in pageHistory and updates the toolbar, and going back removes the last entry and
 * shows the previous title. Links that are not http or https are handed to other apps. The "email"
 * and "data" extras set by the start methods are passed on to the bug-report screen.
 */
package com.jaltalin.linkus.business.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daren.ring.R;
import com.jaltalin.linkus.business.setting.bugreport.SettingBugReportActivity;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.widget.ProgressWebView;
import com.jaltalin.linkus.model.AccountModel;

import com.tencent.sonic.sdk.SonicEngine;
import com.tencent.sonic.sdk.SonicSession;
import com.tencent.sonic.sdk.SonicSessionConfig;

import log.Logger;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import app.login.AccountManager;

import app.blur.BrandConfig;

import web.SonicJsBridge;
import web.SessionClient;

public class HelpAndFeedbackActivity extends ToolBarActivity {

    /**
     * Maps each visited URL to its title in insertion order, so the last entry is the current
     * page. Putting a URL that is already present updates its title but keeps its original
     * position.
     */
    private final LinkedHashMap<String, String> pageHistory = new LinkedHashMap<>();
    private ProgressWebView webView;
    private String helpUrl;
    private SonicSession webSession;
    private SessionClient sonicSession = null;

    public HelpAndFeedbackActivity() {
        super(R.layout.activity_help_and_feedback, R.string.feedback_help);
    }

    /**
     * Walks the whole map to reach the final entry. Returns null for an empty map.
     */
    private <K, V> Map.Entry<K, V> lastEntry(LinkedHashMap<K, V> linkedHashMap) {
        Iterator<Map.Entry<K, V>> it = linkedHashMap.entrySet().iterator();
        Map.Entry<K, V> lastEntry = null;
        while (it.hasNext()) {
            lastEntry = it.next();
        }
        return lastEntry;
    }

    /**
     * Example: with history {help URL: "Help", A: "Page A"}, going back removes A and the title
     * becomes "Help". If the map ends up empty, the default help string is used.
     */
    private void goBackInHistory() {
        webView.goBack();
        Map.Entry lastEntry = lastEntry(pageHistory);
        if (lastEntry != null) {
            pageHistory.remove(lastEntry.getKey());
        }
        Map.Entry previousEntry = lastEntry(pageHistory);
        updateTitle(previousEntry == null ? getString(R.string.feedback_help) : (String) previousEntry.getValue());
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        webView.setCallBack(((url, title) -> recordPage(url, title)));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                if (webSession != null) {
                    webSession.getSessionClient().pageFinish(url);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return shouldInterceptRequest(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webRequest) {
                String url = webRequest.getUrl().toString();
                // Schemes other than http and https are opened with ACTION_VIEW. Returning true
                // stops the WebView from loading them. If no app can open the link, the exception
                // is printed and nothing else happens.
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    try {
                        // Hand non-web schemes to another app
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return true;
                } else {
                    webView.loadUrl(url);
                    return false;
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (webSession != null) {
                    return (WebResourceResponse) webSession.getSessionClient().requestResource(url);
                }
                return null;
            }
        });
        settings.setJavaScriptEnabled(true);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        Intent intent = getIntent();
        intent.putExtra("loadUrlTime", System.currentTimeMillis());
        webView.addJavascriptInterface(new SonicJsBridge(this.sonicSession, intent), "sonic");
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setSaveFormData(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // The load starts here, so helpUrl and sonicSession must already be set when findView
        // calls initWebView.
        if (sonicSession != null) {
            sonicSession.bindWebView(webView);
            sonicSession.clientReady();
        } else {
            webView.loadUrl(helpUrl);
        }
    }

    private boolean isChineseLocale() {
        Locale locale;
        // From Android N the first locale of the list is used, and the single legacy locale before
        // that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = getResources().getConfiguration().locale;
        }
        String language = locale.getLanguage();
        // A language code of "zh" gives true, and the result selects which help URL BrandConfig
        // returns.
        return language.endsWith("zh");
    }

    private void recordPage(String url, String title) {
        pageHistory.put(url, title);
        updateTitle(title);
    }

    private void onReportBugClick(View view) {
        SettingBugReportActivity.startWithEmail(this, getIntent().getStringExtra("email"), getIntent().getStringExtra("data"));
    }

    private void updateTitle(String title) {
        if (title != null && title.startsWith("https://")) {
            setActionBarTitle(R.string.feedback_help);
        } else {
            setActionBarTitle(title);
        }
    }

    /**
     * The extras come from the saved account. With no account they are missing, and the bug report
     * then receives null for both.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, HelpAndFeedbackActivity.class);
        AccountModel acc = AccountManager.getInstance().getSavedAccount();
        if (null != acc) {
            intent.putExtra("email", acc.getLoginName());
            intent.putExtra("data", acc.getPbxidentify());
        }
        context.startActivity(intent);
    }

    public static void startWithAccount(Context context, String email, String data) {
        Intent intent = new Intent(context, HelpAndFeedbackActivity.class);
        intent.putExtra("email", email);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    @Override
    public void beforeSetView() {
        this.helpUrl = BrandConfig.getHelpUrl(this, isChineseLocale());
        Logger.log("help url = %s", helpUrl);
        SonicSessionConfig.Builder builder = new SonicSessionConfig.Builder();
        builder.setSupportLocalServer(true);
        this.webSession = SonicEngine.getInstance().createSession(this.helpUrl, builder.build());
        if (this.webSession != null) {
            SessionClient client = new SessionClient();
            sonicSession = client;
            webSession.bindClient(client);
            return;
        }
        Logger.log("create session fail!");
    }

    @Override
    public void findView() {
        webView = (ProgressWebView) findViewById(R.id.pWebView);
        initWebView();
        String title = getString(R.string.feedback_help);
        // Seeds the history with the start URL, so going back to the first page restores the
        // default title.
        pageHistory.put(this.helpUrl, title);
        // NoDoubleClickListener filters repeated taps, so a fast double tap does not open two
        // bug-report screens.
        findViewById(R.id.btn_report_bug).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                onReportBugClick(v);
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (this.webView.canGoBack()) {
            goBackInHistory();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (webSession != null) {
            webSession.destroy();
            webSession = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Going back in history consumes the key. Otherwise the activity finishes and the key is
        // still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.webView.canGoBack()) {
                goBackInHistory();
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
}
