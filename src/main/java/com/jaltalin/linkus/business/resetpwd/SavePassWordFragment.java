/*
 * Collects a new password twice and submits it, together with the server and reset details passed
 * in as a ServerInfoModel, through AppSdk.resetPasswordBlock on a background task. findView reads
 * that model from the "data" argument and then attaches listeners; the save handler depends on it
 * being present. On success the activity finishes with RESULT_OK and an AccountModel built from
 * the same server details; other result codes become alerts.
 */
package com.jaltalin.linkus.business.resetpwd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import androidx.core.util.ObjectsCompat;

import com.daren.ring.R;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.widget.CleanAbleEditText;
import com.jaltalin.linkus.libs.widget.RoundCornerButton;
import com.jaltalin.linkus.model.AccountModel;
import com.jaltalin.linkus.model.ServerInfoModel;

import java.util.Objects;

import app.blur.SimpleTextWatcher;

public class SavePassWordFragment extends BaseFragment {

    private CleanAbleEditText newPwdEdit;
    private CleanAbleEditText confirmPwdEdit;
    private RoundCornerButton saveButton;

    /**
     * Set only from the "data" argument in findView and read by the save task; it carries the
     * reset code and account identity used in the request.
     */
    private ServerInfoModel serverInfo;

    public SavePassWordFragment() {
        super(R.layout.fragment_save_pwd);
    }

    public void bindListeners() {
        newPwdEdit.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Both watchers apply the same rule on trimmed text: save is enabled only when
                // neither field is blank, e.g. "   " in either keeps it disabled.
                String pwd = newPwdEdit.getText().toString().trim();
                String confirmPwd = confirmPwdEdit.getText().toString().trim();

                saveButton.setEnabled(!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(confirmPwd));
            }
        });

        confirmPwdEdit.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                String pwd = newPwdEdit.getText().toString().trim();
                String confirmPwd = confirmPwdEdit.getText().toString().trim();

                saveButton.setEnabled(!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(confirmPwd));
            }
        });
        saveButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                String pwd = newPwdEdit.getText().toString().trim();
                String confirmPwd = confirmPwdEdit.getText().toString().trim();

                // Comparison uses trimmed values, so " abc" and "abc" match and "abc" is what gets
                // sent.
                if (!Objects.equals(confirmPwd, pwd)) {
                    DialogUtils.showAlert(getContext(), R.string.public_tip,
                            R.string.setting_password_confirm, R.string.public_ok, (dialog, which) -> {
                            }, true);
                    return;
                }

                //保存密码
                new BackgroundTask<Void, Void, Integer>() {

                    @Override
                    protected void onCancelled() {
                        closeProgressDialog();
                    }

                    @Override
                    protected void onPreExecute() {
                        // Progress shows a saving message; it is closed both in onCancelled and at
                        // the start of onPostExecute.
                        showProgressDialog(R.string.public_saving);
                    }

                    @Override
                    protected Integer doInBackground(Void... params) {
                        // Runs on the background thread and returns the SDK's integer status; the
                        // reset code is passed last, after the new password.
                        return AppSdk.resetPasswordBlock(serverInfo.getLocalIp(), serverInfo.getLocalPort(),
                                serverInfo.getRemoteIp(), serverInfo.getRemotePort(), serverInfo.getPbxidentify(),
                                serverInfo.getType(), serverInfo.getUserName(), pwd, serverInfo.getResetCode());
                    }

                    @Override
                    protected void onPostExecute(Integer code) {
                        closeProgressDialog();
                        if (code == 0) {
                            showToast(R.string.login_forgetpassword_success_resetpassword);
                            Intent intent = new Intent();
                            AccountModel accountModel = new AccountModel();
                            // When isExtLogin() is true the login name is the user name; otherwise
                            // it is the email.
                            if (serverInfo.isExtLogin()) {
                                accountModel.setLoginName(serverInfo.getUserName());
                            } else {
                                accountModel.setLoginName(serverInfo.getEmail());
                            }
                            accountModel.setLoginMode(serverInfo.getType());
                            accountModel.setPbxidentify(serverInfo.getPbxidentify());
                            accountModel.setPublicIP(serverInfo.getRemoteIp());
                            // Ports are stored as strings on AccountModel, so a port of 5060
                            // becomes "5060".
                            accountModel.setPublicPort("" + serverInfo.getRemotePort());
                            accountModel.setLocalIP(serverInfo.getLocalIp());
                            accountModel.setLocalPort("" + serverInfo.getLocalPort());
                            // The account goes back under the key "data" to whoever started this
                            // activity for a result.
                            intent.putExtra("data", accountModel);
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        } else if (code == 1) {
                            // Code 1 shows a server-type-specific alert; for a server type other
                            // than "p_cloud" or "p_series" no alert is shown.
                            if (ObjectsCompat.equals("p_cloud", serverInfo.getServerType())) {
                                DialogUtils.showAlert(getContext(), R.string.public_tip,
                                        R.string.setting_password_tip3, R.string.public_ok, (dialog, which) -> {
                                        }, true);
                            } else if (ObjectsCompat.equals("p_series", serverInfo.getServerType())) {
                                DialogUtils.showAlert(getContext(), R.string.public_tip,
                                        R.string.settings_password_password_tip3, R.string.public_ok, (dialog, which) -> {
                                        }, true);
                            }
                        } else if (code == 2) {
                            // Codes 2 and 3 each map to a fixed alert; any other code, including
                            // negatives, shows the connection-failure alert.
                            DialogUtils.showAlert(getContext(), R.string.public_tip,
                                    R.string.login_forgetpassword_error_verificationexpire, R.string.public_ok, (dialog, which) -> {
                                    }, true);
                        } else if (code == 3) {
                            DialogUtils.showAlert(getContext(), R.string.public_tip,
                                    R.string.setting_new_intial_same, R.string.public_ok, (dialog, which) -> {
                                    }, true);
                        } else {
                            DialogUtils.showAlert(getContext(), R.string.public_tip,
                                    R.string.connectiontip_connect_fail, R.string.public_ok, (dialog, which) -> {
                                    }, true);
                        }
                    }
                }.executeParallel();
            }
        });
    }


    @Override
    public void findView(View contentView) {
        // The title is set before the views are bound, and listeners are attached last, once
        // serverInfo has been read.
        setActionBarTitle(R.string.login_forgetpassword_reset_pwd);
        newPwdEdit = contentView.findViewById(R.id.et_new_pwd);
        confirmPwdEdit = contentView.findViewById(R.id.et_confirm_pwd);
        saveButton = contentView.findViewById(R.id.btn_save);
        Bundle bundle = getArguments();
        // getArguments() must be non-null; without a "data" entry serverInfo stays null.
        if (bundle.containsKey("data")) {
            serverInfo = CompatUtils.getSerializableCompat(bundle, "data", ServerInfoModel.class);
        }

        bindListeners();
    }
}
