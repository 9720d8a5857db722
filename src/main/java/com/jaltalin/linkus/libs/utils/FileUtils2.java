/*
 * Static file and upload helpers for an Android app. They rewrite text files line by line with a
 * regex, append crash reports, send files as multipart HTTP uploads through OkHttp, zip lists of
 * paths, and copy, move, delete, measure and size-format files. Each upload call builds its own
 * client, whose interceptors add an Authorization header and then log headers with that value
 * redacted. Upload failures come back as a JSON string with errcode and errmsg rather than as
 * exceptions. Copy and move run through ensureDirectory, ensureFile and copyStreamToFile. The only
 * static state is the lazily loaded debug-email flag and the context used to load it.
 */
package com.jaltalin.linkus.libs.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import log.Logger;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okhttp3.logging.HttpLoggingInterceptor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class FileUtils2 {

    /**
     * Holds 1 or 0 once loaded, so isDebugSendEmailEnabled can compare against 1.
     */
    private static int debugSendEmailFlag = -1;
    /**
     * Refreshed from PreferenceUtils on each load attempt and read nowhere else in this class.
     */
    private static Context appContext;
    /**
     * Every line is run through replaceAll and buffered in memory, and the buffer then overwrites
     * the whole file. Line endings become the platform separator, and a separator is added after
     * the last line even if the file had none. Errors are printed, not thrown.
     */
    public static void replaceTextInFile(File file, String regex, String replacement) {
        BufferedReader bufferedReader = null;
        FileWriter fileWriter = null;
        try {
            FileReader fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);
            CharArrayWriter tempStream = new CharArrayWriter();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // regex is a regular expression and replacement a replacement pattern, so "$" and
                // "\" in replacement have special meaning.
                line = line.replaceAll(regex, replacement);
                tempStream.write(line);
                tempStream.append(System.getProperty("line.separator"));
            }
            // The reader must be closed before FileWriter opens the same file. Opening FileWriter
            // truncates it, so all content must already be in tempStream.
            bufferedReader.close();
            fileWriter = new FileWriter(file);
            tempStream.writeTo(fileWriter);
            fileWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(bufferedReader, fileWriter);
        }
    }

    /**
     * Builds a report from device info, runtime info and the stack trace, then appends it to
     * crash.txt under crashPath. The report is built before the empty-path check, so a null or
     * empty path still does the collection but writes nothing.
     */
    public static void writeCrashLog(Context context, Throwable ex, String crashPath) {
        Map<String, String> deviceInfo = AppUtils.collectDeviceInfo(context);
        String infoStr = AppUtils.formatDeviceInfo(deviceInfo) + "\n" + AppUtils.getRuntimeInfo() + "\n" + Log.getStackTraceString(ex);
        if (TextUtils.isEmpty(crashPath)) {
            return;
        }
        File fileDir = new File(crashPath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        // The results of mkdirs and createNewFile are not checked. RandomAccessFile in "rw" mode
        // creates the file anyway if it is still missing.
        File crashFile = new File(crashPath + "/crash.txt");
        if (!crashFile.exists()) {
            try {
                crashFile.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        appendToFile(infoStr, crashFile);
    }

    /**
     * Seeking to file.length() places the write at the end, so "rw" mode appends instead of
     * overwriting. Each report is followed by a blank line, a row of '=' and a newline, which
     * separates successive crashes. getBytes uses the platform default charset.
     */
    private static void appendToFile(String info, File file) {
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "rw");
            randomAccessFile.seek(file.length());
            randomAccessFile.write(info.getBytes());
            randomAccessFile.write("\n".getBytes());
            randomAccessFile.write("\n".getBytes());
            randomAccessFile.write("=========================================".getBytes());
            randomAccessFile.write("\n".getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns exactly what HttpsURLConnection's current default HostnameVerifier answers for this
     * host and session.
     */
    private static boolean allowAnyHostForUpload(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

    private static void logOkHttpInfo(String info) {
        Logger.info("OkHttp: " + info);
    }

    /**
     * Copies the outgoing request with Authorization set to token and passes it on. header()
     * replaces any existing value rather than adding a second one. uploadFiles uses this, and
     * uploadFile uses addAuthHeaderForInterceptor, which does the same.
     */
    private static Response addAuthHeaderForUpload(String token, Interceptor.Chain chain) throws IOException {
        Request original = chain.request();
        Request request = original.newBuilder().header("Authorization", token).build();
        return chain.proceed(request);
    }

    /**
     * Uploads one file as a multipart part named "files" and returns the response body text or a
     * JSON error string. A non-2xx response gives errcode set to the HTTP code and errmsg set to
     * the reason phrase. An IOException gives errcode -1000 and the exception message. The call is
     * synchronous, with 300-second connect, read and write timeouts, so it can block for minutes
     * and must run off the main thread.
     */
    public static String uploadFile(String token, String path, String url) {
        String result = null;
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(FileUtils2::logOkHttpMessage);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        // keep the auth token out of the logs
        loggingInterceptor.redactHeader("Authorization");
        SSLContext sslContext = SslContextFactory.create();
        // Interceptors run in the order added. The auth interceptor sets the header first, so the
        // logging interceptor sees it and redactHeader is what hides its value.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .addInterceptor(chain -> addAuthHeaderForInterceptor(token, chain))
            .addInterceptor(loggingInterceptor)
            .connectTimeout(300, TimeUnit.SECONDS)
            .readTimeout(300, TimeUnit.SECONDS)
            .writeTimeout(300, TimeUnit.SECONDS)
            .hostnameVerifier(FileUtils2::allowAnyHostForUpload)
            .sslSocketFactory(sslContext.getSocketFactory())
        .build();

        // The type is guessed from the file extension; for example, "a.png" gives image/png.
        // Unknown extensions return null and fall back to "multipart/form-data" as the part's own
        // content type.
        String mimeType = URLConnection.guessContentTypeFromName(path);
        if (mimeType == null) {
            mimeType = "multipart/form-data";
        }
        File file = new File(path);
        // The file is not opened here. It is streamed when the request is written, so a missing or
        // unreadable file surfaces as an IOException during execute and lands in the -1000 branch.
        RequestBody requestFile = RequestBody.create(MediaType.parse(mimeType), file);

        RequestBody requestBody = new MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("files", file.getName(), requestFile)
            .build();

        Request request = new Request.Builder()
            .url(url)
            .post(requestBody)
            .build();

        Response response = null;
        try {
            // Runs the call synchronously, like Call.execute, while also recording the request in
            // Firebase Performance monitoring.
            response = FirebasePerfOkHttpClient.execute(okHttpClient.newCall(request));
            if (response.isSuccessful()) {
                // string() reads the whole body into memory. The finally block closes the response
                // on both the success and the error path.
                result = response.body().string();
            } else {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("errcode", response.code());
                jsonObject.put("errmsg", response.message());
                result = jsonObject.toJSONString();
            }
        } catch (IOException e1) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("errcode", -1000);
            jsonObject.put("errmsg", e1.getMessage());
            Logger.error(e1, "uploadFileBlock");
            result = jsonObject.toJSONString();
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return result;
    }

    private static boolean allowAnyHostForUploadList(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

    /**
     * Works like uploadFile but sends every path in one request, each as its own "files" part with
     * the same fallback type. If CollectionUtils.isNotEmpty rejects the list, no part is added.
     * OkHttp's MultipartBody.build() then throws IllegalStateException, which is outside the try
     * and reaches the caller.
     */
    public static String uploadFiles(String token, List<String> filePathList, String url) {
        String result = null;
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(FileUtils2::logOkHttpInfo);
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        // keep the auth token out of the logs
        httpLoggingInterceptor.redactHeader("Authorization");
        SSLContext sslContext = SslContextFactory.create();
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .addInterceptor(chain -> addAuthHeaderForUpload(token, chain))
            .addInterceptor(httpLoggingInterceptor)
            .connectTimeout(300, TimeUnit.SECONDS)
            .readTimeout(300, TimeUnit.SECONDS)
            .writeTimeout(300, TimeUnit.SECONDS)
            .hostnameVerifier(FileUtils2::allowAnyHostForUploadList)
            .sslSocketFactory(sslContext.getSocketFactory())
        .build();

        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder()
            .setType(MultipartBody.FORM);
        if (CollectionUtils.isNotEmpty(filePathList)) {
            for (String path : filePathList) {
                String mimeType = URLConnection.guessContentTypeFromName(path);
                if (mimeType == null) {
                    mimeType = "multipart/form-data";
                }
                File file = new File(path);
                RequestBody fileBody = RequestBody.create(MediaType.parse(mimeType), file);
                bodyBuilder.addFormDataPart("files", file.getName(), fileBody);
            }
        }

        RequestBody requestBody = bodyBuilder.build();

        Request request = new Request.Builder()
            .url(url)
            .post(requestBody)
            .build();

        Response response = null;
        try {
            response = FirebasePerfOkHttpClient.execute(okHttpClient.newCall(request));
            if (response.isSuccessful()) {
                result = response.body().string();
            } else {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("errcode", response.code());
                jsonObject.put("errmsg", response.message());
                result = jsonObject.toJSONString();
            }
        } catch (IOException e1) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("errcode", -1000);
            jsonObject.put("errmsg", e1.getMessage());
            Logger.error(e1, "uploadFileBlock");
            result = jsonObject.toJSONString();
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return result;
    }

    public static void zipFiles(List<String> obtainLogPathList, String zipPath, String comment) {
        CheckedOutputStream checksum = null;
        ZipOutputStream zos = null;
        BufferedOutputStream bufferedOutputStream = null;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(zipPath);
            checksum = new CheckedOutputStream(fos, new CRC32());
            zos = new ZipOutputStream(checksum);
            bufferedOutputStream = new BufferedOutputStream(zos);
            zos.setComment(comment);
            zos.setMethod(ZipEntry.DEFLATED);
            zos.setLevel(Deflater.BEST_COMPRESSION);
            // addFileToZip handles its own IO errors, so one unreadable file does not stop the
            // loop. Any other exception ends the loop, and the zip is closed with the entries
            // written so far.
            for (String obtainLogPath : obtainLogPathList) {
                File file = new File(obtainLogPath);
                // list() also counts subdirectories. A directory holding only subdirectories
                // passes this check but contributes just its own entry, because addFileToZip skips
                // subdirectories.
                if (file.exists() && (!file.isDirectory() || file.list().length != 0)) {
                    String basePath = file.getAbsolutePath().replaceAll("////", "/");
                    if (file.isFile()) {
                        basePath = basePath.substring(0, basePath.lastIndexOf("/") + 1);
                    } else {
                        basePath = basePath.replaceAll("/$", "") + "/";
                    }
                    // When basePath is only "/", as for "/c.txt", no parent segment is stripped,
                    // and the entry becomes "c.txt".
                    if (basePath.indexOf("/") != basePath.length() - 1) {
                        basePath = basePath.replaceAll("[^/]+/$", "");
                    }
                    addFileToZip(zos, bufferedOutputStream, file, basePath);
                } else {
                    Logger.warn("File must exist and ZIP file must have at least one entry.");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedOutputStream != null) {
                    // Closing the outer buffered stream flushes it and closes the whole chain,
                    // which writes the zip's central directory. The later closes act on streams
                    // that are already closed.
                    bufferedOutputStream.close();
                }
                if (zos != null) {
                    zos.close();
                }
                if (checksum != null) {
                    checksum.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Entry names are the absolute path with basePath removed and any trailing slash dropped;
     * directory entries then get "/" added back. An empty name means the directory is basePath
     * itself, and no entry is written for it.
     */
    private static void addFileToZip(ZipOutputStream zos, BufferedOutputStream bufferedOutputStream, File file, String basePath) {
        BufferedInputStream bi = null;
        try {
            String absolutePath = StringUtils.replaceAll(file.getAbsolutePath(), "////", "/");
            // Collapses doubled slashes so the later literal removal of basePath matches.
            absolutePath = StringUtils.replaceAll(absolutePath, "//", "/");
            String entryName;
            if (file.isDirectory()) {
                entryName = StringUtils.replaceAll(absolutePath, "/$", "") + "/";
            } else {
                entryName = absolutePath;
            }
            entryName = StringUtils.replaceAll(entryName.replace(basePath, ""),"/$","");
            if (file.isDirectory()) {
                if (!"".equals(entryName)) {
                    ZipEntry zipEntry = new ZipEntry(entryName + "/");
                    zos.putNextEntry(zipEntry);
                }
                // only the direct child files are added, subdirectories are skipped
                for (File listFile : file.listFiles()) {
                    if (!listFile.isDirectory()) {
                        addFileToZip(zos, bufferedOutputStream, listFile, basePath);
                    }
                }
            } else {
                bi = new BufferedInputStream(new FileInputStream(file));
                ZipEntry zipEntry = new ZipEntry(entryName);
                // putNextEntry closes the previous entry, so no explicit closeEntry is needed; the
                // last entry is closed when the zip is closed.
                zos.putNextEntry(zipEntry);
                byte[] buffer = new byte[1024];
                int len = bi.read(buffer);
                while (len != -1) {
                    // File data goes through the shared buffered stream into the current zip
                    // entry.
                    bufferedOutputStream.write(buffer, 0, len);
                    len = bi.read(buffer);
                }
                // The flush must happen before the next putNextEntry. Otherwise, buffered bytes of
                // this file would be written into the next entry.
                bufferedOutputStream.flush();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bi != null) {
                try {
                    bi.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies the stream into file in 1024-byte chunks, appending or truncating according to
     * append. Returns false for null arguments, when ensureFile fails (for example, the path is a
     * directory), or on an IOException. On the early false returns the input stream is left open;
     * once copying starts, it is closed in finally together with the output.
     */
    public static boolean copyStreamToFile(File file, InputStream inputStream, boolean append) {

        if (file == null || inputStream == null) {
        return false;
        }

        if (!ensureFile(file)) {
        return false;
        }

        BufferedOutputStream bos = null;

        try {
            bos = new BufferedOutputStream(new FileOutputStream(file, append));

            byte[] data = new byte[1024];
            int offset = 0;
            while ((offset = inputStream.read(data, 0, 1024)) != -1) {
                bos.write(data, 0, offset);
            }

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }finally {
            closeQuietly(inputStream,bos);
        }
        return true;
    }

    /**
     * Closes each non-null argument in the order given. An IOException is printed and the
     * remaining closeables are still closed. A null array does nothing.
     */
    public static void closeQuietly(Closeable... closeables) {

        if (closeables == null)
            return;

        for (Closeable closeable : closeables) {
            try {
                if (closeable != null) {
                    closeable.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Copies a regular file, and with delSrcFile deletes the source afterwards. It never
     * overwrites: an existing regular destination returns false, and a destination that is a
     * directory fails in ensureFile. A move whose delete fails returns false with the copy already
     * in place.
     */
    private static boolean copyOrMoveFile(File srcFile, File desFile, boolean delSrcFile) {
        if (srcFile == null || desFile == null || !srcFile.exists() || !srcFile.isFile()) {
        return false;
        }
        if (desFile.exists() && desFile.isFile()) {
        return false;
        }
        boolean ret = false;
        if (!ensureDirectory(desFile.getParentFile())) {
        return false;
        }

        try {
        // copyStreamToFile creates desFile and closes this FileInputStream once copying starts.
        ret = copyStreamToFile(desFile, new FileInputStream(srcFile), false);
        if (ret) {
        if (delSrcFile) {
        ret = deleteSingleFile(srcFile);
        if (!ret) {
        return false;
        }
        }
        return true;
        }
        } catch (FileNotFoundException e) {
        e.printStackTrace();
        return false;
        }

        // Reached only when the copy itself failed.
        return false;
    }

    /**
     * Null or empty paths become null through toFile, which copyOrMoveFile rejects with false.
     */
    public static boolean copyOrMoveFileByPath(String srcFilePath, String desFilePath, boolean delSrcFile) {
        File desFile = toFile(desFilePath);
        File srcFile = toFile(srcFilePath);
        return copyOrMoveFile(srcFile, desFile, delSrcFile);
    }

    /**
     * Returns 0 on success and -1 on an IOException, including a missing parent directory, since
     * FileOutputStream does not create one. An existing file is overwritten. An unknown resource
     * id throws Resources.NotFoundException, which is unchecked and not caught here.
     */
    public static int copyRawResourceToFile(Context context, int res, String outFilePath) {
        byte[] buffer=new byte[1024];
        try(InputStream is=context.getResources().openRawResource(res);
            FileOutputStream fos=new FileOutputStream(outFilePath)){
            while (true){
                int sum=is.read(buffer);
                if (sum>0){
                    fos.write(buffer, 0, sum);
                }else {
                    break;
                }
            }
        }catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * True when dir already is a directory or mkdirs creates it and its parents. False for null or
     * for an existing regular file.
     */
    public static boolean ensureDirectory(File dir) {
        return dir != null && (dir.exists() ? dir.isDirectory() : dir.mkdirs());
    }

    /**
     * True for an existing regular file, whose content is left untouched, or for a file newly
     * created after making its parent directories.
     */
    public static boolean ensureFile(File file) {

        if (file == null)
            return false;
        if (file.exists()) {
            return file.isFile();
        }

        if (!ensureDirectory(file.getParentFile())) {
            return false;
        }

        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Passing true removes the path itself as well as its contents.
     */
    public static void deleteRecursively(String filePath) {
        deletePath(filePath, true);
    }

    /**
     * True when the file is already absent or is a regular file that was deleted. False for null,
     * for directories and when delete fails.
     */
    public static boolean deleteSingleFile(File file) {
        return file != null && (!file.exists() || (file.isFile() && file.delete()));
    }

    /**
     * The limit is computed in bytes, and a size equal to it also triggers deletion; for example,
     * mb = 5 gives 5,242,880. Directories are measured as the sum of their contents and deleted
     * entirely.
     */
    public static void deleteIfLargerThanMb(String filePath,int mb) {
        long fileSize = getFileSize(filePath);
        if (fileSize >= mb* 1024* 1024){
            deleteRecursively(filePath);
        }
    }

    // Contents are always removed completely; the directory itself only when recursive is true.
    public static void deletePath(String path, boolean recursive) {
        // A null or empty path does nothing. Failed deletions are ignored.
        if (!TextUtils.isEmpty(path)){
            File file = new File(path);
            if (file.exists()) {
                if (file.isFile()) {
                    file.delete();
                } else if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        // Children are always removed together with themselves, whatever recursive
                        // is.
                        deletePath(files[i].getAbsolutePath(), true);
                    }
                    if (recursive) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Joins the directory and name with the platform separator; for example, ("/data/x", "a.jpg")
     * gives "/data/x/a.jpg". Only an exact deletefilePath of "uploadphoto2.jpg" is kept, so
     * "sub/uploadphoto2.jpg" is still deleted. deletefilePath must not be null.
     */
    public static void deleteFileInDirectory(String interceptPath, String deletefilePath) {
        String deleteFile = interceptPath + "" + File.separator + "" + deletefilePath;
        if (!deletefilePath.equals("uploadphoto2.jpg")) {
            deleteRecursively(deleteFile);
        }
    }

    private static int loadDebugSendEmailFlag() {
        // -1 means not yet loaded. The value stays -1 until PreferenceUtils has the app context,
        // and after that it is cached for the rest of the process.
        if (debugSendEmailFlag == -1) {
            appContext = PreferenceUtils.appContext();
            if (appContext != null) {
                debugSendEmailFlag = PreferenceUtils.getBoolean(appContext, "debugsendemail")?1:0;
            }
        }
        return debugSendEmailFlag;
    }

    /**
     * Returns false until PreferenceUtils has an app context and the stored preference is true.
     */
    public static boolean isDebugSendEmailEnabled() {
        return loadDebugSendEmailFlag() == 1;
    }
    /**
     * Returns null for null or empty input; it does not check that the file exists.
     */
    public static File toFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        return new File(filePath);
    }

    /**
     * Returns bytes: a file's length, or the recursive sum of all files under a directory. A
     * missing path gives 0. Any exception, including a null path, is printed and the sum so far is
     * returned.
     */
    public static long getFileSize(String filePath) {
        long size = 0;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    for (File listFile : files) {
                        if (listFile.isDirectory()) {
                            size += getFileSize(listFile.getAbsolutePath());
                        } else {
                            size += listFile.length();
                        }
                    }
                } else if (file.isFile()) {
                    size += file.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Returns null when no paths are given. Otherwise it returns a possibly empty list of the
     * absolute paths of the direct children of each existing directory. Regular files add nothing
     * because they have no children, and a path given twice is listed twice.
     */
    public static List<String> listChildPaths(String... filePaths) {
        if (filePaths == null || filePaths.length == 0) {
            return null;
        }
        List<String> childPaths = new ArrayList<>();
        for (String filePath : filePaths) {
            File file = new File(filePath);
            if (file.exists()) {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    for (File childFile : files) {
                        childPaths.add(childFile.getAbsolutePath());
                    }
                }
            }
        }
        return childPaths;
    }

    /**
     * Shifting by 10 truncates to whole KiB before scaling, and each later step divides by 1024.
     * For example, 500 gives "500B", 1536 gives "1.00KB" (the half KiB is lost), 1,572,864 gives
     * "1.50MB" and 1,610,612,736 gives "1.50GB". Rounding is half-up to two decimals on the
     * value's decimal text.
     */
    public static String formatFileSize(long size) {
        double gb = 1024.0;
        String result;
        long kb = size >> 10;
        if (kb < 1) {
        result = size + "B";
        } else {
        double kbSize = kb / gb;
        if (kbSize < 1) {

        // Double.toString makes the rounding act on the printed decimal value, so 2.675 gives
        // 2.68, not the result of the binary approximation.
        result = new BigDecimal(Double.toString(kb)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        } else {
        double mbSize = kbSize / gb;
        if (mbSize < 1) {
        result = new BigDecimal(Double.toString(kbSize)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
        + "MB";
        } else {
        double gbSize = mbSize / gb;
        if (gbSize < 1) {
        result = new BigDecimal(Double.toString(mbSize)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
        + "GB";
        } else {
        double tbSize = gbSize;
        // In this branch gbSize already holds the size in TiB.
        result = new BigDecimal(tbSize).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
        }
        }
        }
        }
        return result;
    }
    /**
     * Maps each direct child's lastModified time to the child, sorted ascending by time.
     * Subdirectories are included. Children with the same time overwrite one another, so only the
     * last one listed is kept. Returns null for a missing path, a non-directory or an empty
     * directory.
     */
    public static TreeMap<Long,File> getFilesSortedByModifiedTime(String filePath) {
        File file = new File(filePath);
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                TreeMap<Long, File> timeToFileMap = new TreeMap<>();
                for (File child : files) {
                    timeToFileMap.put(child.lastModified(),child);
                }
                return timeToFileMap;
            }
        }
        return null;
    }

    /**
     * Log sink for uploadFile's logging interceptor; uploadFiles uses logOkHttpInfo, which writes
     * the same prefix.
     */
    private static void logOkHttpMessage(String message) {
        Logger.info("OkHttp: " + message);
    }

    /**
     * Sets Authorization to token on each request of uploadFile's client before it reaches the
     * logging interceptor.
     */
    private static Response addAuthHeaderForInterceptor(String token, Interceptor.Chain chain) throws IOException {
        Request original = chain.request();
        Request request = original.newBuilder()
            .header("Authorization", token)
            .build();
        return chain.proceed(request);
    }
}
