package com.hihonor.push.sdk;

/**
 * Stand-in for Honor Push's com.hihonor.push.sdk.HonorPushDataMsg (com.hihonor.mcs:push, not
 * served here): one data message from Honor's push server; its payload is a single string (the app
 * sends JSON).
 */
public class HonorPushDataMsg {

    private final String data;

    HonorPushDataMsg(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
