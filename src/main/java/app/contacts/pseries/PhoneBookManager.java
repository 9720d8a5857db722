/*
 * Synchronizes phone book groups and their contact links from the SDK into the local database, and
 * answers read queries on them. syncPhoneBook runs a chain: fetchPermissionList, then
 * updatePhoneBook with the viewable and manageable ids, then updatePBCRef only while the
 * ContactsManager selected index is still 0. syncPBCRef runs the last step alone. Each step sets
 * that shared index to 0 on success or 1 on failure, and the next step reads it, so call order
 * matters. The getters read the phoneBook table directly and see whatever the last sync wrote.
 */
package app.contacts.pseries;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.model.PhoneBookContactsRefModel;
import com.jaltalin.linkus.model.PhoneBookModel;
import com.jaltalin.linkus.model.ResultModel;

import log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.login.CommonVersionManager;
import app.login.SdkApiHolder;
import app.db.AppDatabase;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * Process-wide singleton with no state beyond the instance, so all sync results live in the
 * database and in ContactsManager.
 */
public class PhoneBookManager {
    private static volatile PhoneBookManager instance;

    /**
     * Returns the user's phone book permissions, or null when the SDK call fails, the reply is
     * empty, or errcode is missing or non-zero. A list stays null unless its flag is the string
     * "1" and its id array is non-empty. So a success can still give a PermissionList with both
     * lists null, for example for {"errcode":0,"view_phonebook":"0"}.
     */
    private PermissionList fetchPermissionList() {
        // 1.权限查询
        ResultModel resultModel = SdkApiHolder.getInstance().getSdkApi().commonJniOperateBlock(4, "");
        PermissionList permissionList = null;
        if (resultModel != null && resultModel.getCode() == 0) {
            String jsonStr = resultModel.getObject().toString();
            Logger.info("getPermissionList:%s", jsonStr);
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject json = JSONObject.parseObject(jsonStr);
                Integer errcode = json.getInteger("errcode");
                if (errcode != null && errcode == 0) {
                    List<Integer> viewIds = null;
                    if ("1".equals(json.getString("view_phonebook")) && CollectionUtils.isNotEmpty(json.getJSONArray("view_phonebook_list"))) {
                        viewIds = json.getJSONArray("view_phonebook_list").toJavaList(Integer.class);
                    }
                    List<Integer> mgrIds = null;
                    if ("1".equals(json.getString("mgr_phonebook")) && CollectionUtils.isNotEmpty(json.getJSONArray("mgr_phonebook_list"))) {
                        mgrIds = json.getJSONArray("mgr_phonebook_list").toJavaList(Integer.class);
                    }
                    // Only this path sets the status to 0; each failure branch below sets it to 1,
                    // which syncPhoneBook reads before going on.
                    permissionList = new PermissionList(viewIds, mgrIds);
                    //重置status
                    ContactsManager.getInstance().setSelectedIndex(0);
                } else {
                    ContactsManager.getInstance().setSelectedIndex(1);
                }
            } else {
                ContactsManager.getInstance().setSelectedIndex(1);
            }
        } else {
            ContactsManager.getInstance().setSelectedIndex(1);
        }
        return permissionList;
    }

    /**
     * Holds the id lists parsed by fetchPermissionList; a null list means no permission of that
     * kind was granted.
     */
    private class PermissionList {
        //可见权限列表
        private List<Integer> viewIds;
        //管理权限列表
        private List<Integer> mgrIds;

        private List<Integer> getMgrIds() {
            return mgrIds;
        }

        private List<Integer> getViewIds() {
            return viewIds;
        }

        private PermissionList(List<Integer> viewIds, List<Integer> mgrIds) {
            this.viewIds = viewIds;
            this.mgrIds = mgrIds;
        }
    }

    /**
     * Pulls phone-book-to-contact link changes since the stored pb version and applies them to the
     * ref table. It recurses until the server reports the last page. It returns at once when
     * ContactsManager reports the limit reached. A mandatory reload also recurses, after clearing
     * the table and resetting the version, so the next call starts from scratch.
     */
    private void updatePBCRef() {
        if (ContactsManager.getInstance().isLimitReached()) {
            Logger.info("reachLimit updatePBCRef Ignore");
            return;
        }
        //2.权限变化检查并更新（差异更新）
        Map<String, Object> params = new HashMap<>();
        // The stored version acts as the cursor: each page saves the server's new version before
        // recursing, so the next request continues from there.
        params.put("version", CommonVersionManager.getInstance().getPbVersion());
        ResultModel resultModel = SdkApiHolder.getInstance().getSdkApi().commonJniOperateBlock(6, JSON.toJSONString(params));
        if (resultModel != null && resultModel.getCode() == 0) {
            String jsonStr = resultModel.getObject().toString();
            Logger.info("updatePBCRef:%s", jsonStr);
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject json = JSONObject.parseObject(jsonStr);
                Integer errcode = json.getInteger("errcode");
                // A missing errcode is treated as success; only an explicit non-zero code ends the
                // sync with status 1.
                if (errcode != null && errcode != 0) {
                    //重置status
                    ContactsManager.getInstance().setSelectedIndex(1);
                    return;
                }

                if (Objects.equals(json.getString("reach_limit"), "yes")) {
                    //触发上限，不更新phonebook_contacts_ref表，只保存联系人
                    CommonVersionManager.getInstance().savePbVersion("0-0-0", 1);
                    //清空本地联系分组表
                    AppDatabase.getInstance().getDatabase().phoneBookContactsRefDao().deleteAll();
                    //重置status
                    ContactsManager.getInstance().setSelectedIndex(0);
                    return;
                }

                if (Objects.equals(json.getString("mandatory_reload"), "yes")) {
                    //清空本地联系分组表
                    AppDatabase.getInstance().getDatabase().phoneBookContactsRefDao().deleteAll();
                    //通信录版本清0
                    CommonVersionManager.getInstance().resetPbVersion();
                    //递归更新
                    updatePBCRef();
                    return;
                }

                // Deletions are applied before insertions, so a link removed and re-added in the
                // same page ends up present. An empty cid removes every link of that phone book.
                // Otherwise cid is a comma-separated id list, e.g. "3,7,9" becomes [3, 7, 9], and
                // a non-numeric entry makes Integer.valueOf throw NumberFormatException out of
                // this method.
                JSONArray delPbContactsRelLs = json.getJSONArray("del_pb_contacts_rel");
                if (CollectionUtils.isNotEmpty(delPbContactsRelLs)) {
                    for (JSONObject obj : (List<JSONObject>) (List) delPbContactsRelLs) {
                        int pid = obj.getIntValue("pid");
                        String cidStr = obj.getString("cid");
                        if (TextUtils.isEmpty(cidStr)) {
                            AppDatabase.getInstance().getDatabase().phoneBookContactsRefDao().deleteByPhoneBookId(pid);
                        } else {
                            String[] cidArr = cidStr.split(",");
                            List<Integer> cidList = new ArrayList<>();
                            for (String cid : cidArr) {
                                cidList.add(Integer.valueOf(cid));
                            }
                            //分批，保证不超过sqlite 999个参数
                            for (List<Integer> tmpList : CollectionUtils.partition(cidList, 998)) {
                                AppDatabase.getInstance().getDatabase().phoneBookContactsRefDao().deleteByContactIds(pid, tmpList);
                            }
                        }
                    }
                }
                JSONArray pbContactsRelLs = json.getJSONArray("pb_contacts_rel");
                if (CollectionUtils.isNotEmpty(pbContactsRelLs)) {
                    List<PhoneBookContactsRefModel> phoneBookContactsRefModelLs = pbContactsRelLs.toJavaList(PhoneBookContactsRefModel.class);
                    AppDatabase.getInstance().getDatabase().phoneBookContactsRefDao().insertAll(phoneBookContactsRefModelLs);
                }
                // The version is saved only after this page's rows are written, so if a write
                // throws, the old version stays stored.
                CommonVersionManager.getInstance().savePbVersion(json.getString("version"), 0);

                // 是否分页
                if (!Objects.equals(json.getString("is_end"), "yes")) {
                    //分页，继续
                    updatePBCRef();
                } else {
                    //重置status
                    ContactsManager.getInstance().setSelectedIndex(0);
                }
            }
        } else {
            //重置status
            ContactsManager.getInstance().setSelectedIndex(1);
        }
    }

    /**
     * Replaces the whole phoneBook table with the server's list: every row is deleted first, then
     * an optional summary row with id -2 and the list entries are inserted. Each entry gets
     * permission 1 if its id is in viewIds and 2 if it is in mgrIds. The mgr loop runs second, so
     * an id in both lists ends as 2. For example, viewIds [5,6], mgrIds [6] and list [5,6,8] give
     * permissions 1, 2 and the parsed value, with sort orders 0, 1, 2.
     */
    private void updatePhoneBook(List<Integer> viewIds, List<Integer> mgrIds) {
        //2.phonebook差异更新
        ResultModel resultModel = SdkApiHolder.getInstance().getSdkApi().commonJniOperateBlock(5, "");
        if (resultModel != null && resultModel.getCode() == 0) {
            String jsonStr = resultModel.getObject().toString();
            Logger.info("updatePhoneBook:%s", jsonStr);
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject json = JSONObject.parseObject(jsonStr);
                Integer errcode = json.getInteger("errcode");
                if (errcode != null && errcode == 0) {
                    AppDatabase.getInstance().getDatabase().phoneBookDao().deleteAll();
                    PhoneBookModel phoneBookModel = null;
                    // getIntValue yields 0 for a missing key, so an absent total adds nothing to
                    // the summary row.
                    int viewContactsTotal = json.getIntValue("view_contacts_total");
                    if (viewContactsTotal > 0) {
                        //我的通讯录
                        phoneBookModel = new PhoneBookModel();
                        phoneBookModel.setId(-2);
                        phoneBookModel.setTotal(viewContactsTotal);
                    }
                    int mgrContactsTotal = json.getIntValue("mgr_contacts_total");
                    // One summary row is shared by both totals and carries total and mgrTotal;
                    // loadPage in SSeriesContactsStrategy maps id -2 to all contacts.
                    if (mgrContactsTotal > 0) {
                        //可管理通讯录
                        if (phoneBookModel == null) {
                            phoneBookModel = new PhoneBookModel();
                            phoneBookModel.setId(-2);
                        }
                        phoneBookModel.setMgrTotal(mgrContactsTotal);
                    }
                    if (phoneBookModel != null) {
                        AppDatabase.getInstance().getDatabase().phoneBookDao().insert(phoneBookModel);
                    }

                    if (json.containsKey("list")) {
                        JSONArray jArr = json.getJSONArray("list");
                        if (CollectionUtils.isNotEmpty(jArr)) {
                            List<PhoneBookModel> phoneBookModels = jArr.toJavaList(PhoneBookModel.class);
                            int order = 0;
                            for (PhoneBookModel model : phoneBookModels) {
                                if (CollectionUtils.isNotEmpty(viewIds)) {
                                    for (Integer id : viewIds) {
                                        if (model.getId() == id) {
                                            model.setPermission(1);
                                        }
                                    }
                                }
                                if (CollectionUtils.isNotEmpty(mgrIds)) {
                                    for (Integer id : mgrIds) {
                                        if (model.getId() == id) {
                                            model.setPermission(2);
                                        }
                                    }
                                }
                                model.setSortOrder(order++);
                            }
                            AppDatabase.getInstance().getDatabase().phoneBookDao().insertAll(phoneBookModels);
                        }
                    }
                    //重置status
                    ContactsManager.getInstance().setSelectedIndex(0);
                } else {
                    //重置status
                    ContactsManager.getInstance().setSelectedIndex(1);
                }
            }
        } else {
            //重置status
            ContactsManager.getInstance().setSelectedIndex(1);
        }
    }

    /**
     * Lazily creates the singleton with double-checked locking; the volatile field lets the
     * unsynchronized null check see only a fully constructed instance.
     */
    public static PhoneBookManager getInstance() {
        if (instance == null) {
            synchronized (PhoneBookManager.class) {
                if (instance == null) {
                    instance = new PhoneBookManager();
                }
            }
        }
        return instance;
    }

    public List<PhoneBookModel> getAllPhoneBooks() {
        return AppDatabase.getInstance().getDatabase().phoneBookDao().queryAll();
    }

    public List<PhoneBookModel> getMgrPhoneBooks() {
        return AppDatabase.getInstance().getDatabase().phoneBookDao().queryMgrPhoneBooks();
    }

    public List<PhoneBookModel> getViewPhoneBooks() {
        return AppDatabase.getInstance().getDatabase().phoneBookDao().queryViewPhoneBooks();
    }

    public List<PhoneBookModel> getPhoneBooksByPermission() {
        return AppDatabase.getInstance().getDatabase().phoneBookDao().queryByPermission();
    }

    public List<PhoneBookModel> getPhoneBooksOfGroup() {
        return AppDatabase.getInstance().getDatabase().phoneBookDao().queryOfGroup();
    }

    public PhoneBookModel getPhoneBookById(int id) {
        return AppDatabase.getInstance().getDatabase().phoneBookDao().queryById(id);
    }

    /**
     * With hasPermission true, only a phone book whose permission is 2 (the value updatePhoneBook
     * gives manageable ids) is returned; otherwise any stored row is returned. An unknown id
     * returns null either way.
     */
    public PhoneBookModel getPhoneBookByIdAndPermission(int id, boolean hasPermission) {
        PhoneBookModel phoneBookModel = AppDatabase.getInstance().getDatabase().phoneBookDao().queryById(id);
        if (phoneBookModel != null) {
            if (hasPermission) {
                if (phoneBookModel.getPermission() == 2) {
                    return phoneBookModel;
                }
                return null;
            } else {
                return phoneBookModel;
            }
        }
        return null;
    }

    public PhoneBookModel getPhoneBookByNumber(String phoneNumber) {
        return AppDatabase.getInstance().getDatabase().phoneBookDao().queryByNumber(phoneNumber);
    }

    public List<PhoneBookModel> getPhoneBooksByType(int type) {
        return AppDatabase.getInstance().getDatabase().phoneBookDao().queryByType(type);
    }

    public boolean hasPhoneBooks() {
        return AppDatabase.getInstance().getDatabase().phoneBookDao().count() > 0;
    }

    /**
     * read picks which DAO count is consulted; the result is true when that count is above zero.
     */
    public boolean hasContacts(boolean read) {
        if (read) {
            return AppDatabase.getInstance().getDatabase().phoneBookDao().countRead() > 0;
        } else {
            return AppDatabase.getInstance().getDatabase().phoneBookDao().countNotRead() > 0;
        }
    }

    /**
     * Runs only the link sync, skipping the permission and group steps, and continues from the
     * version already stored.
     */
    public void syncPBCRef() {
        Logger.info("syncPBCRef");
        updatePBCRef();
    }

    /**
     * The completion event is posted on every path, including when permissions could not be
     * fetched or both lists are empty, so listeners cannot assume the tables changed.
     */
    public void syncPhoneBook() {
        Logger.info("syncPhoneBook");
        // 1.权限查询
        PermissionList permissionList = fetchPermissionList();
        if (permissionList != null) {
            if (CollectionUtils.isNotEmpty(permissionList.getViewIds()) || CollectionUtils.isNotEmpty(permissionList.getMgrIds())) {
                //2.更新通信录组(差异更新)
                updatePhoneBook(permissionList.getViewIds(), permissionList.getMgrIds());
                //3.触发联系人信息分页更新，流程结束
                if (ContactsManager.getInstance().getSelectedIndex() == 0) {
                    // Reads the status that updatePhoneBook just set; a failed group update leaves
                    // it at 1 and skips the link sync.
                    updatePBCRef();
                }
            }
        }
        EventBus.getDefault().post("phonebook同步结束");
    }
}
