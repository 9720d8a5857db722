/*
 * Asks the server to send a new two-factor code and updates the code-entry screen with the
 * outcome. The background step calls the SDK with the address, mode and name from the screen's
 * account, the TfaVo token, and the ports held by the listener. The progress dialog opens before
 * that call and closes on completion or cancellation.
 */
package com.jaltalin.linkus.business.login;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.daren.ring.R;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.model.ResultModel;

import log.Logger;

class ResendTask extends BackgroundTask<Void, Void, ResultModel> {
    /**
     * Supplies the activity and the two ports resolved in setListener.
     */
    final ResendClickListener listener;

    ResendTask(ResendClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.activity.showProgressDialog();
    }

    @Override
    protected ResultModel doInBackground(Void... voids) {
        return AppSdk.reSentTfaCodeBlock(listener.activity.accountModel.getLocalIP(), listener.localPort, listener.activity.accountModel.getPublicIP(),
                listener.publicPort, listener.activity.accountModel.getPbxidentify(), listener.activity.accountModel.getLoginMode(), listener.activity.accountModel.getLoginName(), listener.activity.tfaVo.getTfa_token());
    }

    @Override
    protected void onCancelled() {
        listener.activity.closeProgressDialog();
    }

    @Override
    protected void onPostExecute(ResultModel resultModel) {
        listener.activity.closeProgressDialog();

        Logger.debug("reSentTfaCode:" + resultModel.toString());
        // Code 0 means the call went through, but the errcode in the JSON payload must also be 0
        // before the success toast and a new cooldown start; a non-zero errcode does nothing.
        if (resultModel.getCode() == 0) {
            JSONObject jsonObject = JSON.parseObject((String) resultModel.getObject());
            Integer errcode = jsonObject.getInteger("errcode");
            if (errcode != null && errcode == 0) {
                ToastUtils.showCenterToast(R.string.login_forgetpassword_success_sendcode);
                Integer coolingRemainTime = jsonObject.getInteger("cooling_remain_time");
                listener.activity.showResendState(coolingRemainTime);
            }
        } else if (resultModel.getCode() == 80004) { //bad verification code
            listener.activity.showCodeError();
        } else if (resultModel.getCode() == 80005) { //need cool down
            JSONObject jsonObject = JSON.parseObject((String) resultModel.getObject());
            // cooling_remain_time restarts the resend countdown with the server's remaining wait.
            Integer coolingRemainTime = jsonObject.getInteger("cooling_remain_time");
            listener.activity.showResendState(coolingRemainTime);
        } else if (resultModel.getCode() == 80007) { //blocked
            JSONObject jsonObject = JSON.parseObject((String) resultModel.getObject());
            Integer blocked = jsonObject.getInteger("block_second");
            listener.activity.showBlocked(blocked);
        } else { //invalid token
            listener.activity.showInvalidTokenError();
        }

    }

}
