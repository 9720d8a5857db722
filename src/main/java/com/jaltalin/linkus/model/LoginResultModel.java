/*
 * Holds the decoded login reply as one Room entity: each field becomes a column of the
 * login_result table, reached only through its getter and setter pair, which Room needs because
 * the fields are private. No method computes or checks anything; the object carries only what a
 * caller set. Most values, including ports, settings and times, are Strings as received, so
 * callers parse them; only ret, pApiVersion, supportMultiCall and supportVersion are ints.
 * Serializable works for the whole object because every field is a String, an int or a Long.
 */
package com.jaltalin.linkus.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * The PBX's answer to a login (kept as the one row of its table): the result code, the account's
 * capabilities and settings, its IM account and its SIP registration data. Property names are the
 * keys of the SDK's login JSON.
 */
@Entity(tableName = "login_result")
public class LoginResultModel implements Serializable {
    /**
     * Boxed Long so an unsaved result can carry null; with autoGenerate, Room treats a null id as
     * unset and lets SQLite assign the next rowid on insert, while a non-null id is inserted as
     * given.
     */
    @PrimaryKey(autoGenerate = true)
    private Long id;
    /**
     * Result code of the login; as a primitive it reads 0 until set, so an object that was never
     * filled cannot be told apart from one whose code really was 0.
     */
    private int ret;
    /**
     * pApiVersion (int) and apiversion (String, below) are separate columns that differ only in
     * case and type, and nothing here keeps them in step.
     */
    private int pApiVersion;
    private int supportMultiCall;
    private int supportVersion;
    /**
     * Tokens and passwords (accessToken, encryptPwd, imToken, sippasswd) are stored in the row
     * exactly as the strings they were set to; this class neither encodes nor clears them.
     */
    private String accessToken;
    private String apiversion;
    private String encryptPwd;
    private String errmsg;
    private String firstStartTime;
    /**
     * isSSO and the other String settings must be compared as text by any caller; a field never
     * set stays null rather than empty or zero, so comparisons should start from the expected
     * literal.
     */
    private String isSSO;
    private String lastCdrId;
    private String lcsLogin;
    private String nameDisplayFmt;
    private String oldSn;
    private String os;
    private String phoneBookStatus;
    private String pwderrtimes;
    /**
     * sn and oldSn are independent columns; nothing in this class copies one into the other.
     */
    private String sn;
    private String supportLargeExt;
    private String supportpresence;
    private String userName;
    private String version;
    private String imAppkey;
    private String imFileSize;
    private String imId;
    private String imRevokeTime;
    private String imStatus;
    private String imToken;
    private String imType;
    private String enableOrganization;
    private String firebase;
    private String gdprConfirmTime;
    private String pcLogin;
    private String recordcode;
    private String registername;
    private String serverType;
    private String showPrivacyPolicy;
    private String sippasswd;
    private String transport;
    private String videoStatus;
    private String viewRecord;
    private String webLogin;
    private String ctlRecord;
    /**
     * The port values (registerPort, sipmappingport, sipport) are Strings, so a caller must parse
     * them and handle null or non-numeric text before using them as numbers.
     */
    private String registerPort;
    private String sipAddress;
    private String sipmappingport;
    private String sipport;
    private String strongPwd;
    private String strp;

    /**
     * Returns null on an object that was only built and then inserted, because Room's insert
     * returns the new rowid instead of writing it back into the object; rows read from the table
     * carry it.
     */
    public Long getId() {
        return id;
    }

    /**
     * Setting an id that already exists in the table turns an insert into a primary-key conflict,
     * which the inserting DAO's conflict strategy then decides.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    /**
     * Room pairs accessors with a private field by get or set plus the capitalised field name,
     * which is where the PApi spelling comes from; renaming the field or these methods apart
     * breaks that pairing and Room fails the build.
     */
    public int getPApiVersion() {
        return pApiVersion;
    }

    public void setPApiVersion(int pApiVersion) {
        this.pApiVersion = pApiVersion;
    }

    public int getSupportMultiCall() {
        return supportMultiCall;
    }

    public void setSupportMultiCall(int supportMultiCall) {
        this.supportMultiCall = supportMultiCall;
    }

    public int getSupportVersion() {
        return supportVersion;
    }

    public void setSupportVersion(int supportVersion) {
        this.supportVersion = supportVersion;
    }

    /**
     * Returns the token as it was stored; an object read back from the table holds whatever was
     * saved at login, with no expiry check here.
     */
    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getApiversion() {
        return apiversion;
    }

    public void setApiversion(String apiversion) {
        this.apiversion = apiversion;
    }

    public String getEncryptPwd() {
        return encryptPwd;
    }

    public void setEncryptPwd(String encryptPwd) {
        this.encryptPwd = encryptPwd;
    }

    /**
     * errmsg and ret are set independently; nothing here makes a message present only for a
     * failing code.
     */
    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getFirstStartTime() {
        return firstStartTime;
    }

    public void setFirstStartTime(String firstStartTime) {
        this.firstStartTime = firstStartTime;
    }

    public String getIsSSO() {
        return isSSO;
    }

    public void setIsSSO(String isSSO) {
        this.isSSO = isSSO;
    }

    public String getLastCdrId() {
        return lastCdrId;
    }

    public void setLastCdrId(String lastCdrId) {
        this.lastCdrId = lastCdrId;
    }

    public String getLcsLogin() {
        return lcsLogin;
    }

    public void setLcsLogin(String lcsLogin) {
        this.lcsLogin = lcsLogin;
    }

    public String getNameDisplayFmt() {
        return nameDisplayFmt;
    }

    public void setNameDisplayFmt(String nameDisplayFmt) {
        this.nameDisplayFmt = nameDisplayFmt;
    }

    public String getOldSn() {
        return oldSn;
    }

    public void setOldSn(String oldSn) {
        this.oldSn = oldSn;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getPhoneBookStatus() {
        return phoneBookStatus;
    }

    public void setPhoneBookStatus(String phoneBookStatus) {
        this.phoneBookStatus = phoneBookStatus;
    }

    public String getPwderrtimes() {
        return pwderrtimes;
    }

    public void setPwderrtimes(String pwderrtimes) {
        this.pwderrtimes = pwderrtimes;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSupportLargeExt() {
        return supportLargeExt;
    }

    public void setSupportLargeExt(String supportLargeExt) {
        this.supportLargeExt = supportLargeExt;
    }

    public String getSupportpresence() {
        return supportpresence;
    }

    public void setSupportpresence(String supportpresence) {
        this.supportpresence = supportpresence;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getImAppkey() {
        return imAppkey;
    }

    public void setImAppkey(String imAppkey) {
        this.imAppkey = imAppkey;
    }

    public String getImFileSize() {
        return imFileSize;
    }

    public void setImFileSize(String imFileSize) {
        this.imFileSize = imFileSize;
    }

    public String getImId() {
        return imId;
    }

    public void setImId(String imId) {
        this.imId = imId;
    }

    public String getImRevokeTime() {
        return imRevokeTime;
    }

    public void setImRevokeTime(String imRevokeTime) {
        this.imRevokeTime = imRevokeTime;
    }

    public String getImStatus() {
        return imStatus;
    }

    public void setImStatus(String imStatus) {
        this.imStatus = imStatus;
    }

    public String getImToken() {
        return imToken;
    }

    public void setImToken(String imToken) {
        this.imToken = imToken;
    }

    public String getImType() {
        return imType;
    }

    public void setImType(String imType) {
        this.imType = imType;
    }

    public String getEnableOrganization() {
        return enableOrganization;
    }

    public void setEnableOrganization(String enableOrganization) {
        this.enableOrganization = enableOrganization;
    }

    public String getFirebase() {
        return firebase;
    }

    public void setFirebase(String firebase) {
        this.firebase = firebase;
    }

    public String getGdprConfirmTime() {
        return gdprConfirmTime;
    }

    public void setGdprConfirmTime(String gdprConfirmTime) {
        this.gdprConfirmTime = gdprConfirmTime;
    }

    public String getPcLogin() {
        return pcLogin;
    }

    public void setPcLogin(String pcLogin) {
        this.pcLogin = pcLogin;
    }

    public String getRecordcode() {
        return recordcode;
    }

    public void setRecordcode(String recordcode) {
        this.recordcode = recordcode;
    }

    public String getRegistername() {
        return registername;
    }

    public void setRegistername(String registername) {
        this.registername = registername;
    }

    public String getServerType() {
        return serverType;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    public String getShowPrivacyPolicy() {
        return showPrivacyPolicy;
    }

    public void setShowPrivacyPolicy(String showPrivacyPolicy) {
        this.showPrivacyPolicy = showPrivacyPolicy;
    }

    public String getSippasswd() {
        return sippasswd;
    }

    public void setSippasswd(String sippasswd) {
        this.sippasswd = sippasswd;
    }

    public String getTransport() {
        return transport;
    }

    public void setTransport(String transport) {
        this.transport = transport;
    }

    public String getVideoStatus() {
        return videoStatus;
    }

    public void setVideoStatus(String videoStatus) {
        this.videoStatus = videoStatus;
    }

    public String getViewRecord() {
        return viewRecord;
    }

    public void setViewRecord(String viewRecord) {
        this.viewRecord = viewRecord;
    }

    public String getWebLogin() {
        return webLogin;
    }

    public void setWebLogin(String webLogin) {
        this.webLogin = webLogin;
    }

    public String getCtlRecord() {
        return ctlRecord;
    }

    public void setCtlRecord(String ctlRecord) {
        this.ctlRecord = ctlRecord;
    }

    public String getRegisterPort() {
        return registerPort;
    }

    public void setRegisterPort(String registerPort) {
        this.registerPort = registerPort;
    }

    public String getSipAddress() {
        return sipAddress;
    }

    public void setSipAddress(String sipAddress) {
        this.sipAddress = sipAddress;
    }

    public String getSipmappingport() {
        return sipmappingport;
    }

    public void setSipmappingport(String sipmappingport) {
        this.sipmappingport = sipmappingport;
    }

    public String getSipport() {
        return sipport;
    }

    public void setSipport(String sipport) {
        this.sipport = sipport;
    }

    public String getStrongPwd() {
        return strongPwd;
    }

    public void setStrongPwd(String strongPwd) {
        this.strongPwd = strongPwd;
    }

    public String getStrp() {
        return strp;
    }

    public void setStrp(String strp) {
        this.strp = strp;
    }
}
