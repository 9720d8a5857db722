/*
 * Shows which other clients of the app are signed in with the same account, and lets the user sign
 * each one out. refreshLoginState reads the login mode and fills in the icon, the tip and one or
 * two logout buttons. Each button opens a confirm dialog, and the mode it carries flows through
 * onLogoutConfirmed into either a remote logout task or a local PC logout. Both logout paths post
 * a PcLoginNotifyEvent. The activity receives it through EventBus while registered, from findView
 * until onDestroy, and redraws the state, finishing once the mode reads 0.
 */
package com.jaltalin.linkus.business;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daren.ring.R;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.LoginStateManager;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.model.LoginResultModel;

import app.login.LoginManager;
import app.login.LoginModeManager;
import app.login.SdkApiHolder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import event.PcLoginNotifyEvent;

public class AlreadyLoggedInActivity extends ToolBarActivity {

    private ImageView ivStatus;
    private TextView tvTip;
    private Button btnLogoutFirst, btnLogoutSecond;

    public AlreadyLoggedInActivity() {
        // Passes the layout and the toolbar title string to the base activity.
        super(R.layout.activity_already_login, R.string.login_logged_in);
    }

    @Override
    public void findView() {
        ivStatus = findViewById(R.id.iv_already_login);
        tvTip = findViewById(R.id.tv_tip);
        btnLogoutFirst = findViewById(R.id.btn_logout_first);
        btnLogoutSecond = findViewById(R.id.btn_logout_second);

        // 刷新登录状态显示
        refreshLoginState();

        // 注册EventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            // The isRegistered guard matters because EventBus throws if the same subscriber is
            // registered twice.
            EventBus.getDefault().register(this);
        }
    }

    private void refreshLoginState() {
        // Any progress dialog is closed first because this method also runs on every
        // PcLoginNotifyEvent, and those follow a logout.
        closeProgressDialog();
        int mode = LoginModeManager.getInstance().getLoginMode();
        String app = getString(R.string.app_name);
        String pc = getString(R.string.presence_pc_client, "");
        String web = getString(R.string.presence_web_client, "");
        // Mode 0 leaves nothing to show, so the screen closes. Any other value below 8 is shown as
        // the PC client, exactly 8 as the web client, and anything above 8 as both, with a second
        // button for the web logout.
        if (mode == 0) {
            finish();
        } else if (mode < 8) {
            btnLogoutSecond.setVisibility(View.GONE);
            ivStatus.setImageResource(R.drawable.icon_already_logged_in_pc);
            tvTip.setText(getString(R.string.login_tip_loggedin, app, pc));
            String tip = getString(R.string.login_tip_log_out, app, pc);
            btnLogoutFirst.setText(tip);
            btnLogoutFirst.setOnClickListener(v -> onLogoutPcClick(tip, v));
        } else if (mode == 8) {
            btnLogoutSecond.setVisibility(View.GONE);
            ivStatus.setImageResource(R.drawable.icon_already_logged_in_web);
            tvTip.setText(getString(R.string.login_tip_loggedin, app, web));
            String tip = getString(R.string.login_tip_log_out, app, web);
            btnLogoutFirst.setText(tip);
            btnLogoutFirst.setOnClickListener(v -> onLogoutWebClick(tip, v));
        } else if (mode > 8) {
            btnLogoutSecond.setVisibility(View.VISIBLE);
            ivStatus.setImageResource(R.drawable.icon_already_logged_in_pc_web);
            // In the combined case the tip's first slot gets the app name, the PC label and an
            // ampersand, and the second slot gets the app name and the web label.
            String appPc = app + " " + pc + " & ";
            String appWeb = app + " " + web;
            tvTip.setText(getString(R.string.login_tip_loggedin, appPc, appWeb));
            String tip1 = getString(R.string.login_tip_log_out, app, pc);
            btnLogoutFirst.setText(tip1);
            // The first button passes mode 4 and the second passes 8; logoutRemoteClient treats
            // every mode other than 8 as a PC logout.
            btnLogoutFirst.setOnClickListener(v -> onLogoutPcWebClick(tip1, v));
            String tip2 = getString(R.string.login_tip_log_out, app, web);
            btnLogoutSecond.setText(tip2);
            btnLogoutSecond.setOnClickListener(v -> onLogoutSecondClick(tip2, v));
        }
    }

    private void onLogoutPcClick(String tip, View view) {
        // The number passed here is the mode the dialog hands back to onLogoutConfirmed.
        showLogoutDialog(tip, 2);
    }

    private void onLogoutWebClick(String tip, View view) {
        showLogoutDialog(tip, 8);
    }

    private void onLogoutPcWebClick(String tip, View view) {
        showLogoutDialog(tip, 4);
    }

    private void onLogoutSecondClick(String tip, View view) {
        showLogoutDialog(tip, 8);
    }

    // 登出按钮
    private void onLogoutConfirmed(int mode, DialogInterface dialog, int which) {
        // The checks run in order: first no network, then not really signed in to the server. Each
        // shows a toast and stops before any logout happens.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            showToast(R.string.nonetworktip_error);
            return;
        }

        if (!LoginStateManager.isRealLoggedIn()) {
            showToast(R.string.call_connect_server);
            return;
        }

        // Servers supporting PApi4 get the remote logout, which can end either the web or the PC
        // session and reports a result code; otherwise only the local PC logout runs.
        if (LoginManager.getInstance().supportsPApi4()) {
            logoutRemoteClient(mode);
        } else {
            logoutPcLocally();
        }
    }

    private void exitAfterLogout() {
        finish();
    }

    private void showLogoutDialog(String tip, int mode) {
        // Only OK has a handler, and it forwards the mode captured here; cancel just closes the
        // dialog.
        DialogUtils.showConfirmDialog(activity, "", tip, R.string.public_ok, R.string.call_cancel, (dialog, which) -> onLogoutConfirmed(mode, dialog, which), null, true);
    }

    private void logoutRemoteClient(int mode) {
        new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog();
            }

            @Override
            protected Integer doInBackground(final Void... params) {
                // Mode 8 ends the web session through the JNI block call with operation 8; any
                // other mode calls the PC logout. A returned code of 0 is treated as success.
                if (mode == 8) {
                    // 结束远程网页端登录状态
                    return SdkApiHolder.getInstance().getSdkApi().commonJniOperateBlock(8, "").getCode();
                }
                // 注销PC端登录状态
                return AppSdk.letPcLogout();
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                closeProgressDialog();

                // 刷新显示
                if (result != 0) {
                    showToast(R.string.cti_faild);
                    return;
                }
                // On success the cached login result is updated, with the web flag set to "no" or
                // the PC login cleared, and then saved. The notify event then redraws the screen.
                LoginResultModel loginResultModel = LoginManager.getInstance().getLoginResultModel();
                if (loginResultModel != null) {
                    if (mode == 8) {
                        loginResultModel.setWebLogin("no");
                    } else {
                        loginResultModel.setPcLogin("");
                    }
                    LoginManager.getInstance().saveLoginResultModel(loginResultModel);
                }
                EventBus.getDefault().post(new PcLoginNotifyEvent());
            }
        }.executeParallel();
    }

    // 注销PC端登录
    private void logoutPcLocally() {
        // The PC logout runs in the background and its result is not waited for; the cached PC
        // login is cleared and the event posted right away.
        new BackgroundTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(final Void... params) {
                // 注销PC端登录状态
                AppSdk.letPcLogout();
                return null;
            }

        }.executeParallel();

        // 刷新显示
        LoginResultModel loginResultModel = LoginManager.getInstance().getLoginResultModel();
        if (loginResultModel != null) {
            loginResultModel.setPcLogin("");
            LoginManager.getInstance().saveLoginResultModel(loginResultModel);
        }
        EventBus.getDefault().post(new PcLoginNotifyEvent());
        // The screen closes one second after the event has been posted.
        new Handler().postDelayed(this::exitAfterLogout, 1000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLoginModeNotify(PcLoginNotifyEvent event) {
        // Delivered on the main thread so it can touch views; the redraw also finishes the
        // activity when the mode has dropped to 0.
        refreshLoginState();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, AlreadyLoggedInActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps the bus from holding a destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
