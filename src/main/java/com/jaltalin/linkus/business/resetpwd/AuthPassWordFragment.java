/*
 * Second step of the email password reset: shows a masked form of the address the code went to,
 * runs a resend countdown, and checks the code the user types. findView fetches the views, creates
 * the presenter, reads the ServerInfoModel from the "data" argument and then wires the listeners,
 * so serverInfo is set before any listener can run. Both the resend and the verify requests take
 * their server address, identity, type and user name from that one serverInfo object. When
 * verification succeeds, the login flags from the response and the code are copied into
 * serverInfo. That same object is then handed to SavePassWordFragment under "data".
 */
package com.jaltalin.linkus.business.resetpwd;

import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.blur.SimpleTextWatcher;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.daren.ring.R;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.BaseActivity;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.widget.CleanAbleEditText;
import com.jaltalin.linkus.libs.widget.CountDownTextView;
import com.jaltalin.linkus.libs.widget.RoundCornerButton;
import com.jaltalin.linkus.model.ResultModel;
import com.jaltalin.linkus.model.ServerInfoModel;

import mvp.ResetPassWordView;

/**
 * Verifies the reset code sent by email.
 */
public class AuthPassWordFragment extends BaseFragment implements ResetPassWordView {

    private TextView tipText;
    private CleanAbleEditText codeEditText;
    private CountDownTextView recentCodeView;
    private RoundCornerButton nextButton;

    private ServerInfoModel serverInfo;
    private ResetPasswordPresenter presenter;

    public AuthPassWordFragment() {
        super(R.layout.fragment_auth_pwd);
    }

    @Override
    public void hideLoading() {
        closeProgressDialog();
    }

    @Override
    public void showLoading() {
        showProgressDialog(-1);
    }

    /**
     * Sets the resend label's idle and counting text and colours. Tapping the label asks the
     * presenter for a new code with the final flag true, and onCodeResent restarts the countdown.
     */
    public void setupResendCountdown() {
        recentCodeView.setNormalText(getString(R.string.login_forgetpassword_verification_recentagain))
                .setNormalTextColor(ContextCompat.getColor(activity, R.color.blue_6))
                .setCountDownText(getString(R.string.login_forgetpassword_verification_recentagain) + "(", "s)")
                .setCountDownTextColor(ContextCompat.getColor(activity, R.color.blue_3))
                .setKeepCountDownOnClose(false)
                .setShowFormatTime(false)
                .setOnCountDownFinishListener(() -> {
                })
                .setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        presenter.requestResetPassword(getContext(), serverInfo.getLocalIp(), serverInfo.getLocalPort(), serverInfo.getRemoteIp(),
                                serverInfo.getRemotePort(), serverInfo.getPbxidentify(), serverInfo.getType(), serverInfo.getUserName(), serverInfo.getEmail(), true);
                    }
                });
        // The countdown starts at once for 60 seconds, because a code has just been sent when this
        // screen opens.
        recentCodeView.startCountDown(60);

        codeEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                boolean hasText = !TextUtils.isEmpty(codeEditText.getText());
                nextButton.setEnabled(hasText);
            }
        });
        nextButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                String resetCode = codeEditText.getText().toString().trim();

                // The loading dialog opens in onPreExecute and closes in both onPostExecute and
                // onCancelled, so it is closed whether the task finishes or is cancelled.
                new BackgroundTask<Void, Void, ResultModel>() {
                    @Override
                    protected void onPreExecute() {
                        showLoading();
                    }

                    @Override
                    protected ResultModel doInBackground(Void... params) {
                        String userName = serverInfo.getUserName();
                        String remoteIp = serverInfo.getRemoteIp();
                        String localIp = serverInfo.getLocalIp();
                        int remotePort = serverInfo.getRemotePort();
                        return AppSdk.verityResetCode(localIp, serverInfo.getLocalPort(), remoteIp, remotePort, serverInfo.getPbxidentify(), serverInfo.getType(), userName, resetCode);
                    }

                    @Override
                    protected void onPostExecute(ResultModel resultModel) {
                        hideLoading();
                        // Result code 0 moves to the next step, 1 shows a wrong-code dialog, 2
                        // shows an expired-code dialog, and any other code shows a
                        // connection-failure dialog.
                        if (resultModel.getCode() == 0) {
                            showToast(R.string.login_forgetpassword_success_verification);
                            JSONObject resultObj = JSON.parseObject(resultModel.getObject().toString());
                            Integer errcode = resultObj.getInteger("errcode");
                            // The flags are copied only when the response's errcode is 0 (a
                            // missing errcode counts as failure), yet the user still moves on to
                            // the save step in either case.
                            if (errcode != null && errcode == 0) {
                                // fastjson's getIntValue returns 0 for a missing key, so an absent
                                // flag turns the matching login option off.
                                int enableExtensionLogin = resultObj.getIntValue("enable_extension_login");
                                serverInfo.setExtLogin(enableExtensionLogin == 1);
                                int enableEmailLogin = resultObj.getIntValue("enable_email_login");
                                serverInfo.setEmailLogin(enableEmailLogin == 1);
                                serverInfo.setServerType(resultObj.getString("servertype"));
                                serverInfo.setResetCode(resetCode);
                            }
                            // The next step gets the updated serverInfo, reset code included, and
                            // is placed in the same R.id.content container.
                            SavePassWordFragment savePassWordFragment = new SavePassWordFragment();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("data", serverInfo);
                            savePassWordFragment.setArguments(bundle);
                            savePassWordFragment.setContainerId(R.id.content);
                            ((BaseActivity) activity).switchContent(savePassWordFragment);
                        } else if (resultModel.getCode() == 1) {
                            DialogUtils.showTipDialog(getContext(), R.string.public_tip,
                                    R.string.login_forgetpassword_error_verification, R.string.public_ok, (dialog, which) -> {
                                    }, true);
                        } else if (resultModel.getCode() == 2) {
                            DialogUtils.showTipDialog(getContext(), R.string.public_tip,
                                    R.string.login_forgetpassword_error_verificationexpire, R.string.public_ok, (dialog, which) -> {
                                    }, true);
                        } else {
                            DialogUtils.showTipDialog(getContext(), R.string.public_tip,
                                    R.string.connectiontip_connect_fail, R.string.public_ok, (dialog, which) -> {
                                    }, true);
                        }
                    }

                    @Override
                    protected void onCancelled() {
                        hideLoading();
                    }
                }.executeParallel();
            }
        });
    }


    @Override
    public void findView(View view) {
        setActionBarTitle(R.string.login_forgetpassword_authentication);
        ToastUtils.showBottomMessage(R.string.login_forgetpassword_success_sendcode);

        tipText = view.findViewById(R.id.tv_auth_pwd_tip);
        codeEditText = view.findViewById(R.id.et_auth_code);
        recentCodeView = view.findViewById(R.id.tv_recent_code);
        nextButton = view.findViewById(R.id.btn_next);

        presenter = new ResetPasswordPresenterImpl(this);
        initData();
        setupResendCountdown();
    }

    public void initData() {
        Bundle bundle = getArguments();
        if (bundle.containsKey("data")) {
            serverInfo = CompatUtils.getSerializableCompat(bundle, "data", ServerInfoModel.class);
            String email = serverInfo.getEmail();
            String[] sp = email.split("@");
            String prefix = sp[0];
            int prefixLength = prefix.length();
            StringBuilder end = new StringBuilder();
            for (int i = 0; i < prefixLength; i++) {
                end.append("*");
            }
            // Mask only the part before the "@"
            String masked = end + email.substring(prefixLength);
            String tip = getString(R.string.login_forgetpassword_verification_sendemail, masked);

            // Highlight the masked address in black
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.text_black));

            // 找到文字的起始和结束位置
            int startIndex = tip.indexOf(masked);
            // The span covers the masked address from its first place in the tip text to its end.
            int endIndex = startIndex + masked.length();

            // 使用 SpannableStringBuilder 处理文本样式
            SpannableStringBuilder builder = new SpannableStringBuilder(tip);
            // SPAN_EXCLUSIVE_INCLUSIVE colours characters startIndex through endIndex minus one,
            // and text added at the end would also take the colour.
            builder.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            tipText.setText(builder);
        }
    }

    /**
     * Called when a new code has been sent; it shows the sent-code message again and restarts the
     * 60 second countdown.
     */
    @Override
    public void onCodeResent() {
        ToastUtils.showBottomMessage(R.string.login_forgetpassword_success_sendcode);
        recentCodeView.startCountDown(60);
    }

    /**
     * Hands the next fragment to the host activity, which must be a BaseActivity.
     */
    @Override
    public void switchFragment(BaseFragment fragment) {
        ((BaseActivity) activity).switchContent(fragment);
    }
}
