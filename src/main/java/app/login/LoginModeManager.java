/*
 * Keeps a bit mask of the other places where the account is logged in, rebuilt from each login
 * result and read back through getLoginMode.
 */
package app.login;

import com.jaltalin.linkus.model.LoginResultModel;

import java.util.Objects;

import log.Logger;

public class LoginModeManager {

    private static volatile LoginModeManager instance;
    private int loginMode;

    public static LoginModeManager getInstance(){
        if(instance == null){
            synchronized (LoginModeManager.class){
                if(instance == null){
                    instance = new LoginModeManager();
                }
            }
        }
        return instance;
    }


    public int getLoginMode() {
        Logger.info("getLoginMode=%d",loginMode);
        return this.loginMode;
    }

    /**
     * Null keeps the previous mask. Otherwise the mask restarts at 0: window_pc adds 2, mac_pc
     * adds 4 and web "yes" adds 8, so mac_pc with web gives 12. 2 and 4 cannot both be set because
     * they test the same field.
     */
    public void updateLoginMode(LoginResultModel loginResult) {
        if (loginResult == null) {
            return;
        }
        this.loginMode = 0;
        if (Objects.equals(loginResult.getPcLogin(), "window_pc")) {
            this.loginMode |= 2;
        }
        if (Objects.equals(loginResult.getPcLogin(), "mac_pc")) {
            this.loginMode |= 4;
        }
        if (Objects.equals(loginResult.getWebLogin(), "yes")) {
            this.loginMode |= 8;
        }
    }
}
