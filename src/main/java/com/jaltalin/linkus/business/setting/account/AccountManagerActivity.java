/*
 * Lists the saved accounts and lets the user switch to one, log out, or delete one. A switch runs
 * as a BackgroundTask on the data-sync pool. checkSwitchPreconditions guards it, performSwitch
 * logs out silently and calls AppSdk.switchAccountBlock off the main thread, and
 * handleSwitchResult turns the returned ret code into a toast, dialog or navigation on the main
 * thread. Many failure paths end in refreshAfterLogout, which reloads the list and, while login is
 * pending, closes every other activity. The toolbar right button toggles between the display list
 * and the full list, and an empty list sends the user to the login screen.
 */
package com.jaltalin.linkus.business.setting.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.daren.ring.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.WelcomeActivity;
import com.jaltalin.linkus.business.login.SwitchLoginActivity;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.BaseActivity;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.ActivityTracker;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.model.AccountModel;
import com.jaltalin.linkus.model.LoginResultModel;
import com.jaltalin.linkus.model.SwitchLoginModel;

import app.blur.BrandConfig;

import log.Logger;

import java.util.List;
import java.util.Objects;

import app.login.AccountManager;
import app.login.LoginManager;
import app.login.LogoutManager;

import startup.ComponentInitializer;

import app.support.AppManager;

import task.StartupTask;

import app.threadpool.ThreadPoolManager;

/**
 * 账号管理
 */
public class AccountManagerActivity extends ToolBarActivity {
    /**
     * Built once in findView; refreshAccountList later swaps its data through setList.
     */
    private AccountAdapter adapter;
    private VerticalRecyclerView accountList;
    private CardView logoutCard;
    /**
     * True while the right button reads "Edit"; updateLogoutVisibility shows the logout card only
     * in this state.
     */
    private boolean isEditMode;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AccountManagerActivity.class));
    }

    public AccountManagerActivity() {
        super(R.layout.activity_account_manager, R.string.login_accountmanagement);
    }

    @Override
    public void findView() {
        setLeftIv(R.drawable.icon_close, this::onCloseClick);
        // The back arrow is shown only when no login is pending; the close icon on the left always
        // finishes.
        boolean showBack = !LoginManager.getInstance().isLoginStatusPending();
        showBack(showBack);

        accountList = findViewById(R.id.vrl_account_manager);
        logoutCard = findViewById(R.id.cv_logout);

        List<AccountModel> list = AccountManager.getInstance().getAccountList();
        // An empty or null stored list removes "login_status" from preferences and hands off to
        // the login screen.
        if (!CollectionUtils.isNotEmpty(list)) {
            PreferenceUtils.remove("login_status");
            LogoutManager.getInstance().startLoginActivity(activity, null);
            finish();
        }
        adapter = new AccountAdapter(list, (BaseActivity) activity);
        accountList.setAdapter(adapter);

        // Starts in the "Edit" state. updateLogoutVisibility must come after this call, because it
        // reads isEditMode.
        setEditMode(true);
        updateLogoutVisibility();

        // NoDoubleClickListener drops rapid repeat taps. logout(null,false) ends the current
        // session without touching the cached account list.
        findViewById(R.id.tv_logout).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(App.getInstance().getAppContext());
                analytics.logEvent("ad_out_login", null);
                logout(null,false);
            }
        });
    }

    private void onCloseClick(View v) {
        finish();
    }

    /**
     * Trace: the first press passes isEdit=true, loads getAccountListForDisplay and sets the label
     * to "Done" with isEditMode false, which hides the logout card. The next press passes false,
     * reloads getAccountList and restores "Edit".
     */
    private void onEditToggleClick(boolean isEdit, View v) {
        List<AccountModel> list = isEdit ? AccountManager.getInstance().getAccountListForDisplay() : AccountManager.getInstance().getAccountList();
        setEditMode(!isEdit);
        refreshAccountList(list);
    }

    private void setEditMode(boolean editMode) {
        isEditMode = editMode;
        // The lambda captures this call's editMode, so each press acts on the state that was
        // current when the label was set.
        setRightTv(editMode ? R.string.public_edit : R.string.setting_done, v -> onEditToggleClick(editMode, v));
    }

    private void updateLogoutVisibility() {
        // The card is visible only when no login is pending and the list is in its "Edit" state.
        boolean show = !LoginManager.getInstance().isLoginStatusPending() && isEditMode;
        logoutCard.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void refreshAccountList(List<AccountModel> list) {
        // With no accounts left, the stored login status and the account are cleared and the login
        // screen replaces this activity.
        if (CollectionUtils.isNotEmpty(list)) {
            updateLogoutVisibility();
            adapter.setList(list);
            adapter.notifyDataSetChanged();
        } else {
            PreferenceUtils.remove("login_status");
            AccountManager.getInstance().deleteAccount();
            LogoutManager.getInstance().startLoginActivity(activity, null);
            finish();
        }
    }

    /**
     * Reached only from handleSwitchResult after performSwitch reported a logout, so the previous
     * session has already ended by this point.
     */
    private void refreshAfterLogout() {
        boolean isLoginStatus = LoginManager.getInstance().isLoginStatusPending();
        boolean showBack = !isLoginStatus;
        showBack(showBack);
        // While the login status is pending, AppManager finishes every activity except this one.
        if (isLoginStatus) AppManager.finishAllExceptAccountManager();
        refreshAccountList(AccountManager.getInstance().getAccountList());
    }

    /**
     * isLogout is forwarded to logoutSilently; onLogoutConfirm passes true when it retries after a
     * failed logout.
     */
    public void loginSwitch(AccountModel account,boolean isLogout) {
        // A true result means stop: the account is already the logged-in one, or there is no
        // network.
        if (checkSwitchPreconditions(account)) return;

        new BackgroundTask<Void, Void, SwitchLoginModel>() {
            @Override
            protected SwitchLoginModel doInBackground(Void... voids) {
                return performSwitch(isLogout,account);
            }

            @Override
            protected void onPostExecute(SwitchLoginModel result) {
                // Runs on the main thread; the progress dialog is closed before the result is
                // shown.
                closeProgressDialog();
                handleSwitchResult(result, account);
            }

            @Override
            protected void onPreExecute() {
                showProgressDialog(R.string.login_switch_account);
            }
        }.executeOnExecutor2(ThreadPoolManager.getInstance().getDataSyncPool());
    }

    /**
     * Returns true to abort. "Same account" requires being logged in and matching both extension
     * and SN code; a null newAccount skips that test and only the network check applies.
     */
    private boolean checkSwitchPreconditions(AccountModel newAccount) {
        AccountModel current = AccountManager.getInstance().getCurrentAccount();
        boolean sameAccount  = LoginManager.getInstance().isLoggedIn()
                && newAccount != null && current != null &&
                Objects.equals(current.getExtension(), newAccount.getExtension()) &&
                Objects.equals(current.getSnCode(), newAccount.getSnCode());

        if (sameAccount) {
            Logger.warn("switchLogin same account!!!");
            return true;
        }

        if (!NetworkUtils.isNetworkConnected(activity)) {
            Logger.warn("logout isNetworkConnected :false");
            ToastUtils.showBottomMessage(R.string.nonetworktip_error);
            return true;
        }

        return false;
    }

    private SwitchLoginModel performSwitch(boolean isLogout,AccountModel newAccount) {
        // Short-circuit: when nobody is logged in, logoutSilently is not called and the logout
        // counts as successful.
        boolean logoutSuccess = !LoginManager.getInstance().isLoggedIn()
                || LogoutManager.getInstance().logoutSilently(isLogout);

        SwitchLoginModel result = new SwitchLoginModel();
        result.setLogout(logoutSuccess);

        if (logoutSuccess) {
            // Stores login_status 1 before the blocking switch call is made.
            PreferenceUtils.putInt("login_status", 1);

            int networkType = NetworkUtils.getNetworkType(activity);
            int defaultPort = BrandConfig.getDefaultPort();

            // Empty port strings fall back to BrandConfig.getDefaultPort(). For example, localPort
            // "" uses the default while publicPort "8443" parses to 8443. A non-numeric string
            // makes Integer.parseInt throw NumberFormatException inside doInBackground.
            int localPort = TextUtils.isEmpty(newAccount.getLocalPort()) ? defaultPort : Integer.parseInt(newAccount.getLocalPort());
            int publicPort = TextUtils.isEmpty(newAccount.getPublicPort()) ? defaultPort : Integer.parseInt(newAccount.getPublicPort());

            // Blocking native call on the background thread; its JSON reply is parsed into
            // LoginResultModel below.
            String json = AppSdk.switchAccountBlock(
                    newAccount.getLoginName(),
                    newAccount.getPassword(),
                    newAccount.getLocalIP(),
                    localPort,
                    newAccount.getPublicIP(),
                    publicPort,
                    newAccount.getPbxidentify(),
                    networkType,
                    newAccount.getType(),
                    newAccount.getLoginMode(),
                    newAccount.getSsoTag()
            );

            Logger.info("switchAccountBlock json=%s", json);

            LoginResultModel loginResult = null;
            // An empty reply leaves loginResult null, which handleSwitchResult reports as a failed
            // login.
            if (!TextUtils.isEmpty(json)) {
                loginResult = JSON.parseObject(json, LoginResultModel.class);
            }

            // Only ret 0 updates the old and new hot-standby SNs in both managers and records the
            // login. Any other code passes through unchanged for handleSwitchResult.
            if (loginResult != null && loginResult.getRet() == 0) {
                LoginManager.getInstance().updateHotStandby(loginResult.getOldSn(), loginResult.getSn());
                AccountManager.getInstance().updateHotStandbyAccount(newAccount, loginResult.getOldSn(), loginResult.getSn());
                LoginManager.getInstance().onLoginSuccess(loginResult, newAccount);
            }

            // Set only when logout succeeded; otherwise the model carries logout=false and no
            // login result.
            result.setLoginResultModel(loginResult);
        }

        return result;
    }

    private void handleSwitchResult(SwitchLoginModel result, AccountModel newAccount) {
        // logout=false means the old session could not be ended. The else branch offers a confirm
        // whose OK retries loginSwitch with isLogout true.
        if (result.isLogout()) {
            LoginResultModel loginResult = result.getLoginResultModel();
            if (loginResult == null) {
                showToast(R.string.login_tip_loginfailed);
                refreshAfterLogout();
                return;
            }
            String appName = activity.getString(R.string.app_name);
            String brandName = activity.getString(R.string.app_name);
            switch (loginResult.getRet()) {
                // If the brand allows this login and the privacy policy is agreed, nothing more
                // happens here. Otherwise a success toast shows and WelcomeActivity becomes the
                // only remaining activity.
                case 0:
                    if (BrandConfig.isLoginAllowed(loginResult) && LoginManager.getInstance().isPrivacyPolicyAgreed(loginResult.getShowPrivacyPolicy())) {
                        return;
                    }
                    showToastWithView(R.string.login_tip_switch_success, R.layout.layout_toast);
                    Intent intent = new Intent(activity, WelcomeActivity.class);
                    activity.startActivity(intent);
                    AppManager.finishAllExcept(WelcomeActivity.class.getName());
                    break;
                case 403:
                case 404:
                    DialogUtils.showAlertDialog(activity, 0, R.string.login_accountmanagement_error_common, R.string.public_ok,
                            (dialog, which) -> onErrorConfirm(newAccount,dialog, which), false);
                    break;
                case 405:
                    // login_tip_forbidden takes two arguments. The second is blank when
                    // ActivityTracker.shouldOmitBrand() is true, and is the app name otherwise.
                    brandName = ActivityTracker.shouldOmitBrand() ? activity.getString(R.string.login_tip_forbidden, brandName, "") : activity.getString(R.string.login_tip_forbidden, brandName, brandName);
                    refreshAfterLogout();
                    showToast(brandName);
                    break;
                case 407:
                    showLoginErrorDialog(loginResult, newAccount);
                    break;
                case 408:
                    showLongToast(R.string.login_tip_link_used_expired);
                    refreshAfterLogout();
                    break;
                case 409:
                    // Hands the result and the account to the password-setting flow; the list is
                    // not refreshed on this path.
                    LoginManager.getInstance().openSettingPassword(activity, loginResult,newAccount);
                    break;
                case 411:
                    showToast(activity.getString(R.string.login_tip_lcs_stopped, appName));
                    refreshAfterLogout();
                    break;
                case 412:
                    showToast(activity.getString(R.string.login_tip_lcs_expired, appName));
                    refreshAfterLogout();
                    break;
                case 413:
                    showToast(R.string.login_tip_lcs_time);
                    refreshAfterLogout();
                    break;
                case 417:
                    showToast(R.string.login_tip_device_inactive);
                    refreshAfterLogout();
                    break;
                case 421:
                    showToast(activity.getString(R.string.login_tip_ras_stopped));
                    refreshAfterLogout();
                    break;
                case 422:
                    showToast(activity.getString(R.string.login_tip_ras_expired));
                    refreshAfterLogout();
                    break;
                case 504:
                    showToast(R.string.login_accountmanagement_error_modechange);
                    refreshAfterLogout();
                    break;
                case -101:
                    DialogUtils.showAlertDialog(activity, 0, R.string.login_tip_loginfailed, R.string.public_ok,
                            (dialog, which) -> onLoginFailedConfirm(newAccount,dialog, which), false);
                    break;
                default:
                    // For an unknown code the toast shows the no-network message when offline;
                    // otherwise it shows the default error text formatted with the ret value.
                    if (!NetworkUtils.isNetworkConnected(activity)) {
                        showToast(R.string.nonetworktip_error);
                    } else {
                        showToast(getString(R.string.login_accountmanagement_error_default, loginResult.getRet()));
                    }
                    refreshAfterLogout();
                    break;
            }
        } else {
            DialogUtils.showConfirmDialog(activity, 0, R.string.login_tip_logout, R.string.public_ok, R.string.public_cancel,
                    (dlg, which) -> onLogoutConfirm(newAccount,dlg, which), null, true);
        }
    }

    /**
     * An empty errmsg shows the generic locked dialog. Otherwise errmsg is parsed as a JSON
     * object, and JSON.parseObject throws if it is not valid JSON.
     */
    private void showLoginErrorDialog(LoginResultModel loginResult, AccountModel newAccount) {
        if (TextUtils.isEmpty(loginResult.getErrmsg())) {
            DialogUtils.showAlertDialog(activity, 0, R.string.login_tip_locked, R.string.public_ok,
                    (dialog, which) -> onLockedConfirm(newAccount,dialog,which), false);
        } else {
            JSONObject jsonObject = JSON.parseObject(loginResult.getErrmsg());
            // getIntValue yields 0 for a missing key, so an object without block_second shows the
            // common-error dialog. The value 600 picks the password-lock text, 1800 the 30-minute
            // freeze text, and any other value the blacklist text.
            int blockSecond = jsonObject.getIntValue("block_second");
            if (blockSecond == 0) {
                DialogUtils.showAlertDialog(activity, 0, R.string.login_accountmanagement_error_common, R.string.public_ok,
                        (dialog, which) -> onCommonErrorConfirm(newAccount,dialog, which), false);
            } else if (blockSecond == 600) {
                DialogUtils.showAlertDialog(activity, 0, R.string.login_accountmanagement_error_passwordlock, R.string.public_ok,
                        (dialog, which) -> onPasswordLockConfirm(newAccount,dialog, which), false);
            } else if (blockSecond == 1800) {
                DialogUtils.showAlertDialog(activity, 0, R.string.settings_password_frozen_30_minutes, R.string.public_ok,
                        (dialog, which) -> onFrozenConfirm(newAccount,dialog, which), false);
            } else {
                DialogUtils.showAlertDialog(activity, 0, R.string.settings_password_black_list, R.string.public_ok,
                        (dialog, which) -> onBlacklistConfirm(newAccount,dialog, which), false);
            }
        }
    }

    /**
     * Each of these confirm handlers reopens SwitchLoginActivity with the chosen account; the
     * dialog and button arguments are not used.
     */
    private void onBlacklistConfirm(AccountModel newAccount,DialogInterface dialog, int which) {
        SwitchLoginActivity.startFromLogin(activity,newAccount);
    }

    private void onLockedConfirm(AccountModel newAccount,DialogInterface dialog, int which) {
        SwitchLoginActivity.startFromLogin(activity,newAccount);
    }

    private void onCommonErrorConfirm(AccountModel newAccount,DialogInterface dialog, int which) {
        SwitchLoginActivity.startFromLogin(activity,newAccount);
    }

    private void onPasswordLockConfirm(AccountModel newAccount,DialogInterface dialog, int which) {
        SwitchLoginActivity.startFromLogin(activity,newAccount);
    }

    private void onFrozenConfirm(AccountModel newAccount,DialogInterface dialog, int which) {
        SwitchLoginActivity.startFromLogin(activity,newAccount);
    }

    private void onErrorConfirm(AccountModel newAccount,DialogInterface dialog, int which) {
        SwitchLoginActivity.startFromLogin(activity,newAccount);
    }

    private void onLoginFailedConfirm(AccountModel newAccount,DialogInterface dialog, int which) {
        // Removes the stored "login_passwd" preference before reopening the login screen.
        PreferenceUtils.remove("login_passwd");
        SwitchLoginActivity.startFromLogin(activity,newAccount);
    }

    /**
     * Retries the whole switch, this time passing true through to logoutSilently.
     */
    private void onLogoutConfirm(AccountModel newAccount,DialogInterface dialog, int buttonId) {
        loginSwitch(newAccount,true);
    }

    /**
     * Without network this returns at once. currentAccount is used only when fromCache is true.
     */
    public void logout(AccountModel currentAccount,boolean fromCache) {
        if (!NetworkUtils.isNetworkConnected(activity)) {
            Logger.warn("logout isNetworkConnected :false");
            ToastUtils.showBottomMessage(R.string.nonetworktip_error);
            return;
        }
        new BackgroundTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                // Blocking logout off the main thread; its boolean picks the path in
                // onPostExecute.
                return LogoutManager.getInstance().logoutSilently(false);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                closeProgressDialog();
                if (result) {
                    // With fromCache, saveAccount runs before deleteAccount on AccountManager.
                    // Then the login screen opens and every activity except the login one is
                    // finished.
                    if (fromCache){
                        AccountManager.getInstance().saveAccount(currentAccount);
                        AccountManager.getInstance().deleteAccount();
                    }
                    LogoutManager.getInstance().startLoginActivity(activity, null);
                    AppManager.finishAllExceptLogin();
                } else {
                    // On a failed logout, the confirm's OK applies the same cache step and then
                    // calls logoutWithMessage(null).
                    DialogUtils.showConfirmDialog(activity, 0, R.string.login_tip_logout, R.string.public_ok, R.string.public_cancel,
                            (dlg, which) -> onLogoutDialogConfirm(fromCache,currentAccount,dlg, which), null, true);
                }
            }

            private void onLogoutDialogConfirm(boolean fromCache,AccountModel currentAccount,DialogInterface dialog, int which) {
                if (fromCache){
                    AccountManager.getInstance().saveAccount(currentAccount);
                    AccountManager.getInstance().deleteAccount();
                }
                LogoutManager.getInstance().logoutWithMessage(null);
            }

            @Override
            protected void onPreExecute() {
                showLargeProgressDialog(R.string.setting_logging_out);
            }
        }.executeOnExecutor2(ThreadPoolManager.getInstance().getDataSyncPool());
    }

    /**
     * Nothing changes on cancel, because the negative listener is null.
     */
    public void confirmDelete(AccountModel account,boolean fromCache) {
        DialogUtils.showConfirmDialog(activity, 0, R.string.login_accountmanagement_delete_account, R.string.public_delete, R.string.public_cancel,
                (dialog, which) -> onDeleteConfirmed(account,fromCache,dialog, which), null, true);
    }

    private void onDeleteConfirmed(AccountModel account,boolean fromCache, DialogInterface dialog, int which) {
        // Deleting the current account goes through logout(account,true). Any other account is
        // passed to saveAccount and the list reloads, using the display list when fromCache is
        // true and the full list otherwise.
        if (Objects.equals(AccountManager.getInstance().getCurrentAccount(), account)) {
            logout(account,true);
        } else {
            AccountManager.getInstance().saveAccount(account);
            List<AccountModel> list = fromCache ? AccountManager.getInstance().getAccountListForDisplay() : AccountManager.getInstance().getAccountList();
            refreshAccountList(list);
        }
    }

    @Override
    public void onBackPressed() {
        // While a login is pending, Back sends the app to the home screen instead of finishing
        // this activity.
        if (LoginManager.getInstance().isLoginStatusPending()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After destroy, starts ComponentInitializer with a new StartupTask.
        ComponentInitializer.start(App.getInstance(),new StartupTask());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent runs before findView so that the rebuilt screen reads the new intent.
        setIntent(intent);
        findView();
    }
}
