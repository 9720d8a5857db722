/*
 * Declares the callbacks an SDK event receiver must implement, one void method per kind of event,
 * so handlers return nothing to the caller. Most take an opaque Object first, followed by
 * positional strings or ints whose meaning is fixed only by their order.
 */
package com.jaltalin.linkus.jni;

public interface SdkEventInterface {



    /**
     * Arguments are positional: after obj come seven strings named p1 to p5, p7 and p8 (no p6),
     * then two ints.
     */
    void doSipPasswordChange(Object obj, String p1, String p2 , String p3 ,String p4
    , String p5 ,String p7 , String p8 , int p9 , int p10);

    void doUserPasswordChanged(Object obj);

    void doModifyPassword(Object obj);

    void doCdr();

    void doPCdr(String callType);

    void doRecordingCallStatus(String event);

    /**
     * time is the only long parameter in the interface. The other arguments are strings after obj.
     */
    void doMisscallStatus(Object obj, String ringtime, String p2, String p3,long time , String rel);

    void doFeatureChanged(String json);

    void doPFeatureChanged(String json);

    void doVoiceMailStatus(Object obj, String p2, String p3, String p4, int p5, String p6, String p7);

    void doPVoiceMailStatus(Object obj);
    void doSupportFirebase();

    /**
     * After obj come 32 strings, p1 to p32, in a fixed order. An implementation must read them by
     * position, so adding or reordering one changes every implementer.
     */
    void doPresenceChange(Object obj, String p1, String p2, String p3, String p4 ,String p5 ,String p6
    ,String p7, String p8, String p9, String p10, String p11, String p12, String p13, String p14,String p15
    , String p16, String p17, String p18, String p19, String p20 ,String p21 ,String p22,String p23,String p24,String p25
            ,String p26,String p27,String p28 ,String p29,String p30,String p31, String p32);


    void doPPresenceInfoChange(Object obj);

    void doPExtContactsChange(String json);

    void doImStatusChanged(Object obj, String p2);

    void doPExtDelete(String json);
    void doExtContactChanged(Object obj);
    void doExtStatusChanged(Object obj, String p1);

    void doContactsChange(Object obj);

    void doPbxconfChange(Object obj, int p2);

    void doConferenceStatusChange(Object obj, String p1, String p2, int p3);

    void doExtensionLock(Object obj);

    void doLoginModeChanged(Object obj);

    /**
     * Carries two int codes ahead of the object, unlike most callbacks here, which put obj first.
     */
    void doSdkEventCode(int first, int p2, Object obj);

    void doPcLogin(Object obj, String json);

    void doReconnectSuccess(Object obj, String type);

    void doConnectInterrupted(Object obj);

    void doUserRelogin(Object obj);
    void doRecordStart(Object obj);
    void doRecordStop(Object obj);

    /**
     * Takes a JSON string and three int values after obj.
     */
    void doExtContactDataInfo(Object obj, String jsonString , int p3 , int p4 , int p5);

    void doLoginEmailChanged(Object obj);

    void doCacheLoginUserNotFound(Object obj);

    void doPresenceIdChange(Object obj ,String p1 ,String p2 ,String p3);

    void doLcsServerExpired(Object obj);

    void doLcsReqNotStdTime(Object obj);

    void doLcsServerDisabled(Object obj);

    void doIncomingCallRegisterSip(Object obj);

    //登入账号或密码错误
    void doLoginInfoIllegal(Object obj);
    //账号没有登入权限
    void doNoLoginPermission(Object obj);

    void doWeakPwd(String jsonString);

    void doExtRouteChanged(Object obj);


}
