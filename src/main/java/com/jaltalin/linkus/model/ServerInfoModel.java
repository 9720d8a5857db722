package com.jaltalin.linkus.model;

import java.io.Serializable;

/**
 * The PBX and account a password reset runs against, carried from step to step of the reset: the
 * addresses, the PBX id, the login type, the user name and the email the reset code goes to, then
 * the code itself and what the PBX allows to log in with.
 */
public class ServerInfoModel implements Serializable {
    private String localIp;
    private int localPort;
    private String remoteIp;
    private int remotePort;
    private String pbxidentify;
    private String type;
    private String userName;
    private String email;
    private String resetCode;
    private String serverType;
    private boolean extLogin;
    private boolean emailLogin;

    public String getLocalIp() {
        return localIp;
    }

    public int getLocalPort() {
        return localPort;
    }

    public String getRemoteIp() {
        return remoteIp;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public String getPbxidentify() {
        return pbxidentify;
    }

    public String getType() {
        return type;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }

    public String getResetCode() {
        return resetCode;
    }

    public void setResetCode(String resetCode) {
        this.resetCode = resetCode;
    }

    public String getServerType() {
        return serverType;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    public boolean isExtLogin() {
        return extLogin;
    }

    public void setExtLogin(boolean extLogin) {
        this.extLogin = extLogin;
    }

    public boolean isEmailLogin() {
        return emailLogin;
    }

    public void setEmailLogin(boolean emailLogin) {
        this.emailLogin = emailLogin;
    }

    public ServerInfoModel(String localIp, int localPort, String remoteIp, int remotePort, String pbxidentify,
                           String type, String userName, String email) {
        this.localIp = localIp;
        this.localPort = localPort;
        this.remoteIp = remoteIp;
        this.remotePort = remotePort;
        this.pbxidentify = pbxidentify;
        this.type = type;
        this.userName = userName;
        this.email = email;
    }
}
