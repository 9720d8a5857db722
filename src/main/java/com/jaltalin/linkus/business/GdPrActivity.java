/*
 * Shows the privacy policy in a WebView and, when opened with type 1, makes the user agree or
 * refuse before going on. loadData gets the policy HTML in the background, either by downloading
 * it for the P series or by asking the SDK up to ten times, into privacypolicy.html in the app
 * directory. It then loads that file by URL, and any failure shows a retry view that calls
 * loadData again. Agreeing calls the SDK up to three times and, on success, updates the saved
 * login data and moves on; refusing logs the user out. The IS409 extra makes the screen read login
 * data from the intent and skip the saved-state update and navigation.
 */
package com.jaltalin.linkus.business;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.daren.ring.R;
import com.github.nukc.stateview.StateView;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.ActivityTracker;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import filedownload.FileDownloader;
import com.jaltalin.linkus.libs.utils.FileUtils2;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.SystemUtils;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.LoginResultModel;
import com.jaltalin.linkus.model.ResultModel;

import app.support.AppEnvironment;
import app.support.AppManager;
import app.login.LoginManager;
import app.login.LogoutManager;
import app.login.SdkApiHolder;
import app.blur.BrandConfig;
import app.directory.ExtensionManager;

import log.Logger;

import java.io.File;

/**
 * 隐私声明
 */
public class GdPrActivity extends ToolBarActivity {

    /**
     * isFrom409 comes from the IS409 extra. hasLoginData is true only for login data of a
     * supported server type, and it decides both the agreePolicy refresh flag and whether the
     * confirm time is shown.
     */
    private boolean isFrom409, hasLoginData;
    private WebView webView;
    private TextView tvTitle;
    /**
     * Read from the intent, -1 if absent. Type 1 shows the agree and refuse buttons and hides the
     * back arrow and the confirm time; only type 0 lets the back key work.
     */
    private int type = -1;
    private LinearLayout buttonLayout;
    private Button btnAgree;
    private String htmlUrl;

    public GdPrActivity() {
        super(R.layout.activity_gd_pr, R.string.setting_ppa);
    }

    /**
     * Page events drive the screen: a finished load reveals the content and, for type 1, the
     * buttons.
     */
    private final WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.info("onPageStarted");

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.info("onPageFinished url:%s", url);
            // The buttons appear only after the page has loaded. Agree is re-enabled here because
            // showNetworkError may have disabled it.
            if (type == 1) {
                buttonLayout.setVisibility(View.VISIBLE);
            } else {
                buttonLayout.setVisibility(View.GONE);
            }

            btnAgree.setEnabled(true);
            showDataView();
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Logger.info("onReceivedError errorcode:%d, error:%s", error.getErrorCode(), error.getDescription());
        }
    };

    @Override
    public void findView() {
        type = getIntent().getIntExtra("type", -1);
        isFrom409 = getIntent().getBooleanExtra("IS409", false);
        webView = findViewById(R.id.wv_content);
        tvTitle = findViewById(R.id.tv_gdpr_title);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(webViewClient);
        buttonLayout = findViewById(R.id.ll_btn);
        btnAgree = findViewById(R.id.btn_agree);
        // Type 1 is a mandatory prompt, so the back arrow and the confirm-time title are hidden.
        if (type == 1) {
            showBack(false);
            tvTitle.setVisibility(View.GONE);
        }

        // A 409 start carries its login data in the data extra; otherwise the saved login result
        // is used.
        LoginResultModel loginResultModel = isFrom409 ? CompatUtils.getSerializableExtraCompat(getIntent(), "data", LoginResultModel.class) : LoginManager.getInstance().getLoginResultModel();
        hasLoginData = LoginManager.getInstance().isSupportedServerType(loginResultModel);
        // The state view wraps the WebView so the loading, content and retry views can take its
        // place.
        stateView = StateView.inject(webView);
        setEmptyStateViewResId(R.drawable.default_page_error, R.string.nonetworktip_error);
        setListener();
        loadData();
    }

    @Override
    public AssetManager getAssets() {
        // Always hand out the AssetManager of the resources
        AssetManager assets = getResources().getAssets();
        return assets;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored unless type is 0, so a type 1 prompt can only be left by agreeing or
        // refusing.
        if (type == 0) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.Q)
    protected void onResume() {
        super.onResume();
        // Night mode is checked on every resume, so the page's darkening follows a theme change
        // made while the screen was away.
        boolean isDarkMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        CompatUtils.setAlgorithmicDarkening(webView.getSettings(), isDarkMode);
    }

    public void setListener() {
        //拒绝
        findViewById(R.id.btn_refuse).setOnClickListener(v -> {
            Logger.info("拒绝 GDPR协议");

            new BackgroundTask<Void, Void, Integer>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Only servers supporting four multi call are told about the refusal; for
                    // others the task returns 0 without any call.
                    if (LoginManager.getInstance().supportsFourMultiCall()) {
                        showProgressDialog(R.string.public_saving);
                    }
                }

                @Override
                protected Integer doInBackground(Void... voids) {
                    if (LoginManager.getInstance().supportsFourMultiCall()) {
                        return SdkApiHolder.getInstance().getSdkApi().disagreeGdpr().getCode();
                    } else {
                        return 0;
                    }
                }

                @Override
                protected void onPostExecute(final Integer result) {
                    super.onPostExecute(result);
                    closeProgressDialog();
                    // The user is logged out whatever code the refusal call returned.
                    LogoutManager.getInstance().logoutWithMessage(null);
                }
            }.executeParallel();
        });

        //同意
        findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the tap does nothing and shows no message.
                if (!isNetworkConnected()) {
                    return; //网络错误时点击完成按钮，不做任何操作
                }
                showProgressDialog(R.string.public_saving);
                Logger.info("同意 GDPR协议");

                new BackgroundTask<Void, Void, Integer>() {
                    @Override
                    protected Integer doInBackground(Void... voids) {
                        int result = 1;
                        int index = 0;
                        int maxCount = 3;
                        // refresh is 1 when login data exists and 0 otherwise, and goes to
                        // agreePolicy as its third argument.
                        int refresh = hasLoginData ? 1 : 0;
                        // Makes at most three calls. For example, codes 5, 5, 0 stop after the
                        // third call and return 0, while three failures return the last code.
                        while (result != 0) {
                            if (index >= maxCount) {
                                return result;
                            }

                            result = AppSdk.agreePolicy("privacypolicy", "privacypolicy", refresh);

                            index++;
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(final Integer result) {
                        super.onPostExecute(result);
                        closeProgressDialog();
                        if (result == 0) {
                            onAgreeSuccess();
                        } else {
                            // A failed agreement is only logged; the screen stays open and Agree
                            // can be tapped again.
                            Logger.info("同意 GDPR协议 失败 error code=%d", result);
                        }
                    }
                }.executeParallel();
            }
        });
    }

    private void onAgreeSuccess() {
        hidePrivacyPolicy();
        // A 409 start only finishes this screen. Otherwise, if the app is not ready,
        // WelcomeActivity starts in a new, cleared task; if it is ready, every activity but the
        // main one is finished.
        if (!isFrom409) {
            if (!App.getInstance().isReady()) {
                Intent intent = new Intent(activity, WelcomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                AppManager.finishAllExceptMain();
            }
        }
        finish();
    }

    private void hidePrivacyPolicy() {
        // For a 409 start the saved login result is left untouched; otherwise its
        // show-privacy-policy flag is saved as "no".
        if (isFrom409) {
            return;
        }

        LoginResultModel model = LoginManager.getInstance().getLoginResultModel();
        model.setShowPrivacyPolicy("no");
        LoginManager.getInstance().saveLoginResultModel(model);
    }

    @NonNull
    private static Intent createIntent(Context context, int typeIn, boolean isFrom409) {
        Logger.info("GdPrActivity start type,is409:" + typeIn + ";" + isFrom409);
        Intent intent = new Intent(context, GdPrActivity.class);
        intent.putExtra("type", typeIn);
        intent.putExtra("IS409", isFrom409);
        // NEW_TASK lets callers start this screen from a non-activity context, and SINGLE_TOP
        // reuses an instance that is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void start(Context context, int typeIn, boolean isFrom409) {
        context.startActivity(createIntent(context, typeIn, isFrom409));
    }

    public static void startWithLoginData(Context context, int typeIn, boolean isFrom409, LoginResultModel modelIn) {
        Intent intent = createIntent(context, typeIn, isFrom409);
        // The data extra is read by findView on a 409 start and by isPSeriesPolicy when no login
        // result is saved.
        intent.putExtra("data", modelIn);
        context.startActivity(intent);
    }

    private void onReloadClick(View view) {
        // A reload waits 400 ms before loadData runs again.
        webView.postDelayed(this::loadData, 400);
    }

    @Override
    public void showNetworkError() {
        // For type 1 the buttons stay visible with Agree disabled, so the user can still refuse
        // after a failed fetch.
        if (type == 1) {
            buttonLayout.setVisibility(View.VISIBLE);
            btnAgree.setEnabled(false);
        }
        tvTitle.setVisibility(View.GONE);

        // Children 1, 2 and 3 of the retry layout are cast as the image, the tip text and the
        // button; if that layout changes, these casts break.
        ViewGroup layout = (ViewGroup) stateView.showRetry();
        ImageView image = (ImageView) layout.getChildAt(1);
        TextView tip = (TextView) layout.getChildAt(2);
        TextView btn = (TextView) layout.getChildAt(3);

        image.setImageResource(R.drawable.default_page_error);
        tip.setText(R.string.login_gdpr_failedfetch);
        btn.setText(R.string.public_reload);
        btn.setBackgroundResource(R.drawable.selector_button_blue);
        btn.setOnClickListener(this::onReloadClick);
    }

    private void showConfirmTime(int type) {
        LoginResultModel loginResultModel = LoginManager.getInstance().getLoginResultModel();
        ExtensionModel loginExtension = ExtensionManager.getInstance().getLoginExtension();
        if (loginResultModel == null || loginExtension == null) {
            return;
        }

        new BackgroundTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(final Void... params) {
                // Type 1 never shows the confirm time, so the task returns 1 and the title stays
                // hidden.
                if (type == 1) {
                    return 1;
                }

                // If login returned no confirm time, it is fetched once, read from the
                // gdpr_confirm_time field of the result object and saved. A failed fetch returns
                // 1, which hides the title.
                if (TextUtils.isEmpty(loginResultModel.getGdprConfirmTime())) {
                    // 登陆返回gdprConfirmTime为空，再获取一次
                    ResultModel resultModel = AppSdk.getGdprConfirmTime();
                    if (resultModel != null && resultModel.getCode() == 0) {
                        JSONObject jsonObject = JSON.parseObject(resultModel.getObject().toString());
                        String gdprConfirmTimeStr = jsonObject.getString("gdpr_confirm_time");
                        loginResultModel.setGdprConfirmTime(gdprConfirmTimeStr);
                        // 保存在LoginResultModel
                        LoginManager.getInstance().saveLoginResultModel(loginResultModel);
                    } else {
                        return 1;
                    }
                }
                return 0;
            }

            @Override
            protected void onPostExecute(final Integer result) {
                super.onPostExecute(result);
                if (result == 0) {
                    tvTitle.setVisibility(View.VISIBLE);
                    // The email is added in parentheses only when present, so an empty email
                    // leaves just the name in the tip.
                    String email = TextUtils.isEmpty(loginExtension.getEmail()) ? "" : String.format("(%s)", loginExtension.getEmail());
                    String name = loginExtension.getName() + email;
                    String gdprConfirmTime = loginResultModel.getGdprConfirmTime();

                    String tip = getString(R.string.settings_gdpr_gdpr_confirm_time, name, gdprConfirmTime);
                    tvTitle.setText(tip);
                } else {
                    tvTitle.setVisibility(View.GONE);
                }
            }

        }.executeParallel();
    }

    private boolean isPSeriesPolicy() {
        LoginResultModel loginResultModel = LoginManager.getInstance().getLoginResultModel();
        // Falls back to the intent's data extra when no login result is saved, as on a 409 start.
        if (loginResultModel == null) {
            loginResultModel = CompatUtils.getSerializableExtraCompat(getIntent(), "data", LoginResultModel.class);
        }
        // 适配P系列
        return !BrandConfig.isAltPortEdition() &&
                LoginManager.getInstance().isSupportedServerType(loginResultModel) && loginResultModel.getPApiVersion() < 4;
    }

    private void loadData() {
        // The buttons stay hidden until onPageFinished shows them.
        buttonLayout.setVisibility(View.GONE);
        showLoadingView();
        // 网络异常，显示网络错误界面
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showNetworkError();
            return;
        }

        if (hasLoginData) {
            // 有登录数据才获取确认时间
            showConfirmTime(type);
        } else {
            // 登录前不显示确认时间
            tvTitle.setVisibility(View.GONE);
        }

        new BackgroundTask<Void, Void, String>() {

            @Override
            protected String doInBackground(final Void... params) {
                // Cleared first so that a load that fails returns empty and leads to the retry
                // view.
                htmlUrl = "";

                String theme = "light";
                if (SystemUtils.isDarkMode(activity)) {
                    theme = "dark";
                }
                if (isPSeriesPolicy()) {
                    // P系列预加载
                    String gdprUrl = AppSdk.getPSeriesGdprUrl();
                    if (!TextUtils.isEmpty(gdprUrl)) {
                        FileUtils2.deleteRecursively(AppEnvironment.getAppDir() + "/privacypolicy.html");
                        FileDownloader.getInstance().downloadFile(gdprUrl, AppEnvironment.getAppDir(), "privacypolicy.html", new FileDownloader.DownloadCallback() {


                            @Override
                            public void onSuccess(String path) {
                                if (SystemUtils.isDarkMode(activity)) {
                                    FileUtils2.replaceTextInFile(new File(AppEnvironment.getAppDir() + "/privacypolicy.html"), "\\{mode\\}", "dark-mode");
                                }
                                htmlUrl = "file:///" + AppEnvironment.getAppDir() + "/privacypolicy.html";
                                Logger.debug("onFinish filePath=%s", htmlUrl);
                            }

                            @Override
                            public void onError(Exception e) {
                                Logger.error("onDownloadError", e);
                            }
                        });
                    }
                } else {
                    String currentLanguage = ActivityTracker.getCurrentLanguage();
                    int result = 1;
                    int count = 0;
                    int temp = 10;
                    while (result != 0 && count < temp) {
                        //尝试10次，全部失败放弃
                        result = AppSdk.getPrivatePolicyBlock(currentLanguage, theme);
                        count++;
                    }
                    // The URL is set only when the last SDK call returned 0 and privacypolicy.html
                    // exists in the app directory; otherwise the result stays empty.
                    if (result == 0) {
                        File htmlPath = new File(AppEnvironment.getAppDir() + "/privacypolicy.html");
                        Logger.debug("htmlPath ==>> " + htmlPath.getAbsolutePath());
                        if (htmlPath.exists()) {
                            htmlUrl = "file:///" + AppEnvironment.getAppDir() + "/privacypolicy.html";
                        }
                    }
                }
                Logger.debug("htmlUrl == " + htmlUrl);
                return htmlUrl;
            }

            @Override
            protected void onPostExecute(final String result) {
                super.onPostExecute(result);
                // An empty result shows the retry view. Otherwise, in dark mode, the {mode}
                // placeholder in the file is replaced with dark-mode before the page loads.
                if (!TextUtils.isEmpty(result)) {
                    if (SystemUtils.isDarkMode(activity)) {
                        FileUtils2.replaceTextInFile(new File(AppEnvironment.getAppDir() + "/privacypolicy.html"), "\\{mode\\}", "dark-mode");
                    }
                    webView.loadUrl(result);
                } else {
                    showNetworkError();
                    Logger.info("LoadGDPR fail!!!");
                }
            }

        }.executeParallel();

    }

}
