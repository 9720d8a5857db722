package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Stand-in for Firebase Performance's com.google.firebase.perf.network.FirebasePerfOkHttpClient
 * (firebase-perf, not served here). The library runs the OkHttp call and times it for a trace it
 * uploads to Google; with no such server here, the call is simply run.
 */
public class FirebasePerfOkHttpClient {

    public static Response execute(Call call) throws IOException {
        return call.execute();
    }

    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}
