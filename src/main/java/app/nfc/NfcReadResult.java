package app.nfc;

import java.io.Serializable;

/**
 * What was read from a PBX's NFC tag: whether the read succeeded, the device's serial number, its
 * basic data and network settings (each a JSON object as text), and whether the tag is locked
 * against configuration. serialMatched marks settings confirmed for writing back to the tag of
 * this serial number.
 */
public class NfcReadResult implements Serializable {
    private boolean success;
    private String serialNo;
    private String deviceData;
    private String networkData;
    private boolean readOnly;
    private boolean serialMatched;

    public boolean isSuccess() {
        return success;
    }

    void setSuccess(boolean success) {
        this.success = success;
    }

    public String getSerialNo() {
        return serialNo;
    }

    void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getDeviceData() {
        return deviceData;
    }

    void setDeviceData(String deviceData) {
        this.deviceData = deviceData;
    }

    public String getNetworkData() {
        return networkData;
    }

    public void setNetworkData(String networkData) {
        this.networkData = networkData;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isSerialMatched() {
        return serialMatched;
    }

    public void setSerialMatched(boolean serialMatched) {
        this.serialMatched = serialMatched;
    }
}
