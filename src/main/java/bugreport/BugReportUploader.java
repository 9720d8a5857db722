/*
 * Uploads a zipped log bundle for a crash report in two steps. First, a background task zips the
 * app and SDK log folders into the report's file path and synchronously posts the report's details
 * to an auth endpoint. It then uses the temporary credentials and object location from that
 * response to put the file asynchronously with the OSS client. Progress, errors and completion go
 * to the callback stored by upload. Error codes are -1 for an unsuccessful response, -2 for a
 * parsing failure, -3 for a failed request and -4 for a failed upload.
 */
package bugreport;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.jni.AppSdk2;
import com.jaltalin.linkus.libs.base.ResultCallback;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.FileUtils2;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;
import com.jaltalin.linkus.model.ExtensionModel;

import app.directory.ExtensionManager;
import app.http.CallResult;
import app.http.RequestManager;
import app.http.StringRequest;
import app.support.AppEnvironment;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;

import com.alibaba.sdk.android.oss.common.OSSLog;

import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;

import log.Logger;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import crashreport.CrashReport2;

import app.net.HttpMethod;

public class BugReportUploader {

  /**
   * Non-null while a run's background work is in progress; upload ignores new calls during that
   * time.
   */
  private BackgroundTask<Void, Void, Void> uploadTask;
  /**
   * callback, filePath and contactEmail are set by upload and read later from the background and
   * upload-callback threads.
   */
  private ResultCallback<String> callback;
  private String filePath;
  private String contactEmail = "";

  /**
   * crashResult is the "response" object of the auth reply; it supplies the endpoint, bucket,
   * object key and temporary credential triple.
   */
  private void uploadToOss(String secret, JSONObject crashResult) {
    String endpoint = crashResult.getString("endpoint");
    String bucket = crashResult.getString("bucket");
    String folder = crashResult.getString("object");
    String accessKeyId = crashResult.getString("accessKeyId");
    String accessKeySecret = crashResult.getString("accessKeySecret");
    String securityToken = crashResult.getString("securityToken");
    OSSStsTokenCredentialProvider stsTokenCredentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
    ClientConfiguration conf = new ClientConfiguration();
    conf.setConnectionTimeout(15 * 1000); // 连接超时
    conf.setSocketTimeout(15 * 1000); // socket超时
    conf.setMaxConcurrentRequest(5); // 最大并发请求数
    conf.setMaxErrorRetry(2); // 失败后最大重试次数
    OSS oss = new OSSClient(App.getInstance().getAppContext(), endpoint, stsTokenCredentialProvider, conf);

    OSSLog.enableLog();
    // Read from the report's contact info, before the lines below may replace contactEmail.
    final boolean betaServer = contactEmail.endsWith(".beta");
    ExtensionModel extension = ExtensionManager.getInstance().getLoginExtension();
    String email = PreferenceUtils.getString(App.getInstance().getAppContext(), "bugReportEmail", "");
    if (!TextUtils.isEmpty(email)) {
      contactEmail = email;
    } else if (extension != null && !TextUtils.isEmpty(extension.getEmail())) {
      contactEmail = extension.getEmail();
    }

    String callBackBodyType = "application/json";
    // ${object} and ${size} are left for the storage service to fill in when it calls back; the
    // report's sign is embedded as a literal.
    String callBackBody = "{\"fileName\":${object},\"size\":${size},\"sign\":\"" + secret + "\"}";
    PutObjectRequest put = new PutObjectRequest(bucket, folder, filePath);
    // Anonymous HashMap subclass filled in its initializer; the ".beta" check picks one of two
    // callback addresses, and the callback host is set to the endpoint.
    HashMap<String, String> callbackMap = new HashMap<String, String>() {{
      if (betaServer) {
        put("callbackUrl", "http://203.0.113.10:8088/api/v1/oss/callback");
      } else {
        put("callbackUrl", "https://reports.example/api/v1/oss/callback");
      }
      put("callbackHost", endpoint);
      put("callbackBodyType", callBackBodyType);
      put("callbackBody", callBackBody);
    }};
    put.setCallbackParam(callbackMap);

    put.setProgressCallback(this::onUploadProgress);

    oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
      @Override
      public void onFailure(PutObjectRequest request, ClientException clientException,
          ServiceException serviceException) {
        Logger.log("BugReport onFailure");
        // Either exception may be null, and is then printed as "null" in the message.
        callback.onError("上传日志失败 客户端错误：" + clientException + "；服务端错误：" + serviceException, -4);
      }

      @Override
      public void onSuccess(PutObjectRequest request, PutObjectResult result) {
        Logger.log("BugReport onSuccess");
        // Success only fires onComplete; no final progress string is sent here.
        callback.onComplete();
      }
    });
  }

  /**
   * Runs on the background thread and blocks while the auth request executes.
   */
  private void requestStsToken(CrashReport2 report) {
    Map<String, Object> params = new HashMap<>();

    String uploadUrl;

    // The same ".beta" suffix rule picks the auth address, so both steps use the same host pair.
    if (report.getContactInfo().endsWith(".beta")) {
      uploadUrl = "http://203.0.113.10:8088/api/v1/oss/auth";
    } else {
      uploadUrl = "https://reports.example/api/v1/oss/auth";
    }

    StringRequest request = new StringRequest(uploadUrl, HttpMethod.POST);
    params.put("fileName", report.getFileName());
    params.put("issueCode", report.getIssueCode());
    params.put("issueDetail", report.getIssueDetail());
    params.put("deviceType", report.getDeviceType());
    params.put("deviceVersion", report.getDeviceVersion());
    params.put("clientVersion", report.getClientVersion());
    params.put("serverVersion", report.getServerVersion());
    params.put("imageVersion", report.getImageVersion());
    params.put("crashTime", report.getCrashTime());
    params.put("timestamp", report.getTimestamp());
    params.put("contactInfo", report.getContactInfo());
    params.put("sign", report.getSign());
    params.put("oemId", "0005");

    String sn = null, fqdn = null;
    boolean ras = false;
    // When a debug parameter is present, it is decoded to JSON; sn and fqdn are sent only if
    // non-empty, and ras is true only for the exact string "yes".
    if (!TextUtils.isEmpty(report.getDebugSystemParam())) {
      JSONObject jsonObject = JSON.parseObject(AppSdk2.getDebugSystemReportData(report.getDebugSystemParam()));
      sn = jsonObject.getString("sn");
      ras = "yes".equals(jsonObject.getString("ras"));
      fqdn = jsonObject.getString("fqdn");
    }
    if (!TextUtils.isEmpty(sn)) {
      params.put("sn", sn);
    }
    // ras is always sent, defaulting to false.
    params.put("ras", ras);
    if (!TextUtils.isEmpty(fqdn)) {
      params.put("fqdn", fqdn);
    }
    request.addHeader("Content-Type", "application/json");
    request.setBody(JSON.toJSON(params).toString());
    CallResult<String> result = RequestManager.INSTANCE.execute(request);
    if (result.isSuccessful()) {
      String response = result.get();
      try {
        JSONObject resultObj = JSON.parseObject(response);
        // Both success == true and code == 0 are required; a missing field throws on unboxing and
        // is reported as -2 by the catch below.
        if (resultObj.getBoolean("success") && resultObj.getInteger("code") == 0) {
          JSONObject bodyObj = resultObj.getJSONObject("response");
          uploadToOss(report.getSign(), bodyObj);
        } else {
          callback.onError("上传日志失败： getStsToken response is null", -1);
        }
      } catch (Exception e) {
        callback.onError("上传日志失败： JSON exception:" + e, -2);
      }
    } else {
      callback.onError("上传日志失败： onFailed:" + result.getException().toString(), -3);
    }
  }

  private void onUploadProgress(PutObjectRequest request, long currentSize, long totalSize) {
    NumberFormat numberFormat = NumberFormat.getInstance();
    // 设置精确到小数点后0位
    numberFormat.setMaximumFractionDigits(0);
    // For example, 512 of 2048 bytes gives 25.0, formatted as "25"; 1 of 3 gives 33.33, shown as
    // "33".
    float progress = currentSize / (float) totalSize * 100;
    String result = numberFormat.format(progress);
    callback.onResult(result + "%");
    Logger.log("BugReport onProgress:%s", result);
  }

  /**
   * Only one run at a time: a call while uploadTask is set is dropped without any callback.
   */
  void upload(CrashReport2 report, ResultCallback<String> callback) {
    String dirPath = AppEnvironment.getAppDir();
    final String logDirPath = dirPath + "/log";
    final String sdkLogDirPath = dirPath + "/cache/im/log";
    if (uploadTask == null) {
      this.filePath = report.getFilePath();
      this.callback = callback;
      this.contactEmail = report.getContactInfo();
      uploadTask = new BackgroundTask<Void, Void, Void>() {
        @Override
        protected void onCancelled() {
          super.onCancelled();
          uploadTask = null;
        }

        @Override
        protected Void doInBackground(Void... voids) {
          // The zip is written before the token request, so the file exists by the time the put
          // starts.
          FileUtils2.zipFiles(FileUtils2.listChildPaths(logDirPath, sdkLogDirPath), filePath, "zipcompress");
          requestStsToken(report);
          return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
          super.onPostExecute(aVoid);
          // Cleared when the background work returns, which happens once the put is started, not
          // when it finishes.
          uploadTask = null;
        }
      };
      uploadTask.executeParallel();
    }
  }

}
