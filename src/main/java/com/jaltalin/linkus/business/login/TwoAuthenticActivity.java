/*
 * Shows the two-factor code screen and retries the login with the entered code through
 * LoginPresenter, acting as its LoginView. findView binds the widgets; when the msg and data
 * extras are present, init parses msg into TfaVo and sets the starting state. The screen switches
 * between a resend state and a blocked state. In the resend state, input and login are enabled and
 * email codes get a resend countdown. In the blocked state, both are disabled and the countdown
 * runs the block time; when it ends, the screen returns to the resend state. The countdown value
 * and the blocked flag are saved and restored when the activity is recreated.
 */
package com.jaltalin.linkus.business.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.widget.CountDownTextView;
import com.jaltalin.linkus.libs.widget.MNPasswordEditText;
import com.jaltalin.linkus.libs.widget.RoundCornerButton;
import com.jaltalin.linkus.model.AccountModel;
import com.jaltalin.linkus.vo.TfaVo;

import app.blur.BrandConfig;
import log.Logger;

import java.util.Objects;

public class TwoAuthenticActivity extends ToolBarActivity implements LoginView {
    private LoginPresenterBase presenter;
    private TextView topTip;
    private TextView secondTip;
    private MNPasswordEditText codeInput;
    private TextView bottomTip;
    private CountDownTextView countDown;
    private CheckBox trustDevice;
    private RoundCornerButton loginButton;
    /**
     * True for email codes; only these show the resend countdown in the resend state.
     */
    private boolean emailTfa;
    /**
     * Account from the intent. It is filled with the code, token, device name and trust flag
     * before each retry, and ResendTask reads it too.
     */
    AccountModel accountModel;
    /**
     * Parsed from msg; gives the code type, email, block and cooldown times, and the token sent
     * back on login and resend.
     */
    TfaVo tfaVo;

    public TwoAuthenticActivity() {
        super(R.layout.activity_two_authentic);
    }

    /**
     * Runs when the countdown ends. Passing 0 re-enables input and login without starting a new
     * count, which lifts a block.
     */
    private void resetResendState() {
        showResendState(0);
    }

    /**
     * Drops the red border set by showCodeError when the listener reports changed as false.
     */
    private void onCodeTextChanged(String code, boolean changed) {
        if (!changed) {
            codeInput.setBorderColor(this.getResources().getColor(R.color.gray_3));
        }
    }

    /**
     * Used by init, ResendTask and restore; an initRemain of 0 or less leaves the countdown
     * unstarted.
     */
    final void showResendState(long initRemain) {
        topTip.setText(R.string.login_tfa_title3);
        topTip.setTextColor(this.getResources().getColor(R.color.gray_6));
        secondTip.setVisibility(View.VISIBLE);
        codeInput.setEnabled(true);
        loginButton.setEnabled(true);
        loginButton.setAlpha(1f);

        bottomTip.setVisibility(View.GONE);

        if (emailTfa) {
            countDown.setVisibility(View.VISIBLE);
            countDown
                    .setFinishText(getString(R.string.login_tfa_resend_again))
                    .setBlockMode(false)
                    .setCountingText(getString(R.string.login_tfa_resend_count));
            if (initRemain > 0) {
                countDown.start(initRemain);
            }


        } else {
            countDown.setVisibility(View.GONE);
        }
    }

    /**
     * msg carries the server's two-factor JSON and data carries the account; both are needed,
     * since findView skips init without them.
     */
    public static void launch(Activity activity, String errmsg, AccountModel accountModel) {
        Intent intent = new Intent(activity, TwoAuthenticActivity.class);
        intent.putExtra("data", accountModel);
        intent.putExtra("msg", errmsg);
        activity.startActivity(intent);

    }

    private void init() {
        String errMsg = getIntent().getStringExtra("msg");
        accountModel = CompatUtils.getSerializableExtraCompat(getIntent(), "data", AccountModel.class);
        // -1 means no remaining time was passed in, so TfaVo's own block or cooldown value is
        // used.
        long defaultInitValue = -1;
        long initValue = getIntent().getLongExtra("from", defaultInitValue);
        // the message carries the tfa token, so its content is not logged
        Logger.debug("errMsg received");
        tfaVo = JSON.parseObject(errMsg, TfaVo.class);
        emailTfa = Objects.equals(tfaVo.getTfa_type(), "email");
        secondTip.setTextColor(this.getResources().getColor(R.color.gray_6));
        SpannableStringBuilder spannableString = new SpannableStringBuilder();

        // For email codes, the color span runs from the first occurrence of the address to the end
        // of the text; for the app type, it covers the whole text.
        if (emailTfa) {
            String content = getString(R.string.login_tfa_email, tfaVo.getEmail());
            int start = content.indexOf(tfaVo.getEmail());
            spannableString.append(content);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_9)), start, content.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        } else {   //app类型
            String string = getString(R.string.login_tfa_app);
            spannableString.append(string);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_9)), 0, string.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        secondTip.setText(spannableString);

        // Auto start is off, so only showResendState and showBlocked start the count.
        countDown
                .setFinishTextColor(ContextCompat.getColor(activity, R.color.blue_6))
                .setCountingTextColor(ContextCompat.getColor(activity, R.color.gray_6))
                .setAutoStart(false)
                .setOnFinishListener(this::resetResendState);

        // A positive block time starts the blocked state. Otherwise the resend state starts with
        // the send cooldown and the keyboard opens.
        if (tfaVo.getBlock_second() > 0) {
            showBlocked(initValue > -1 ? initValue : tfaVo.getBlock_second());
        } else {
            showResendState(initValue > -1 ? initValue : tfaVo.getSend_cooling_time());
            showKeyboardDelayed(codeInput);
        }
        setListener();
    }

    /**
     * Ports are resolved as in LoginPresenter.doLogin: an empty value means the brand default.
     */
    private void setListener() {
        int defaultPort = BrandConfig.getDefaultPort();
        int localPort = TextUtils.isEmpty(accountModel.getLocalPort()) ? defaultPort : Integer.parseInt(accountModel.getLocalPort());
        int publicPort = !TextUtils.isEmpty(accountModel.getPublicPort()) ? Integer.parseInt(accountModel.getPublicPort()) : defaultPort;
        countDown.setOnClickListener(new ResendClickListener(this, localPort, publicPort));
        codeInput.setOnTextChangeListener(this::onCodeTextChanged);
        loginButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                String passwd = codeInput.getText().toString();
                // A code shorter than six characters never reaches the server; the error state is
                // shown instead.
                if (TextUtils.isEmpty(passwd) || passwd.length() < 6) {
                    ToastUtils.showCenterToast(R.string.login_tfa_error1);
                    showCodeError();
                    return;
                }
                int trust = trustDevice.isChecked() ? 1 : 0;
                // Joins brand, model and "Android-" plus the release with commas.
                String deviceName = Build.BRAND + "," + Build.MODEL + ",Android-" + Build.VERSION.RELEASE;
                accountModel.setTfaCode(passwd);
                accountModel.setTfaToken(tfaVo.getTfa_token());
                accountModel.setDeviceName(deviceName);
                accountModel.setTrustDevice(trust);
                // Both flags are false, so prepareLogin skips the silent logout and logs in
                // straight away.
                presenter.login(TwoAuthenticActivity.this, accountModel, false, false);
            }
        });
    }

    @Override
    public void showInvalidTokenError() {
        ToastUtils.showCenterToast(R.string.login_tfa_invalid_token);
    }

    @Override
    public void showFormattedError(int resId, Object... args) {
        ToastUtils.showCenterToastText(getString(resId, args));
    }

    @Override
    public void onSsoLoginStart(AccountModel accountModel) {

    }

    @Override
    public void showErrorRes(int resId) {
        ToastUtils.showCenterToast(resId);
    }

    @Override
    public void findView() {
        // The presenter is created before the early return, so it exists even when init is
        // skipped.
        presenter = new LoginPresenter(this);
        topTip = findViewById(R.id.tv_auth_top_tip);
        secondTip = findViewById(R.id.tv_auth_second_tip);
        codeInput = findViewById(R.id.et_verify_code);
        bottomTip = findViewById(R.id.tv_auth_bottom_tip);
        countDown = findViewById(R.id.tv_count_down);
        trustDevice = findViewById(R.id.cb_trusted_device);
        loginButton = findViewById(R.id.btn_login);

        if (getIntent() == null || !getIntent().hasExtra("msg") || !getIntent().hasExtra("data")) {
            return;
        }

        init();
    }

    @Override
    public void clearPassword() {

    }

    @Override
    public void showLongMessageRes(int resId) {
        showLongToast(resId);
    }


    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // -1 means nothing was saved. The saved blocked flag picks the state, and when it is
        // missing, a positive TfaVo block time counts as blocked.
        long from = savedInstanceState.getLong("from", -1);
        if (from > -1) {
            if (savedInstanceState.getBoolean("blocked", tfaVo.getBlock_second() > 0)) {
                showBlocked(from);
            } else {
                showResendState(from);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Divides the countdown's remaining time by 1000, so 45300 gives 45 and 1000 or less
        // stores 0. A disabled login button is stored as the blocked flag.
        outState.putLong("from", countDown.getRemainTime() > 1000 ? countDown.getRemainTime() / 1000 : 0);
        outState.putBoolean("blocked", !loginButton.isEnabled());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void showBlocked(long remainTime) {
        topTip.setText(R.string.login_tfa_title2);
        topTip.setTextColor(this.getResources().getColor(R.color.red_6));
        secondTip.setVisibility(View.GONE);
        codeInput.setText("");
        codeInput.setEnabled(false);
        bottomTip.setVisibility(View.GONE);

        countDown.setVisibility(View.VISIBLE);
        countDown
                .setFinishText(getString(R.string.login_tfa_resend_again))
                .setBlockMode(true)
                .setCountingText(getString(R.string.login_tfa_error2));
        countDown.start(remainTime);

        loginButton.setEnabled(false);
        loginButton.setAlpha(0.5f);
    }

    @Override
    public void showMessage(String msg) {
        ToastUtils.showCenterToastText(msg);
    }

    @Override
    public void showCodeError() {
        topTip.setText(R.string.login_tfa_title3);
        topTip.setTextColor(this.getResources().getColor(R.color.gray_6));
        secondTip.setVisibility(View.VISIBLE);
        codeInput.setEnabled(true);
        codeInput.setBorderColor(this.getResources().getColor(R.color.red_6));

        bottomTip.setVisibility(View.VISIBLE);
        if (emailTfa) {
            countDown.setVisibility(View.VISIBLE);
        } else {
            countDown.setVisibility(View.GONE);
        }
    }

}
