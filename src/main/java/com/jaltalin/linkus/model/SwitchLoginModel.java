package com.jaltalin.linkus.model;

/**
 * Outcome of logging out before a (re)login: whether the logout went through and the new login's
 * result.
 */
public class SwitchLoginModel {
    private boolean logout;
    private LoginResultModel loginResultModel;

    public boolean isLogout() {
        return logout;
    }

    public void setLogout(boolean logout) {
        this.logout = logout;
    }

    public LoginResultModel getLoginResultModel() {
        return loginResultModel;
    }

    public void setLoginResultModel(LoginResultModel loginResultModel) {
        this.loginResultModel = loginResultModel;
    }
}
