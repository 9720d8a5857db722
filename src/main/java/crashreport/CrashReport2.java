package crashreport;

/**
 * One problem report sent to the support server: what the user picked and wrote, the device and
 * the PBX it happened on, and the signed archive of logs uploaded with it. A call report is one
 * made automatically after a call; the others come from the feedback screen.
 */
public class CrashReport2 {
    private final boolean callReport;
    private String fileName;
    private String filePath;
    private String issueCode;
    private String serverVersion;
    private String sign;
    private long timestamp;
    private String appVersion;
    private String description;
    private String deviceInfo;
    private String email;
    private String pbxIdentify;
    private String problemTime;
    private String serverOs;

    public CrashReport2(boolean callReport) {
        this.callReport = callReport;
    }

    public boolean isCallReport() {
        return callReport;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getIssueCode() {
        return issueCode;
    }

    public void setIssueCode(String issueCode) {
        this.issueCode = issueCode;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /** The app's version. */
    public String getClientVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /** Where the user can be reached: the email address given. */
    public String getContactInfo() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /** When the problem happened, as the user entered it. */
    public String getCrashTime() {
        return problemTime;
    }

    public void setProblemTime(String problemTime) {
        this.problemTime = problemTime;
    }

    /** What identifies the PBX to its debug system; its debug data is attached when set. */
    public String getDebugSystemParam() {
        return pbxIdentify;
    }

    public void setPbxIdentify(String pbxIdentify) {
        this.pbxIdentify = pbxIdentify;
    }

    /**
     * The device info is "BRAND,MODEL,RELEASE" (with ", LOW" on low-RAM devices): the type is
     * brand and model, the version what follows.
     */
    public String getDeviceType() {
        if (deviceInfo == null) {
            return null;
        }
        int split = secondComma(deviceInfo);
        return split < 0 ? deviceInfo : deviceInfo.substring(0, split);
    }

    public String getDeviceVersion() {
        if (deviceInfo == null) {
            return null;
        }
        int split = secondComma(deviceInfo);
        return split < 0 ? "" : deviceInfo.substring(split + 1);
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /** The PBX's operating system image. */
    public String getImageVersion() {
        return serverOs;
    }

    public void setServerOs(String serverOs) {
        this.serverOs = serverOs;
    }

    /** What the user wrote about the problem. */
    public String getIssueDetail() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    private static int secondComma(String text) {
        int first = text.indexOf(',');
        return first < 0 ? -1 : text.indexOf(',', first + 1);
    }
}
