package app.contacts.pseries;

import org.greenrobot.eventbus.EventBus;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.PinyinHelper;
import com.jaltalin.linkus.libs.widget.alphalistview.PinyinModel;
import com.jaltalin.linkus.manager.contacts.NumberListItem;
import com.jaltalin.linkus.model.ContactsModel;
import com.jaltalin.linkus.model.ContactsVersionModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.PhoneBookModel;
import com.jaltalin.linkus.model.ResultModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.config.general.GeneralConfigManager;
import app.db.AppDatabase;
import app.directory.ExtensionManager;
import log.Logger;
import app.login.CallLogManager;
import app.login.LoginManager;
import app.login.SdkApiHolder;
import app.threadpool.ThreadPoolManager;

/**
 * Uses inherited paging state (getContacts, addContacts, getPage, nextPage, isBusy/setBusy,
 * setSearchType) and searchCompanyContacts; loadPage drives these when the company list has hit
 * its limit, and fetchCompanyContacts sets the search type after each sync.
 */
public class PSeriesContactsStrategy extends PSeriesContactsSearcher {

    /**
     * Exact, case-sensitive match, so a null or differently spelled format is false and
     * buildDisplayName falls through to its default ordering.
     */
    private boolean isFirstLastOrder(String format) {
        return Objects.equals(format, "first_last");
    }

    /**
     * Used by getContactAt for company contacts once the limit is reached. It requests one contact
     * by id, and on success it stores the result locally and returns it. It returns null when
     * there is no result, the call fails, the body is empty or errcode is non-zero.
     */
    private ContactsModel loadContactById(int id, int contactsType) {
        JSONObject jSONObject = new JSONObject();
        // Only 0 maps to "company"; every other type, including -1 for personal contacts, is sent
        // as "personal".
        jSONObject.put("type", contactsType == 0 ? "company" : "personal");
        jSONObject.put("id", Integer.valueOf(id));
        //PSeries处理 发送SDK API 请求
        ExtensionModel loginExtension = ExtensionManager.getInstance().getLoginExtension();
        // The extension key is sent only when a login extension exists; without one the request
        // has only type and id.
        if (loginExtension != null) {
            jSONObject.put("extension", loginExtension.getExtension());
        }
        ResultModel pSeriesContactsById = SdkApiHolder.getInstance().getSdkApi().getPSeriesContactsById(jSONObject.toJSONString());
        if (pSeriesContactsById != null && pSeriesContactsById.isSuccess()) {
            String content = pSeriesContactsById.getObject().toString();
            if (!TextUtils.isEmpty(content)) {
                JSONObject parseObject = JSON.parseObject(content);
                // Both checks must pass: the transport result must report success and the JSON
                // body must carry errcode 0.
                if (parseObject.getIntValue("errcode") == 0) {
                    ContactsModel buildContact = buildContact(contactsType, parseObject.getJSONObject("data"));
                    // updateNumber sets the same dataType 1 on company contacts while the limit is
                    // reached, so rows fetched on demand carry the same tag.
                    buildContact.setDataType(1);
                    AppDatabase.getInstance().getDaoSession().getContactsDao().insert(buildContact);
                    // Call logs are re-synced after each local contact write, as in updateNumber
                    // and deleteContact.
                    CallLogManager.getInstance().syncCdr();
                    return buildContact;
                }
            }
        }
        return null;
    }


    /**
     * Builds an update request that carries only changed fields. oldJson is the contact's previous
     * serialized form and newJson its edited form. The id comes from the old side and the type
     * from the new one. Example: if only the mobile number changes from 100 to 200, the body holds
     * id, type, the extension if any, and a number_list with one item of number 200 and type
     * mobile_number.
     */
    private String buildContactDiffJson(String oldJson, String newJson) {
        ContactsModel oldContact = parseContact(JSON.parse(oldJson));
        ContactsModel newContact = parseContact(JSON.parse(newJson));
        JSONObject body = new JSONObject();
        body.put("id", Integer.valueOf(oldContact.getId()));
        ExtensionModel loginExtension = ExtensionManager.getInstance().getLoginExtension();
        if (loginExtension != null) {
            body.put("extension", loginExtension.getExtension());
        }
        body.put("type", newContact.getContactsType() == 0 ? "company" : "personal");
        // Objects.equals treats two nulls as equal and null against a value as a change, so a
        // field that is set or cleared counts as changed.
        if (!Objects.equals(oldContact.getCompany(), newContact.getCompany())) {
            body.put("company", newContact.getCompany());
        }
        if (!Objects.equals(oldContact.getFirstname(), newContact.getFirstname())) {
            body.put("first_name", newContact.getFirstname());
        }
        if (!Objects.equals(oldContact.getLastname(), newContact.getLastname())) {
            body.put("last_name", newContact.getLastname());
        }
        if (!Objects.equals(oldContact.getEmail(), newContact.getEmail())) {
            body.put("email", newContact.getEmail());
        }
        // Collects one item per changed number slot. Each item is tagged with the same num_type
        // string that buildContact maps back to a field.
        ArrayList numberList = new ArrayList();
        if (!Objects.equals(oldContact.getMobile(), newContact.getMobile())) {
            NumberListItem mobileItem = new NumberListItem();
            mobileItem.setNumber(newContact.getMobile());
            mobileItem.setNumType("mobile_number");
            numberList.add(mobileItem);
        }
        if (!Objects.equals(oldContact.getMobile2(), newContact.getMobile2())) {
            NumberListItem mobile2Item = new NumberListItem();
            mobile2Item.setNumber(newContact.getMobile2());
            mobile2Item.setNumType("mobile_number2");
            numberList.add(mobile2Item);
        }
        if (!Objects.equals(oldContact.getBusinessnum(), newContact.getBusinessnum())) {
            NumberListItem businessItem = new NumberListItem();
            businessItem.setNumber(newContact.getBusinessnum());
            businessItem.setNumType("business_number");
            numberList.add(businessItem);
        }
        if (!Objects.equals(oldContact.getBusinessnum2(), newContact.getBusinessnum2())) {
            NumberListItem business2Item = new NumberListItem();
            business2Item.setNumber(newContact.getBusinessnum2());
            business2Item.setNumType("business_number2");
            numberList.add(business2Item);
        }
        if (!Objects.equals(oldContact.getBusinessfax(), newContact.getBusinessfax())) {
            NumberListItem businessFaxItem = new NumberListItem();
            businessFaxItem.setNumber(newContact.getBusinessfax());
            businessFaxItem.setNumType("business_fax");
            numberList.add(businessFaxItem);
        }
        if (!Objects.equals(oldContact.getHomenum(), newContact.getHomenum())) {
            NumberListItem homeItem = new NumberListItem();
            homeItem.setNumber(newContact.getHomenum());
            homeItem.setNumType("home_number");
            numberList.add(homeItem);
        }
        if (!Objects.equals(oldContact.getHomenum2(), newContact.getHomenum2())) {
            NumberListItem home2Item = new NumberListItem();
            home2Item.setNumber(newContact.getHomenum2());
            home2Item.setNumType("home_number2");
            numberList.add(home2Item);
        }
        if (!Objects.equals(oldContact.getHomefax(), newContact.getHomefax())) {
            NumberListItem homeFaxItem = new NumberListItem();
            homeFaxItem.setNumber(newContact.getHomefax());
            homeFaxItem.setNumType("home_fax");
            numberList.add(homeFaxItem);
        }
        if (!Objects.equals(oldContact.getOthernum(), newContact.getOthernum())) {
            NumberListItem otherItem = new NumberListItem();
            otherItem.setNumber(newContact.getOthernum());
            otherItem.setNumType("other_number");
            numberList.add(otherItem);
        }
        // The key is added only when at least one number changed, so an edit that touches no
        // number sends no number_list.
        if (CollectionUtils.isNotEmpty(numberList)) {
            body.put("number_list", numberList);
        }
        if (!Objects.equals(oldContact.getRemark(), newContact.getRemark())) {
            body.put("remark", newContact.getRemark());
        }
        // Phone book ids are sent only when the new contact has at least one phone book and the
        // set differs from the old one. Clearing every phone book therefore sends no
        // phonebook_id_list.
        if (CollectionUtils.isNotEmpty(newContact.getPhoneBookModels()) && hasPhoneBookChanged(oldContact.getPhoneBookModels(), newContact.getPhoneBookModels())) {
            ArrayList phoneBookIds = new ArrayList();
            Iterator<PhoneBookModel> it = newContact.getPhoneBookModels().iterator();
            while (it.hasNext()) {
                PhoneBookModel phoneBook = it.next();
                phoneBookIds.add(Integer.valueOf(phoneBook.getId()));
            }
            body.put("phonebook_id_list", phoneBookIds);
        }
        return body.toJSONString();
    }

    //判断是否是同一个phoneBook
    private boolean hasPhoneBookChanged(List<PhoneBookModel> oldPhoneBooks, List<PhoneBookModel> newPhoneBooks) {
        // Compares the two lists as id sets, ignoring order. Different sizes count as changed at
        // once. Otherwise each old id must appear among the new ids. Example: [3,5] against [5,3]
        // gives false, and [3,5] against [3,7] gives true when 5 is not found.
        if (oldPhoneBooks.size() != newPhoneBooks.size()) {
            return true;
        }
        ArrayList oldIds = new ArrayList();
        ArrayList newIds = new ArrayList();
        Iterator<PhoneBookModel> oldIt = oldPhoneBooks.iterator();
        while (oldIt.hasNext()) {
            PhoneBookModel oldPhoneBook = oldIt.next();
            oldIds.add(Integer.valueOf(oldPhoneBook.getId()));
        }
        Iterator<PhoneBookModel> newIt = newPhoneBooks.iterator();
        while (newIt.hasNext()) {
            PhoneBookModel newPhoneBook = newIt.next();
            newIds.add(Integer.valueOf(newPhoneBook.getId()));
        }
        Iterator oldIdIt = oldIds.iterator();
        while (oldIdIt.hasNext()) {
            if (!newIds.contains(oldIdIt.next())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null or empty names become "" before joining. With first "Ann" and last "Lee": first_last
     * gives "Ann Lee", last_first gives "Lee Ann", and any other format gives "LeeAnn" with no
     * space. trim removes the lone space when one part is empty, so first_last with only "Ann"
     * gives "Ann".
     */
    private String buildDisplayName(String format, String firstName, String lastName) {
        if (TextUtils.isEmpty(firstName)) {
            firstName = "";
        }
        if (TextUtils.isEmpty(lastName)) {
            lastName = "";
        }
        return (isFirstLastOrder(format) ? firstName + " " + lastName : isLastFirstOrder(format) ? lastName + " " + firstName : lastName + firstName).trim();
    }

    /**
     * This is the task body for the parallel path of saveContactsBatch, and its Void return lets
     * it be submitted as a Callable. It appends to lists that pool threads share, which is why
     * those lists are Vectors. The two lists are only used apart (ids for favorite lookups,
     * contacts for flagging), so their orders need not line up.
     */
    private Void convertAndCollect(int contactsType, Object item, List<ContactsModel> contacts, List<Integer> ids) throws Exception {
        ContactsModel contact = buildContact(contactsType, item);
        contacts.add(contact);
        ids.add(Integer.valueOf(contact.getId()));
        return null;
    }

    /**
     * Exact match; any other value, null included, leaves buildDisplayName to its later branches.
     */
    private boolean isLastFirstOrder(String format) {
        return Objects.equals(format, "last_first");
    }

    /**
     * Syncs company contacts, then phone books only if the company fetch reported success. Unlike
     * onLoadStart it does not check whether phone books are enabled.
     */
    @Override
    public void onContactsChanged() {
        long startTime = System.currentTimeMillis();
        boolean started = false;
        try {
            try {
                Logger.info("PSeriesContactsStrategy start syncCompanyContacts");
                // This is the busy check: another sync that has already set the flag makes this
                // call log and return through finally without clearing it.
                if (!ContactsManager.getInstance().isMultiSelect()) {
                    // started is set before the flag, so an exception in any later step still
                    // makes finally clear the flag and post the end event.
                    started = true;
                    ContactsManager.getInstance().setMultiSelect(true);
                    // Resetting to -1 makes the check below read the value written by this run's
                    // fetch, not one left by an earlier sync.
                    ContactsManager.getInstance().setSelectedIndex(-1);
                    fetchCompanyContacts();
                    // fetchCompanyContacts sets 0 on every handled path and 1 on a failed request,
                    // so phone books are skipped after a failure.
                    if (ContactsManager.getInstance().getSelectedIndex() == 0) {
                        PhoneBookManager.getInstance().syncPhoneBook();
                    }
                } else {
                    Logger.info("PSeriesContactsStrategy syncCompanyContacts......");
                }
            } catch (Exception e) {
                // Any exception from the fetch or the phone book sync is logged and recorded as
                // failure 1; finally still runs.
                ContactsManager.getInstance().setSelectedIndex(1);
                Logger.error(e, "PSeriesContactsStrategy syncCompanyContacts");
            }
        } finally {
            // Runs on every path, including skipped and failed syncs; only a started sync clears
            // the flag and posts the end event. Call logs are re-synced each time.
            if (started) {
                ContactsManager.getInstance().setMultiSelect(false);
            }
            Logger.info("PSeriesContactsStrategy 同步Company Contacts耗时:%d ms", Long.valueOf(System.currentTimeMillis() - startTime));
            CallLogManager.getInstance().syncCdr();
            if (started) {
                EventBus.getDefault().post("contacts同步结束");
            }
        }
    }

    /**
     * Full sync: company contacts first, then personal contacts only after a company success, then
     * phone books when enabled. Phone books are synced even if the personal fetch itself fails,
     * because its result is not checked.
     */
    @Override
    public void onLoadStart() {
        long startTime = System.currentTimeMillis();
        boolean started = false;
        try {
            try {
                Logger.info("PSeriesContactsStrategy start syncContacts");
                if (!ContactsManager.getInstance().isMultiSelect()) {
                    started = true;
                    ContactsManager.getInstance().setMultiSelect(true);
                    ContactsManager.getInstance().setSelectedIndex(-1);
                    fetchCompanyContacts();
                    // Personal contacts and phone books depend only on the company outcome read
                    // here.
                    if (ContactsManager.getInstance().getSelectedIndex() == 0) {
                        fetchPersonalContacts();
                        if (LoginManager.getInstance().isPhoneBookEnabled()) {
                            PhoneBookManager.getInstance().syncPhoneBook();
                        }
                    }
                } else {
                    Logger.info("PSeriesContactsStrategy syncContacts......");
                }
            } catch (Exception e) {
                // An exception anywhere in the chain, including the personal fetch, marks the
                // whole sync as failed.
                ContactsManager.getInstance().setSelectedIndex(1);
                Logger.error(e, "PSeriesContactsStrategy syncContacts");
            }
        } finally {
            // Only the run that set the flag clears it, so a skipped call never releases a flag
            // that a running sync holds.
            if (started) {
                ContactsManager.getInstance().setMultiSelect(false);
            }
            Logger.info("PSeriesContactsStrategy 同步 AllContacts耗时:%d ms", Long.valueOf(System.currentTimeMillis() - startTime));
            CallLogManager.getInstance().syncCdr();
            // All three sync methods post the same string, so listeners cannot tell which kind of
            // sync finished.
            if (started) {
                EventBus.getDefault().post("contacts同步结束");
            }
        }
    }

    /**
     * Syncs personal contacts only, with no company fetch and no phone book sync; the flag
     * handling matches the other two entry points.
     */
    @Override
    public void onLoadEnd() {
        // 记录开始时间戳
        long startTime = System.currentTimeMillis();
        boolean started = false;
        try {
            try {
                // 打印开始同步 PersonalContacts 的日志
                Logger.info("PSeriesContactsStrategy start syncPersonalContacts");
                // 检查是否处于多选模式
                if (!ContactsManager.getInstance().isMultiSelect()) {
                    // Set before the flag so that any exception from fetchPersonalContacts still
                    // lets finally turn the mode off.
                    started = true;
                    // 设置多选模式为 true
                    ContactsManager.getInstance().setMultiSelect(true);
                    // 设置选中索引为 -1
                    ContactsManager.getInstance().setSelectedIndex(-1);
                    // 获取个人联系人
                    fetchPersonalContacts();
                } else {
                    // 打印已经在同步 PersonalContacts 的日志
                    Logger.info("PSeriesContactsStrategy syncPersonalContacts......");
                }
            } catch (Exception e) {
                // 设置选中索引为 1
                ContactsManager.getInstance().setSelectedIndex(1);
                // 打印同步个人联系人失败的错误信息
                Logger.error(e, "PSeriesContactsStrategy syncPersonalContacts");
            }
        } finally {
            // 关闭多选模式（只在本次开始了同步时）
            if (started) {
                ContactsManager.getInstance().setMultiSelect(false);
            }
            // 记录结束时间戳并打印同步 PersonalContacts 的耗时
            Logger.info("PSeriesContactsStrategy 同步Personal Contacts耗时:%d ms", Long.valueOf(System.currentTimeMillis() - startTime));
            // 同步呼叫记录
            CallLogManager.getInstance().syncCdr();
            // 发布事件，表示 PersonalContacts 同步结束
            if (started) {
                EventBus.getDefault().post("contacts同步结束");
            }
        }
    }

    //Pseries处理 更新联系人
    @Override
    public int updateNumber(ContactsModel contactsModel, String json) {
        // Edits an existing contact on the server by sending only changed fields. It returns -1
        // when the feature is unsupported, the model is null or no response arrives. It returns 4
        // when a company contact is edited without manage permission, checked locally before any
        // request is sent. Otherwise it returns the server code, and the local row is updated only
        // when that code is 0.
        if (hasMoreData() && contactsModel != null) {
            ContactsVersionModel versionModel = AppDatabase.getInstance().getDaoSession().getContactsVersionDao().getVersion();
            // Only company contacts (type 0) need manage permission; personal contacts skip this
            // check.
            if (contactsModel.getContactsType() == 0 && !ContactsManager.getInstance().checkManagePermission(versionModel)) {
                return 4;
            }
            // The caller's json is the old side and the model's current serialization is the new
            // side; swapping them would send the old values.
            String diffJson = buildContactDiffJson(json, toJsonString(contactsModel));
            Logger.debug("updateContacts diffJson=%s", diffJson);
            ResultModel result = SdkApiHolder.getInstance().getSdkApi().updatePSeriesContacts(diffJson);
            if (result == null) {
                return -1;
            }
            if (result.getCode() == 0) {
                // While the company limit is reached, an edited company contact gets the same
                // dataType 1 that loadContactById gives to contacts fetched on demand.
                if (ContactsManager.getInstance().isLimitReached() && contactsModel.getContactsType() == 0) {
                    contactsModel.setDataType(1);
                }
                // Display name and pinyin fields are rebuilt from the edited names before the row
                // is written, so local search matches the new name.
                updateLocalContact(contactsModel.getFirstname(), contactsModel.getLastname(), contactsModel);
                AppDatabase.getInstance().getDaoSession().getContactsDao().update(contactsModel);
                CallLogManager.getInstance().syncCdr();
            }
            return result.getCode();
        }
        return -1;
    }

    /**
     * Maps the server's short codes to local names: "mgr" becomes "manage", "nil" becomes
     * "nopermission", null or empty is returned as is, and any other value passes through. The
     * mapping can run twice without change, since "manage" maps to itself, and
     * fetchCompanyContacts relies on that when it converts an already converted value.
     */
    public String convertPermission(String permission) {
        return TextUtils.isEmpty(permission) ? permission : "mgr".equals(permission) ? "manage" : "nil".equals(permission) ? "nopermission" : permission;
    }

    /**
     * Converts a server array of contact objects to models, marks the ones already stored as
     * favorites, and inserts them all as contactsType. An empty array does nothing.
     */
    public void saveContactsBatch(JSONArray jSONArray, int contactsType) {
        int remainder;
        if (CollectionUtils.isNotEmpty(jSONArray)) {
            long startTime = System.currentTimeMillis();
            int size = jSONArray.size();
            int corePoolSize = ThreadPoolManager.getCorePoolSize();
            int maxPoolSize = ThreadPoolManager.getMaxPoolSize();
            Logger.info("corePoolSize=%d, maximumPoolSize=%d", Integer.valueOf(corePoolSize), Integer.valueOf(maxPoolSize));
            // Vectors are used because pool threads append to these lists at the same time on the
            // parallel path.
            List<ContactsModel> contacts = new Vector<>(size);
            List<Integer> ids = new Vector<>(size);
            // Arrays of fewer than 300 items are converted on the calling thread; 300 or more are
            // spread over a thread pool.
            if (size < 300) {
                Iterator<Object> it = jSONArray.iterator();
                while (it.hasNext()) {
                    ContactsModel contact = buildContact(contactsType, it.next());
                    contacts.add(contact);
                    ids.add(Integer.valueOf(contact.getId()));
                }
            } else {
                // 大批量数据交给线程池并行转换
                ExecutorService executorService = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 60L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), new CollectionUtils.NamedThreadFactory("ContactsTask"));
                ExecutorCompletionService executorCompletionService = new ExecutorCompletionService(executorService);
                Iterator<Object> it = jSONArray.iterator();
                while (it.hasNext()) {
                    Object next = it.next();
                    // next is a new local on each pass, so each lambda captures its own array
                    // element.
                    executorCompletionService.submit(() -> convertAndCollect(contactsType, next, contacts, ids));
                }
                // Waits until exactly size futures have completed. take() also returns futures
                // that ended with an exception, and get() is never called, so an element whose
                // conversion throws is simply missing from both lists.
                int doneCount = 0;
                while (doneCount < size) {
                    try {
                        executorCompletionService.take();
                        doneCount++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Logger.debug(doneCount + " task done !");
                // The pool is shut down only after every task has been taken, so its threads can
                // end.
                executorService.shutdown();
            }
            // Favorites are looked up only when a version row exists. On a fresh database the
            // favorite value parsed from favorite_id by buildContact is kept.
            if (AppDatabase.getInstance().getDaoSession().getContactsVersionDao().getVersion() != null) {
                int batch = 0;
                // Rounds the batch count up. With 1201 ids: 1201 / 500 = 2, remainder 201 > 0, so
                // there are 3 batches covering [0,500), [500,1000) and [1000,1201).
                if (ids.size() % 500 > 0) {
                    remainder = 1;
                } else {
                    remainder = 0;
                }
                int batchCount = (ids.size() / 500) + remainder;
                while (batch < batchCount) {
                    int start = batch * 500;
                    batch++;
                    // batch has already been increased, so batch * 500 is this chunk's end, and
                    // Math.min keeps the last chunk inside the list.
                    List<Integer> favoriteIds = AppDatabase.getInstance().getDaoSession().getContactsDao().getFavoriteIds(ids.subList(start, Math.min(batch * 500, ids.size())), contactsType);
                    // Each chunk scans every contact; getId() is boxed so contains compares
                    // Integer values.
                    for (ContactsModel contactsModel : contacts) {
                        if (favoriteIds.contains(contactsModel.getId())) {
                            // This step only ever sets 1. A contact not found keeps whatever
                            // favorite value buildContact gave it.
                            contactsModel.setFavorite(1);
                        }
                    }
                }
            }
            Logger.info("convert Json2obj costTime:%d", Long.valueOf(System.currentTimeMillis() - startTime));
            long insertStartTime = System.currentTimeMillis();
            // Insert runs after favorites are flagged, so the flag is stored with the row.
            AppDatabase.getInstance().getDaoSession().getContactsDao().insertAll(contacts);
            Logger.info("insert AllContacts costTime:%d", Long.valueOf(System.currentTimeMillis() - insertStartTime));
        }
    }

    /**
     * Zeroes every company watermark so the next fetch starts from scratch, records the given
     * permission, and saves the row. Personal watermarks are left as they are.
     */
    public void resetVersion(ContactsVersionModel contactsVersionModel, String permission) {
        contactsVersionModel.setCompanyMaxId(0);
        contactsVersionModel.setDelCompanyMaxId(0);
        contactsVersionModel.setDelCompanyMinId(0);
        contactsVersionModel.setCompanyUpdateTime(0L);
        contactsVersionModel.setCompanyPermission(permission);
        AppDatabase.getInstance().getDaoSession().getContactsVersionDao().insert(contactsVersionModel);
    }

    /**
     * Fetches company contact changes and applies them. It handles six cases: empty server list,
     * limit reached, permission lost, normal or forced reload, denial (code 4), and failure. Each
     * handled path ends with selectedIndex 0, a failed request with 1. On a first sync the
     * permission is filled in by calling itself once more.
     */
    public void fetchCompanyContacts() {
        JSONObject parseObject;
        int savedDelCompanyMaxId;
        String permission;
        long startTime = System.currentTimeMillis();
        ContactsVersionModel versionModel = AppDatabase.getInstance().getDaoSession().getContactsVersionDao().getVersion();
        ResultModel pSeriesCompanyContacts;
        // An incremental request is made when a version row exists and companyMaxId is not -1.
        // Otherwise the contacts table is cleared and everything is requested from zero.
        if (versionModel != null && versionModel.getCompanyMaxId() != -1) {
            pSeriesCompanyContacts = SdkApiHolder.getInstance().getSdkApi().getPSeriesCompanyContacts(versionModel.getCompanyMaxId(), versionModel.getDelCompanyMaxId(), versionModel.getCompanyUpdateTime());
        } else {
            AppDatabase.getInstance().getDaoSession().getContactsDao().clear();
            pSeriesCompanyContacts = SdkApiHolder.getInstance().getSdkApi().getPSeriesCompanyContacts(0, 0, 0L);
        }
        Logger.info("PSeriesContactsStrategy getPSeriesCompanyContacts costTime:%d", Long.valueOf(System.currentTimeMillis() - startTime));
        boolean reachLimit = false;
        if (pSeriesCompanyContacts != null && pSeriesCompanyContacts.getCode() == 0) {
            String content = pSeriesCompanyContacts.getObject().toString();
            if (!TextUtils.isEmpty(content)) {
                JSONObject parsed = JSON.parseObject(content);
                // Permission and reach_limit are read only when a version row exists; on a first
                // sync permission stays null.
                if (versionModel != null) {
                    permission = convertPermission(parsed.getString("company_permission"));
                    reachLimit = Objects.equals(parsed.getString("reach_limit"), "yes");
                    versionModel.setReachLimit(reachLimit);
                    parseObject = parsed;
                } else {
                    parseObject = parsed;
                    permission = null;
                }
                int companyMaxId = parsed.getIntValue("company_max_id");
                int delCompanyMaxId = parsed.getIntValue("del_company_max_id");
                int delCompanyMinId = parsed.getIntValue("del_company_min_id");
                long companyUpdateTime = parsed.getLongValue("company_update_time");
                // A max id of 0 means the server returned no company contacts. Local company rows
                // are deleted and the returned watermarks and permission are stored.
                if (companyMaxId == 0) {
                    String companyPermission = convertPermission(parsed.getString("company_permission"));
                    AppDatabase.getInstance().getDaoSession().getContactsDao().deleteByType(0);
                    if (versionModel == null) {
                        versionModel = new ContactsVersionModel();
                    }
                    versionModel.setCompanyPermission(companyPermission);
                    versionModel.setCompanyMaxId(companyMaxId);
                    versionModel.setDelCompanyMaxId(delCompanyMaxId);
                    versionModel.setDelCompanyMinId(delCompanyMinId);
                    versionModel.setCompanyUpdateTime(companyUpdateTime);
                    AppDatabase.getInstance().getDaoSession().getContactsVersionDao().insert(versionModel);
                    ContactsManager.getInstance().setSelectedIndex(0);
                    return;
                }
                // Continues when this is a first sync or permission is granted. An existing row
                // whose permission is not granted goes to the reset path further down.
                if (versionModel == null || ContactsManager.getInstance().isPermissionGranted(permission)) {
                    // When the limit is reached, no rows are stored locally. Watermarks are
                    // zeroed, company rows are reset, and the search type is set from the server
                    // total returned by a one-item search.
                    if (versionModel != null && reachLimit) {
                        resetVersion(versionModel, permission);
                        AppDatabase.getInstance().getDaoSession().getContactsDao().resetByType(0);
                        setSearchType(searchCompanyContacts("", 1, 1, 0, true, false).getTotal());
                        ContactsManager.getInstance().setSelectedIndex(0);
                        return;
                    }
                    // A forced reload deletes local company rows and stores zero watermarks, so
                    // the following fetch starts from scratch. Data in this response is still
                    // saved below.
                    boolean mandatoryReload = Objects.equals(parseObject.getString("mandatory_reload"), "yes");
                    if (versionModel != null && mandatoryReload) {
                        AppDatabase.getInstance().getDaoSession().getContactsDao().deleteByType(0);
                        companyMaxId = 0;
                        delCompanyMaxId = 0;
                        delCompanyMinId = 0;
                        companyUpdateTime = 0;
                    }
                    if (ContactsManager.getInstance().isPermissionGranted(permission) && parseObject.containsKey("del_company")) {
                        updatePhoneBookMembership(parseObject.getString("del_company"), 0);
                    }
                    // Both branches keep the deleted max id from the response. Rows are saved only
                    // when permission is granted and the response has a data key.
                    if (!ContactsManager.getInstance().isPermissionGranted(permission) || !parseObject.containsKey("data")) {
                        savedDelCompanyMaxId = delCompanyMaxId;
                    } else {
                        JSONArray data = parseObject.getJSONArray("data");
                        if (!ContactsManager.getInstance().hasAnyPermission()) {
                            GeneralConfigManager.getInstance().setContactsFavorite(1);
                        }
                        saveContactsBatch(data, 0);
                        Logger.info("insertCompanyContacts costTime:%d", Long.valueOf(System.currentTimeMillis() - startTime));
                        savedDelCompanyMaxId = delCompanyMaxId;
                    }
                    // A new version row gets no permission here, while an existing row gets the
                    // converted permission.
                    if (versionModel == null) {
                        versionModel = new ContactsVersionModel();
                    } else {
                        versionModel.setCompanyPermission(convertPermission(permission));
                    }
                    versionModel.setCompanyMaxId(companyMaxId);
                    versionModel.setDelCompanyMaxId(savedDelCompanyMaxId);
                    versionModel.setDelCompanyMinId(delCompanyMinId);
                    versionModel.setCompanyUpdateTime(companyUpdateTime);
                    AppDatabase.getInstance().getDaoSession().getContactsVersionDao().insert(versionModel);
                    // An empty permission (as on a first sync, where the row was just created)
                    // triggers one more fetch. That call finds the stored row, reads
                    // company_permission, and stores it.
                    if (TextUtils.isEmpty(versionModel.getCompanyPermission())) {
                        fetchCompanyContacts();
                    }
                    // The search type is set from the number of company rows now stored locally.
                    setSearchType(AppDatabase.getInstance().getDaoSession().getContactsDao().countByType(0));
                    ContactsManager.getInstance().setSelectedIndex(0);
                    return;
                }
                // Permission is no longer granted: watermarks are zeroed, the selected group is
                // reset when it is 0 or -2, and local company rows are deleted.
                resetVersion(versionModel, permission);
                if (versionModel.getContactsGroup() == 0 || versionModel.getContactsGroup() == -2) {
                    ContactsManager.getInstance().saveSelectedGroup(-1);
                }
                AppDatabase.getInstance().getDaoSession().getContactsDao().deleteByType(0);
                ContactsManager.getInstance().setSelectedIndex(0);
                return;
            }
            // A successful call with an empty body changes nothing and is still reported as
            // handled.
            ContactsManager.getInstance().setSelectedIndex(0);
            return;
        } else if (pSeriesCompanyContacts != null && pSeriesCompanyContacts.getCode() == 4) {
            if (versionModel == null) {
                versionModel = new ContactsVersionModel();
            }
            setSearchType(0);
            resetVersion(versionModel, "nopermission");
            ContactsManager.getInstance().getDataSource().reset();
            AppDatabase.getInstance().getDaoSession().getContactsDao().deleteByType(0);
            if (versionModel.getContactsGroup() == 0 || versionModel.getContactsGroup() == -2) {
                ContactsManager.getInstance().saveSelectedGroup(-1);
            }
            ContactsManager.getInstance().setSelectedIndex(0);
            return;
        } else {
            // A null result or any other code is recorded as failure 1, and stored data and
            // watermarks stay as they were.
            Logger.info("同步Company Contacts失败!");
            ContactsManager.getInstance().setSelectedIndex(1);
            return;
        }
    }

    //FetchPersonalContacts 获取 personal 联系人
    //1.获取并判断 ContactsVersionModel 联系人版本模型类
    //2.发送 Sdk API 获取个人联系人，参数是 ContactsVersionModel 返回结果为 ResultModel
    public void fetchPersonalContacts() {
        // Works like the company fetch but has no permission or limit handling. Without a version
        // row it asks from zero but, unlike the company fetch, does not clear local rows first.
        long startTime = System.currentTimeMillis();
        // 从数据库中获取联系人版本模型
        ContactsVersionModel versionModel = AppDatabase.getInstance().getDaoSession().getContactsVersionDao().getVersion();
        // 用于存储从服务器获取的个人联系人结果
        ResultModel resultModel;
        // 获取个人联系人结果
        if (versionModel == null) {
            resultModel = SdkApiHolder.getInstance().getSdkApi().getPSeriesPersonalContacts(0, 0, 0L);
        } else {
            resultModel = SdkApiHolder.getInstance().getSdkApi().getPSeriesPersonalContacts(versionModel.getPersonalMaxId(), versionModel.getDelPersonalMaxId(), versionModel.getPersonalUpdateTime());
        }
        // 打印获取个人联系人结果所花费的时间
        Logger.info("PSeriesContactsStrategy getPSeriesPersonalContacts costTime:%d", Long.valueOf(System.currentTimeMillis() - startTime));
        // 检查获取结果是否成功
        if (resultModel != null && resultModel.getCode() == 0) {
            // A null object or empty body still ends with selectedIndex 0, and nothing is stored.
            if (resultModel.getObject() != null) {
                String jsonString = resultModel.getObject().toString();
                if (!TextUtils.isEmpty(jsonString)) {
                    // 将获取结果解析为 JSONObject 对象
                    JSONObject jSONObject = JSON.parseObject(jsonString);
                    // 从 JSONObject 对象中获取个人联系人版本信息
                    int personalMaxId = jSONObject.getIntValue("personal_max_id");
                    int delPersonalMaxId = jSONObject.getIntValue("del_personal_max_id");
                    int delPersonalMinId = jSONObject.getIntValue("del_personal_min_id");
                    long personalUpdateTime = jSONObject.getLongValue("personal_update_time");
                    boolean mandatoryReload = Objects.equals(jSONObject.getString("mandatory_reload"), "yes");
                    // 判断联系人版本信息是否需要更新
                    if (personalMaxId == 0) {
                        // 服务器没有个人联系人，清空本地个人联系人
                        if (versionModel == null) {
                            versionModel = new ContactsVersionModel();
                        }
                        AppDatabase.getInstance().getDaoSession().getContactsDao().deleteByType(-1);
                        // 将联系人版本信息更新并保存到数据库中
                        versionModel.setPersonalMaxId(personalMaxId);
                        versionModel.setDelPersonalMaxId(delPersonalMaxId);
                        versionModel.setDelPersonalMinId(delPersonalMinId);
                        versionModel.setPersonalUpdateTime(personalUpdateTime);
                        AppDatabase.getInstance().getDaoSession().getContactsVersionDao().insert(versionModel);
                        ContactsManager.getInstance().setSelectedIndex(0);
                        return;
                    } else if (versionModel != null && mandatoryReload) {
                        // 强制重新加载时清空本地个人联系人，并将联系人版本信息重置为 0
                        AppDatabase.getInstance().getDaoSession().getContactsDao().deleteByType(-1);
                        personalMaxId = 0;
                        delPersonalMaxId = 0;
                        delPersonalMinId = 0;
                        personalUpdateTime = 0;
                    }
                    // Deleted personal entries are handed to updatePhoneBookMembership before new
                    // rows are inserted.
                    if (jSONObject.containsKey("del_personal")) {
                        updatePhoneBookMembership(jSONObject.getString("del_personal"), -1);
                    }
                    //保存获取到的所有个人联系人的数据类型为 PERSONAL
                    if (jSONObject.containsKey("data")) {
                        // Rows from data are stored as type -1.
                        saveContactsBatch(jSONObject.getJSONArray("data"), -1);
                        Logger.info("insertPersonalContacts costTime:%d", Long.valueOf(System.currentTimeMillis() - startTime));
                    }
                    if (versionModel == null) {
                        versionModel = new ContactsVersionModel();
                    }
                    // Watermarks are written only after the insert. If saving throws, the old
                    // watermarks stay and the next fetch asks for the same range again.
                    versionModel.setPersonalMaxId(personalMaxId);
                    versionModel.setDelPersonalMaxId(delPersonalMaxId);
                    versionModel.setDelPersonalMinId(delPersonalMinId);
                    versionModel.setPersonalUpdateTime(personalUpdateTime);
                    AppDatabase.getInstance().getDaoSession().getContactsVersionDao().insert(versionModel);
                }
            }
            ContactsManager.getInstance().setSelectedIndex(0);
        } else {
            ContactsManager.getInstance().setSelectedIndex(1);
        }
    }

    //Pseries处理 保存联系人
    //1.生成联系人后判断联系人版本模型类
    //2.然后构建JSONObject为JsonString
    //3.API发送 添加PSeries的联系人，参数为JsonString，返回结果为 ResultModel
    @Override
    public ResultModel saveContact(ContactsModel contactsModel) {
        // Creates a contact on the server from its full serialization; nothing is written locally
        // here. It returns code -1 when unsupported, for a null model, with no response or with an
        // empty body, and code 4 without company manage permission. A non-zero transport code is
        // returned as is.
        if (!hasMoreData() || contactsModel == null) {
            return new ResultModel(-1);
        }

        ContactsVersionModel versionModel = AppDatabase.getInstance().getDaoSession().getContactsVersionDao().getVersion();
        if (contactsModel.getContactsType() == 0 && !ContactsManager.getInstance().checkManagePermission(versionModel)) {
            return new ResultModel(4);
        }
        String jsonString = toJsonString(contactsModel);
        ResultModel result = SdkApiHolder.getInstance().getSdkApi().addPSeriesContacts(jsonString);
        if (result != null) {
            if (result.getCode() != 0) {
                return result;
            }
            String responseJson = result.getObject().toString();
            if (!TextUtils.isEmpty(responseJson)) {
                JSONObject response = JSON.parseObject(responseJson);
                int errcode = response.getIntValue("errcode");
                // On success the result object becomes the new contact id and the code becomes the
                // body's errcode, so a non-zero errcode reaches the caller as the code.
                result.setObject(response.getInteger("id"));
                result.setCode(errcode);
                return result;
            }
        }
        return new ResultModel(-1);
    }

    /**
     * obj must be a JSONObject, since the cast throws otherwise. Missing integer keys become 0
     * through getIntValue, and missing string keys become null.
     */
    @Override
    public ContactsModel buildContact(int contactsType, Object obj) {
        ContactsModel contactsModel = new ContactsModel();
        JSONObject json = (JSONObject) obj;
        contactsModel.setId(json.getIntValue("id"));
        contactsModel.setContactsType(contactsType);
        String firstName = json.getString("first_name");
        String lastName = json.getString("last_name");
        // The server's favorite_id is used first; saveContactsBatch may later raise it to 1 from
        // stored favorites.
        contactsModel.setFavorite(json.getIntValue("favorite_id"));
        contactsModel.setFirstname(firstName);
        contactsModel.setLastname(lastName);
        // The display name is built from the login's current name format when the contact is
        // built, so changing the format affects only rows built or edited afterwards.
        updateLocalContact(contactsModel.getFirstname(), contactsModel.getLastname(), contactsModel);
        contactsModel.setCompany(json.getString("company"));
        JSONArray numberList = json.getJSONArray("number_list");
        if (CollectionUtils.isNotEmpty(numberList)) {
            // Each element is treated as a JSONObject through the unchecked cast. An unknown
            // num_type is ignored. If a type repeats, the last one wins: two mobile_number entries
            // 1 and 2 leave mobile as 2.
            for (JSONObject numberItem : (Iterable<JSONObject>) (Iterable) numberList) {
                String number = numberItem.getString("number");
                String numType = numberItem.getString("num_type");
                if ("business_number".equals(numType)) {
                    contactsModel.setBusinessnum(number);
                } else if ("business_number2".equals(numType)) {
                    contactsModel.setBusinessnum2(number);
                } else if ("business_fax".equals(numType)) {
                    contactsModel.setBusinessfax(number);
                } else if ("mobile_number".equals(numType)) {
                    contactsModel.setMobile(number);
                } else if ("mobile_number2".equals(numType)) {
                    contactsModel.setMobile2(number);
                } else if ("home_number".equals(numType)) {
                    contactsModel.setHomenum(number);
                } else if ("home_number2".equals(numType)) {
                    contactsModel.setHomenum2(number);
                } else if ("home_fax".equals(numType)) {
                    contactsModel.setHomefax(number);
                } else if ("other_number".equals(numType)) {
                    contactsModel.setOthernum(number);
                }
            }
        }
        contactsModel.setCountry(json.getString("country"));
        contactsModel.setState(json.getString("state"));
        contactsModel.setCity(json.getString("city"));
        contactsModel.setEmail(json.getString("email"));
        contactsModel.setZipcode(json.getString("zip_code"));
        contactsModel.setStreet(json.getString("street"));
        // Remark is set only when the key is present; otherwise the model's remark is left
        // untouched.
        if (json.containsKey("remark")) {
            contactsModel.setRemark(json.getString("remark"));
        }
        // Ids with no matching phone book are dropped. A non-empty id list in which none match
        // still sets an empty list.
        if (json.containsKey("phonebook_id_list")) {
            JSONArray phoneBookIdList = json.getJSONArray("phonebook_id_list");
            if (CollectionUtils.isNotEmpty(phoneBookIdList)) {
                List<Integer> phoneBookIds = phoneBookIdList.toJavaList(Integer.class);
                ArrayList<PhoneBookModel> phoneBooks = new ArrayList<>();
                for (Integer phoneBookId : phoneBookIds) {
                    PhoneBookModel phoneBook = PhoneBookManager.getInstance().getPhoneBookById(phoneBookId);
                    if (phoneBook != null) {
                        phoneBooks.add(phoneBook);
                    }
                }
                contactsModel.setPhoneBookModels(phoneBooks);
            }
        }
        // When both lists are present, the list built from names replaces the one built from ids.
        // Each name is looked up with getPhoneBookByNumber.
        if (json.containsKey("phonebook_name_list")) {
            JSONArray phoneBookNameList = json.getJSONArray("phonebook_name_list");
            if (CollectionUtils.isNotEmpty(phoneBookNameList)) {
                List<String> phoneBookNames = phoneBookNameList.toJavaList(String.class);
                ArrayList<PhoneBookModel> phoneBooks = new ArrayList<>();
                for (String phoneBookName : phoneBookNames) {
                    PhoneBookModel phoneBook = PhoneBookManager.getInstance().getPhoneBookByNumber(phoneBookName);
                    if (phoneBook != null) {
                        phoneBooks.add(phoneBook);
                    }
                }
                contactsModel.setPhoneBookModels(phoneBooks);
            }
        }
        return contactsModel;
    }

    /**
     * Returns -1 when unsupported, for a null model or with no response. It returns 4 for a
     * company contact without manage permission, and 0 after a successful delete. The local row is
     * removed only in the 0 case; any other server code is returned as is.
     */
    @Override
    public int deleteContact(ContactsModel contactsModel) {
        if (!hasMoreData() || contactsModel == null) {
            return -1;
        }
        ContactsVersionModel versionModel = AppDatabase.getInstance().getDaoSession().getContactsVersionDao().getVersion();
        if (contactsModel.getContactsType() == 0 && !ContactsManager.getInstance().checkManagePermission(versionModel)) {
            return 4;
        }
        String type = contactsModel.getContactsType() == 0 ? "company" : "personal";
        JSONObject body = new JSONObject();
        body.put("type", type);
        body.put("id", Integer.valueOf(contactsModel.getId()));
        ExtensionModel loginExtension = ExtensionManager.getInstance().getLoginExtension();
        if (loginExtension != null) {
            body.put("extension", loginExtension.getExtension());
        }
        ResultModel result = SdkApiHolder.getInstance().getSdkApi().delPSeriesContacts(body.toJSONString());
        if (result == null) {
            return -1;
        }
        if (result.getCode() == 0) {
            AppDatabase.getInstance().getDaoSession().getContactsDao().deleteContact(contactsModel.getContactsType(), contactsModel.getId());
            CallLogManager.getInstance().syncCdr();
            return 0;
        }
        return result.getCode();
    }

    /**
     * Returns one page of contacts for a group: -1 is personal, -2 all, -3 favorites, and other
     * values are phone book ids. The page is empty with errcode 0 when unsupported. With the
     * company limit reached, company rows come from the server 20 at a time into the inherited
     * buffer. Otherwise the rows come from the database.
     */
    @Override
    public ContactPage loadPage(int groupId, int page, boolean loadPhoneBooks) {
        int selectedGroup;
        ContactPage contactPage = new ContactPage(0);
        if (!hasMoreData()) {
            return contactPage;
        }
        if (groupId != -1 && ContactsManager.getInstance().isLimitReached()) {
            // On page 2 with an empty buffer only the busy flag is cleared, and no request is
            // sent.
            if (page == 2 && !CollectionUtils.isNotEmpty(getContacts())) {
                setBusy(false);
            } else if (isBusy() || !CollectionUtils.isNotEmpty(getContacts())) {
                setBusy(false);
                ContactPage searchPage;
                if (groupId != -3) {
                    if (LoginManager.getInstance().isPhoneBookEnabled()) {
                        selectedGroup = ContactsManager.getInstance().resolveGroup(loadPhoneBooks);
                    } else {
                        selectedGroup = 0;
                    }
                    searchPage = searchCompanyContacts("", getPage(), 20, selectedGroup, true, loadPhoneBooks);
                } else {
                    searchPage = searchCompanyContacts("", getPage(), 20, -3, true, false);
                }
                // On success the rows are added and the page is advanced only when the list is not
                // empty. A server error is copied to the result's errcode.
                if (searchPage.getErrcode() == 0) {
                    List<ContactsModel> list = searchPage.getList();
                    if (CollectionUtils.isNotEmpty(list)) {
                        setSearchType(searchPage.getTotal());
                        addContacts(list);
                        nextPage();
                    }
                } else {
                    contactPage.setErrcode(searchPage.getErrcode());
                }
            }
            // A copy of the buffer is returned. For group -2 the local personal rows are added,
            // and for -3 the personal favorites.
            ArrayList contacts = new ArrayList(getContacts());
            if (-2 == groupId) {
                contacts.addAll(AppDatabase.getInstance().getDaoSession().getContactsDao().getByType(-1));
            } else if (-3 == groupId) {
                contacts.addAll(AppDatabase.getInstance().getDaoSession().getContactsDao().getPersonalFavorites());
            }
            contactPage.setList(contacts);
            contactPage.setPageSize(page - 1);
        } else if (LoginManager.getInstance().isPhoneBookEnabled()) {
            ArrayList<ContactsModel> contacts = new ArrayList<>();
            if (groupId == -2) {
                // When the phone book reports contacts, all contacts come from ContactsManager.
                // Otherwise the list is personal rows plus what loadContacts returns.
                if (PhoneBookManager.getInstance().hasContacts(loadPhoneBooks)) {
                    contacts.addAll(ContactsManager.getInstance().getAllContacts());
                } else {
                    contacts.addAll(AppDatabase.getInstance().getDaoSession().getContactsDao().getByType(-1));
                    contacts.addAll(ContactsManager.getInstance().loadContacts(loadPhoneBooks));
                }
            } else if (groupId == -1) {
                contacts.addAll(AppDatabase.getInstance().getDaoSession().getContactsDao().getByType(groupId));
            } else if (groupId == -3) {
                if (PhoneBookManager.getInstance().hasContacts(false)) {
                    contacts.addAll(AppDatabase.getInstance().getDaoSession().getContactsDao().getAllFavorites());
                } else {
                    contacts.addAll(AppDatabase.getInstance().getDaoSession().getContactsDao().getPersonalFavorites());
                    contacts.addAll(AppDatabase.getInstance().getDaoSession().getContactsDao().getCompanyFavorites());
                }
            } else if (Objects.equals(PhoneBookManager.getInstance().getPhoneBookByIdAndPermission(groupId, loadPhoneBooks).getMember_select(), "sel_all")) {
                contacts.addAll(AppDatabase.getInstance().getDaoSession().getContactsDao().getByType(0));
            } else {
                contacts.addAll(AppDatabase.getInstance().getDaoSession().getContactsDao().getByPhoneBook(groupId));
            }
            // With loadPhoneBooks set, each contact gets its own phone book lookup. Contacts with
            // no phone books keep their existing list.
            if (loadPhoneBooks && CollectionUtils.isNotEmpty(contacts)) {
                for (ContactsModel contactsModel : contacts) {
                    List<PhoneBookModel> phoneBooks = PhoneBookManager.getInstance().getPhoneBooksByType(contactsModel.getId());
                    if (CollectionUtils.isNotEmpty(phoneBooks)) {
                        contactsModel.setPhoneBookModels(phoneBooks);
                    }
                }
            }
            contactPage.setList(contacts);
        } else if (groupId == -2) {
            contactPage.setList(ContactsManager.getInstance().getAllContacts());
        } else if (groupId == -3) {
            contactPage.setList(AppDatabase.getInstance().getDaoSession().getContactsDao().getAllFavorites());
        } else {
            contactPage.setList(AppDatabase.getInstance().getDaoSession().getContactsDao().getByType(groupId));
        }
        return contactPage;
    }

    @Override
    public ContactsModel getContactAt(int id, int contactsType) {
        // While the limit is reached, company contacts are fetched from the server on each call,
        // and each fetch inserts the row locally.
        if (ContactsManager.getInstance().isLimitReached() && contactsType == 0) {
            return loadContactById(id, contactsType);
        }
        if (LoginManager.getInstance().isPhoneBookEnabled()) {
            ContactsModel contactsModel = AppDatabase.getInstance().getDaoSession().getContactsDao().getContact(id, contactsType);
            // Phone books are attached only to company contacts found locally; personal contacts
            // are returned without them.
            if (contactsType == 0) {
                List<PhoneBookModel> phoneBooks = PhoneBookManager.getInstance().getPhoneBooksByType(id);
                if (contactsModel != null && CollectionUtils.isNotEmpty(phoneBooks)) {
                    contactsModel.setPhoneBookModels(phoneBooks);
                }
            }
            return contactsModel;
        }
        return super.getContactAt(id, contactsType);
    }

    @Override
    public void updateLocalContact(String firstName, String lastName, ContactsModel contactsModel) {
        // Called by buildContact and updateNumber. It derives the display name from the login's
        // name format and then fills the sort letter and pinyin search fields from that name.
        String displayName = buildDisplayName(LoginManager.getInstance().getNameDisplayFormat(), firstName, lastName);
        contactsModel.setDisplayName(displayName);
        PinyinModel pinyinModel = PinyinHelper.getInstance().convert(displayName);
        contactsModel.setSortLetters(pinyinModel.getSortLetters());
        contactsModel.setDisplayNamePinyin(pinyinModel.getPinyin());
        contactsModel.setDisplayNamePinyinNum(pinyinModel.getPinyinNum());
        contactsModel.setDisplayNameAcronym(pinyinModel.getAcronym());
        contactsModel.setDisplayNameAcronymNum(pinyinModel.getAcronymNum());
        contactsModel.setDisplayNamePinyinPosition(pinyinModel.getPinyinPosition().toString());
    }

    @Override
    public boolean hasMoreData() {
        // Every write method and loadPage return early when this is false.
        return LoginManager.getInstance().supportsFourMultiCall();
    }
}
