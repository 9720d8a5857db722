/*
 * Syncs company (type 0) and personal (type -1) contacts from the SDK into the local database and
 * mirrors add, update and delete calls locally. onLoadStart chooses a full or incremental sync
 * from the stored ContactsVersionModel. It applies permission wipes, deletions and inserts in that
 * order, then stores the new version cursors. Every write path computes the display name and
 * pinyin fields through updateLocalContact before storing. insertContacts converts large batches
 * on a temporary thread pool. Results go to ContactsManager as selected index 0 or 1, and its
 * multi-select flag keeps a second sync from starting while one runs.
 */
package app.contacts.pseries;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.EditTextHelper;
import com.jaltalin.linkus.libs.widget.alphalistview.PinyinHelper;
import com.jaltalin.linkus.libs.widget.alphalistview.PinyinModel;
import com.jaltalin.linkus.model.ContactsModel;
import com.jaltalin.linkus.model.ContactsVersionModel;
import com.jaltalin.linkus.model.LoginResultModel;
import com.jaltalin.linkus.model.ResultModel;

import app.login.CallLogManager;
import app.login.LoginManager;
import app.threadpool.ThreadPoolManager;
import log.Logger;
import org.greenrobot.eventbus.EventBus;
import app.db.AppDatabase;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SSeriesContactsStrategy extends PSeriesContactsSearcher {

    /**
     * Returns -1 when hasMoreData is false or model is null, and 4 when a company contact (type 0)
     * lacks manage permission. On failure it returns the SDK result; on success it returns code 0
     * with the new numeric id. The id comes back as a string, so "123" becomes 123 and is set on
     * the model before the local insert. Display fields are computed first, so the stored row
     * carries sort letters and pinyin. Any type other than 0 is sent as a personal contact.
     */
    @Override
    public ResultModel saveContact(ContactsModel model) {
        if (!hasMoreData() || model == null) {
            return new ResultModel(-1);
        }

        ContactsVersionModel versionModel = AppDatabase.getInstance().getDatabase().contactsVersionDao().query();
        if (model.getContactsType() == 0) {
            if (!ContactsManager.getInstance().checkManagePermission(versionModel)) {
                return new ResultModel(4);
            }
        }

        //2.操作联系人
        ResultModel resultModel = AppSdk.operateContacts(
                "add",
                model.getContactsType() == 0 ? "companycontacts" : "personalcontacts",
                "",
                model.getFirstname(),
                model.getLastname(),
                model.getEmail(),
                model.getCompany(),
                model.getBusinessnum(),
                model.getBusinessnum2(),
                model.getBusinessfax(),
                model.getMobile(),
                model.getMobile2(),
                model.getHomenum(),
                model.getHomenum2(),
                model.getHomefax(),
                model.getOthernum(),
                model.getZipcode(),
                model.getStreet(),
                model.getCity(),
                model.getState(),
                model.getCountry()
        );

        if (resultModel.getCode() == 0) {
            String id = (String) resultModel.getObject();
            model.setId(Integer.valueOf(id));

            updateLocalContact(model.getFirstname(), model.getLastname(), model);

            //4.缓存到数据库
            AppDatabase.getInstance().getDatabase().contactsDao().insert(model);

            return new ResultModel(0, Integer.valueOf(id));
        } else {
            return resultModel;
        }
    }

    /**
     * The early return happens before the try, so a second call made while a sync runs neither
     * clears the flag nor posts the completion event; the running call's finally does both.
     */
    @Override
    public void onLoadStart() {
        long startTime = System.currentTimeMillis();
        Logger.info("SSeriesContactsStrategy start syncContacts");

        if (ContactsManager.getInstance().isMultiSelect()) {
            Logger.info("SSeriesContactsStrategy syncContacts......");
            return;
        }
        try {
            ContactsManager.getInstance().setMultiSelect(true);

            ResultModel resultModel = null;
            ContactsVersionModel versionModel = AppDatabase.getInstance().getDatabase().contactsVersionDao().query();

            // Without a version row the local contacts are emptied and every cursor argument is 0,
            // so the server is asked from zero.
            if (null == versionModel) {
                //1.清空本地联系人
                AppDatabase.getInstance().getDatabase().contactsDao().deleteAll();
                //2.全量同步
                resultModel = AppSdk.getContactsSyncByJson(0, 0, 0, 0, 0, 0);
            } else {
                //2.增量同步
                resultModel = AppSdk.getContactsSyncByJson(
                        versionModel.getCompanyMaxId(),
                        versionModel.getDelCompanyMaxId(),
                        versionModel.getCompanyUpdateTime(),
                        versionModel.getPersonalMaxId(),
                        versionModel.getDelPersonalMaxId(),
                        versionModel.getPersonalUpdateTime()
                );
            }
            Logger.info("SSeriesContactsStrategy getContactsSyncByJson costTime:%d", System.currentTimeMillis() - startTime);

            if (resultModel != null && resultModel.getCode() == 0) {
                String jsonStr = resultModel.getObject().toString();
                if (!TextUtils.isEmpty(jsonStr)) {
                    JSONObject json = JSONObject.parseObject(jsonStr);

                    //3.公司联系人权限变化
                    String companyPermission = json.getString("companypermission");
                    // Without company permission every local type-0 contact is removed, and the
                    // company deletions and inserts below are skipped on the same check.
                    if (!ContactsManager.getInstance().isPermissionGranted(companyPermission)) {
                        AppDatabase.getInstance().getDatabase().contactsDao().deleteByType(0);
                    }
                    //4.版本号更新
                    int companyMaxId = json.getIntValue("companymaxid");
                    int delCompanyMaxId = json.getIntValue("delcompanymaxid");
                    int delCompanyMinId = json.getIntValue("delcompanyminid");
                    long companyUpdateTime = json.getLongValue("companyupdatetime");
                    int personalMaxId = json.getIntValue("personalmaxid");
                    int delPersonalMaxId = json.getIntValue("delpersonalmaxid");
                    int delPersonalMinId = json.getIntValue("delpersonalminid");
                    long personalUpdateTime = json.getLongValue("personalupdatetime");
                    // These checks use the stored cursors before they are overwritten below. If a
                    // stored deletion maximum is positive but below the server's new deletion
                    // minimum, all local rows of that type are dropped. For example, a stored
                    // delCompanyMaxId of 50 with delcompanyminid 80 deletes every type-0 row,
                    // while a stored 0 skips the check.
                    if (versionModel != null) {
                        if (versionModel.getDelCompanyMaxId() > 0 && versionModel.getDelCompanyMaxId() < delCompanyMinId) {
                            AppDatabase.getInstance().getDatabase().contactsDao().deleteByType(0);
                        }
                        if (versionModel.getDelPersonalMaxId() > 0 && versionModel.getDelPersonalMaxId() < delPersonalMinId) {
                            AppDatabase.getInstance().getDatabase().contactsDao().deleteByType(-1);
                        }
                    }

                    if (ContactsManager.getInstance().isPermissionGranted(companyPermission)) {
                        //5.公司联系人
                        if (json.containsKey("delcompanycontacts")) {
                            updatePhoneBookMembership(json.getString("delcompanycontacts"), 0);
                        }
                    }
                    //6.个人联系人
                    if (json.containsKey("delpersonalcontacts")) {
                        updatePhoneBookMembership(json.getString("delpersonalcontacts"), -1);
                    }

                    if (ContactsManager.getInstance().isPermissionGranted(companyPermission)) {
                        //7.insert company contacts
                        if (json.containsKey("companycontacts")) {
                            insertContacts(json.getJSONArray("companycontacts"), 0);
                            Logger.info("insertCompanyContacts costTime:%d", System.currentTimeMillis() - startTime);
                        }
                    }
                    //8.insert personal contacts
                    if (json.containsKey("personalcontacts")) {
                        insertContacts(json.getJSONArray("personalcontacts"), -1);
                        Logger.info("insertPersonalContacts costTime:%d", System.currentTimeMillis() - startTime);
                    }

                    //9.update contacts version
                    if (null == versionModel) {
                        versionModel = new ContactsVersionModel();
                    }
                    versionModel.setCompanyPermission(companyPermission);
                    versionModel.setCompanyMaxId(companyMaxId);
                    versionModel.setDelCompanyMaxId(delCompanyMaxId);
                    versionModel.setDelCompanyMinId(delCompanyMinId);
                    versionModel.setCompanyUpdateTime(companyUpdateTime);
                    versionModel.setPersonalMaxId(personalMaxId);
                    versionModel.setDelPersonalMaxId(delPersonalMaxId);
                    versionModel.setDelPersonalMinId(delPersonalMinId);
                    versionModel.setPersonalUpdateTime(personalUpdateTime);
                    AppDatabase.getInstance().getDatabase().contactsVersionDao().insert(versionModel);
                }

                // Runs whenever the SDK call succeeded, even with an empty body, passing the
                // current type-0 rows to addContacts.
                List<ContactsModel> contactsList = AppDatabase.getInstance().getDatabase().contactsDao().queryByType(0);
                addContacts(contactsList);

                ContactsManager.getInstance().setSelectedIndex(0);
            } else {
                ContactsManager.getInstance().setSelectedIndex(1);
            }
        } catch (Exception e) {
            // Any exception sets status 1. Rows already written stay. If the exception comes
            // before the version insert, the next sync reuses the old cursors.
            ContactsManager.getInstance().setSelectedIndex(1);
            Logger.error(e, "SSeriesContactsStrategy syncContacts");
        } finally {
            // Runs for every call that passed the guard, success or failure: it clears the flag,
            // refreshes call log names and posts the completion event.
            ContactsManager.getInstance().setMultiSelect(false);
            Logger.info("SSeriesContactsStrategy 同步Contacts耗时:%d ms", System.currentTimeMillis() - startTime);
            CallLogManager.getInstance().resolveNamesAsync();
            EventBus.getDefault().post("contacts同步结束");
        }
    }

    @Override
    public void onLoadEnd() {

    }

    @Override
    public void onContactsChanged() {

    }

    @Override
    public boolean hasMoreData() {
        // Gate for the add, update, delete and page calls: false without a login result or when
        // its support version is below 2.
        LoginResultModel loginResultModel = LoginManager.getInstance().getLoginResultModel();
        return loginResultModel != null && loginResultModel.getSupportVersion() >= 2;
    }

    @Override
    public ContactPage loadPage(int phoneBookId, int limit, boolean unused) {
        // Returns the whole list in one page and ignores limit. Id -2, the summary id
        // PhoneBookManager writes, yields every contact from ContactsManager; any other id yields
        // that phone book's contacts from the database.
        ContactPage contactPage = new ContactPage(0);
        if (!hasMoreData()) {
            return contactPage;
        }

        if (phoneBookId == -2) {
            contactPage.setList(ContactsManager.getInstance().getAllContacts());
        } else {
            List<ContactsModel> contactsLs = AppDatabase.getInstance().getDatabase().contactsDao().queryByPhoneBookId(phoneBookId);
            contactPage.setList(contactsLs);
        }
        return contactPage;
    }

    @Override
    public int updateNumber(ContactsModel model, String phoneNumber) {
        // Returns -1 when hasMoreData is false or model is null, 4 for a company contact without
        // manage permission, 0 on success and the SDK code otherwise. It sends every field of the
        // model with its id, and on success rewrites the local row with recomputed display fields.
        if (!hasMoreData() || model == null) {
            return -1;
        }

        //1.local check permission
        ContactsVersionModel versionModel = AppDatabase.getInstance().getDatabase().contactsVersionDao().query();
        if (model.getContactsType() == 0) {
            if (!ContactsManager.getInstance().checkManagePermission(versionModel)) {
                return 4;
            }
        }

        //2.update contacts
        ResultModel resultModel = AppSdk.operateContacts(
                "update",
                model.getContactsType() == 0 ? "companycontacts" : "personalcontacts",
                model.getId() + "",
                model.getFirstname(),
                model.getLastname(),
                model.getEmail(),
                model.getCompany(),
                model.getBusinessnum(),
                model.getBusinessnum2(),
                model.getBusinessfax(),
                model.getMobile(),
                model.getMobile2(),
                model.getHomenum(),
                model.getHomenum2(),
                model.getHomefax(),
                model.getOthernum(),
                model.getZipcode(),
                model.getStreet(),
                model.getCity(),
                model.getState(),
                model.getCountry()
        );

        if (resultModel.getCode() == 0) {
            //3.update
            updateLocalContact(model.getFirstname(), model.getLastname(), model);
            AppDatabase.getInstance().getDatabase().contactsDao().update(model);
            return 0;
        } else {
            return resultModel.getCode();
        }
    }

    @Override
    public int deleteContact(ContactsModel model) {
        // Uses the same return codes as updateNumber; the local row is removed only after the
        // server accepts the deletion, so a failed call leaves it in place.
        if (!hasMoreData() || model == null) {
            return -1;
        }

        //1.local check permission
        ContactsVersionModel versionModel = AppDatabase.getInstance().getDatabase().contactsVersionDao().query();
        if (model.getContactsType() == 0) {
            if (!ContactsManager.getInstance().checkManagePermission(versionModel)) {
                return 4;
            }
        }

        //2.delete contacts
        ResultModel resultModel = AppSdk.operateContacts("del",
                model.getContactsType() == 0 ? "companycontacts" : "personalcontacts",
                model.getId() + "",
                model.getFirstname(),
                model.getLastname(),
                model.getEmail(),
                model.getCompany(),
                model.getBusinessnum(),
                model.getBusinessnum2(),
                model.getBusinessfax(),
                model.getMobile(),
                model.getMobile2(),
                model.getHomenum(),
                model.getHomenum2(),
                model.getHomefax(),
                model.getOthernum(),
                model.getZipcode(),
                model.getStreet(),
                model.getCity(),
                model.getState(),
                model.getCountry()
        );
        if (resultModel.getCode() == 0) {
            //3.update
            AppDatabase.getInstance().getDatabase().contactsDao().delete(model);
            return 0;
        } else {
            return resultModel.getCode();
        }
    }

    @Override
    public void updateLocalContact(String firstName, String lastName, ContactsModel model) {
        // Null names become empty. If either part contains Chinese, the order is last then first
        // with no space; otherwise a space is added only when both parts are present. Examples:
        // "Ann","Lee" gives "Ann Lee"; "Ann",null gives "Ann"; first "明", last "李" gives "李明".
        String displayName;
        firstName = firstName == null ? "" : firstName;
        lastName = lastName == null ? "" : lastName;
        if (EditTextHelper.containsChinese(firstName) || EditTextHelper.containsChinese(lastName)) {
            displayName = lastName + firstName;
        } else if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
            displayName = firstName + " " + lastName;
        } else {
            displayName = firstName + lastName;
        }

        // Sort letters, pinyin, digit and acronym forms all come from one conversion of
        // displayName, so they always match it.
        PinyinModel pinyinModel = PinyinHelper.getInstance().convert(displayName);
        model.setSortLetters(pinyinModel.getSortLetters());
        model.setDisplayName(displayName);
        model.setDisplayNamePinyin(pinyinModel.getPinyin());
        model.setDisplayNamePinyinNum(pinyinModel.getPinyinNum());
        model.setDisplayNameAcronym(pinyinModel.getAcronym());
        model.setDisplayNameAcronymNum(pinyinModel.getAcronymNum());
        model.setDisplayNamePinyinPosition(pinyinModel.getPinyinPosition().toString());
    }

    /**
     * Converts a JSON array of contacts of one type into models and stores them with one insertAll
     * call; a null or empty array does nothing. Below 300 entries, conversion runs on the calling
     * thread. At 300 or more, each entry is converted on a temporary pool, which is why a Vector
     * takes the concurrent adds, and the stored order then need not follow the array.
     */
    public void insertContacts(JSONArray array, final int contactsType) {
        if (CollectionUtils.isNotEmpty(array)) {
            long startTime = System.currentTimeMillis();
            final int SIZE = array.size();

            int corePoolSize = ThreadPoolManager.getCorePoolSize();
            int maximumPoolSize = ThreadPoolManager.getMaxPoolSize();
            Logger.info("corePoolSize=%d, maximumPoolSize=%d", corePoolSize, maximumPoolSize);
            final List<ContactsModel> contacts = new Vector<>(SIZE);

            //1.多线程转化
            if (SIZE < 300) {
                for (Object obj : array) {
                    contacts.add(buildContact(contactsType, obj));
                }
            } else {
                //空闲线程存活60毫秒
                ExecutorService exe = new ThreadPoolExecutor(
                        corePoolSize, // 核心线程数
                        maximumPoolSize, // 最大线程数
                        60L, // 空闲线程存活时间
                        TimeUnit.MILLISECONDS, // 时间单位（毫秒）
                        new LinkedBlockingQueue<Runnable>(), // 任务等待队列
                        new CollectionUtils.NamedThreadFactory("ContactsTask")// 线程工厂
                );
                CompletionService<Void> completionService = new ExecutorCompletionService<>(exe);
                for (final Object obj : array) {
                    completionService.submit(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            ContactsModel contact = buildContact(contactsType, obj);
                            contacts.add(contact);
                            return null;
                        }
                    });
                }

                // Blocks until SIZE tasks have completed; an interrupted take is logged and
                // retried without counting, so the loop exits only after every task has completed.
                int i = 0;
                while (i < SIZE) {
                    try {
                        completionService.take();
                        ++i;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Logger.debug(i + " task done !");
                // The pool is built for this call only and is shut down here after every task has
                // been taken.
                exe.shutdown();
            }
            Logger.info("convert Json2obj costTime:%d", System.currentTimeMillis() - startTime);

            startTime = System.currentTimeMillis();
            //2.ContactsBean List cache to database
            AppDatabase.getInstance().getDatabase().contactsDao().insertAll(contacts);
            Logger.info("insert AllContacts costTime:%d", System.currentTimeMillis() - startTime);
        }
    }

    @Override
    public ContactsModel buildContact(int contactsType, Object obj) {
        // obj must be a JSONObject or the cast throws ClassCastException. A missing id becomes 0
        // through getIntValue, and missing text fields stay null, though updateLocalContact treats
        // null names as empty for the display fields.
        JSONObject json = (JSONObject) obj;

        ContactsModel contactsModel = new ContactsModel();
        contactsModel.setId(json.getIntValue("id"));
        contactsModel.setContactsType(contactsType);

        //display name
        String firstName = json.getString("firstname"), lastName = json.getString("lastname");
        contactsModel.setFirstname(firstName);
        contactsModel.setLastname(lastName);
        updateLocalContact(firstName, lastName, contactsModel);

        contactsModel.setCompany(json.getString("company"));
        contactsModel.setMobile(json.getString("mobile"));
        contactsModel.setMobile2(json.getString("mobile2"));
        contactsModel.setBusinessnum(json.getString("businessnum"));
        contactsModel.setBusinessnum2(json.getString("businessnum2"));
        contactsModel.setHomenum(json.getString("homenum"));
        contactsModel.setHomenum2(json.getString("homenum2"));
        contactsModel.setOthernum(json.getString("othernum"));
        contactsModel.setBusinessfax(json.getString("businessfax"));
        contactsModel.setHomefax(json.getString("homefax"));
        contactsModel.setCountry(json.getString("country"));
        contactsModel.setState(json.getString("state"));
        contactsModel.setCity(json.getString("city"));
        contactsModel.setEmail(json.getString("email"));
        contactsModel.setZipcode(json.getString("zipcode"));
        contactsModel.setStreet(json.getString("street"));
        return contactsModel;
    }
}
