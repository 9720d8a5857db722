/*
 * Keeps the standard-series presence records in the local database and reads the current presence
 * from them. cacheFromServer2 fetches all records as a JSON array and matches them with the cached
 * rows by position. Matched rows keep their ids and are updated, surplus cached rows are deleted,
 * and extra server rows are inserted. The current presence is the cached record whose currentid
 * equals its presenceid; the always-forward, DND, current-id and display methods each search for
 * that record. updatePersonalInfo sends one record's fields back through AppSdk.setPresenceBlock.
 */
package presence;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.daren.ring.R;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.model.PresenceModel;

import log.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import app.login.LoginManager;

import app.db.AppDatabase;

public class StandardPresenceManager extends PresenceManager{
    private static volatile StandardPresenceManager instance;

    /**
     * Index-aligned with presenceKeys, eight entries each, so label i describes key i.
     */
    private Integer[] presenceLabelIds = {
            R.string.voicemail_voicemail,
            R.string.contacts_ext,
            R.string.presence_ring_group,
            R.string.presence_queue,
            R.string.presence_ivr,
            R.string.presence_mobile,
            R.string.presence_custom_number,
            R.string.presence_hangup};

    private String[] presenceKeys = {"voicemail", "extension", "ringgroup", "queue", "ivr", "usersmobile", "customnumber", "hangup"};

    @Override
    public boolean isAlwaysForward() {
        List<PresenceModel> presenceModelList = getPresenceInfoList();
        // The first record whose currentid equals its presenceid is taken as current, and
        // alwaysforward must be exactly "yes".
        if (presenceModelList != null && presenceModelList.size() > 0) {
            for (PresenceModel model : presenceModelList) {
                if (Objects.equals(model.getCurrentid(), model.getPresenceid())) {
                    return "yes".equals(model.getAlwaysforward());
                }
            }
        }
        return false;
    }

    @Override
    public void cacheFromServer2() {
        if(LoginManager.getInstance().isPresenceSupported()) {
            String json;
            List<PresenceModel> presenceModelList;
            long startTime = System.currentTimeMillis();
            json = AppSdk.getPresenceBlock("", 5);
            Logger.info("获取s系列presence信息:" + json);

            // A null or empty response, or one that parses to an empty list, leaves the cache
            // untouched.
            if (!TextUtils.isEmpty(json)) {
                presenceModelList = JSON.parseArray(json, PresenceModel.class);
                if (CollectionUtils.isNotEmpty(presenceModelList)) {
                    List<PresenceModel> cachedModelList = loadCachedPresences();
                    // With no cached rows every server record is inserted and takes its generated
                    // id.
                    if (!CollectionUtils.isNotEmpty(cachedModelList)) {
                        assignPresenceIds(presenceModelList);
                    }else {
                        // keep the ids of the cached rows so they get updated in place
                        int shared = Math.min(cachedModelList.size(), presenceModelList.size());
                        // Matching is by position, not by presenceid. For example, with 3 cached
                        // and 5 server records, records 0-2 take the cached ids and are updated,
                        // subList(3,3) deletes nothing, and records 3-4 are inserted. With 5
                        // cached and 2 server records, two rows are updated and cached rows 2-4
                        // are deleted.
                        for (int i = 0;i < shared;i++) {
                            presenceModelList.get(i).setId(cachedModelList.get(i).getId());
                        }
                        updatePresenceInfos(presenceModelList.subList(0, shared));
                        // rows the server no longer lists go
                        AppDatabase.getInstance().getDatabase().presenceDao().deleteAll(cachedModelList.subList(shared, cachedModelList.size()));
                        if (presenceModelList.size() > shared) {
                            // subList is a view over the same model objects, so the ids set in
                            // assignPresenceIds end up on the records in presenceModelList.
                            assignPresenceIds(presenceModelList.subList(shared, presenceModelList.size()));
                        }
                    }
                }
            }
            Logger.info("获取s系列presence信息耗时:%d (ms)", (System.currentTimeMillis() - startTime));
        }
    }

    /**
     * insertAll returns generated ids in list order, and each id is copied onto the model at the
     * same index.
     */
    private void assignPresenceIds(List<PresenceModel> presenceModelList) {
        List<Long> idList = AppDatabase.getInstance().getDatabase().presenceDao().insertAll(presenceModelList);
        final int size = idList.size();
        for (int i = 0; i < size; i++) {
            presenceModelList.get(i).setId(idList.get(i));
        }
    }
    @Override
    public List<PresenceModel> getPresenceInfoList(){
        return loadCachedPresences();
    }

    private List<PresenceModel> loadCachedPresences() {
        return AppDatabase.getInstance().getDatabase().presenceDao().getAll();
    }

    @Override
    public boolean isDoNotDisturb() {
        List<PresenceModel> presenceModelList = getPresenceInfoList();
        if (presenceModelList != null && presenceModelList.size() > 0) {
            for (PresenceModel model : presenceModelList) {
                if (Objects.equals(model.getCurrentid(), model.getPresenceid())) {
                    // DND is the current record having presenceid "2", the same id that
                    // getPresenceDisplay maps to the DND label and icon.
                    return "2".equals(model.getPresenceid());
                }
            }
        }
        return false;
    }

    @Override
    public String getCurrentPresenceId() {
        List<PresenceModel> presenceModelList = getPresenceInfoList();
        if (presenceModelList != null && presenceModelList.size() > 0) {
            for (PresenceModel model : presenceModelList) {
                if (Objects.equals(model.getCurrentid(), model.getPresenceid())) {
                    return model.getCurrentid();
                }
            }
        }
        // "0" is returned when no record is current; getPresenceDisplay maps that id to available.
        return "0";
    }

    // {string resource, drawable resource} of the current presence
    @Override
    public int[] getPresenceDisplay() {
        PresenceModel info = null;
        List<PresenceModel> presenceModelList = loadCachedPresences();
        // This loop keeps the last matching record, while the other lookups stop at the first
        // match.
        for (PresenceModel model : presenceModelList) {
            if (Objects.equals(model.getPresenceid(), model.getCurrentid())) {
                info = model;
            }
        }
        // The array starts as zeros, so a current record with an unknown presenceid yields {0, 0}.
        // No current record at all yields the available pair instead.
        int[] array = new int[2];
        if (info != null) {
            switch (info.getPresenceid()) {
                case "0":
                    array[0] = R.string.presence_available;
                    array[1] = R.drawable.status_available;
                    break;
                case "2":
                    array[0] = R.string.setting_dnd;
                    array[1] = R.drawable.status_dnd;
                    break;
                case "1":
                    array[0] = R.string.presence_away;
                    array[1] = R.drawable.status_away;
                    break;
                case "3":
                    array[0] = R.string.presence_lunch_break;
                    array[1] = R.drawable.status_lunch_break;
                    break;
                case "4":
                    array[0] = R.string.presence_business_trip;
                    array[1] = R.drawable.status_on_trip;
                    break;
                default:
                    break;
            }
        }else {
            array[0] = R.string.presence_available;
            array[1] = R.drawable.status_available;
        }
        return array;
    }

    @Override
    public List<Integer> getPresenceLabelIds() {
        // Arrays.asList returns a fixed-size list backed by the field's array, so callers cannot
        // add or remove entries.
        return Arrays.asList(presenceLabelIds);
    }

    @Override
    public List<String> getPresenceKeys() {
        return Arrays.asList(presenceKeys);
    }

    @Override
    public boolean isNoCollaboration() {
        // Always true here, while the P-series variant checks the stored user info.
        return true;
    }

    @Override
    public boolean isTfaEmailEnabled() {
        return false;
    }

    @Override
    public int updatePersonalInfo(Object data) {
        if (data == null){
            // Null data gives 1. Any other data must be a PresenceModel or the cast throws
            // ClassCastException. The SDK's return value is passed straight back.
            return 1;
        }
        PresenceModel model = (PresenceModel) data;
        return AppSdk.setPresenceBlock(model.getExtid(), model.getCurrentid(), model.getPresenceid(), model.getStateinfo(), model.getAlwaysforward(),
                model.getAtransferto(), model.getAtransfernum(), model.getAtransferext(), model.getAtransferprefix(),
                model.getAtransferqueue(), model.getAtransferringgroup(), model.getAtransferivr(), model.getNoanswerforward(),
                model.getNtransferto(), model.getNtransfernum(), model.getNtransferext(), model.getNtransferprefix(),
                model.getNtransferqueue(), model.getNtransferringgroup(), model.getNtransferivr(), model.getBusyforward(),
                model.getBtransferto(), model.getBtransfernum(), model.getBtransferext(), model.getBtransferprefix(),
                model.getBtransferqueue(), model.getBtransferringgroup(), model.getBtransferivr(),
                model.getDnd(), model.getRingingpriority1(), model.getRingingpriority2(),
                model.getExtension());
    }


    public static StandardPresenceManager getInstance() {
        // Double-checked locking on a volatile field, as in PSeriesPresenceManager.
        if (instance == null) {
            synchronized (StandardPresenceManager.class) {
                if (instance == null) {
                    instance = new StandardPresenceManager();
                }
            }
        }
        return instance;
    }

    @Override
    public PresenceModel findPresenceInfo(String presenceId){
        return AppDatabase.getInstance().getDatabase().presenceDao().findByPresenceId(presenceId);
    }

    @Override
    public void savePresenceInfo(PresenceModel presenceModel) {
        AppDatabase.getInstance().getDatabase().presenceDao().save(presenceModel);
    }

    @Override
    public void deletePresenceInfo(String id) {
        // Deletes by presence id, not by the database row id.
        AppDatabase.getInstance().getDatabase().presenceDao().deleteByPresenceId(id);
    }

    @Override
    public void updatePresenceInfos(List<PresenceModel> presenceInfos) {
        // Used by cacheFromServer2 for the position-matched records, which already carry the
        // cached row ids.
        AppDatabase.getInstance().getDatabase().presenceDao().updateAll(presenceInfos);
    }
}
