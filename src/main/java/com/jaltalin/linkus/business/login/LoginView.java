/*
 * Callbacks a presenter uses to report login outcomes: messages by resource or text, a blocked
 * countdown, code and token errors, clearing the password and an SSO start notice.
 */
package com.jaltalin.linkus.business.login;

import com.jaltalin.linkus.model.AccountModel;

public interface LoginView {
    void clearPassword();

    void showErrorRes(int resourceId);

    void showLongMessageRes(int resourceId);

    void showBlocked(long remainTime);

    void showMessage(String msg);

    void showCodeError();

    void showInvalidTokenError();

    void onSsoLoginStart(AccountModel accountModel);

    void showFormattedError(int resId, Object... args);
}
