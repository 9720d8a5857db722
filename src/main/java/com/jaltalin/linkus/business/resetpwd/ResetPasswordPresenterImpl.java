/*
 * Runs a forgot-password request off the main thread and turns its integer result into the next
 * screen or an alert. requestResetPassword starts a BackgroundTask that calls
 * AppSdk.forgetPassword with the caller's server and account details. The view shows progress
 * before the call and hides it on completion or cancellation. A zero code either reports success
 * directly or, when directReset is false, packs the same inputs into a ServerInfoModel and hands
 * an AuthPassWordFragment to the view. Codes 1 to 3 map to specific alerts and anything else to a
 * connection alert.
 */
package com.jaltalin.linkus.business.resetpwd;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.daren.ring.R;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.model.ResultModel;
import com.jaltalin.linkus.model.ServerInfoModel;

import mvp.ResetPassWordView;

public class ResetPasswordPresenterImpl extends ResetPasswordPresenter {

    /**
     * Progress, success and navigation callbacks all go through this reference, set once in the
     * constructor.
     */
    private ResetPassWordView view;

    public ResetPasswordPresenterImpl(ResetPassWordView view) {
        this.view = view;
    }

    @Override
    void requestResetPassword(Context context, String localIp, int localPort, String remoteIp, int remotePort, String pbxIdentify, String type, String userName, String resetCode, boolean directReset) {
        // Every parameter is captured by the anonymous task and reused in onPostExecute, for
        // instance to rebuild the ServerInfoModel on success.
        new BackgroundTask<Void, Void, ResultModel>() {


            @Override
            protected ResultModel doInBackground(Void... params) {
                return AppSdk.forgetPassword(localIp, localPort,
                        remoteIp, remotePort, pbxIdentify, type, userName, resetCode);
            }

            @Override
            protected void onCancelled() {
                // Closes the progress shown in onPreExecute when the task is cancelled.
                view.hideProgress();
            }

            @Override
            protected void onPreExecute() {
                view.showProgress();
            }

            @Override
            protected void onPostExecute(ResultModel result) {
                view.hideProgress();
                int errorCode = result.getCode();

                if (errorCode == 0) {
                    if (directReset) {
                        view.onResetSuccess();
                        return;
                    }

                    // The next screen receives the exact request inputs, including resetCode,
                    // under the bundle key "data".
                    ServerInfoModel serverInfo = new ServerInfoModel(localIp, localPort, remoteIp,
                            remotePort, pbxIdentify, type, userName, resetCode);

                    AuthPassWordFragment fragment = new AuthPassWordFragment();
                    Bundle nextParams = new Bundle();
                    nextParams.putSerializable("data", serverInfo);
                    fragment.setArguments(nextParams);
                    // The fragment is told to render into R.id.content before navigateTo hands it
                    // to the view.
                    fragment.setContainerId(R.id.content);

                    view.navigateTo(fragment);
                } else if (errorCode == 1) {
                    DialogUtils.showAlert(context, R.string.public_tip,
                            R.string.login_forgetpassword_error_usernameoremail, R.string.public_ok, (dialog, which) -> {
                            }, true);
                } else if (errorCode == 2) {
                    // Code 2 expects the result object to hold JSON text with a block_second
                    // field; getIntValue yields 0 when the key is absent, which falls into the
                    // first branch below.
                    JSONObject jsonObject = JSON.parseObject(result.getObject().toString());
                    int block_second = jsonObject.getIntValue("block_second");
                    // block_second chooses the message: 0 reuses the username-or-email error, 600
                    // (10*60) the ten-minute freeze, 1800 (30*60) the thirty-minute freeze, and
                    // any other value, e.g. 1200, the blacklist message.
                    if (block_second == 0) {
                        DialogUtils.showAlert(context, R.string.public_tip,
                                R.string.login_forgetpassword_error_usernameoremail, R.string.public_ok, (dialog, which) -> {
                                }, true);
                    } else if (block_second == 10 * 60) {
                        DialogUtils.showAlert(context, R.string.public_tip,
                                R.string.settings_password_frozen_10_minutes, R.string.public_ok, (dialog, which) -> {
                                }, true);
                    } else if (block_second == 30 * 60) {
                        DialogUtils.showAlert(context, R.string.public_tip,
                                R.string.settings_password_frozen_30_minutes, R.string.public_ok, (dialog, which) -> {
                                }, true);
                    } else {
                        DialogUtils.showAlert(context, R.string.public_tip,
                                R.string.settings_password_black_list, R.string.public_ok, (dialog, which) -> {
                                }, true);
                    }

                } else if (errorCode == 3) {
                    DialogUtils.showAlert(context, R.string.public_tip,
                            R.string.login_forgetpassword_error_ras, R.string.public_ok, (dialog, which) -> {
                            }, true);
                } else {
                    // Unknown codes show a connection-failure message when directReset is true and
                    // an unreachable-server message otherwise.
                    DialogUtils.showAlert(context, R.string.public_tip,
                            directReset ? R.string.connectiontip_connect_fail : R.string.login_forgetpassword_error_unreachable, R.string.public_ok, (dialog, which) -> {
                            }, true);
                }
            }
        }.executeParallel();
    }

}
