/*
 * Maps MIME types to file icons and checks whether a message file is present locally or on the
 * server. getFileIcon looks a type up in a static table and falls back to the unknown-file icon.
 * checkFileStatus answers from the local message directory first. Otherwise it sends a blocking
 * HEAD request for the file's URL on a newly built client and maps the result to the state codes
 * that FileDownloader caches.
 */
package filedownload;

import com.daren.ring.R;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.jaltalin.linkus.libs.utils.SslContextFactory;
import com.jaltalin.linkus.message.vo.FileVo;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.OkHttpClient;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import app.login.ConversationManager;

public class FileTypes {
    /**
     * Filled once in the static block and only read afterwards. Several MIME types share one icon,
     * for example both mp3 types.
     */
    private static final Map<String, Integer> iconMap = new HashMap<>();

    static {
        iconMap.put("text/plain", R.mipmap.icon_file_txt);
        iconMap.put("application/vnd.ms-powerpoint", R.mipmap.icon_file_ppt);
        iconMap.put("application/x-ppt", R.mipmap.icon_file_ppt);
        iconMap.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", R.mipmap.icon_file_ppt);
        iconMap.put("application/x-rar-compressed", R.mipmap.icon_file_rar);
        iconMap.put("text/html", R.mipmap.icon_file_html);
        iconMap.put("audio/mpeg", R.mipmap.icon_file_mp3);
        iconMap.put("audio/mp3", R.mipmap.icon_file_mp3);
        iconMap.put("application/mp4", R.mipmap.icon_file_mp4);
        iconMap.put("video/mp4", R.mipmap.icon_file_mp4);
        iconMap.put("application/pdf", R.mipmap.icon_file_pdf);
        iconMap.put("application/vnd.ms-excel", R.mipmap.icon_file_excel);
        iconMap.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", R.mipmap.icon_file_excel);
        iconMap.put("image/gif", R.mipmap.icon_file_gif);
        iconMap.put("application/msword", R.mipmap.icon_file_word);
        iconMap.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", R.mipmap.icon_file_word);
        iconMap.put("application/zip", R.mipmap.icon_file_zip);
        iconMap.put("application/x-zip-compressed", R.mipmap.icon_file_zip);
    }

    /**
     * Lookup is by exact string. Null, unlisted types, and types with parameters such as a charset
     * suffix all get the unknown icon.
     */
    public static int getFileIcon(String mime) {
        Integer icon = iconMap.get(mime);
        if (icon == null) {
            return R.mipmap.icon_file_unknown;
        }
        return iconMap.get(mime);
    }

    /**
     * Returns 2 when the file is already saved and 0 when the HEAD request answers 200. It returns
     * 3 for 404, for any other status, or for an IOException. It blocks the calling thread for the
     * duration of the request.
     */
    public static int checkFileStatus(FileVo vo) {
        File file = new File(ConversationManager.getInstance().getMessageFileDir(), vo.getId());
        SSLContext sc = SslContextFactory.create();
        if(file.exists()) return 2;
        // A new client with the same SSL setup as FileDownloader is built for each call that
        // reaches the network.
        OkHttpClient client = new OkHttpClient.Builder()
                .hostnameVerifier((hostname, session) -> verifyHostname(hostname, session)) // 校验主机名
                .sslSocketFactory(sc.getSocketFactory())
                .build();
        String fileUrl = ConversationManager.getInstance().getFileUrl(vo);

        Request request = new Request.Builder()
                .url(fileUrl)
                .head()
                .build();

        try {
            Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));

            int responseCode = response.code();
            // The response is closed right after its code is read; a HEAD response carries no body
            // to consume.
            response.close();
            if (responseCode == 200) {
                return 0;  // 文件存在
            } else if (responseCode == 404) {
                return 3; // 文件不存在
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return 3;
    }

    /**
     * The same default-verifier check as FileDownloader.verifyHostname.
     */
    private static boolean verifyHostname(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
