/*
 * AccountModel is a Room entity for the "account" table, keyed by snCode plus extension, and it is
 * also Serializable so whole objects can be passed around. Persisted columns hold connection and
 * login details, while every field marked @Ignore lives only in memory and returns to its
 * initializer after a reload. Equality and hashing use loginName and snCode, not the table key.
 * Two getters fill in defaults: getPhotoUri writes a fallback path into the field, and getUserName
 * falls back to extension without storing it.
 */
package com.jaltalin.linkus.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;

import java.io.Serializable;

import app.support.AppEnvironment;

/**
 * Rows are unique on the snCode and extension pair, so one snCode can appear in several rows with
 * different extensions. extension has no initializer and stays null until a setter or the
 * eight-argument constructor assigns it.
 */
@Entity(tableName = "account",primaryKeys = {"snCode","extension"})
public class AccountModel implements Serializable {
    // Static fields are never Room columns. These five constants are numbered 0 to 4, and nothing
    // in this class checks loginType against them.
    @Ignore
    public static final int LOGIN_TYPE_CACHE = 0;
    @Ignore
    public static final int LOGIN_TYPE_INPUT = 1;
    @Ignore
    public static final int LOGIN_TYPE_QRCODE = 2;
    @Ignore
    public static final int LOGIN_TYPE_URL = 3;
    @Ignore
    public static final int LOGIN_TYPE_SSO = 4;

    private static final long serialVersionUID = -8035082578333104032L;
    @NonNull
    private String snCode = "";
    @NonNull
    private String extension;
    private String localIP = "";
    // ipV6 is not stored, so an account loaded from the table always has "" here, even if a value
    // was set before saving.
    @Ignore
    private String ipV6 = "";
    private String localPort = "";
    private String publicIP = "";
    private String publicPort = "";
    private String pbxidentify = "";
    private String loginMode = "";
    private String photoUri;
    private String userName;
    private String loginName = "";
    // ssoTag starts as the literal "no" rather than an empty string like its neighbours.
    private String ssoTag = "no";
    private String password = "";
    @Ignore
    private String type = "";
    // resultCod, and trustDevice below, start at -1, so a freshly built or reloaded object can be
    // told apart from one that has been given 0.
    @Ignore
    private int resultCod = -1;

    // Each field from here to trustDevice is @Ignore. After a load, itemType and loginType are 0,
    // isFirst and isLast are false, the strings are "" and trustDevice is -1.
    @Ignore
    private int itemType;
    @Ignore
    private boolean isFirst, isLast;
    @Ignore
    private int loginType;
    @Ignore
    private String tfaCode = "";
    @Ignore
    private String tfaToken = "";
    @Ignore
    private String deviceName = "";
    @Ignore
    private int trustDevice = -1;

    // Only loginName and snCode are compared, so two rows that share both but differ in extension
    // count as equal. extension is part of the table key but plays no part here.
    @Override
    public boolean equals(Object obj) {
        boolean isAccount = false;
        if (obj instanceof AccountModel) {
            AccountModel accountModel = (AccountModel) obj;
            if (this.loginName.equals(accountModel.getLoginName()) && snCode.equals(accountModel.getSnCode())) {
                isAccount = true;
            }
        }
        return isAccount;
    }

    @Override
    public int hashCode() {
        // hashCode uses the same two fields as equals, so equal objects hash alike: the result is
        // 31 times the loginName hash plus the snCode hash, and a null field contributes 0.
        int result = loginName != null ? loginName.hashCode() : 0;
        return 31 * result + (snCode != null ? snCode.hashCode() : 0);
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getExtension() {
        return extension;
    }

    public String getIpV6() {
        return ipV6;
    }

    public int getItemType() {
        return itemType;
    }

    public String getLocalIP() {
        return localIP;
    }

    public String getLocalPort() {
        return localPort;
    }

    public String getLoginMode() {
        return loginMode;
    }

    public String getLoginName() {
        return loginName;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getPassword() {
        return password;
    }

    public String getPbxidentify() {
        return pbxidentify;
    }

    public String getPhotoUri() {
        // A null or empty photoUri is replaced by the path for "uploadphoto2.jpg", and that path
        // is stored in the field. Later calls and toString see it, and saving afterwards writes it
        // to the column.
        if (TextUtils.isEmpty(photoUri)) {
            photoUri = AppEnvironment.getPhotoFilePath("uploadphoto2.jpg");
        }
        return photoUri;
    }

    public String getPublicIP() {
        return publicIP;
    }

    public String getPublicPort() {
        return publicPort;
    }

    public int getResultCod() {
        return resultCod;
    }

    public String getSnCode() {
        return snCode;
    }

    public String getSsoTag() {
        return ssoTag;
    }

    public String getTfaCode() {
        return tfaCode;
    }

    public String getTfaToken() {
        return tfaToken;
    }

    public int getTrustDevice() {
        return trustDevice;
    }

    public String getType() {
        return type;
    }

    public String getUserName() {
        // A null or empty userName yields extension. The field is left unchanged, so toString
        // still prints the raw userName.
        if (TextUtils.isEmpty(userName)) {
            return extension;
        } else {
            return userName;
        }
    }

    public boolean isFirst() {
        return isFirst;
    }

    public boolean isLast() {
        return isLast;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    public void setIpV6(String ipV6) {
        this.ipV6 = ipV6;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setLast(boolean last) {
        isLast = last;
    }

    public void setLocalIP(String localIP) {
        this.localIP = localIP;
    }

    public void setLocalPort(String localPort) {
        this.localPort = localPort;
    }

    public void setLoginMode(String loginMode) {
        this.loginMode = loginMode;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPbxidentify(String pbxidentify) {
        this.pbxidentify = pbxidentify;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public void setPublicIP(String publicIP) {
        this.publicIP = publicIP;
    }

    public void setPublicPort(String publicPort) {
        this.publicPort = publicPort;
    }

    public void setResultCod(int resultCod) {
        this.resultCod = resultCod;
    }

    public void setSnCode(String snCode) {
        this.snCode = snCode;
    }

    public void setSsoTag(String ssoTag) {
        this.ssoTag = ssoTag;
    }

    public void setTfaCode(String tfaCode) {
        this.tfaCode = tfaCode;
    }

    public void setTfaToken(String tfaToken) {
        this.tfaToken = tfaToken;
    }

    public void setTrustDevice(int trustDevice) {
        this.trustDevice = trustDevice;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        // password is the only string field left out. photoUri is read directly rather than
        // through its getter, so it can print as null.
        return "AccountModel{" +
                "snCode='" + snCode + '\'' +
                ", extension='" + extension + '\'' +
                ", localIP='" + localIP + '\'' +
                ", ipV6='" + ipV6 + '\'' +
                ", localPort='" + localPort + '\'' +
                ", publicIP='" + publicIP + '\'' +
                ", publicPort='" + publicPort + '\'' +
                ", pbxidentify='" + pbxidentify + '\'' +
                ", loginMode='" + loginMode + '\'' +
                ", photoUri='" + photoUri + '\'' +
                ", userName='" + userName + '\'' +
                ", loginName='" + loginName + '\'' +
                ", ssoTag='" + ssoTag + '\'' +
                ", type='" + type + '\'' +
                ", resultCod=" + resultCod +
                ", itemType=" + itemType +
                ", isFirst=" + isFirst +
                ", isLast=" + isLast +
                ", loginType=" + loginType +
                ", tfaCode='" + tfaCode + '\'' +
                ", tfaToken='" + tfaToken + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", trustDevice=" + trustDevice +
                '}';
    }

    // The other two constructors are @Ignore, so Room builds rows through this one and fills the
    // columns afterwards.
    public AccountModel() {

    }

    // Only itemType is set. extension stays null and every other field keeps its initializer.
    @Ignore
    public AccountModel(int itemType) {
        this.itemType = itemType;
    }


    // ipV6, userName, photoUri, loginMode and password are not parameters and keep their defaults.
    @Ignore
    public AccountModel(String snCode, String extension, String localIP, String localPort, String publicIP, String publicPort,
                        String loginName, String pbxidentify) {
        // The parameter order differs from the field order: loginName comes before pbxidentify.
        // Callers must match the signature, not the field list.
        this.snCode = snCode;
        this.extension = extension;
        this.localIP = localIP;
        this.localPort = localPort;
        this.publicIP = publicIP;
        this.publicPort = publicPort;
        this.loginName = loginName;
        this.pbxidentify = pbxidentify;
    }
}
