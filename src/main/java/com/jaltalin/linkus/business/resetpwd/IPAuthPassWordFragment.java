/*
 * Form for requesting a password reset code by giving an extension, an email address and the
 * server's local or public address and port. The send button is enabled only while canSubmit
 * holds, and every change to any of the six fields checks it again. On send, the email must pass
 * RegexUtils, and each port becomes a number or -1. The presenter is then called with the "custom"
 * type, an empty identity and a final flag of false. initData fills the fields from an
 * AccountModel argument and hides the logo when the screen sits inside the tab host.
 */
package com.jaltalin.linkus.business.resetpwd;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.blur.SimpleTextWatcher;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.base.BaseActivity;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.RegexUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.widget.CleanAbleEditText;
import com.jaltalin.linkus.libs.widget.RoundCornerButton;
import com.jaltalin.linkus.model.AccountModel;

import mvp.ResetPassWordView;

public class IPAuthPassWordFragment extends BaseTabFragment implements ResetPassWordView {

    private CleanAbleEditText extensionInput;
    private CleanAbleEditText emailInput;
    private CleanAbleEditText publicIpInput;
    private CleanAbleEditText publicPortInput;
    private CleanAbleEditText localIpInput;
    private CleanAbleEditText localPortInput;
    private RoundCornerButton sendButton;
    private ImageView logoView;

    private ResetPasswordPresenter presenter;

    public IPAuthPassWordFragment() {
        super(R.layout.fragment_ip_auth_pwd);
    }

    /**
     * && binds tighter than ||, so the rule reads: email and extension both filled, and at least
     * one full address pair. Example: local IP filled, local port empty, public IP and port filled
     * gives true.
     */
    private boolean canSubmit() {
        return !TextUtils.isEmpty(emailInput.getText()) && !TextUtils.isEmpty(extensionInput.getText()) &&
                (!TextUtils.isEmpty(localIpInput.getText()) && !TextUtils.isEmpty(localPortInput.getText()) ||
                        !TextUtils.isEmpty(publicIpInput.getText()) && !TextUtils.isEmpty(publicPortInput.getText()));
    }

    /**
     * Returns -1 when the text cannot be parsed, for example "99999999999", which is larger than
     * an int. No range check is made, so "70000" returns 70000.
     */
    private static int parsePort(String portStr) {
        try {
            return Integer.parseInt(portStr);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public void hideLoading() {
        closeProgressDialog();
    }

    @Override
    public void showLoading() {
        showProgressDialog(-1);
    }

    @Override
    public void findView(View view) {
        extensionInput = view.findViewById(R.id.et_extension);
        emailInput = view.findViewById(R.id.et_email);
        publicIpInput = view.findViewById(R.id.et_public_ip);
        publicPortInput = view.findViewById(R.id.et_public_port);
        localIpInput = view.findViewById(R.id.et_locale_ip);
        localPortInput = view.findViewById(R.id.et_locale_port);
        sendButton = view.findViewById(R.id.btn_send);
        logoView = view.findViewById(R.id.iv_logo);

        presenter = new ResetPasswordPresenterImpl(this);
        initData();
        setupListeners();
    }

    public void setupListeners() {
        sendButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                String extension = extensionInput.getText().toString().trim();
                String email = emailInput.getText().toString().trim();
                String localIp = localIpInput.getText().toString().trim();
                String publicIp = publicIpInput.getText().toString().trim();

                String localPortStr = localPortInput.getText().toString().trim();

                // isDigitsOnly rejects signs and spaces, so "-5" or an empty field gives -1
                // without calling parsePort.
                int localPort = !TextUtils.isEmpty(localPortStr) && TextUtils.isDigitsOnly(localPortStr) ?
                        parsePort(localPortStr) : -1;

                String publicPortStr = publicPortInput.getText().toString().trim();
                int publicPort = !TextUtils.isEmpty(publicPortStr) && TextUtils.isDigitsOnly(publicPortStr) ?
                        parsePort(publicPortStr) : -1;

                // Only the email is checked before the request. The IP fields are sent as typed,
                // and an empty pair is sent as "" and -1.
                if (!RegexUtils.isValidEmail(email)) {
                    DialogUtils.showTipDialog(getContext(), R.string.public_tip,
                            R.string.feedback_tip2_email, R.string.public_ok, (dialog, which) -> {
                            }, true);
                    return;
                }

                // An empty identity and the "custom" type mark an address-based request. The
                // resend in AuthPassWordFragment passes true as the last argument where this
                // passes false.
                presenter.requestResetPassword(getContext(), localIp, localPort, publicIp, publicPort,
                        "", "custom", extension, email, false);
            }
        });

        // The same enable check is attached to each field, so the button state follows whichever
        // field changes last.
        extensionInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                sendButton.setEnabled(canSubmit());
            }
        });

        emailInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                sendButton.setEnabled(canSubmit());
            }
        });

        publicIpInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                sendButton.setEnabled(canSubmit());
            }
        });

        publicPortInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                sendButton.setEnabled(canSubmit());
            }
        });

        localIpInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                sendButton.setEnabled(canSubmit());
            }
        });

        localPortInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                sendButton.setEnabled(canSubmit());
            }
        });
    }

    /**
     * getArguments must not be null here. A login name that is a valid email fills the email
     * field; any other login name is taken as an extension.
     */
    public void initData() {
        Bundle bundle = getArguments();
        if (bundle.containsKey("data")) {
            AccountModel accountModel = CompatUtils.getSerializableCompat(getArguments(), "data",
                    AccountModel.class);
            if (RegexUtils.isValidEmail(accountModel.getLoginName())) {
                emailInput.setText(accountModel.getLoginName());
            } else {
                extensionInput.setText(accountModel.getLoginName());
            }
            localIpInput.setText(accountModel.getLocalIP());
            // A stored port of "-1" is left out, so the port field stays empty rather than showing
            // -1.
            if (!"-1".equals(accountModel.getLocalPort())) {
                localPortInput.setText(accountModel.getLocalPort());
            }

            publicIpInput.setText(accountModel.getPublicIP());
            if (!"-1".equals(accountModel.getPublicPort())) {
                publicPortInput.setText(accountModel.getPublicPort());
            }
        }

        // ResetPassWordTabFragment puts "from" as true; when the key is absent getBoolean returns
        // false and the logo shows.
        boolean isTab = getArguments().getBoolean("from");
        logoView.setVisibility(isTab ? View.GONE : View.VISIBLE);
    }

    /**
     * Left empty: this form has no countdown to restart after a resend.
     */
    @Override
    public void onCodeResent() {
    }

    @Override
    public void switchFragment(BaseFragment fragment) {
        ((BaseActivity) activity).switchContent(fragment);
    }
}
