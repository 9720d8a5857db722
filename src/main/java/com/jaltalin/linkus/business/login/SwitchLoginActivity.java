/*
 * Runs the screen for logging in to another account. It hides the usual logo, forgot-password link
 * and footer, then fills the username, password and server-identifier (sn) fields from an
 * AccountModel. That model comes from the intent, the clipboard, a pending QR code, a scan result
 * or the reset-password screen, and it goes to a LoginPresenter for the login itself. The single
 * accountModel field is shared state: text watchers, the server-config fragment callback and the
 * result launcher all change it, and attemptLogin copies field values into it before calling
 * presenter.login. findView creates the presenter, the model, the view references, the listeners
 * and the result launcher that the other methods use.
 */
package com.jaltalin.linkus.business.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.daren.ring.R;
import com.jaltalin.linkus.business.resetpwd.ResetPassWordActivity;
import com.jaltalin.linkus.business.setting.CommonWebActivity;
import com.jaltalin.linkus.business.setting.HelpAndFeedbackActivity;
import com.jaltalin.linkus.business.setting.account.AccountManagerActivity;
import com.jaltalin.linkus.business.setting.bugreport.SettingBugReportActivity;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.BaseActivity;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.EditTextHelper;
import com.jaltalin.linkus.libs.utils.KeyboardUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.NotificationUtils;
import com.jaltalin.linkus.libs.utils.StatusBarUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.widget.CleanAbleEditText;
import com.jaltalin.linkus.libs.widget.ClickImageView;
import com.jaltalin.linkus.libs.widget.RoundCornerButton;
import com.jaltalin.linkus.model.AccountModel;
import com.jaltalin.linkus.zxing.QRcodeActivity;

import java.util.List;

import app.blur.BrandConfig;
import app.blur.SimpleTextWatcher;
import log.Logger;
import app.login.AadLoginManager;
import app.login.FloatWindowManager;
import app.login.LoginManager;
import app.login.PermissionManager;
import app.login.VideoCallManager;
import permission.PermissionRequester;
import app.support.AppManager;
import app.threadpool.ThreadPoolManager;

/**
 * Acts as ConfigListener so the server-config fragment can report changes through
 * onAccountChanged, and as LoginView so the presenter can show errors and clear the password.
 */
public class SwitchLoginActivity extends ToolBarActivity implements LoginServerConfigFragment.ConfigListener, LoginView {

    private LinearLayout loginLayout;
    private CleanAbleEditText usernameInput = null;
    private CleanAbleEditText passwordInput = null;
    private CleanAbleEditText snInput = null;
    private TextView configServerText = null;
    private Button loginButton = null;
    private ClickImageView qrcodeButton;
    private RoundCornerButton ssoSignButton;

    /**
     * Replaced outright by fillForm, onSsoLoginStart, onAccountChanged and the "data" result
     * branch, so code holding an old reference does not see later edits.
     */
    private AccountModel accountModel;
    private LoginPresenterBase presenter;

    /**
     * Hands the layout and the toolbar title to ToolBarActivity, which inflates the screen.
     */
    public SwitchLoginActivity() {
        super(R.layout.activity_login, R.string.login_login);
    }

    /**
     * One launcher serves both the QR scanner and the reset-password screen; the callback tells
     * them apart by which extra the returned intent carries.
     */
    private ActivityResultLauncher<Intent> resultLauncher;

    /**
     * The && short-circuits, so validateServer runs first and writes the typed sn into the model
     * even when the credential check then fails.
     */
    private void attemptLogin() {
        if (validateServer() && validateCredentials()) {
            presenter.login((BaseActivity) activity, accountModel, true, false);
        }
    }

    private boolean validateServer() {
        String mode = accountModel.getLoginMode();

        // Copied before the mode check, so custom mode also stores whatever is typed in the sn
        // field.
        accountModel.setPbxidentify(snInput.getText().toString().trim());

        // 非自定义模式时，设置为lcs模式，并验证sn
        if (!"custom".equals(mode)) {
            // Any mode other than "custom", including null, is forced to "lcs", and then an empty
            // sn blocks login; e.g. an sn of "   " trims to "", shows the tip and returns false.
            accountModel.setLoginMode("lcs");
            if (TextUtils.isEmpty(accountModel.getPbxidentify())) {
                showToast(R.string.login_tip_server_sn);
                return false;
            }
        }
        return true;
    }

    /**
     * 校验用户名和密码
     *
     * @return 返回校验结果，true代表校验通过可以登录
     */
    private boolean validateCredentials() {
        // Only a trimmed, non-empty name is written into the model; an empty one stops here with a
        // toast.
        String name = usernameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast(getString(R.string.me_tip_empty, getString(R.string.login_username1)));
            return false;
        } else {
            accountModel.setLoginName(name);
        }

        // The password is only checked, not stored; it reaches the model through passwordWatcher.
        // The length is measured after trimming, so 63 characters pass and 64 are rejected.
        String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            showToast(getString(R.string.me_tip_empty, getString(R.string.login_password1)));
            return false;
        } else if (password.length() > 63) {
            showToast(R.string.setting_password_limit12);
            return false;
        }
        return true;
    }

    /**
     * Makes the given account the shared model and shows it, with the password as a "......"
     * placeholder rather than its real value.
     */
    private void fillForm(AccountModel accountModel) {
        this.accountModel = accountModel;
        // 填充表单前，先解除输入监听，避免设置输入内容时执行输入监听内容
        usernameInput.removeTextChangedListener(usernameWatcher);
        // Without removing the watchers, the setText calls below would trigger usernameWatcher,
        // which clears the model's password, and both watchers would reset the login type to 1.
        passwordInput.removeTextChangedListener(passwordWatcher);

        usernameInput.setText(accountModel.getLoginName());
        passwordInput.setText("......");
        // The extended edition shows the account's public IP in the sn field instead of its
        // pbxidentify, and always leaves the field editable.
        if (BrandConfig.isExtendedEdition()) {
            snInput.setText(accountModel.getPublicIP());
            LoginManager.getInstance().setEditTextEnabled(snInput, true);
        } else if (!TextUtils.isEmpty(accountModel.getPbxidentify())) {
            snInput.setText(accountModel.getPbxidentify());
            LoginManager.getInstance().setEditTextEnabled(snInput, true);
            configServerText.setText(R.string.login_custom_setting);
        } else {
            snInput.setText("");
            LoginManager.getInstance().setEditTextEnabled(snInput, false);
            configServerText.setText(R.string.login_server_enabled);
        }
        // 填充表单后，重新添加输入监听
        usernameInput.addTextChangedListener(usernameWatcher);
        passwordInput.addTextChangedListener(passwordWatcher);
    }

    private void loadDefaultAccount() {
        // A clipboard account uses login type 3, so it never logs in on its own and always goes
        // through the confirmation dialog.
        AccountModel account = LoginManager.getInstance().parseClipboardAccount(activity, true);
        handleAccount(account, 3);
    }

    // 点击qrcode生成的accountModel，处理后允许自动快速登录
    private void handleAccount(AccountModel account, int loginType) {
        if (account != null) {
            account.setLoginType(loginType);
            fillForm(account);

            boolean autoLogin = loginType == 2;
            if (autoLogin) {
                attemptLogin();
            } else {
                showLoginInfo(accountModel);
            }
        }
    }

    private void requestScan() {
        // The scanner starts only once camera permission is granted; a denial does nothing
        // further.
        PermissionManager.getInstance().requestPermissionsWithDialog(activity, new PermissionRequester.PermissionListener() {
            @Override
            public void onFailure(List<String> deniedList) {
            }

            @Override
            public void onSuccessful(List<String> grantedList) {
                Intent intent = new Intent(activity, QRcodeActivity.class);
                resultLauncher.launch(intent);
            }
        }, "android.permission.CAMERA");
    }


    /**
     * 显示登录服务器信息确认框
     */
    private void showLoginInfo(AccountModel model) {
        LoginManager.getInstance().showLoginInfo(activity, model, new LoginInfoView.LoginInfoListener() {
            @Override
            public void onConfirm() {
                attemptLogin();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Opens the screen normally; a null model sends no extras, so findView starts from an empty
     * AccountModel.
     */
    public static void start(Context context, AccountModel accountModel) {
        Intent intent = new Intent(context, SwitchLoginActivity.class);
        if (accountModel != null) {
            intent.putExtra("data", accountModel);
        }
        context.startActivity(intent);
    }

    /**
     * The "from" flag is set only alongside a non-null model, and makes findView fill the form and
     * start a login straight away with login type 3.
     */
    public static void startFromLogin(Context context, AccountModel accountModel) {
        Intent intent = new Intent(context, SwitchLoginActivity.class);
        if (accountModel != null) {
            intent.putExtra("data", accountModel);
            intent.putExtra("from", true);
        }
        context.startActivity(intent);
    }

    public void registerResultLauncher() {
        // Called from findView, because AndroidX requires registerForActivityResult to run before
        // the activity reaches the STARTED state.
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            // There are no request codes
                            Intent data = result.getData();
                            if (data != null) {
                                // "reslut" is the scanner's extra: the text is parsed as a QR
                                // account and handled as type 2, which logs in immediately. An
                                // empty string is ignored.
                                if (data.hasExtra("reslut")) {
                                    String string = data.getStringExtra("reslut");
                                    if (!TextUtils.isEmpty(string)) {
                                        AccountModel account = LoginManager.getInstance().parseQrCode(activity, string, true);
                                        handleAccount(account, 2);
                                    }
                                } else if (data.hasExtra("data")) {
                                    Intent intent = result.getData();
                                    // The reset-password screen returns an account under "data";
                                    // it replaces the model, the form is redrawn from it and the
                                    // password field is emptied.
                                    accountModel = CompatUtils.getSerializableExtraCompat(intent, "data", AccountModel.class);
                                    refreshForm();
                                    clearPassword();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 输入框输入监听
     */
    private final TextWatcher usernameWatcher = new SimpleTextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            // The model's login name must be non-null here, because equals is called on it.
            String loginName = usernameInput.getText().toString().trim();
            // A different name makes any saved password invalid, so both the field and the model
            // password are cleared and the login becomes a manual one (type 1).
            if (!accountModel.getLoginName().equals(loginName)) {
                // Emptying the password field also fires passwordWatcher, which sets type 1 again.
                passwordInput.setText("");
                accountModel.setPassword("");
                accountModel.setLoginName(loginName);
                accountModel.setLoginType(1);
            }

        }
    };

    private final TextWatcher passwordWatcher = new SimpleTextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            String editable = passwordInput.getText().toString();
            // Copying only while the field has focus keeps programmatic text, such as the "......"
            // placeholder or clearPassword, out of the model. Focusing the field clears it through
            // the focus listener, so the model password then becomes "" as well.
            if (passwordInput.hasFocus()) {
                accountModel.setPassword(editable);
            }

            int len = editable.length();
            // Keeps the cursor at the end after each change.
            passwordInput.setSelection(len);

            // Every change, even a programmatic one, marks the login as manual; this is why
            // fillForm detaches the watchers and onSsoLoginStart puts the type back afterwards.
            accountModel.setLoginType(1);

        }
    };

    /**
     * The presenter reports errors through these LoginView callbacks, and each one becomes a
     * toast.
     */
    @Override
    public void showErrorRes(int resId) {
        showToast(resId);
    }

    @Override
    public void showFormattedError(int resId, Object... formatArgs) {
        showToast(getString(resId, formatArgs));
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    @Override
    public void showCodeError() {
        // 未用到
    }

    @Override
    public void showInvalidTokenError() {
        // 未用到
    }

    @Override
    public void showBlocked(long time) {
        // 未用到
    }

    @Override
    public void clearPassword() {
        // When the field is not focused, the watcher leaves the model password unchanged but still
        // sets the type to 1.
        passwordInput.setText("");
    }

    @Override
    public void showLongMessageRes(int resId) {
        showLongToast(resId);
    }

    @Override
    public void findView() {
        // The presenter receives this activity as its view, so its callbacks come back to the
        // overrides above.
        presenter = new LoginPresenter(this);

        // 设置状态栏颜色
        StatusBarUtils.setStatusBarColor(activity, getResources().getColor(R.color.all_bg), 1);

        // Without a "data" extra the screen works on a blank AccountModel.
        boolean hasData = getIntent().hasExtra("data");
        boolean from = getIntent().getBooleanExtra("from", false);
        if (hasData) {
            accountModel = CompatUtils.getSerializableExtraCompat(getIntent(), "data", AccountModel.class);
        } else {
            accountModel = new AccountModel();
        }

        loginLayout = findViewById(R.id.login_linearlayout);
        usernameInput = findViewById(R.id.et_login_username);
        passwordInput = findViewById(R.id.et_login_password);
        snInput = findViewById(R.id.et_login_sn);
        configServerText = findViewById(R.id.tv_login_configure_server);
        loginButton = findViewById(R.id.btn_login);
        qrcodeButton = findViewById(R.id.iv_login_qrcode);
        ssoSignButton = findViewById(R.id.btn_sso_sign);

        // Hides the parts of the shared login layout that do not apply when switching accounts.
        findViewById(R.id.space_empty).setVisibility(View.GONE);
        findViewById(R.id.tv_login_forget_password).setVisibility(View.GONE);
        findViewById(R.id.iv_logo).setVisibility(View.GONE);
        findViewById(R.id.ll_bottom).setVisibility(View.GONE);
        findViewById(R.id.tv_copyright).setVisibility(View.GONE);
        // The server-configuration link is shown only for editions that are not the default.
        if (BrandConfig.isNotDefaultEdition()) {
            findViewById(R.id.tv_login_configure_server).setVisibility(View.VISIBLE);
        }

        // When opened through startFromLogin, the form is filled and a login starts right away;
        // otherwise the fields are drawn from the model.
        if (from) {
            fillForm(accountModel);
            accountModel.setLoginType(3);
            attemptLogin();
        } else {
            refreshForm();
        }

        setListener();

        // Limits the sn field to 255 characters.
        EditTextHelper.limitInput(snInput, 255, null, true);
        registerResultLauncher();
        // Prepares the SSO manager with this activity so the SSO button can sign in later.
        AadLoginManager.getInstance().init((BaseActivity) activity);
    }

    private void refreshForm() {
        // Reuses the SSO callback so that opening the screen and finishing SSO draw the form the
        // same way.
        onSsoLoginStart(accountModel);
    }

    @Override
    public void onSsoLoginStart(AccountModel accountModel) {
        this.accountModel = accountModel;
        int loginType = accountModel.getLoginType();
        // In custom mode the server comes from the config dialog, so the sn field is disabled;
        // otherwise it stays editable.
        if ("custom".equals(accountModel.getLoginMode())) {
            LoginManager.getInstance().setEditTextEnabled(snInput, false);
            configServerText.setText(R.string.login_server_enabled);
        } else {
            LoginManager.getInstance().setEditTextEnabled(snInput, true);
            configServerText.setText(R.string.login_custom_setting);
        }

        // With no saved name, both credential fields are blanked, while the sn is still shown.
        if (TextUtils.isEmpty(accountModel.getLoginName())) {
            usernameInput.setText("");
            passwordInput.setText("");
            snInput.setText(accountModel.getPbxidentify());
        } else {
            usernameInput.setText(accountModel.getLoginName());
            snInput.setText(accountModel.getPbxidentify());

            // 登录类型为4或账号保存了密码时显示“......”，否则密码框内容为空
            if (loginType == 4 || (!TextUtils.isEmpty(accountModel.getPassword()) && AppSdk.passwordIsNull() != 1)) {
                passwordInput.setText("......");
                accountModel.setPassword("");
            } else {
                passwordInput.setText("");
            }
        }

        // 以免后面的登录类型丢失
        accountModel.setLoginType(loginType);
    }

    @Override
    public void onAccountChanged(AccountModel accountModel) {
        this.accountModel = accountModel;
        if ("custom".equals(accountModel.getLoginMode())) {
            this.accountModel = accountModel;
            configServerText.setText(R.string.login_server_enabled);
            LoginManager.getInstance().setEditTextEnabled(snInput, false);
        } else {
            configServerText.setText(R.string.login_custom_setting);
            LoginManager.getInstance().setEditTextEnabled(snInput, true);
        }
    }

    public void showServerConfigDialog() {
        // Passes the current model and registers this activity as the listener that receives the
        // edited account.
        LoginServerConfigFragment.newInstance(accountModel, true, this).show(getSupportFragmentManager(), null);
    }

    @Override
    protected void onDestroy() {
        // Cancels any login still running and closes its progress dialog, so neither outlives the
        // screen.
        super.onDestroy();
        closeProgressDialog();
        presenter.cancelLogin();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The SSO button is visible only in standard mode.
        ssoSignButton.setVisibility(BrandConfig.isStandardMode() ? View.VISIBLE : View.GONE);

        // 清除所有通知消息
        NotificationUtils.cancelAllNotifications(this);

        // A pending QR code wins over the clipboard and goes through the confirmation dialog as
        // type 3. This check runs on every resume.
        if (!TextUtils.isEmpty(LoginManager.getInstance().getPendingQrCode())) {
            // 当前二维码
            AccountModel account = LoginManager.getInstance().parseQrCode(activity, LoginManager.getInstance().getPendingQrCode(), true);
            handleAccount(account, 3);
        } else {
            // 等界面绘制完成后再加载账号
            getWindow().getDecorView().post(this::loadDefaultAccount);
        }
    }

    public void setListener() {
        setLeftIv(R.drawable.icon_close, view -> {
            // While a login is still pending, closing goes back to the account manager and
            // finishes every other activity; otherwise it just finishes this screen.
            if (LoginManager.getInstance().isLoginStatusPending()) {
                AccountManagerActivity.start(activity);
                AppManager.finishAllExceptAccountManager();
            } else {
                finish();
            }
        });

        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(activity);
            }
        });

        configServerText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                // Hides the keyboard and clears all field focus before the config dialog opens.
                KeyboardUtils.hideKeyboard(activity);
                usernameInput.clearFocus();
                passwordInput.clearFocus();
                snInput.clearFocus();
                showServerConfigDialog();
            }
        });

        loginButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                attemptLogin();
            }
        });

        usernameInput.addTextChangedListener(usernameWatcher);
        passwordInput.addTextChangedListener(passwordWatcher);

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Gaining focus wipes the "......" placeholder, so the user always types a
                    // fresh password.
                    passwordInput.setText("");
                }
            }
        });

        passwordInput.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Enter hides the keyboard and clicks the login button. Without an input method
                // manager the key is left unhandled by returning false.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {//修改回车键功能
                    // 先隐藏键盘
                    InputMethodManager imm = (InputMethodManager)
                            view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                        }
                        loginButton.performClick();
                    } else {
                        return false;
                    }
                    return true;
                }
                return false;
            }
        });

        // Uses a 1500 ms double-click guard. Scanning is refused while a video call is shown in
        // the floating window.
        qrcodeButton.setOnClickListener(new NoDoubleClickListener(1500L) {
            @Override
            protected void onNoDoubleClick(View v) {
                if (FloatWindowManager.getInstance().isFloatWindowShown() && VideoCallManager.getInstance().isVideoCall()) {
                    ToastUtils.showCenterToast(R.string.call_floatboard_notAllowed);
                    Logger.log("悬浮窗不支持该操作");
                    return;
                }

                requestScan();
            }
        });

        /**
         * 反馈
         */
        findViewById(R.id.tv_help_and_feedback).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Sends the currently typed name and sn to the vendor help page when the brand has
                // one, otherwise to the email bug report.
                String userName = usernameInput.getText().toString().trim();
                String sn = snInput.getText().toString().trim();
                boolean hasNet = NetworkUtils.isNetworkAvailable(activity);
                if (hasNet) {
                    if (BrandConfig.hasVendorSite()) {
                        HelpAndFeedbackActivity.startWithAccount(activity, userName, sn);
                    } else {
                        SettingBugReportActivity.startWithEmail(activity, userName, sn);
                    }
                } else {
                    showToast(R.string.nonetworktip_error);
                }
            }
        });

        /**
         *免费试用
         */
        findViewById(R.id.tv_free_trial).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                boolean hasNet = NetworkUtils.isNetworkAvailable(activity);
                if (hasNet) {
                    // Opens the web screen with page type 3, and only when the network is up.
                    CommonWebActivity.start(SwitchLoginActivity.this, 3);
                } else {
                    showToast(R.string.nonetworktip_error);
                }
            }
        });

        /**
         * 忘记密码
         */
        findViewById(R.id.tv_login_forget_password).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                boolean hasNet = NetworkUtils.isNetworkAvailable(activity);
                if (hasNet) {
                    Intent intent = new Intent(activity, ResetPassWordActivity.class);
                    // Copies the typed sn into the model first; the reset screen's result comes
                    // back through the "data" branch of the launcher.
                    if (accountModel != null) {
                        accountModel.setPbxidentify(snInput.getText().toString().trim());
                        intent.putExtra("data", accountModel);
                    }
                    resultLauncher.launch(intent);
                } else {
                    showToast(R.string.nonetworktip_error);
                }
            }
        });

        findViewById(R.id.btn_sso_sign).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The previous SSO session is signed out on the data-sync thread pool, and the new
                // sign-in starts in onPostExecute. The cast to LoginPresenter holds because
                // findView creates presenter as one.
                new BackgroundTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        AadLoginManager.getInstance().signOut();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void unused) {
                        super.onPostExecute(unused);
                        AadLoginManager.getInstance().signIn((BaseActivity) activity, (LoginPresenter) presenter);
                    }
                }.executeOnExecutor2(ThreadPoolManager.getInstance().getDataSyncPool());
            }
        });
    }


}
