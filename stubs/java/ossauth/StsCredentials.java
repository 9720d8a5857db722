package ossauth;

/**
 * Stand-in for the Aliyun OSS Android SDK's OSSStsTokenCredentialProvider, under the name the app
 * uses (ossauth.StsCredentials; com.aliyun.dpa:oss-android-sdk, renamed): the temporary STS
 * credentials (access key id, secret and security token) that sign each request.
 */
public class StsCredentials {

    private final String accessKeyId;
    private final String secretKeyId;
    private final String securityToken;

    public StsCredentials(String accessKeyId, String secretKeyId, String securityToken) {
        this.accessKeyId = accessKeyId;
        this.secretKeyId = secretKeyId;
        this.securityToken = securityToken;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getSecretKeyId() {
        return secretKeyId;
    }

    public String getSecurityToken() {
        return securityToken;
    }
}
