/*
 * Searches and edits contacts stored on the phone system's server through the SDK API, and
 * resolves phone numbers to contacts for live calls and call logs. Each remote method builds a
 * fastjson request, adds the logged-in extension when there is one, calls the SDK synchronously,
 * and turns the response errcode into a ContactPage or ResultModel. A number lookup checks the
 * local contacts table first and, on a miss, queues a remote exact match on the contacts search
 * pool. That search then queues a job on the call task pool, which stores the found contact and
 * renames matching calls or conference members. Subclasses supply contact building, saving,
 * deleting and paging through the abstract hooks, and they share the page cache, the page counter
 * and the set of numbers the server reported as not found.
 */
package app.contacts.pseries;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.business.main.directory.SearchRequest;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.manager.contacts.NumberListItem;
import com.jaltalin.linkus.manager.contacts.PSeriesContactsModel;
import com.jaltalin.linkus.model.ConferenceMemberModel;
import com.jaltalin.linkus.model.ConferenceModel;
import com.jaltalin.linkus.model.ContactsModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.InCallModel;
import com.jaltalin.linkus.model.PhoneBookModel;
import com.jaltalin.linkus.model.ResultModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.FutureTask;

import app.login.CallLogManager;
import app.login.CallManager;
import app.login.ConferenceManager;
import app.login.LoginManager;
import app.login.SdkApiHolder;

import app.directory.ExtensionManager;
import app.support.AppEnvironment;
import app.support.AppManager;
import app.threadpool.ThreadPoolManager;

import org.greenrobot.eventbus.EventBus;

import app.db.AppDatabase;

import event.CallStateChangedEvent;
import event.ConferenceStatusEvent;

import log.Logger;

public abstract class PSeriesContactsSearcher {

    /**
     * Accumulates contacts from loaded pages through addContacts. getContacts returns this same
     * list, so callers see later additions and the clear done by reset.
     */
    private final List<ContactsModel> contactsCache = new ArrayList<>();
    /**
     * A 1-based page counter that only nextPage advances and only reset sets back to 1.
     */
    private int page = 1;
    private int searchType;

    /**
     * Loading flag that callers read and write through isBusy and setBusy; this class only sets it
     * to false at construction.
     */
    private boolean busy;

    private int lastIndex = -1;

    public PSeriesContactsSearcher(){
        searchType = 0;
        busy = false;
    }


    /**
     * Also forgets the numbers the server reported as missing, so the next exactMatchByNumber call
     * asks the server about them again.
     */
    public void reset() {
        contactsCache.clear();
        page = 1;
        unmatchedNumbers.clear();
    }

    /**
     * Reads straight from the local contacts DAO, passing position and searchType through
     * unchanged; this searchType parameter is separate from the field of the same name.
     */
    public ContactsModel getContactAt(int position, int searchType) {
        return AppDatabase.getInstance().getDb().contactsDao().queryContact(position, searchType);
    }

    /**
     * Dial-pad searches always use a page size of 20, and dialPadMatch fills only total and list,
     * leaving offset and page unset.
     */
    public ContactPage searchByDialPad(SearchRequest searchRequest) {
        final String searchValue = searchRequest.getKeyword();
        int pageIndex = searchRequest.getPage();
        return dialPadMatch(searchValue, pageIndex, 20);
    }

    /**
     * Requests one page of contacts sorted by name in ascending order. phoneBookId selects the
     * scope: -3 sends type favorite with is_mgr 0, a positive id sends type phonebook with that
     * id, and 0 or any other negative id sends type company with is_mgr taken from isMgr. If the
     * call fails or the body is empty, the page keeps errcode -1.
     */
    protected ContactPage searchCompanyContacts(String searchVal, int page, int pageSize, int phoneBookId, boolean isnotSearchEmail, boolean isMgr) {
        ContactPage contactPage = new ContactPage(-1);

        JSONObject json = new JSONObject();
        ExtensionModel extensionModel = ExtensionManager.getInstance().getLoginExtension();
        if (extensionModel != null) {
            json.put("extension", extensionModel.getExtension());
        }

        json.put("search_value", searchVal);
        json.put("page", page);
        json.put("page_size", pageSize);
        json.put("sort_by", "contact_name");
        json.put("order_by", "asc");
        // Set only when the -3 phone book record is missing locally; it decides below between
        // inserting a new record and updating the existing one.
        boolean refresh = false;
        if (phoneBookId == -3) {
            json.put("type", "favorite");
            json.put("is_mgr", 0);
        } else if (phoneBookId > 0) {
            json.put("type", "phonebook");
            json.put("phonebook_id", phoneBookId);
        } else {
            json.put("type", "company");
            json.put("is_mgr", isMgr?1:0);
        }

        // not_search_email is sent only when the login reports phone book status; otherwise the
        // isnotSearchEmail flag is ignored.
        if (LoginManager.getInstance().hasPhoneBookStatus()) {
            json.put("not_search_email", isnotSearchEmail?1:0);
        }


        ResultModel result = SdkApiHolder.getInstance().getSdkApi().searchPSeriesCompanyContacts(json.toJSONString());
        if (result != null && result.getCode() == 0) {
            String resStr = result.getObject().toString();
            if (!TextUtils.isEmpty(resStr)) {
                Logger.info("searchPSeriesCompanyContacts searchVal:%s, page:%d, result:%s", searchVal, page, resStr);

                JSONObject object = JSON.parseObject(resStr);
                Integer errcode = object.getInteger("errcode");
                // A missing or non-zero errcode leaves the list and totals unset.
                if (errcode != null && errcode == 0) {
                    int total = object.getIntValue("total_number");
                    int offset = object.getIntValue("offset");
                    List<ContactsModel> list = new ArrayList<>();
                    JSONArray array = object.getJSONArray("data");
                    if (CollectionUtils.isNotEmpty(array)) {
                        for (Object obj : array) {
                            // parseContact casts each element to JSONObject, so the data array
                            // must hold objects.
                            list.add(parseContact(obj));
                        }
                    }
                    contactPage.setTotal(total);
                    contactPage.setList(list);
                    contactPage.setPage(page);
                    contactPage.setOffset(offset);

                    if (phoneBookId == -3) {
                        PhoneBookModel phoneBookModel = PhoneBookManager.getInstance().getPhoneBookById(-3);
                        if (phoneBookModel == null) {
                            refresh = true;
                            phoneBookModel = new PhoneBookModel();
                            phoneBookModel.setId(-3);
                        }
                        // The stored total for the -3 phone book adds the local favorite count
                        // from the DAO to the server total; for example, 12 remote contacts plus 3
                        // local favorites stores 15.
                        phoneBookModel.setTotal(total + AppDatabase.getInstance().getDb().contactsDao().getFavoriteCount());

                        if (refresh) {
                            AppDatabase.getInstance().getDb().phoneBookDao().insert(phoneBookModel);
                        } else {
                            AppDatabase.getInstance().getDb().phoneBookDao().update(phoneBookModel);
                        }
                    }
                }
                // Runs for any parsed body, so a non-zero server errcode reaches the caller while
                // the list and totals stay unset.
                contactPage.setErrcode(errcode);

            }
        }
        return contactPage;
    }


    /**
     * Company scope with a page size of 20, because phoneBookId 0 falls into the company branch.
     */
    public ContactPage searchCompanyPage(String searchValue, int page, boolean isnotSearchEmail, boolean isMgr) {
        return searchCompanyContacts(searchValue, page, 20, 0, isnotSearchEmail, isMgr);
    }


    public int getSearchType() {
        return searchType;
    }


    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }


    public boolean isBusy() {
        return busy;
    }


    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public List<ContactsModel> getContacts() {
        return contactsCache;
    }






    /**
     * Appends with no de-duplication, so the cache keeps the order in which pages were added.
     */
    public void addContacts(List<ContactsModel> list) {
        contactsCache.addAll(list);
    }


    public void nextPage(){
        page++;
    }
    public int getPage() {
        return page;
    }

    /**
     * Sends the add-to-others request with is_check set to force. Result codes: errcode 10005
     * becomes 4 and 60002 becomes 5; 70076 and 70077 pass through with the joined contact names as
     * the object; 0 stays 0. Any other errcode, or a failed call, leaves -1.
     */
    public ResultModel forceAddToOthers(ContactsModel model) {
        JSONObject jsonObject = new JSONObject();
        ResultModel resultModel = new ResultModel(-1, "");
        jsonObject.put("type", contactsTypeName(model.getContactsType()));
        jsonObject.put("id", model.getId());
        // Only the first phone book's id is sent, even when the contact belongs to several.
        if (CollectionUtils.isNotEmpty(model.getPhoneBookModels())) {
            jsonObject.put("phonebook_id",  model.getPhoneBookModels().get(0).getId());
        }
        ExtensionModel extensionModel = ExtensionManager.getInstance().getLoginExtension();
        if (extensionModel != null) {
            jsonObject.put("extension",extensionModel.getExtension());
        }
        jsonObject.put("is_check", "force");
        ResultModel res = SdkApiHolder.getInstance().getSdkApi().addPSeriesContactsToOthers(jsonObject.toJSONString());
        // A null result, a non-zero transport code or a null body all leave the default code -1.
        if (res != null && res.getCode() == 0 && res.getObject() != null) {
            String resStr = res.getObject().toString();
            if (!TextUtils.isEmpty(resStr)) {
                JSONObject object = JSON.parseObject(resStr);
                // getIntValue yields 0 when errcode is absent, so such a body takes the success
                // branch.
                int errcode = object.getIntValue("errcode");

                if (errcode == 10005) {
                    resultModel.setCode(4);

                } else if (errcode == 70077) {
                    resultModel.setCode(errcode);
                    resultModel.setObject(joinContactNames(object));

                } else if (errcode == 70076) {
                    resultModel.setCode(errcode);
                    resultModel.setObject(joinContactNames(object));

                } else if (errcode == 60002) {
                    resultModel.setCode(5);


                } else if (errcode == 0) {

                    resultModel.setCode(0);
                }
            }
        }
        return resultModel;
    }

    /**
     * Uploads a local contact with is_check set to ask, sending every phone book id and the full
     * field set from toPSeriesModel. On errcode 0 the contact is also saved through
     * ContactsManager, and that save's code is returned, so a server success can still return a
     * non-zero code. Other errcodes map as in forceAddToOthers.
     */
    public ResultModel pushContactToPSeries(ContactsModel contactsModel) {
        JSONObject jsonObject = new JSONObject();
        ResultModel resultModel = new ResultModel(-1, "");
        String cstr = contactsTypeName(contactsModel.getContactsType());
        if (CollectionUtils.isNotEmpty(contactsModel.getPhoneBookModels())) {
            List<Integer> list = new ArrayList<>();
            for (PhoneBookModel phoneBook : contactsModel.getPhoneBookModels()) {
                list.add(phoneBook.getId());
            }
            jsonObject.put("phonebook_id_list", list);
        }
        jsonObject.put("to_type", cstr);
        jsonObject.put("data", toPSeriesModel(contactsModel));
        ExtensionModel extensionModel = ExtensionManager.getInstance().getLoginExtension();
        if (extensionModel != null) {
            jsonObject.put("extension",extensionModel.getExtension());
        }
        jsonObject.put("is_check", "ask");
        ResultModel res = SdkApiHolder.getInstance().getSdkApi().addPhoneContactsToPSeries(jsonObject.toJSONString());
        if (res != null && res.getCode() == 0 && res.getObject() != null) {
            String resStr = res.getObject().toString();
            if (!TextUtils.isEmpty(resStr)) {
                JSONObject object = JSON.parseObject(resStr);
                int errcode = object.getIntValue("errcode");

                if (errcode == 10005) {
                    resultModel.setCode(4);

                } else if (errcode == 70077) {
                    resultModel.setCode(errcode);
                    resultModel.setObject(joinContactNames(object));

                } else if (errcode == 70076) {
                    resultModel.setCode(errcode);
                    resultModel.setObject(joinContactNames(object));

                } else if (errcode == 60002) {
                    resultModel.setCode(5);


                } else if (errcode == 0) {
                    ResultModel r = ContactsManager.getInstance().saveContact(contactsModel);
                    resultModel.setCode(r.getCode());
                }
            }
        }
        return resultModel;
    }


    public abstract int updateNumber(ContactsModel model, String oldNumber);

    public abstract ResultModel saveContact(ContactsModel contactsModel);

    /**
     * parseContact calls this with 0 for company entries and -1 for every other type, together
     * with the raw JSONObject.
     */
    public abstract ContactsModel buildContact(int contactsType, Object obj);

    public abstract int deleteContact(ContactsModel model);

    public abstract ContactPage loadPage(int page, int type, boolean searching);

    public abstract void updateLocalContact(String firstName, String lastName, ContactsModel model);

    public abstract void onContactsChanged();

    public abstract void onLoadStart();

    public abstract void onLoadEnd();

    public abstract boolean hasMoreData();

    /**
     * Joins the contacts_name array with commas. Each name gets a leading comma and replaceFirst
     * removes only the first one, so ["Ann","Bo"] gives "Ann,Bo". A missing or empty array gives
     * an empty string.
     */
    private String joinContactNames(JSONObject object) {
        JSONArray array = object.getJSONArray("contacts_name");
        String contactsNames = "";
        StringBuilder namesBuilder = new StringBuilder();
        if (CollectionUtils.isNotEmpty(array)) {
            for (Object obj : array) {
                namesBuilder.append(",").append(obj);
            }
            contactsNames = namesBuilder.toString().replaceFirst(",", "");
        }
        return contactsNames;
    }

    /**
     * Works in two steps: it first asks with is_check set to ask, and only errcode 0 triggers
     * forceAddToOthers, whose result replaces this one. Unlike the forced call, this request sends
     * the phone book id only for personal contacts, that is type -1.
     */
    public ResultModel addToOthers(ContactsModel model) {
        JSONObject jsonObject = new JSONObject();
        ResultModel resultModel = new ResultModel(-1, "");
        String cstr = contactsTypeName(model.getContactsType());
        jsonObject.put("type", cstr);
        jsonObject.put("id", model.getId());
        if ("personal".equals(cstr) && CollectionUtils.isNotEmpty(model.getPhoneBookModels())) {
            jsonObject.put("phonebook_id", model.getPhoneBookModels().get(0).getId());
        }
        ExtensionModel extensionModel = ExtensionManager.getInstance().getLoginExtension();
        if (extensionModel != null) {
            jsonObject.put("extension",extensionModel.getExtension());
        }
        jsonObject.put("is_check", "ask");
        ResultModel res = SdkApiHolder.getInstance().getSdkApi().addPSeriesContactsToOthers(jsonObject.toJSONString());
        if (res != null && res.getCode() == 0 && res.getObject() != null) {
            String resStr = res.getObject().toString();
            if (!TextUtils.isEmpty(resStr)) {
                JSONObject object = JSON.parseObject(resStr);
                int errcode = object.getIntValue("errcode");

                if (errcode == 10005) {
                    resultModel.setCode(4);

                } else if (errcode == 70077) {
                    resultModel.setCode(errcode);
                    resultModel.setObject(joinContactNames(object));

                } else if (errcode == 70076) {
                    resultModel.setCode(errcode);
                    resultModel.setObject(joinContactNames(object));

                } else if (errcode == 60002) {
                    resultModel.setCode(5);


                } else if (errcode == 0) {

                    return forceAddToOthers(model);
                }
            }
        }
        return resultModel;
    }

    /**
     * Type 0 becomes company and every other value becomes personal. contactsTypeName differs
     * here, because it returns all for any value other than -1 and 0. An id of -1 is not copied,
     * so the server model's id stays unset.
     */
    public PSeriesContactsModel toPSeriesModel(ContactsModel model) {
        PSeriesContactsModel contactsModel = new PSeriesContactsModel();
        ExtensionModel extensionModel = ExtensionManager.getInstance().getLoginExtension();
        if (extensionModel != null) {
            contactsModel.setExtension(extensionModel.getExtension());
        }

        String cstr = model.getContactsType() == 0 ? "company" : "personal";
        if (model.getId() != -1) {
            contactsModel.setId(model.getId());
        }
        contactsModel.setType(cstr);
        contactsModel.setFirstName(model.getFirstname());
        contactsModel.setLastName(model.getLastname());
        contactsModel.setCompany(model.getCompany());
        contactsModel.setCountry(model.getCountry());
        contactsModel.setState(model.getState());
        contactsModel.setCity(model.getCity());
        contactsModel.setEmail(model.getEmail());
        contactsModel.setZipCode(model.getZipcode());
        contactsModel.setStreet(model.getStreet());
        contactsModel.setRemark(model.getRemark());
        if (CollectionUtils.isNotEmpty(model.getPhoneBookModels())) {
            List<Integer> list = new ArrayList<>();
            for (PhoneBookModel phoneBook : model.getPhoneBookModels()) {
                list.add(phoneBook.getId());
            }
            contactsModel.setPhonebook_id_list(list);
        }
        // Always emits all nine number slots in a fixed order, each tagged with its server field
        // name, including slots whose number is empty or null.
        List<NumberListItem> nums = new ArrayList<>();
        NumberListItem item = new NumberListItem();
        item.setNumber(model.getMobile());
        item.setNumType("mobile_number");
        nums.add(item);

        item = new NumberListItem();
        item.setNumber(model.getMobile2());
        item.setNumType("mobile_number2");
        nums.add(item);

        item = new NumberListItem();
        item.setNumber(model.getBusinessnum());
        item.setNumType("business_number");
        nums.add(item);

        item = new NumberListItem();
        item.setNumber(model.getBusinessnum2());
        item.setNumType("business_number2");
        nums.add(item);

        item = new NumberListItem();
        item.setNumber(model.getBusinessfax());
        item.setNumType("business_fax");
        nums.add(item);

        item = new NumberListItem();
        item.setNumber(model.getHomenum());
        item.setNumType("home_number");
        nums.add(item);

        item = new NumberListItem();
        item.setNumber(model.getHomenum2());
        item.setNumType("home_number2");
        nums.add(item);

        item = new NumberListItem();
        item.setNumber(model.getHomefax());
        item.setNumType("home_fax");
        nums.add(item);

        item = new NumberListItem();
        item.setNumber(model.getOthernum());
        item.setNumType("other_number");
        nums.add(item);
        contactsModel.setNumberList(nums);
        return contactsModel;
    }

    /**
     * Serialises the model that toPSeriesModel builds, using fastjson's default settings.
     */
    public String toJsonString(ContactsModel model) {
        return JSON.toJSONString(toPSeriesModel(model));
    }


    /**
     * Used for request type fields: -1 maps to personal, 0 to company, and anything else to all.
     */
    String contactsTypeName(int type) {
        String cstr;
        switch (type) {
            case -1:
                cstr = "personal";
                break;

            case 0:
                cstr = "company";
                break;

            default:
                cstr = "all";
        }
        return cstr;
    }


    /**
     * Any type other than company, including a missing type, becomes -1 before buildContact
     * receives it.
     */
    public ContactsModel parseContact(Object obj) {
        JSONObject item = (JSONObject) obj;
        final String type = item.getString("type");
        int contactsType = 0;
        if (!"company".equals(type)) {
            contactsType = -1;
        }
        return buildContact(contactsType, obj);
    }


    /**
     * Turns a comma-separated id list such as "4,9" into [4, 9], or a single id such as "7" into
     * [7], then writes phoneBookId for those contacts through the DAO. Integer.valueOf throws
     * NumberFormatException for any part that is not a plain integer, such as " 9" or an empty
     * segment.
     */
    void updatePhoneBookMembership(String ids, int phoneBookId) {
        List<Integer> list = new ArrayList<>();
        if (ids.contains(",")) {
            String[] chars = ids.split(",");
            for (String c : chars) {
                list.add(Integer.valueOf(c));
            }
        } else {
            final Integer id = Integer.valueOf(ids);
            list.add(id);
        }
        AppDatabase.getInstance().getDb().contactsDao().updatePhoneBookIds(phoneBookId, list);
    }

    /**
     * Sends the same fields as searchCompanyContacts but with no type or scope, to the dial-pad
     * match endpoint. On errcode 0 only total and list are filled; errcode is copied for any
     * parsed body.
     */
    public ContactPage dialPadMatch(String searchVal, int page, int pageSize) {
        ContactPage contactPage = new ContactPage(-1);
        JSONObject json = new JSONObject();
        ExtensionModel extensionModel = ExtensionManager.getInstance().getLoginExtension();
        if (extensionModel != null) {
            json.put("extension", extensionModel.getExtension());
        }
        json.put("search_value", searchVal);
        json.put("page", page);
        json.put("page_size", pageSize);
        json.put("sort_by", "contact_name");
        json.put("order_by", "asc");

        ResultModel result = SdkApiHolder.getInstance().getSdkApi().dialPadMatchPSeriesContacts(json.toJSONString());
        if (result != null && result.getCode() == 0) {
            String resStr = result.getObject().toString();
            Logger.info("dialPadMatchPSeriesContacts searchVal:%s resultStr:%s", searchVal, resStr);
            if (!TextUtils.isEmpty(resStr)) {
                JSONObject object = JSON.parseObject(resStr);
                int errcode = object.getIntValue("errcode");
                if (errcode == 0) {

                    int total = object.getIntValue("total_number");

                    List<ContactsModel> list = new ArrayList<>();
                    JSONArray array = object.getJSONArray("data");
                    if (CollectionUtils.isNotEmpty(array)) {
                        for (Object obj : array) {
                            list.add(parseContact(obj));
                        }
                    }
                    contactPage.setTotal(total);
                    contactPage.setList(list);
                }
                contactPage.setErrcode(errcode);
            }
        }
        return contactPage;
    }

    /**
     * Runs on the contacts search pool. Exceptions go to handleCrash and are not rethrown. The
     * finally block removes the first contacts search task in every case, matching the
     * submitContactsSearchTask call in findContactByNumber.
     */
    private Void searchNumberByRemote(String number, boolean isCallLog) throws Exception {

        try {
            ContactsModel contactsModel = exactMatchByNumber(number);
            // Scheduled even when no match is found, so updateCallInfo can still mark the number
            // in the local table.
            scheduleCallInfoUpdate(number, isCallLog, contactsModel);
        } catch (Exception e) {
            AppEnvironment.handleCrash(e, "searchNumberByRemote");
        } finally {

            ThreadPoolManager.getInstance().removeFirstContactsSearchTask();
        }


        return null;
    }

    /**
     * Returns the local match at once, using the call-log query when isCallLog is true. On a local
     * miss, if any contacts permission is held, it queues a remote search and still returns null;
     * the remote result arrives later through the database and posted events, not through this
     * return value.
     */
    public ContactsModel findContactByNumber(String number, boolean isCallLog) {
        final ContactsModel contactsModel;
        if (isCallLog) {
            contactsModel = AppDatabase.getInstance().getDb().contactsDao().queryByCallNumber(number);
        } else {
            contactsModel = AppDatabase.getInstance().getDb().contactsDao().queryByNumber(number);
        }
        if (contactsModel == null &&  ContactsManager.getInstance().hasAnyPermission()) {
            FutureTask<Void> task = new FutureTask<>(() -> searchNumberByRemote(number, isCallLog));
            ThreadPoolManager.getInstance().submitContactsSearchTask(task);

        }
        return contactsModel;
    }

    /**
     * Numbers the server answered with errcode 60001; Vector synchronises contains and add across
     * the pool threads. Entries remain until reset.
     */
    private final Vector<String> unmatchedNumbers = new Vector<>();

    /**
     * A synchronous server lookup by exact number. A number already in unmatchedNumbers returns
     * null with no request. Errcode 60001 records the number, and every other failure returns null
     * without recording it.
     */
    public ContactsModel exactMatchByNumber(String number) {

        if(unmatchedNumbers.contains(number)){
            Logger.info("exactMatchPSeriesContacts 号码:%s在Contacts中搜索不到,不再重复搜索",number);
            return null;
        }

        JSONObject json = new JSONObject();
        ExtensionModel extensionModel = ExtensionManager.getInstance().getLoginExtension();
        if (extensionModel != null) {
            json.put("extension", extensionModel.getExtension());
        }
        json.put("number", number);
        ResultModel result = SdkApiHolder.getInstance().getSdkApi().exactMatchPSeriesContacts(json.toJSONString());
        if (result != null && result.getCode() == 0) {
            String resStr = result.getObject().toString();
            if (!TextUtils.isEmpty(resStr)) {
                JSONObject object = JSON.parseObject(resStr);
                int errcode = object.getIntValue("errcode");
                if (errcode == 0) {

                    JSONObject item = object.getJSONObject("data");
                    // Overwrites whatever type the server sent, so parseContact always passes 0 to
                    // buildContact for these results.
                    item.put("type", "company");
                    return parseContact(item);
                } else if (errcode == 60001) {
                    Logger.info("exactMatchPSeriesContacts 号码:%s在Contacts中搜索不到,加入不搜索的队列",number);
                    unmatchedNumbers.add(number);
                }
            }
        }
        return null;
    }

    /**
     * Runs on the call task pool after a remote lookup. With no contact, it writes 0 through
     * updateByNumber for the number. Otherwise it stores the contact with data type 1, then either
     * triggers a CDR sync when the lookup was not for a call log, or refreshes names on live calls
     * when it was. The finally block always removes the first call task, matching submitCallTask
     * in scheduleCallInfoUpdate.
     */
    private static Void updateCallInfo(ContactsModel contactsModel, boolean isCallLog, String number) throws Exception {

        try {

            if (contactsModel == null) {

                AppDatabase.getInstance().getDb().contactsDao().updateByNumber(0, number);
                return null;
            }

            if (!isCallLog) {
                contactsModel.setDataType(1);
                AppDatabase.getInstance().getDb().contactsDao().insert(contactsModel);
                CallLogManager.getInstance().syncCdr();
                return null;
            }

            contactsModel.setDataType(1);
            AppDatabase.getInstance().getDb().contactsDao().insert(contactsModel);

            // With no active call there is nothing more to rename.
            if (!CallManager.getInstance().hasCalls()) {
                return null;
            }

            List<InCallModel> callList = CallManager.getInstance().getCallList();


            ConferenceModel conference = ConferenceManager.getInstance().getCurrentConference();

            // The call is treated as an ordinary one when there is no current conference or the
            // first call has no conference id; only the first call in the list is checked.
            if (conference == null || TextUtils.isEmpty(callList.get(0).getConfId())) {//非多方通话
                // Every call whose number equals the looked-up number is renamed, tagged with the
                // contact's company when one is set, and re-posted so listeners refresh.
                for (InCallModel call : callList) {
                    if (Objects.equals(call.getCallNumber(), number)) {


                        call.setCallName(CallManager.getInstance().formatCallName(call.getCallName(), contactsModel.getDisplayName(), call.isCallOut()));

                        if (!TextUtils.isEmpty(contactsModel.getCompany())) {
                            call.setCompany(contactsModel.getCompany());
                        }
                        EventBus.getDefault().post(new CallStateChangedEvent(call));

                        Logger.debug("searchNumberByRemote:%s", call.toString());
                    }
                }
            } else {

                List<ConferenceMemberModel> memberList = conference.getMemberList();
                if (CollectionUtils.isNotEmpty(memberList)) {

                    for (ConferenceMemberModel member : memberList) {
                        // Members are matched on their original number; each match gets the
                        // contact's name and photo JSON, and an event carrying its unchanged
                        // status.
                        if (Objects.equals(member.getOriginalNumber(), number)) {
                            member.setName(contactsModel.getDisplayName());
                            member.setPhotoUri(AppManager.getContactsPhotoJson(contactsModel));


                            ConferenceStatusEvent statusEvent = new ConferenceStatusEvent(conference.getConferenceId(), member.getOriginalNumber(), member.getStatus());
                            EventBus.getDefault().post(statusEvent);
                        }
                    }

                }
            }
        } catch (Exception e) {
            AppEnvironment.handleCrash(e, "updateCallInfo");
        } finally {
            ThreadPoolManager.getInstance().removeFirstCallTask();
        }
        return null;
    }

    /**
     * Moves the database write and call renaming onto the call task pool, separate from the search
     * pool thread that found the contact.
     */
    private void scheduleCallInfoUpdate(String number, boolean isCallLog, ContactsModel model) {
        FutureTask<Void> task = new FutureTask<>(() -> updateCallInfo(model, isCallLog, number));
        ThreadPoolManager.getInstance().submitCallTask(task);
    }
}
