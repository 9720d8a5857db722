package com.netease.nimlib.sdk.mixpush;
/* Stand-in for the NetEase NIM SDK (com.netease.nimlib), which is not served and whose servers cannot be reached:
 * only the members the app calls, answering from the in-memory IM store on this machine (com.netease.nimlib.local.ImStore). */

import java.io.Serializable;

public class MixPushConfig implements Serializable {
    public boolean autoSelectPushType;
    public boolean manualProvidePushToken;
    public String xmAppId;
    public String xmAppKey;
    public String xmCertificateName;
    public String hwCertificateName;
    public String hwAppId;
    public String fcmCertificateName;
    public String vivoCertificateName;
    public String honorCertificateName;
    public boolean vivoAgreePrivacyStatement;
}
