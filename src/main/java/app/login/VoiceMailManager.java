package app.login;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;
import com.jaltalin.linkus.model.ResultModel;
import com.jaltalin.linkus.model.VoiceRecordModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import event.VoiceMailUnreadEvent;
import log.Logger;
import app.support.AppEnvironment;

import org.greenrobot.eventbus.EventBus;

/**
 * Singleton for voicemail lists and downloaded files. downloadFiles is static and stays null until
 * loadDownloadFiles runs.
 */
public class VoiceMailManager {
    private static volatile VoiceMailManager instance;
    private static List<String> downloadFiles;
    private boolean ready = false;

    /**
     * On failure the returned model has no object set. An empty result string yields an empty
     * list.
     */
    private ResultModel loadRecordList(int user, String type) {
        ResultModel recordList = SdkApiHolder.getInstance().getSdkApi().getRecordList(false, user, type);
        ResultModel model = new ResultModel();
        if (recordList != null && recordList.getCode() == 0) {
            if (recordList.getObject() == null) {
                return model;
            }
            String result = recordList.getObject().toString();
            List<VoiceRecordModel> voiceList = new ArrayList<>();
            if (!TextUtils.isEmpty(result)) {
                voiceList = JSON.parseObject(result).getJSONArray("data").toJavaList(VoiceRecordModel.class);
            }
            model.setObject(voiceList);
        }
        return model;
    }

    /**
     * On success the code is 0 and the object is always a list, possibly empty. Missing numeric
     * fields read as 0. Id and duration are stored as strings.
     */
    private ResultModel loadPersonalRecordList(int user, String type) {
        ResultModel model = new ResultModel();
        ResultModel recordList = SdkApiHolder.getInstance().getSdkApi().getRecordList(true, user, type);
        if (recordList != null && recordList.getCode() == 0) {
            model = new ResultModel();
            model.setCode(0);
            List<VoiceRecordModel> voiceList = new ArrayList<>();
            if (recordList.getObject() == null) {
                model.setObject(voiceList);
                return model;
            }
            String result = recordList.getObject().toString();
            if (!TextUtils.isEmpty(result)) {
                JSONObject object = JSON.parseObject(result);
                int total = object.getIntValue("total_number");
                // The list is read only when total_number is positive. A list sent with a total of
                // 0 is ignored.
                if (total > 0) {
                    JSONArray jsonArray = object.getJSONArray("personal_recording_list");
                    if (CollectionUtils.isNotEmpty(jsonArray)) {
                        VoiceRecordModel recordModel;
                        for (Object item : jsonArray) {
                            JSONObject json = (JSONObject) item;
                            recordModel = new VoiceRecordModel();
                            recordModel.setMsgId(json.getIntValue("id") + "");
                            recordModel.setTimestamp(json.getIntValue("timestamp"));
                            recordModel.setCallernum(json.getString("number"));
                            recordModel.setDuration(json.getIntValue("duration") + "");
                            recordModel.setFileSize(json.getIntValue("size"));
                            recordModel.setFilename(json.getString("record_file"));
                            voiceList.add(recordModel);
                        }
                    }
                }
            }
            model.setObject(voiceList);
        }
        return model;
    }

    /**
     * Recurses into subdirectories. A null listing (an unreadable or non-directory path) is
     * skipped. The suffix tests apply to the full absolute path.
     */
    private void collectDownloadFiles(File[] dirFiles) {
        if (dirFiles == null) {
            return;
        }

        for (File file : dirFiles) {
            if (file.isDirectory()) {
                collectDownloadFiles(file.listFiles());
            } else {
                String path = file.getAbsolutePath();
                if (path.endsWith(".wav") || path.endsWith("download") || path.endsWith("nohttp")) {
                    downloadFiles.add(path);
                }
            }
        }
    }

    public static VoiceMailManager getInstance() {
        if (instance == null) {
            synchronized (VoiceMailManager.class) {
                if (instance == null) {
                    instance = new VoiceMailManager();
                }
            }
        }
        return instance;
    }

    public List<String> getDownloadFiles() {
        return downloadFiles;
    }

    public ResultModel getRecordList2(int user, String type) {
        ResultModel model;
        if (LoginManager.getInstance().isSupportedServer()) {
            model = loadPersonalRecordList(user, type);
        } else {
            model = loadRecordList(user, type);
        }
        return model;
    }

    /**
     * @return 返回语音的绝对路径
     */
    @Nullable
    public String findDownloadFile(String fileName) {
        Logger.info("download文件夹下全部文件：" + downloadFiles);
        // Returns the first path containing the name as a substring, so "a.wav" also matches
        // "aa.wav" and an empty name matches the first path. Returns null before loadDownloadFiles
        // has run.
        if (CollectionUtils.isNotEmpty(downloadFiles)) {
            for (String path : downloadFiles) {
                if (path.contains(fileName)) {
                    return path;
                }
            }
        }
        return null;
    }

    /**
     * Blocking SDK query. A null or failed result stores and posts 0. A non-integer object makes
     * the cast throw.
     */
    public void refreshVoiceMailUnread(Context context) {
        boolean isPApiVersion = LoginManager.getInstance().hasPApiVersion();
        ResultModel resultModel = AppSdk.getVoiceMailUnReadCountBlock(isPApiVersion ? 1 : 0);
        int unreadCount = 0;
        if (resultModel != null) {
            if (resultModel.getCode() == 0) {
                unreadCount = (int) resultModel.getObject();
            }
        }
        Logger.info("getVoiceMailUnreadCount   unReadCount==" + unreadCount);
        PreferenceUtils.putInt(context, "voicemailUnreadcount", unreadCount);
        EventBus.getDefault().post(new VoiceMailUnreadEvent(unreadCount));
    }

    /**
     * Each call replaces the list, so it holds only the latest scan. An empty download dir leaves
     * it empty but non-null.
     */
    public void loadDownloadFiles() {
        downloadFiles = new ArrayList<>();

        String dir = AppEnvironment.getDownloadDir();
        if (!TextUtils.isEmpty(dir)) {
            collectDownloadFiles(new File(dir).listFiles());
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Same preference key as refreshVoiceMailUnread.
     */
    public void saveVoiceMailUnread(Context context, int unreadCount) {
        PreferenceUtils.putInt(context, "voicemailUnreadcount", unreadCount);
    }
}
