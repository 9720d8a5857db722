/*
 * Drives the login screen. It draws an AccountModel into the username, password and SN fields,
 * checks them, and hands the account to LoginPresenter, which reports back through the LoginView
 * callbacks. Accounts can come from saved preferences, a launching intent's message, a sticky
 * logout event, a scanned or pending QR code, the clipboard parser or the reset-password screen.
 * Each of these replaces the shared account field before the fields are redrawn. Two text watchers
 * keep account in step with what the user types and mark it as a manual login, so code that fills
 * the fields must detach them or restore the login type afterwards.
 */
package com.jaltalin.linkus.business.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.daren.ring.R;
import com.jaltalin.linkus.business.nfc.NFCActivity;
import com.jaltalin.linkus.business.resetpwd.ResetPassWordActivity;
import com.jaltalin.linkus.business.setting.CommonWebActivity;
import com.jaltalin.linkus.business.setting.HelpAndFeedbackActivity;
import com.jaltalin.linkus.business.setting.bugreport.SettingBugReportActivity;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.BaseActivity;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.EditTextHelper;
import com.jaltalin.linkus.libs.utils.KeyboardUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.NotificationUtils;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;
import com.jaltalin.linkus.libs.utils.StatusBarUtils;
import com.jaltalin.linkus.libs.utils.SystemUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.widget.CleanAbleEditText;
import com.jaltalin.linkus.libs.widget.ClickImageView;
import com.jaltalin.linkus.libs.widget.RoundCornerButton;
import com.jaltalin.linkus.model.AccountModel;
import com.jaltalin.linkus.zxing.QRcodeActivity;

import log.Logger;

import app.login.AadLoginManager;
import app.login.AccountManager;
import app.login.LoginManager;

import app.blur.BrandConfig;
import app.blur.SimpleTextWatcher;

import app.nfc.MifareUltralightHelper;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import event.LogoutMessageEvent;

/**
 * Serves both as the LoginView the presenter reports to and as the listener of the server
 * configuration dialog.
 */
public class LoginActivity extends ToolBarActivity implements LoginServerConfigFragment.ConfigListener, LoginView {
    private LinearLayout loginLayout;
    private ClickImageView ivQrcode;
    private TextView tvNfc;
    private TextView tvForgetPassword;

    /**
     * The account being edited. Many paths replace it wholesale, so watchers and handlers read
     * this field each time instead of keeping their own reference.
     */
    private AccountModel account;

    /**
     * Created in findView as a LoginPresenter; the SSO button casts it back to that type.
     */
    private LoginPresenterBase ssoHandler;
    /**
     * Shared by the QR scanner and the reset-password screen. Its callback tells the two apart by
     * which extra the result carries.
     */
    private ActivityResultLauncher<Intent> scanLauncher;
    private RoundCornerButton btnSsoSign;

    private CleanAbleEditText etUsername = null;
    private CleanAbleEditText etPassword = null;
    private CleanAbleEditText etSn = null;
    private TextView tvConfigureServer = null;
    private Button btnLogin = null;

    public LoginActivity() {
        super(R.layout.activity_login, false);
    }

    private void login() {
        // The && short-circuits: server settings are checked first. Input fields are checked, and
        // the username copied into account, only when those settings pass.
        if (checkServerConfig() && checkLoginInputs()) {
            ssoHandler.login((BaseActivity) activity, account, false, false);
        }
    }

    /**
     * 检查服务器配置
     * @return true 表示通过
     */
    private boolean checkServerConfig() {
        // Reads the saved mode, defaulting to lcs, and writes it straight back, so the default
        // gets stored. In lcs mode an SN is required; custom mode accepts an empty one.
        String mode = PreferenceUtils.getStringPref(this, "login_mode", "lcs");
        PreferenceUtils.putStringPref(this, "login_mode", mode);
        account.setLoginMode(mode);
        account.setPbxidentify(etSn.getText().toString().trim());
        if (mode.equals("lcs") && TextUtils.isEmpty(account.getPbxidentify())) {
            showToast(R.string.login_tip_server_sn);
            return false;
        }
        return true;
    }

    /**
     * 检查登录输入
     * @return true 表示通过
     */
    private boolean checkLoginInputs() {
        // The trimmed username is written into account before the password check, so it is kept
        // even when the password is rejected.
        String username = etUsername.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            showToast(getString(R.string.me_tip_empty, getString(R.string.login_username1)));
            return false;
        }
        account.setLoginName(username);
        // The trimmed text is only checked here. The password that account carries is set by
        // passwordWatcher, untrimmed.
        String password = etPassword.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            showToast(getString(R.string.me_tip_empty, getString(R.string.login_password1)));
            return false;
        }
        // A 63-character password is accepted; a 64-character one is rejected.
        if (password.length() > 63) {
            showToast(R.string.setting_password_limit12);
            return false;
        }
        return true;
    }

    /**
     * 处理登录消息
     * @param msg 消息
     */
    private void handleLoginMessage(String msg) {
        String loginFailed = getString(R.string.login_tip_loginfailed);
        // Keeps only the text before the first '(' so that failure messages with detail appended
        // still match. For example, a template 'Failed(%s)' becomes 'Failed', which then matches
        // 'Failed(401)' through startsWith.
        loginFailed = loginFailed.split("\\(")[0];
        String passwordChanged = getString(R.string.login_tip_passwordchanged);
        String loginMode = getString(R.string.login_tip_loginmode);
        String accountDeleted = getString(R.string.login_tip_accountdeleted);
        Logger.info("getDateIntent msg = %s", msg);
        // Any of these four messages wipes the remembered password in memory and in preferences.
        // The login-mode and account-deleted messages also delete the saved account and blank the
        // login name.
        if (msg.startsWith(loginFailed) || msg.equals(passwordChanged) || msg.equals(loginMode) || msg.equals(accountDeleted)) {
            account.setPassword("");
            PreferenceUtils.putStringPref(activity, "login_passwd", "");
            if (msg.equals(loginMode) || msg.equals(accountDeleted)) {
                AccountManager.getInstance().deleteAccount();
                account.setLoginName("");
            }
        }
    }

    /**
     * 处理Intent消息
     */
    private void handleIntentMessage() {
        // The account is redrawn whenever an intent exists, with or without a msg extra. A message
        // is applied to account before its dialog is shown.
        Intent intent = getIntent();
        if (intent != null) {
            String msg = intent.getStringExtra("msg");
            if (!TextUtils.isEmpty(msg)) {
                handleLoginMessage(msg);
                LoginManager.getInstance().showMessageDialog(activity, msg);
            }
            updateAccountView();
        }
    }

    private void registerScanResultLauncher() {
        scanLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Cancelled or failed results are ignored.
                        if (result.getResultCode() == RESULT_OK) {
                            Intent intent = result.getData();
                            if (intent != null) {
                                // Extra 'reslut' holds scanned text. It is parsed into an account
                                // and applied with login type 2, which logs in at once.
                                if (intent.hasExtra("reslut")) {
                                    String scanResult = intent.getStringExtra("reslut");
                                    if (!TextUtils.isEmpty(scanResult)) {
                                        AccountModel newAccount = LoginManager.getInstance().parseQrCode(activity, scanResult, false);
                                        applyAccount(newAccount, 2);
                                    }
                                } else if (intent.hasExtra("data")) {
                                    Intent data = result.getData();
                                    // The 'data' extra holds an AccountModel returned by the
                                    // reset-password screen. It replaces account outright, and the
                                    // password field is cleared after the redraw because
                                    // updateAccountView may put the placeholder back.
                                    account = CompatUtils.getSerializableExtraCompat(data, "data", AccountModel.class);
                                    updateAccountView();
                                    clearPassword();
                                }
                            }
                        }
                    }
                }
        );
    }

    /**
     * Registered as a field initializer, so it exists before the activity starts. On grant it
     * opens the scanner through scanLauncher, which findView must already have registered.
     */
    private final ActivityResultLauncher<String> cameraPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> {
                if (isGranted) {
                    Intent intent = new Intent(activity, QRcodeActivity.class);
                    scanLauncher.launch(intent);
                } else {
                    Toast.makeText(activity, R.string.permission_grant, Toast.LENGTH_SHORT).show();
                }
            }
    );

    private void loadLastAccount() {
        // A null result is dropped by applyAccount. Otherwise the account is applied with type 3,
        // which asks the user to confirm instead of logging in.
        AccountModel accountModel = LoginManager.getInstance().parseClipboardAccount(activity, false);
        applyAccount(accountModel, 3);
    }

    /**
     * Does nothing on null. Type 2 (scan result) logs in immediately; any other type, such as 3
     * from the clipboard parser or a pending QR code, opens the confirmation sheet first.
     */
    private void applyAccount(AccountModel newAccount, int loginType) {
        if (newAccount == null) return;
        newAccount.setLoginType(loginType);
        account = newAccount;

        // 在设置文本时移除 TextWatcher
        etUsername.removeTextChangedListener(usernameWatcher);
        // Detached because setText would otherwise fire them. usernameWatcher would blank the
        // password, and both watchers would overwrite loginType with 1, losing the type set above.
        etPassword.removeTextChangedListener(passwordWatcher);
        etUsername.setText(account.getLoginName());
        // A fixed placeholder stands in for the password. It does not reach account because
        // passwordWatcher is detached and stores text only while the field has focus.
        etPassword.setText("......");
        if (BrandConfig.isExtendedEdition()) {
            // In the extended edition the SN field shows the account's public IP, and the mode
            // stays lcs.
            etSn.setText(account.getPublicIP());
            PreferenceUtils.putStringPref("login_mode", "lcs");
            LoginManager.getInstance().setEditTextEnabled(etSn, true);
        } else {
            // Otherwise the mode follows the account. A non-empty PBX identifier selects lcs with
            // an editable SN field; an empty one selects custom mode with an empty, disabled
            // field.
            if (!TextUtils.isEmpty(account.getPbxidentify())) {
                // 自动选择lcs模式
                etSn.setText(account.getPbxidentify());
                PreferenceUtils.putStringPref("login_mode", "lcs");
                LoginManager.getInstance().setEditTextEnabled(etSn, true);
                tvConfigureServer.setText(R.string.login_custom_setting);
            } else {
                // 使用custom模式
                etSn.setText("");
                PreferenceUtils.putStringPref("login_mode", "custom");
                LoginManager.getInstance().setEditTextEnabled(etSn, false);
                tvConfigureServer.setText(R.string.login_server_enabled);
            }
        }
        // 重新添加监听器
        etUsername.addTextChangedListener(usernameWatcher);
        // Re-attached only after all text is set, so later user edits are tracked again.
        etPassword.addTextChangedListener(passwordWatcher);
        // The type set above decides: a scan result (2) logs in at once, and every other source
        // shows the details for confirmation first.
        if (newAccount.getLoginType() == 2) {
            login();
        } else {
            showLoginInfo(account);
        }
    }

    private void requestCameraScan() {
        // There are three outcomes. If permission is already granted, the scanner opens. After a
        // denial where the system suggests a rationale, only a toast is shown and nothing is
        // requested. Otherwise the permission is requested, in the China edition only after a
        // confirm dialog explains why.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(activity, QRcodeActivity.class);
            scanLauncher.launch(intent);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
            Toast.makeText(activity, R.string.permission_grant, Toast.LENGTH_SHORT).show();
        } else {
            if (BrandConfig.isChinaEdition()) {
                new XPopup.Builder(this)
                        .isDarkTheme(SystemUtils.isDarkMode(this))
                        .asConfirm(null, getString(R.string.permission_camera_tip), new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
                            }
                        })
                        .show();
            } else {
                cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
            }
        }
    }

    private void updateAccountView() {
        // Redraws through onSsoLoginStart, so account has a single rendering path.
        onSsoLoginStart(account);
    }

    private void showLoginInfo(AccountModel accountModel) {
        LoginManager.getInstance().showLoginInfo(activity, accountModel, new LoginInfoView.LoginInfoListener() {
            @Override
            public void onConfirm() {
                login();
            }

            @Override
            public void onCancel() {
                // Cancel discards the applied account, reloads the saved one from preferences and
                // redraws it.
                account = AccountManager.getInstance().loadAccountFromPrefs();
                updateAccountView();
            }
        });
    }

    @Override
    public void showInvalidTokenError() {

    }

    @Override
    public void showFormattedError(int resId, Object... args) {
        showToast(getString(resId, args));
    }

    @Override
    public void onSsoLoginStart(AccountModel accountModel) {
        account = accountModel;
        // The login type is captured first because the setText calls below fire the watchers, and
        // passwordWatcher always resets the type to 1. The captured value is written back at the
        // end.
        int loginType = accountModel.getLoginType();
        // Custom mode disables the SN field and labels the server button login_server_enabled; any
        // other mode enables the field.
        boolean isCustomMode = "custom".equals(account.getLoginMode());
        if (isCustomMode) {
            LoginManager.getInstance().setEditTextEnabled(etSn, false);
            tvConfigureServer.setText(R.string.login_server_enabled);
        } else {
            LoginManager.getInstance().setEditTextEnabled(etSn, true);
            tvConfigureServer.setText(R.string.login_custom_setting);
        }
        if (TextUtils.isEmpty(account.getLoginName())) {
            etUsername.setText("");
            etPassword.setText("");
            etSn.setText(account.getPbxidentify());
        } else {
            etUsername.setText(account.getLoginName());
            etSn.setText(account.getPbxidentify());
            // Type 4 always gets the placeholder. Other types get an empty field when no password
            // is known or AppSdk.passwordIsNull() returns 1. When the placeholder is shown,
            // account's password is emptied.
            if (loginType != 4 && (TextUtils.isEmpty(account.getPassword()) || AppSdk.passwordIsNull() == 1)) {
                etPassword.setText("");
            } else {
                etPassword.setText("......");
                account.setPassword("");
            }
        }
        account.setLoginType(loginType);
        TextView tvCopyright = findViewById(R.id.tv_copyright);
        tvCopyright.setText(BrandConfig.getCopyrightText());
    }

    @Override
    public void onAccountChanged(AccountModel accountModel) {
        // Only swaps account and toggles the SN field and its label; the text fields keep their
        // contents.
        account = accountModel;
        boolean isCustomMode = "custom".equals(accountModel.getLoginMode());
        if (isCustomMode) {
            tvConfigureServer.setText(R.string.login_server_enabled);
            LoginManager.getInstance().setEditTextEnabled(etSn, false);
        } else {
            tvConfigureServer.setText(R.string.login_custom_setting);
            LoginManager.getInstance().setEditTextEnabled(etSn, true);
        }
    }

    @Override
    public void showErrorRes(int resId) {
        showToast(resId);
    }

    @Override
    public void findView() {
        // The presenter is created first, so every handler and onDestroy can use it.
        ssoHandler = new LoginPresenter(this);
        StatusBarUtils.setStatusBarColor(activity, getResources().getColor(R.color.all_bg), 1);
        // Loaded before handleIntentMessage, which may edit and redraw this account.
        account = AccountManager.getInstance().loadAccountFromPrefs();
        // EventBus rejects a second registration of the same subscriber, so the call is guarded. A
        // pending sticky LogoutMessageEvent is delivered on registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        loginLayout = findViewById(R.id.login_linearlayout);
        etUsername = findViewById(R.id.et_login_username);
        etPassword = findViewById(R.id.et_login_password);
        etSn = findViewById(R.id.et_login_sn);
        tvConfigureServer = findViewById(R.id.tv_login_configure_server);
        btnLogin = findViewById(R.id.btn_login);
        ivQrcode = findViewById(R.id.iv_login_qrcode);
        tvNfc = findViewById(R.id.tv_nfc);
        tvForgetPassword = findViewById(R.id.tv_login_forget_password);
        btnSsoSign = findViewById(R.id.btn_sso_sign);
        // The NFC entry appears only in a custom edition and only on devices with an NFC adapter.
        if (BrandConfig.hasCustomEdition() && MifareUltralightHelper.hasNfcAdapter(this)) {
            findViewById(R.id.tv_nfc_divider).setVisibility(View.VISIBLE);
            tvNfc.setVisibility(View.VISIBLE);
        }
        if (BrandConfig.isPrimaryOrCloudPbx()) {
            // 展示免费试用
            findViewById(R.id.tv_free_trial).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_free_trial_divider).setVisibility(View.VISIBLE);
        }
        if (BrandConfig.isNotDefaultEdition()) {
            findViewById(R.id.tv_login_configure_server).setVisibility(View.VISIBLE);
        }
        // INVISIBLE, unlike GONE, keeps the view's space in the layout.
        tvForgetPassword.setVisibility(BrandConfig.isNotJapanEdition() ? View.VISIBLE : View.INVISIBLE);
        handleIntentMessage();

        // Watchers are attached only after handleIntentMessage has filled the fields, so that
        // first fill does not reset the login type.
        setListener();
        //设置输入限制
        EditTextHelper.setInputLimit(etSn, 255, null, true);
        // 注册扫描结果启动器
        registerScanResultLauncher();
        // SSO init
        AadLoginManager.getInstance().init((BaseActivity) activity);
    }

    @Override
    public void clearPassword() {
        // Clearing the field fires passwordWatcher, which marks the account as a manual login.
        etPassword.setText("");
    }

    /**
     * Sticky, so a logout message posted before this screen existed is still shown once it
     * registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleLogoutTipEvent(LogoutMessageEvent event) {
        if (event != null) {
            if (!TextUtils.isEmpty(event.getMessage())) {
                LoginManager.getInstance().showMessageDialog(activity, event.getMessage());
                handleLoginMessage(event.getMessage());
            }
        }
        // Removed in every case, including a null event or empty message, so the same event is not
        // delivered again on a later registration.
        EventBus.getDefault().removeStickyEvent(LogoutMessageEvent.class);
    }

    public void showServerConfigDialog() {
        // The fragment gets the current account and reports changes back to this activity as its
        // ConfigListener.
        LoginServerConfigFragment.newInstance(account, false, this).show(getSupportFragmentManager(), null);
    }

    @Override
    public void showLongMessageRes(int resId) {
        showLongToast(resId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in findView; the presenter's pending login is then cancelled.
        EventBus.getDefault().unregister(this);
        closeProgressDialog();
        ssoHandler.cancelLogin();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the user to the home screen instead of finishing this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent home = new Intent();
            home.setAction(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            home.addCategory(Intent.CATEGORY_DEFAULT);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(home);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationUtils.cancelAllNotifications(this);

        // The SSO button's visibility is re-evaluated on every resume.
        btnSsoSign.setVisibility(BrandConfig.isStandardMode() ? View.VISIBLE : View.GONE);

        // A pending QR code takes precedence and is applied with type 3, so it asks for
        // confirmation. Otherwise the clipboard-based load is posted to the UI queue and runs
        // after this resume pass.
        if (!TextUtils.isEmpty(LoginManager.getInstance().getPendingQrCode())) {
            AccountModel pendingAccount = LoginManager.getInstance().parseQrCode(activity, LoginManager.getInstance().getPendingQrCode(), false);
            applyAccount(pendingAccount, 3);
        } else {
            getWindow().getDecorView().post(this::loadLastAccount);
        }
    }

    @Override
    public void showBlocked(long cool) {

    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    @Override
    public void showCodeError() {

    }

    /**
     * Runs on every username change, including programmatic setText, and needs
     * account.getLoginName() to be non-null. A real change blanks the password field and account's
     * password and marks the login as manual (type 1). Setting the same name again changes
     * nothing.
     */
    private final TextWatcher usernameWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {

            //去除两边的空格
            String username = etUsername.getText().toString().trim();
            if (!account.getLoginName().equals(username)) {
                etPassword.setText("");
                account.setPassword("");
                account.setLoginName(username);
                account.setLoginType(1);
            }
        }
    };

    private final TextWatcher passwordWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Stores text only while the field has focus, so placeholders and clears made while it
            // is unfocused leave account's password alone. The cursor is kept at the end, and the
            // type always becomes 1.
            String pw = etPassword.getText().toString();
            if (etPassword.hasFocus()) {
                account.setPassword(pw);
            }
            etPassword.setSelection(pw.length());
            account.setLoginType(1);
        }
    };

    public void setListener() {
        // 点击空白处隐藏键盘
        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(activity);
            }
        });

        //打开服务器配置页面
        tvConfigureServer.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                KeyboardUtils.hideKeyboard(activity);
                etUsername.clearFocus();
                etPassword.clearFocus();
                etSn.clearFocus();
                showServerConfigDialog();
            }
        });

        btnLogin.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                login();
            }
        });

        // 添加 TextWatcher
        etUsername.addTextChangedListener(usernameWatcher);
        etPassword.addTextChangedListener(passwordWatcher);

        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Gaining focus wipes the field, which removes the placeholder. Because the
                    // field now has focus, passwordWatcher stores the empty string in account.
                    etPassword.setText("");
                }
            }
        });

        etPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter hides the keyboard if it is showing and clicks btnLogin, so the login
                // button's double-click guard applies. The key is consumed only when an
                // InputMethodManager was found.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager inputMethod = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethod != null) {
                        if (inputMethod.isActive()) {
                            inputMethod.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        }
                        // 回车等同于点击登录
                        btnLogin.performClick();
                        return true;
                    }
                }
                return false;
            }
        });

        tvNfc.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                NFCActivity.start(v.getContext());
            }
        });
        // A 1500 ms guard keeps repeated taps from starting several scans.
        ivQrcode.setOnClickListener(new NoDoubleClickListener(1500L) {
            @Override
            protected void onNoDoubleClick(View v) {
                requestCameraScan();
            }
        });
        findViewById(R.id.tv_help_and_feedback).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                String username = etUsername.getText().toString().trim();
                String sn = etSn.getText().toString().trim();
                // Both targets get the trimmed username and SN; with no network, only a toast is
                // shown.
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    if (BrandConfig.hasVendorSite()) {
                        HelpAndFeedbackActivity.startWithAccount(activity, username, sn);
                    } else {
                        SettingBugReportActivity.startWithEmail(activity, username, sn);
                    }
                } else {
                    showToast(R.string.nonetworktip_error);
                }
            }
        });
        // 免费试用
        findViewById(R.id.tv_free_trial).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    CommonWebActivity.start(LoginActivity.this, 3);
                } else {
                    showToast(R.string.nonetworktip_error);
                }
            }
        });
        // 忘记密码
        tvForgetPassword.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    Intent intent = new Intent(activity, ResetPassWordActivity.class);
                    // The current SN is copied into account first, so the reset screen gets the
                    // edited value. The launch goes through scanLauncher, whose 'data' branch
                    // applies the account that comes back.
                    if (account != null) {
                        account.setPbxidentify(etSn.getText().toString().trim());
                        intent.putExtra("data", account);
                    }
                    scanLauncher.launch(intent);
                } else {
                    showToast(R.string.nonetworktip_error);
                }
            }
        });
        btnSsoSign.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The cast holds because findView always assigns a LoginPresenter.
                AadLoginManager.getInstance().signIn((BaseActivity) activity, (LoginPresenter) ssoHandler);
            }
        });
    }
}
