/*
 * Declares the contract for a reset-password presenter: one package-private request method, with
 * the view type fixed to ResetPassWordView.
 */
package com.jaltalin.linkus.business.resetpwd;

import android.content.Context;

import com.jaltalin.linkus.libs.base.ValueHolder;

import mvp.ResetPassWordView;

public abstract class ResetPasswordPresenter extends ValueHolder<ResetPassWordView> {

    abstract void requestResetPassword(Context context, String localIp, int localPort, String remoteIp, int remotePort, String pbxIdentify, String type, String userName, String resetCode, boolean directReset);

}
