package com.jaltalin.linkus.model;

import android.text.TextUtils;

import java.util.Objects;

/**
 * The SIP registration data taken from a login result: server address and port, account, password,
 * transport and SRTP mode. Two results that register the same way give equal models.
 */
public class RegisterModel {
    private String ipAdderss;
    private String realIpAddr;
    private int port;
    private String password;
    private String registerName;
    private int transport;
    private int strp;

    public String getIpAdderss() {
        return ipAdderss;
    }

    public String getRealIpAddr() {
        return realIpAddr;
    }

    public int getPort() {
        return port;
    }

    public String getPassword() {
        return password;
    }

    public String getRegisterName() {
        return registerName;
    }

    public int getTransport() {
        return transport;
    }

    public int getStrp() {
        return strp;
    }

    public RegisterModel(LoginResultModel loginResult) {
        ipAdderss = loginResult.getSipAddress();
        realIpAddr = loginResult.getSipAddress();
        // registerPort is the port chosen for this network (direct or mapped); the SIP port is
        // the fallback.
        port = toInt(TextUtils.isEmpty(loginResult.getRegisterPort()) ? loginResult.getSipport() : loginResult.getRegisterPort());
        password = loginResult.getSippasswd();
        registerName = TextUtils.isEmpty(loginResult.getRegistername()) ? loginResult.getUserName() : loginResult.getRegistername();
        transport = toInt(loginResult.getTransport());
        strp = toInt(loginResult.getStrp());
    }

    private static int toInt(String value) {
        try {
            return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RegisterModel)) return false;
        RegisterModel that = (RegisterModel) o;
        return port == that.port && transport == that.transport && strp == that.strp
                && Objects.equals(ipAdderss, that.ipAdderss) && Objects.equals(realIpAddr, that.realIpAddr)
                && Objects.equals(password, that.password) && Objects.equals(registerName, that.registerName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ipAdderss, realIpAddr, port, password, registerName, transport, strp);
    }
}
