package com.huawei.hms.push;

/**
 * Stand-in for HMS Push Kit's com.huawei.hms.push.RemoteMessage (com.huawei.hms:push, not served
 * here): one data message from Huawei's push server; its payload is a single string (the app sends
 * JSON).
 */
public class RemoteMessage {

    private final String data;

    RemoteMessage(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "RemoteMessage{data=" + data + "}";
    }
}
