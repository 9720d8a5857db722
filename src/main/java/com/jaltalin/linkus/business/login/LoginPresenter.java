/*
 * Runs a login attempt off the main thread and turns its outcome into feedback through the
 * LoginView. login starts a BackgroundTask only when none is running. The task's background step
 * calls prepareLogin, which may first log out the current session silently. It then calls doLogin,
 * which picks an SDK login call by the account's login type and records success in LoginManager.
 * Back on the main thread, handleLoginResult either asks the user to confirm a logout and retries,
 * or maps the result code to a message, a navigation or a follow-up screen. loginTask and
 * loginStartTime are shared between the task's threads and the presenter.
 */
package com.jaltalin.linkus.business.login;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.daren.ring.R;
import com.jaltalin.linkus.business.WelcomeActivity;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.BaseActivity;
import com.jaltalin.linkus.libs.utils.ActivityTracker;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;
import com.jaltalin.linkus.model.AccountModel;
import com.jaltalin.linkus.model.LoginResultModel;
import com.jaltalin.linkus.model.SwitchLoginModel;

import app.login.AccountManager;
import app.login.LoginManager;
import app.login.LogoutManager;
import app.blur.BrandConfig;
import log.Logger;
import app.support.AppEnvironment;
import app.support.AppManager;
import app.threadpool.ThreadPoolManager;

public class LoginPresenter extends LoginPresenterBase {
    /**
     * Receives all result messages; progress dialogs go through the activity instead.
     */
    private final LoginView view;
    /**
     * Last started task; login checks it so only one attempt runs at a time, and cancelLogin
     * cancels it.
     */
    private BackgroundTask<Void, Void, SwitchLoginModel> loginTask;
    /**
     * Written in the background step and read in handleLoginResult to log the elapsed
     * milliseconds.
     */
    private long loginStartTime;

    public LoginPresenter(LoginView v) {
        this.view = v;
    }

    /**
     * Picks the lock message from the JSON in errmsg. An empty errmsg gives the generic lock text.
     * Otherwise block_second decides: 600 matches 10 * 60 and shows the 10-minute notice, 0 shows
     * the wrong-password text, and any other value, such as 3600, shows the blacklist text. A
     * missing block_second reads as 0 through getIntValue.
     */
    private void handleBlockError(LoginResultModel loginResult) {
        if (TextUtils.isEmpty(loginResult.getErrmsg())) {
            view.showErrorRes(R.string.login_tip_locked);

        } else {
            JSONObject jsonObject = JSON.parseObject(loginResult.getErrmsg());
            int blockSecond = jsonObject.getIntValue("block_second");
            if (blockSecond == 0) {
                view.showErrorRes(R.string.login_tip_wrong_password2);
            } else if (blockSecond == 10 * 60) {
                view.showErrorRes(R.string.settings_password_frozen_10_minutes);
            } else if (blockSecond == 30 * 60) {
                view.showErrorRes(R.string.settings_password_frozen_30_minutes);
            } else {
                view.showErrorRes(R.string.settings_password_black_list);

            }
        }
    }

    /**
     * Runs on the main thread after the task and closes the progress dialog first, so every branch
     * leaves the screen usable. If the silent logout failed, no login was tried and the user is
     * asked to confirm; otherwise the ret code picks one branch.
     */
    private void handleLoginResult(BaseActivity activity, SwitchLoginModel switchLoginModel, AccountModel account) {
        activity.closeProgressDialog();
        if (!switchLoginModel.isLogout()) {//当前处于登录状态，询问是否确定注销后再登录
            // Confirming calls login again with both flags set, so prepareLogin retries the
            // logout, this time with handleLogoutFailed true; cancelling does nothing.
            DialogUtils.showConfirmDialog(activity, 0, R.string.login_tip_logout, R.string.public_ok, R.string.public_cancel, (dialog, whichButton) -> {
                onLogoutConfirmed(activity, account, dialog, whichButton);
            }, null, true);

        } else {

            LoginResultModel loginResult = switchLoginModel.getLoginResultModel();
            // A missing result becomes -1, which falls to the default branch. Each numbered case
            // below therefore has a non-null loginResult, since its ret came from one.
            int ret = loginResult != null ? loginResult.getRet() : -1;
            Logger.info("LoginPresenter Login result=%d,耗时=%d(ms),errMsg=%s", ret, System.currentTimeMillis() - loginStartTime, loginResult != null ? loginResult.getErrmsg() : null);
            String appName = activity.getString(R.string.app_name);
            switch (ret) {
                case 0:
                    // doLogin has already recorded the success. This only sends the user back to
                    // WelcomeActivity and closes every other activity when the brand config
                    // rejects the login or the privacy policy is not agreed; otherwise nothing
                    // happens here.
                    if (!BrandConfig.isLoginAllowed(loginResult) || !LoginManager.getInstance().isPrivacyPolicyAgreed(loginResult.getShowPrivacyPolicy())) {
                        activity.startActivity(new Intent(activity, WelcomeActivity.class));
                        AppManager.finishAllExcept(WelcomeActivity.class.getName());
                    }
                    break;
                case 402:
                    view.showErrorRes(R.string.login_tip_upgrade);
                    break;
                case 403:
                    // An empty errmsg shows the wrong-password text with pwderrtimes formatted in;
                    // a non-empty one shows the plain variant.
                    if (TextUtils.isEmpty(loginResult.getErrmsg())) {
                        view.showMessage(activity.getString(R.string.login_tip_wrong_password, loginResult.getPwderrtimes()));
                    } else {
                        view.showErrorRes(R.string.login_tip_wrong_password2);
                    }
                    break;
                case 404:
                    view.showErrorRes(R.string.login_tip_wrong_password2);
                    break;
                case 405:
                    // The app name fills both format slots, or only the first when ActivityTracker
                    // says to hide it, with an empty string in the second.
                    String message = ActivityTracker.shouldHideAppName() ? activity.getString(R.string.login_tip_forbidden, appName, "")
                            : activity.getString(R.string.login_tip_forbidden, appName, appName);
                    view.showMessage(message);
                    break;
                case 407:
                    handleBlockError(loginResult);
                    break;
                case 408:
                    handleLinkExpired(activity, account);
                    break;
                case 409:
                    // Stores the login mode before the password-setting screen opens; doLogin has
                    // already called initServerType for this code.
                    PreferenceUtils.saveString("login_mode", account.getLoginMode());
                    LoginManager.getInstance()
                            .openSettingPassword(activity, loginResult, account);
                    break;
                case 412:
                    view.showMessage(BrandConfig.getLcsExpiredMessage(activity));
                    break;
                case 411:
                    view.showMessage(BrandConfig.getLcsStoppedMessage(activity));
                    break;
                case 413:
                    view.showErrorRes(R.string.login_tip_lcs_time);
                    break;
                case 421:
                    view.showMessage(activity.getString(R.string.login_tip_ras_stopped));
                    break;
                case 422:
                    view.showMessage(activity.getString(R.string.login_tip_ras_expired));
                    break;
                case 423:
                    // Opens the code-entry screen, passing errmsg, which TwoAuthenticActivity
                    // parses as TfaVo, and the account to retry with.
                    TwoAuthenticActivity.launch(activity, loginResult.getErrmsg(), account);
                    break;
                case 417:
                    view.showErrorRes(R.string.login_tip_device_inactive);
                    break;
                case 504:
                    view.showErrorRes(R.string.login_tip_loginmode);
                    break;
                case -101:
                    view.showFormattedError(R.string.login_tip_loginfailed, "-101");
                    // Clears the saved password as well as the field, so the stale value is not
                    // offered again.
                    PreferenceUtils.putString(activity, "login_passwd", "");
                    view.clearPassword();
                    break;
                default:
                    // Handles unmapped codes, including -1 for no result. With no network it shows
                    // the network error. Without an errmsg it shows the generic failure with the
                    // code; for example, ret 500 gives the failed-2 text with 500. Otherwise the
                    // errcode in the errmsg JSON picks a specific message, and an unknown errcode
                    // falls back to the generic failure.
                    if (!NetworkUtils.isNetworkConnected(activity)) {
                        view.showErrorRes(R.string.nonetworktip_error);
                    } else {
                        if (loginResult == null || TextUtils.isEmpty(loginResult.getErrmsg())) {
                            view.showFormattedError(R.string.login_tip_login_failed2, ret);
                        } else {
                            JSONObject jsonObject = JSON.parseObject(loginResult.getErrmsg());
                            int errcode = jsonObject.getIntValue("errcode");
                            if (errcode == 70506) {
                                view.showErrorRes(R.string.login_tip_extension_notfound);
                            } else if (errcode == 70507) {
                                view.showErrorRes(R.string.login_tip_sso_forbidden);
                            } else if (errcode == 70508) { //AS REQUEST TIMEOUT
                                view.showErrorRes(R.string.login_tip_request_timeout);
                            } else if (errcode == 80004) { //bad verification code
                                view.showCodeError();
                            } else if (errcode == 80007) { //blocked
                                // The server's remaining block time is passed on to the view's
                                // countdown.
                                Integer blocked = jsonObject.getInteger("block_second");
                                view.showBlocked(blocked);
                            } else if (errcode == 80006) { //invalid token
                                view.showInvalidTokenError();
                            } else {
                                view.showFormattedError(R.string.login_tip_login_failed2, ret);
                            }
                        }
                    }
            }
        }
    }

    /**
     * Ignores the dialog and button and retries with a forced logout and handleLogoutFailed set.
     */
    private void onLogoutConfirmed(BaseActivity activity, AccountModel account, DialogInterface dialog, int whichButton) {
        login(activity, account, true, true);
    }

    /**
     * Used for login types 2 and 3. When the account has no pbxidentify but has an IPv6 address,
     * it tries that address first. A ret of 0 keeps that result and records the IPv6 address as
     * the local IP. Any other outcome, including an empty reply, falls back to the same call with
     * the local IP. The custom login mode sends an empty pbxidentify to the SDK, but the IPv6
     * check reads the account's own value.
     */
    private String loginByUrl(AccountModel account, int defaultPort, int publicPort, int netType) {
        String loginMode = account.getLoginMode();
        String pbxidentify = account.getPbxidentify();
        if ("custom".equals(loginMode)) {
            pbxidentify = "";
        }
        if (TextUtils.isEmpty(account.getPbxidentify()) && !TextUtils.isEmpty(account.getIpV6())) {
            String loginRes = AppSdk.loginByUrlBlock(account.getLoginName(), account.getPassword(), account.getIpV6(), defaultPort, account.getPublicIP(), publicPort, pbxidentify, netType, account.getType());
            if (!TextUtils.isEmpty(loginRes)) {
                LoginResultModel loginResult = JSON.parseObject(loginRes, LoginResultModel.class);
                if (loginResult.getRet() == 0) {
                    account.setLocalIP(account.getIpV6());
                    return loginRes;
                }
            }
        }

        return AppSdk.loginByUrlBlock(account.getLoginName(), account.getPassword(), account.getLocalIP(), defaultPort, account.getPublicIP(), publicPort, pbxidentify, netType, account.getType());
    }

    /**
     * Drops the stored password and clears the field, then picks the QR or link text. loginType 2
     * means QR by default, but a non-empty type string overrides it: type "qrcode" counts as QR
     * whatever the loginType, and any other non-empty type does not.
     */
    private void handleLinkExpired(BaseActivity activity, AccountModel account) {
        PreferenceUtils.putString(activity, "login_passwd", "");
        view.clearPassword();
        boolean isQrCode = account.getLoginType() == 2;
        if (!TextUtils.isEmpty(account.getType())) {
            isQrCode = "qrcode".equals(account.getType());
        }
        if (isQrCode) {
            view.showLongMessageRes(R.string.login_tip_qr_used_expired);
        } else {
            view.showLongMessageRes(R.string.login_tip_link_used_expired);
        }
    }

    /**
     * Runs on the task's background thread and blocks on the SDK call. Ports fall back to the
     * brand default when empty; for example, an empty local port and a public port of "5061" give
     * the default and 5061. Returns null when the SDK reply is empty or any step throws, including
     * a non-numeric port; both cases reach handleLoginResult as ret -1.
     */
    private LoginResultModel doLogin(AccountModel account, int networkType) {
        LoginResultModel loginResultModel = null;
        try {
            int localPort;
            int publicPort;
            int defaultPort = BrandConfig.getDefaultPort();
            localPort = TextUtils.isEmpty(account.getLocalPort()) ? defaultPort : Integer.parseInt(account.getLocalPort());
            publicPort = !TextUtils.isEmpty(account.getPublicPort()) ? Integer.parseInt(account.getPublicPort()) : defaultPort;
            String loginResult = null;
            int loginType = account.getLoginType();
            // Type 1 sends the typed credentials and two-factor fields, 2 and 3 go through
            // loginByUrl, 4 uses SSO, and any other type logs in from cached info without a
            // password.
            switch (loginType) {
                case 1:
                    loginResult = AppSdk.loginByUserInputBlock(account.getLoginName(), account.getPassword(), account.getLocalIP(), localPort, account.getPublicIP(), publicPort, account.getPbxidentify(), networkType, account.getLoginMode(), account.getTfaCode(), account.getTfaToken(), account.getDeviceName(), account.getTrustDevice());
                    break;
                case 2:
                case 3:
                    loginResult = loginByUrl(account, localPort, publicPort, networkType);
                    break;
                case 4:
                    loginResult = AppSdk.loginBySsoBlock(account.getLoginName(), account.getPbxidentify(), networkType, account.getLoginMode());
                    break;
                default:
                    loginResult = AppSdk.syncLoginWithCacheInfoBlock(account.getLoginName(), account.getLocalIP(), localPort, account.getPublicIP(), publicPort, account.getPbxidentify(), networkType, account.getLoginMode());
                    break;
            }
            if (!TextUtils.isEmpty(loginResult)) {
                loginResultModel = JSON.parseObject(loginResult, LoginResultModel.class);
            }
            if (loginResultModel != null) {
                // On success, the hot-standby serial numbers are updated in LoginManager and in
                // the stored account before onLoginSuccess runs.
                if (loginResultModel.getRet() == 0) {
                    LoginManager.getInstance().updateHotStandby(loginResultModel.getOldSn(), loginResultModel.getSn());
                    AccountManager.getInstance().updateHotStandbyAccount(account, loginResultModel.getOldSn(), loginResultModel.getSn());
                    LoginManager.getInstance().onLoginSuccess(loginResultModel, account);
                } else if (loginResultModel.getRet() == 409) {
                    LoginManager.getInstance().initServerType(loginResultModel, false);
                }
            }
        } catch (Exception e) {
            AppEnvironment.handleCrash(e, "LoginPresenter login");
        } finally {
            // Runs whether or not the login threw, so the first-connect task is removed in every
            // case.
            ThreadPoolManager.getInstance().removeFirstConnectTask();
        }
        Logger.info("LoginPresenter login end");
        return loginResultModel;
    }

    /**
     * Logs out silently first only when killSelfFromCallback is set and no login is pending; a
     * successful logout stores login_status 1. If the logout fails, isLogout is false and doLogin
     * is skipped, which makes handleLoginResult show the confirm dialog. Without the flag,
     * logoutSuccessed stays true and the login goes ahead.
     */
    private SwitchLoginModel prepareLogin(AccountModel account, int networkType, boolean killSelfFromCallback, boolean handleLogoutFailed) {
        SwitchLoginModel switchLoginModel = new SwitchLoginModel();
        boolean logoutSuccessed = true;
        if (killSelfFromCallback && !LoginManager.getInstance().isLoginStatusPending()) {
            logoutSuccessed = LogoutManager.getInstance().logoutSilently(handleLogoutFailed);
            if (logoutSuccessed) {
                PreferenceUtils.saveInt("login_status", 1);
            }
        }
        switchLoginModel.setLogout(logoutSuccessed);
        if (logoutSuccessed) {
            LoginResultModel loginResultModel = doLogin(account, networkType);
            switchLoginModel.setLoginResultModel(loginResultModel);
        }
        return switchLoginModel;
    }

    @Override
    void cancelLogin() {
        if (loginTask != null && !loginTask.isCancelled()) {
            loginTask.cancel(true);
        }
    }

    @Override
    public void login(BaseActivity activity, AccountModel account, boolean killSelfFromCallback, boolean handleLogoutFailed) {
            if (!NetworkUtils.isNetworkConnected(activity)) {
                Logger.info("LoginPresenter login isNetworkConnected :" + false);
                view.showErrorRes(R.string.nonetworktip_error);
                return;
            }

            // The network type is read here, before the task starts, and captured by the
            // background step.
            int networkType = NetworkUtils.getNetworkType(activity);
            if (loginTask == null || loginTask.getStatus() == BackgroundTask.Status.FINISHED || loginTask.isCancelled()) {
                loginTask = new BackgroundTask<Void, Void, SwitchLoginModel>() {

                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                        Logger.debug("loginTask onCancelled");
                    }

                    @Override
                    protected void onPreExecute() {
                        // For SSO logins, the view is notified before the progress dialog appears.
                        if (account.getLoginType() == 4) {
                            view.onSsoLoginStart(account);
                        }
                        activity.showLargeProgressDialog(R.string.login_logging);
                    }

                    @Override
                    protected SwitchLoginModel doInBackground(Void... voids) {

                        Logger.info("LoginPresenter login start");
                        loginStartTime = System.currentTimeMillis();

                        return prepareLogin(account, networkType, killSelfFromCallback, handleLogoutFailed);
                    }

                    @SuppressLint("StringFormatInvalid")
                    @Override
                    protected void onPostExecute(SwitchLoginModel switchLoginModel) {
                        handleLoginResult(activity, switchLoginModel, account);
                    }
                };

                // Runs on the data-sync pool from ThreadPoolManager.
                loginTask.executeOnExecutor2(ThreadPoolManager.getInstance().getDataSyncPool());
            }
    }
}
