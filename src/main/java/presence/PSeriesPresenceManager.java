/*
 * Keeps the logged-in extension's P-series presence data in the local database and answers
 * presence questions from it. cacheFromServer2 asks AppSdk for the extension's presence block as
 * JSON and parses its "extension" object into a PSeriesUserInfo. It stores that object, pushes it
 * to ImCache, and replaces the cached presence rows with the server list sorted. getPresenceStatus
 * is the central lookup: isAlwaysForward, getRingTimeout, isDoNotDisturb and the display methods
 * all work from the status it resolves. The label and key getters return index-aligned lists that
 * drop the group voicemail entry together.
 */
package presence;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.daren.ring.R;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.PSeriesPresenceModel;
import com.jaltalin.linkus.model.PSeriesUserInfo;
import com.jaltalin.linkus.model.ResultModel;

import log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import app.login.LoginManager;

import app.directory.ExtensionManager;
import app.directory.ExtensionStatusManager;

import app.db.AppDatabase;

public class PSeriesPresenceManager extends PresenceManager {
    private static volatile PSeriesPresenceManager instance;

    /**
     * Index-aligned with presenceKeys: both arrays hold ten entries and position 5 is group
     * voicemail in each, so removing that entry from both keeps label i matched to key i.
     */
    private Integer[] presenceResIds = {
            R.string.contacts_ext,
            R.string.voicemail_voicemail,
            R.string.presence_ivr,
            R.string.presence_ring_group,
            R.string.presence_queue,
            R.string.presence_group_voicemail,
            R.string.presence_mobile,
            R.string.presence_custom_number,
            R.string.settings_presence_greeting,
            R.string.presence_hangup};

    private String[] presenceKeys = {"extension", "ext_vm", "ivr", "ring_group", "queue",
            "group_vm", "mobile_number", "external_num", "play_greeting", "end_call"};

    /**
     * These two fields are overwritten by getPresenceLabelIds and getPresenceKeys on every call,
     * so their starting values are never returned as they are.
     */
    private List<Integer> presenceIdList = new ArrayList<>(Arrays.asList(presenceResIds));
    private List<String> presenceKeyList = new ArrayList<>(Arrays.asList(presenceKeys));

    @Override
    public boolean isAlwaysForward() {
        // The status is used as a presence id. A status with no cached row, for example before
        // cacheFromServer2 has stored any rows, gives false.
        PSeriesPresenceModel model = getPresenceModel(getPresenceStatus());
        if (model == null) {
            Logger.info("PSeriesPresenceManager alwaysForward is null!!!");
            return false;
        }
        // Only the value 1 counts as enabled; any other number means no always-forward.
        return model.getEnb_in_always_forward() == 1;
    }

    @Override
    public void cacheFromServer2() {
        // Returns early if there is no login extension, the SDK returns null JSON, or the JSON
        // lacks an "extension" key. Nothing happens when presence is unsupported.
        Logger.info("PSeriesPresenceManager cacheFromServer()");
        int extId;
        ExtensionModel model = ExtensionManager.getInstance().getLoginExtension();
        if (model == null) {
            return;
        }
        extId = model.getExtId();
        if (LoginManager.getInstance().isPresenceSupported()) {
            List<PSeriesPresenceModel> sortedList = new ArrayList<>();
            long startTime = System.currentTimeMillis();
            String json = AppSdk.getPSeriesPresenceBlock(extId);
            Logger.info("获取p系列presence信息 = %s", json);
            if (json == null) return;
            JSONObject jsonObject = JSON.parseObject(json);
            if (!jsonObject.containsKey("extension")) return;
            json = jsonObject.getString("extension");
            Logger.debug("PSeries json = %s", json);
            PSeriesUserInfo info = JSON.parseObject(json, PSeriesUserInfo.class);
            // The user info is saved and cached before the presence list is checked, so it is
            // refreshed even when the server sends no presences.
            saveUserInfo(info);
            ImCache.updatePSeriesImInfoModel(info);
            Logger.debug("PSeries presenceInfo = %s", JSON.toJSONString(info, SerializerFeature.NotWriteDefaultValue));
            List<PSeriesPresenceModel> presence_list = info.getPresence_list();
            Logger.info("获取p系列presence信息耗时:%d (ms)", (System.currentTimeMillis() - startTime));
            // With a null or empty presence_list the old cached rows stay, so readers keep the
            // previous presences.
            if (presence_list != null && presence_list.size() > 0) {
                List<PSeriesPresenceModel> cachedPresenceList = loadCachedPresences();
                sortedList.clear();
                sortedList.addAll(presence_list);
                // Sorting uses PSeriesPresenceModel's natural ordering, so rows are inserted in
                // that order.
                Collections.sort(sortedList);
                // The table is emptied only when it already holds rows, and then the whole sorted
                // list is inserted fresh rather than merged.
                if (CollectionUtils.isNotEmpty(cachedPresenceList)) {
                    clearCache();
                }
                assignPresenceIds(sortedList);
            }
        }
    }

    /**
     * insertAll returns one generated row id per model in list order, and the loop copies id i
     * onto model i. The in-memory models then carry the same ids as their database rows.
     */
    private void assignPresenceIds(List<PSeriesPresenceModel> presenceModelList) {
        List<Long> idList = AppDatabase.getInstance().getDatabase().pSeriesPresenceDao().insertAll(presenceModelList);
        final int size = idList.size();
        for (int i = 0; i < size; i++) {
            presenceModelList.get(i).setId(idList.get(i));
        }
    }

    @Override
    public List<PSeriesPresenceModel> getPresenceList() {
        return loadCachedPresences();
    }

    private List<PSeriesPresenceModel> loadCachedPresences() {
        return AppDatabase.getInstance().getDatabase().pSeriesPresenceDao().getAll();
    }

    private void clearCache() {
        AppDatabase.getInstance().getDatabase().pSeriesPresenceDao().deleteAll();
    }

    @Override
    public boolean isDoNotDisturb() {
        // Only the exact resolved status "do_not_disturb" counts as DND.
        return "do_not_disturb".equals(getPresenceStatus());
    }

    // {string resource, drawable resource} of the current presence
    @Override
    public int[] getPresenceDisplay() {
        // An unknown status gives the available label with icon 0. For example, status "custom"
        // yields {presence_available, 0}.
        return new int[]{
                getPresenceStringRes(),
                getPresenceIconRes()
        };
    }

    private int getPresenceIconRes() {
        switch (getPresenceStatus()) {
            case "available":
                return R.drawable.status_available;
            case "away":
                return R.drawable.status_away;
            case "do_not_disturb":
                return R.drawable.status_dnd;
            case "off_work":
                return R.drawable.status_off_work;
            case "business_trip":
                return R.drawable.status_on_trip;
            case "launch":
                return R.drawable.status_lunch_break;
            default:
                return 0;
        }
    }

    private int getPresenceStringRes() {
        // This default covers both "available" and any status not listed in the switch.
        int resId = R.string.presence_available;
        switch (getPresenceStatus()) {
            case "away":
                resId = R.string.presence_away;
                break;
            case "do_not_disturb":
                resId = R.string.presence_dnd;
                break;
            case "off_work":
                resId = R.string.settings_presence_off_work;
                break;
            case "business_trip":
                resId = R.string.presence_business_trip;
                break;
            case "launch":
                resId = R.string.presence_lunch_break;
                break;
        }

        return resId;
    }

    @Override
    public String getPresenceStatus() {
        // Resolution order: a non-empty presenceId from the extension's status model wins, then
        // the stored user info's presence_status, then "available". For example, an empty
        // presenceId with stored status "away" gives "away", and no login extension gives
        // "available".
        ExtensionModel model = ExtensionManager.getInstance().getLoginExtension();
        if (model != null) {
            String presenceId = ExtensionStatusManager.getInstance().toStatusModel(model).getPresenceId();
            PSeriesUserInfo info = getUserInfo(model.getExtId());
            if (!TextUtils.isEmpty(presenceId)) {
                return presenceId;
            }
            if (info != null) {
                return info.getPresence_status();
            }
        }
        return "available";
    }

    @Override
    public List<Integer> getPresenceLabelIds() {
        // The list is rebuilt from the array on each call, so repeated calls never remove a second
        // entry. Without a P API version the result has nine labels instead of ten.
        presenceIdList = new ArrayList<>(Arrays.asList(presenceResIds));
        if (!LoginManager.getInstance().hasPApiVersion()) {
            int index = presenceIdList.indexOf(R.string.presence_group_voicemail);
            if (index > -1) {
                presenceIdList.remove(index);
            }
        }
        return presenceIdList;
    }

    @Override
    public List<String> getPresenceKeys() {
        // Mirrors getPresenceLabelIds exactly so that key i still matches label i after group_vm
        // is removed.
        presenceKeyList = new ArrayList<>(Arrays.asList(presenceKeys));
        if (!LoginManager.getInstance().hasPApiVersion()) {
            int index = presenceKeyList.indexOf("group_vm");
            if (index > -1) {
                presenceKeyList.remove(index);
            }
        }
        return presenceKeyList;
    }

    public static PSeriesPresenceManager getInstance() {
        // Double-checked locking. The volatile field makes sure a second thread sees a fully built
        // instance.
        if (instance == null) {
            synchronized (PSeriesPresenceManager.class) {
                if (instance == null) {
                    instance = new PSeriesPresenceManager();
                }
            }
        }
        return instance;
    }

    private void saveUserInfo(PSeriesUserInfo userInfo) {
        // Stored so that getUserInfo(extId), used by the status, collaboration and TFA checks, can
        // read it back later.
        AppDatabase.getInstance().getDatabase().pSeriesUserInfoDao().insert(userInfo);
    }

    @Override
    public PSeriesUserInfo getUserInfo(int extId) {
        return AppDatabase.getInstance().getDatabase().pSeriesUserInfoDao().findByExtId(extId);
    }

    @Override
    public PSeriesPresenceModel getPresenceModel(String presenceId) {
        return AppDatabase.getInstance().getDatabase().pSeriesPresenceDao().findByPresenceId(presenceId);
    }

    @Override
    public int getRingTimeout() {
        PSeriesPresenceModel model = getPresenceModel(getPresenceStatus());
        if (model == null) {
            // Falls back to 30, the same default as the base class, when the current status has no
            // cached row.
            return 30;
        }
        return model.getRing_timeout();
    }

    @Override
    public boolean isNoCollaboration() {
        ExtensionModel model = ExtensionManager.getInstance().getLoginExtension();
        if (model != null) {
            PSeriesUserInfo info = getUserInfo(model.getExtId());
            // True only when user info exists and its collaboration type is null or empty. A
            // missing login extension or missing info gives false.
            return info != null && TextUtils.isEmpty(info.getCollaboration_type());
        }
        return false;
    }

    @Override
    public boolean isTfaEmailEnabled() {
        ExtensionModel model = ExtensionManager.getInstance().getLoginExtension();
        if (model != null) {
            PSeriesUserInfo info = getUserInfo(model.getExtId());
            // Requires tfa_enable to be exactly 1 and tfa_type to be exactly "email".
            // Objects.equals returns false for a null type instead of throwing.
            return info != null && info.getTfa_enable() == 1 && Objects.equals(info.getTfa_type(), "email");
        }
        return false;
    }

    @Override
    public int updatePersonalInfo(Object data) {
        // Returns 1 for null data or a null SDK result; otherwise it returns the server's result
        // code. The payload sent is data's string form.
        if(data == null){
            return 1;
        }
        ResultModel resultModel = AppSdk.updatePSeriesPersonalInfo(data.toString());
        if(resultModel != null){
            return  resultModel.getCode();
        }
        return 1;
    }

    @Override
    public void savePresenceModel(PSeriesPresenceModel presenceModel) {
        // Writes one presence row through the DAO; the DAO's save decides how an existing row is
        // handled.
        AppDatabase.getInstance().getDatabase().pSeriesPresenceDao().save(presenceModel);
    }
}
