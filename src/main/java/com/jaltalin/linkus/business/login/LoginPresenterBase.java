/*
 * Declares the two calls a login screen makes on its presenter: start a login for an account, with
 * flags for logging out first, and cancel the running attempt.
 */
package com.jaltalin.linkus.business.login;

import com.jaltalin.linkus.libs.base.BaseActivity;
import com.jaltalin.linkus.libs.base.ValueHolder;
import com.jaltalin.linkus.model.AccountModel;

public abstract class LoginPresenterBase extends ValueHolder<LoginView> {

    abstract void login(BaseActivity activity, AccountModel account, boolean killLogout, boolean handleLogoutFailed);

    abstract void cancelLogin();
}
