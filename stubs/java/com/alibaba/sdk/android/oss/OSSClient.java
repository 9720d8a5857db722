/*
 * Every failure here comes from the argument, file and credential checks on this side or from the
 * local copy. With the SDK, rejections come back from the OSS service.
 */
package com.alibaba.sdk.android.oss;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/**
 * Stand-in for the Aliyun OSS Android SDK's com.alibaba.sdk.android.oss.OSSClient
 * (com.aliyun.dpa:oss-android-sdk; Aliyun's servers can't be reached here). The object store is a
 * folder on this machine: an object is written to
 * {@code <files dir>/oss/<endpoint host>/<bucket>/<object key>}. asyncPutObject runs on the client's
 * worker threads (as many as the configuration's maxConcurrentRequest): it checks the request and
 * the credentials as the store would, copies the file, reporting progress as it goes, retries a
 * failed copy up to maxErrorRetry times, and then fires the completion callback with the object's
 * ETag or with the failure. The upload-callback parameters are kept on the request; the report
 * server they name is not called.
 */
public class OSSClient implements OSS {

    private static final String TAG = "OSS";
    private static final int BUFFER = 8 * 1024;

    private final File storeRoot;
    private final OSSStsTokenCredentialProvider credentials;
    private final ClientConfiguration configuration;
    private final ExecutorService executor;

    public OSSClient(Context context, String endpoint, OSSStsTokenCredentialProvider credentials, ClientConfiguration configuration) {
        this.credentials = credentials;
        this.configuration = configuration != null ? configuration : new ClientConfiguration();
        String host = endpoint != null ? Uri.parse(endpoint.contains("://") ? endpoint : "https://" + endpoint).getHost() : null;
        this.storeRoot = new File(new File(context.getFilesDir(), "oss"), TextUtils.isEmpty(host) ? "default" : host);
        this.executor = Executors.newFixedThreadPool(Math.max(1, this.configuration.getMaxConcurrentRequest()));
    }

    /**
     * Returns nothing, while the SDK's asyncPutObject returns an OSSAsyncTask that can be
     * cancelled or waited on.
     */
    @Override
    public void asyncPutObject(PutObjectRequest request, OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {
        executor.execute(() -> {
            try {
                PutObjectResult result = putObject(request);
                log("put " + request.getBucketName() + "/" + request.getObjectKey() + " etag " + result.getETag());
                completedCallback.onSuccess(request, result);
            } catch (ClientException e) {
                log("put failed: " + e);
                completedCallback.onFailure(request, e, null);
            } catch (ServiceException e) {
                log("put failed: " + e);
                completedCallback.onFailure(request, null, e);
            }
        });
    }

    private PutObjectResult putObject(PutObjectRequest request) throws ClientException, ServiceException {
        if (TextUtils.isEmpty(request.getBucketName()) || TextUtils.isEmpty(request.getObjectKey())) {
            throw new ClientException("The bucket name and the object key must not be empty.", null);
        }
        if (request.getObjectKey().startsWith("/") || request.getObjectKey().startsWith("\\")
                || request.getObjectKey().contains("..")) {
            throw new ClientException("The object key is invalid: " + request.getObjectKey(), null);
        }
        File source = request.getUploadFilePath() != null ? new File(request.getUploadFilePath()) : null;
        if (source == null || !source.isFile()) {
            throw new ClientException("File doesn't exist: " + request.getUploadFilePath(), null);
        }
        // Only emptiness is checked, so any non-empty key, secret and token are accepted. The real
        // service rejects credentials it does not recognize.
        if (credentials == null || TextUtils.isEmpty(credentials.getAccessKeyId())
                || TextUtils.isEmpty(credentials.getSecretKeyId()) || TextUtils.isEmpty(credentials.getSecurityToken())) {
            throw new ServiceException(403, "InvalidAccessKeyId", "The OSS access key id, secret or security token is missing.");
        }
        File target = new File(new File(storeRoot, request.getBucketName()), request.getObjectKey());
        IOException last = null;
        for (int attempt = 0; attempt <= Math.max(0, configuration.getMaxErrorRetry()); attempt++) {
            try {
                String eTag = copy(request, source, target);
                return new PutObjectResult(eTag);
            } catch (IOException e) {
                last = e;
            }
        }
        throw new ClientException("Failed to store the object: " + last, last);
    }

    private String copy(PutObjectRequest request, File source, File target) throws IOException {
        File dir = target.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        OSSProgressCallback<PutObjectRequest> progress = request.getProgressCallback();
        long total = source.length();
        long sent = 0;
        File partial = new File(target.getPath() + ".part");
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(partial)) {
            byte[] buffer = new byte[BUFFER];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                md5.update(buffer, 0, n);
                sent += n;
                if (progress != null) {
                    progress.onProgress(request, sent, total);
                }
            }
        }
        if (target.exists() && !target.delete()) {
            throw new IOException("cannot replace " + target);
        }
        if (!partial.renameTo(target)) {
            throw new IOException("cannot write " + target);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : md5.digest()) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    private static void log(String message) {
        if (OSSLog.isEnableLog()) {
            Log.i(TAG, message);
        }
    }
}
