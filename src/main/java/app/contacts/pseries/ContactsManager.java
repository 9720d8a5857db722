/*
 * Serves contact lists, searches, favorites and group tabs to the UI from one lazily created
 * singleton. Reads go either to a data-source strategy or to the local database through
 * contactsDao. The strategy is chosen by whether the login reports a supported server. The rows it
 * returns are turned into sorted AlphaListItem rows, either one per contact or one per phone
 * number. Favorites are added, removed and listed through blocking SDK API calls and then mirrored
 * into local rows. The selected group, the limit flag and the company permission all come from the
 * single ContactsVersionModel record, which many methods read again on each call.
 */
package app.contacts.pseries;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.daren.ring.R;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.main.directory.SearchRequest;
import com.jaltalin.linkus.business.main.directory.SearchResult;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItemComparator;
import com.jaltalin.linkus.libs.widget.alphalistview.PinyinModel;
import com.jaltalin.linkus.model.ContactsModel;
import com.jaltalin.linkus.model.ContactsVersionModel;
import com.jaltalin.linkus.model.PhoneBookModel;
import com.jaltalin.linkus.model.ResultModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import app.config.general.GeneralConfigManager;
import app.db.AppDatabase;
import org.greenrobot.eventbus.EventBus;
import log.Logger;
import app.login.CommonVersionManager;
import app.login.LoginManager;
import app.login.SdkApiHolder;
import app.support.AppManager;

public class ContactsManager {
    /**
     * Double-checked locking: volatile ensures that a thread which sees a non-null reference also
     * sees a fully constructed instance.
     */
    private static volatile ContactsManager instance;
    /**
     * Strategy cached by getDataSource; null means it is chosen again on the next call.
     */
    private PSeriesContactsSearcher dataSource;
    private boolean multiSelect = false;
    /**
     * -1 means no selection; the manager only stores this value for callers and never reads it
     * itself.
     */
    private int selectedIndex = -1;


    public static ContactsManager getInstance() {
        // The first check avoids taking the lock once the instance exists. The second check,
        // inside the lock, stops two racing threads from each creating an instance.
        if (instance == null) {
            synchronized (ContactsManager.class) {
                if (instance == null) {
                    instance = new ContactsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Dropping the cached strategy makes the next getDataSource call re-evaluate isSupportedServer
     * and build a fresh strategy.
     */
    public void resetDataSource() {
        dataSource = null;
    }

    public PSeriesContactsSearcher getDataSource() {
        if(dataSource == null) {
            // Supported servers get the P-series strategy and all others the S-series strategy.
            // The choice sticks until resetDataSource is called.
            dataSource = LoginManager.getInstance().isSupportedServer() ? new PSeriesContactsStrategy() : new SSeriesContactsStrategy();
        }
        return dataSource;
    }

    /**
     * Applies one pushed favorite change. Null input returns at once and posts no event. Example:
     * {"type":"company","action":1,"contacts_id":7} with the limit not reached calls
     * updateFavorite(7, 0, 1). The same input with the limit reached only resets the data source.
     */
    public void onFavoriteChanged(Object object) {
        if (object == null) {
            return;
        }
        String jsonStr = object.toString();
        Logger.info("syncFavoriteEventChange jsonStr:" + jsonStr);
        JSONObject jsonObject = JSON.parseObject(jsonStr);
        // Objects.equals tolerates a missing "type" key, which is then treated as a company entry.
        boolean isPerson = Objects.equals(jsonObject.getString("type"), "personal");
        // Personal entries are always written locally. Company entries are written only while the
        // contact limit is not reached.
        if (isPerson || !isLimitReached()) {
            // fastjson's getIntValue yields 0 for a missing key, so an absent action counts as
            // un-favoriting and an absent id targets id 0.
            int action = jsonObject.getIntValue("action");
            int contacts_id = jsonObject.getIntValue("contacts_id");
            // 更新是否为常用联系人
            int isFavorite = 0;
            if (action == 1) {
                isFavorite = 1;
            }
            // The second argument is the contacts type: -1 for personal and 0 for company. The
            // same encoding is used by addFavorite and syncFavorites.
            AppDatabase.getInstance().getDatabase().contactsDao().updateFavorite(contacts_id,
                    isPerson ? -1 : 0, isFavorite);
        } else {
            // Past the limit, company changes are not applied row by row; the strategy's cached
            // state is reset instead.
            getDataSource().reset();
        }

        // Posted on both branches, so listeners hear about every non-null change whether or not a
        // row was updated.
        EventBus.getDefault().post("favorite同步结束");
    }

    public int getSortedPosition(ContactsModel contactsModel, String startStr) {
        // Delegates to the strategy's updateNumber and returns its int unchanged.
        return getDataSource().updateNumber(contactsModel, startStr);
    }

    /**
     * isNeedSide selects the sectioned form with group-boundary flags; otherwise the result is a
     * plain sorted list.
     */
    public List<? extends AlphaListItem> buildItems(List<ContactsModel> contactsModelList, boolean isNeedSide) {
        if (isNeedSide) {
            return buildIndexedItems(contactsModelList);
        } else {
            return buildListItems(contactsModelList);
        }
    }

    /**
     * One type-4 row per contact, sorted with AlphaListItemComparator. Null or empty input yields
     * an empty list, never null.
     */
    private List<? extends AlphaListItem> buildListItems(List<ContactsModel> contactsModelList) {
        ArrayList<AlphaListItem> alphaListItems = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(contactsModelList)) {
            for (ContactsModel contactsModel : contactsModelList) {
                AlphaListItem alphaListItem = new AlphaListItem();
                alphaListItem.setName(contactsModel.getDisplayName());
                alphaListItem.setSortLetters(contactsModel.getSortLetters());
                alphaListItem.setContactsModel(contactsModel);
                alphaListItem.setType(4);
                alphaListItems.add(alphaListItem);
            }
            Collections.sort(alphaListItems, new AlphaListItemComparator());
        }
        return alphaListItems;
    }

    /**
     * Builds the same sorted rows as buildListItems, then marks where each letter group starts and
     * ends.
     */
    private List<? extends AlphaListItem> buildIndexedItems(List<ContactsModel> contactsModelList) {
        ArrayList<AlphaListItem> alphaListItems = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(contactsModelList)) {
            for (ContactsModel contactsModel : contactsModelList) {
                AlphaListItem alphaListItem = new AlphaListItem();
                alphaListItem.setName(contactsModel.getDisplayName());
                alphaListItem.setSortLetters(contactsModel.getSortLetters());
                alphaListItem.setContactsModel(contactsModel);
                alphaListItem.setType(4);
                alphaListItems.add(alphaListItem);
            }
            Collections.sort(alphaListItems, new AlphaListItemComparator());
            String lastLetter = null;
            AlphaListItem lastItem = null;
            // Example with letters A, A, B: row 0 and row 2 are marked first-in-group and row 1
            // last-in-group. The final row is not marked last here.
            for (AlphaListItem alphaListItem : alphaListItems) {
                // An empty letter leaves lastLetter empty, so the following row is also treated as
                // a group start and no previous row is closed.
                if (TextUtils.isEmpty(lastLetter)) {
                    alphaListItem.setFirstInGroup(true);
                    lastLetter = alphaListItem.getLetter();
                } else if (!Objects.equals(lastLetter, alphaListItem.getLetter())) {
                    alphaListItem.setFirstInGroup(true);
                    // Safe to dereference because this branch runs only after the first pass has
                    // set lastItem.
                    lastItem.setLastInGroup(true);
                    lastLetter = alphaListItem.getLetter();
                }
                lastItem = alphaListItem;
            }
            // Runs after the boundary pass, so it receives the fully flagged and sorted list.
            AppManager.selectLastItem(alphaListItems);
        }
        return alphaListItems;
    }

    /**
     * Emits one row per non-empty number field in a fixed order, from business number through
     * other number. Each row's label comes from contactsLabelResIds at the matching index. Email
     * and company rows are appended only when includeEmail is true. Example: a contact with only a
     * mobile and a home number yields two rows labelled with indexes 2 and 4. A contact with no
     * numbers yields an empty list.
     */
    public List<AlphaListItem> expandPhoneNumbers(ContactsModel contactsModel, boolean includeEmail) {
        List<AlphaListItem> contactsItems = new ArrayList<>();
        // A single PinyinModel instance is shared by every row of this contact, so changing it
        // through one row affects them all.
        PinyinModel pinyinModel = new PinyinModel();
        String displayName = contactsModel.getDisplayName();
        // Sort letters must be non-empty, since charAt(0) is read without a check.
        pinyinModel.setSortLetter(contactsModel.getSortLetters().charAt(0));
        pinyinModel.setPinyin(contactsModel.getDisplayNamePinyin());
        pinyinModel.setAcronym(contactsModel.getDisplayNameAcronym());
        pinyinModel.setPinyinNum(contactsModel.getDisplayNamePinyinNum());
        pinyinModel.setAcronymNum(contactsModel.getDisplayNameAcronymNum());
        // The stored position value is a JSON array of integers, parsed into the list the pinyin
        // matcher uses.
        pinyinModel.setPinyinPosition((ArrayList) JSON.parseArray(contactsModel.getDisplayNamePinyinPosition(), Integer.class));
        if (!TextUtils.isEmpty(contactsModel.getBusinessnum())) {
            AlphaListItem alphaListItem = new AlphaListItem();
            alphaListItem.setName(displayName);
            alphaListItem.setPinyinModel(pinyinModel);
            alphaListItem.setNumber(contactsModel.getBusinessnum());
            alphaListItem.setContactsModel(contactsModel);
            alphaListItem.setLabelRes(contactsLabelResIds[0]);
            alphaListItem.setType(4);
            contactsItems.add(alphaListItem);
        }
        if (!TextUtils.isEmpty(contactsModel.getBusinessnum2())) {
            AlphaListItem alphaListItem = new AlphaListItem();
            alphaListItem.setName(displayName);
            alphaListItem.setPinyinModel(pinyinModel);
            alphaListItem.setNumber(contactsModel.getBusinessnum2());
            alphaListItem.setContactsModel(contactsModel);
            alphaListItem.setLabelRes(contactsLabelResIds[1]);
            alphaListItem.setType(4);
            contactsItems.add(alphaListItem);
        }
        if (!TextUtils.isEmpty(contactsModel.getMobile())) {
            AlphaListItem alphaListItem = new AlphaListItem();
            alphaListItem.setName(displayName);
            alphaListItem.setPinyinModel(pinyinModel);
            alphaListItem.setNumber(contactsModel.getMobile());
            alphaListItem.setContactsModel(contactsModel);
            alphaListItem.setLabelRes(contactsLabelResIds[2]);
            alphaListItem.setType(4);
            contactsItems.add(alphaListItem);
        }
        if (!TextUtils.isEmpty(contactsModel.getMobile2())) {
            AlphaListItem alphaListItem = new AlphaListItem();
            alphaListItem.setName(displayName);
            alphaListItem.setPinyinModel(pinyinModel);
            alphaListItem.setNumber(contactsModel.getMobile2());
            alphaListItem.setContactsModel(contactsModel);
            alphaListItem.setLabelRes(contactsLabelResIds[3]);
            alphaListItem.setType(4);
            contactsItems.add(alphaListItem);
        }
        if (!TextUtils.isEmpty(contactsModel.getHomenum())) {
            AlphaListItem alphaListItem = new AlphaListItem();
            alphaListItem.setName(displayName);
            alphaListItem.setPinyinModel(pinyinModel);
            alphaListItem.setNumber(contactsModel.getHomenum());
            alphaListItem.setContactsModel(contactsModel);
            alphaListItem.setLabelRes(contactsLabelResIds[4]);
            alphaListItem.setType(4);
            contactsItems.add(alphaListItem);
        }
        if (!TextUtils.isEmpty(contactsModel.getHomenum2())) {
            AlphaListItem alphaListItem = new AlphaListItem();
            alphaListItem.setName(displayName);
            alphaListItem.setPinyinModel(pinyinModel);
            alphaListItem.setNumber(contactsModel.getHomenum2());
            alphaListItem.setContactsModel(contactsModel);
            alphaListItem.setLabelRes(contactsLabelResIds[5]);
            alphaListItem.setType(4);
            contactsItems.add(alphaListItem);
        }
        if (!TextUtils.isEmpty(contactsModel.getBusinessfax())) {
            AlphaListItem alphaListItem = new AlphaListItem();
            alphaListItem.setName(displayName);
            alphaListItem.setPinyinModel(pinyinModel);
            alphaListItem.setNumber(contactsModel.getBusinessfax());
            alphaListItem.setContactsModel(contactsModel);
            alphaListItem.setLabelRes(contactsLabelResIds[6]);
            alphaListItem.setType(4);
            contactsItems.add(alphaListItem);
        }
        if (!TextUtils.isEmpty(contactsModel.getHomefax())) {
            AlphaListItem alphaListItem = new AlphaListItem();
            alphaListItem.setName(displayName);
            alphaListItem.setPinyinModel(pinyinModel);
            alphaListItem.setNumber(contactsModel.getHomefax());
            alphaListItem.setContactsModel(contactsModel);
            alphaListItem.setLabelRes(contactsLabelResIds[7]);
            alphaListItem.setType(4);
            contactsItems.add(alphaListItem);
        }
        if (!TextUtils.isEmpty(contactsModel.getOthernum())) {
            AlphaListItem alphaListItem = new AlphaListItem();
            alphaListItem.setName(displayName);
            alphaListItem.setPinyinModel(pinyinModel);
            alphaListItem.setNumber(contactsModel.getOthernum());
            alphaListItem.setContactsModel(contactsModel);
            alphaListItem.setLabelRes(contactsLabelResIds[8]);
            alphaListItem.setType(4);
            contactsItems.add(alphaListItem);
        }
        if (includeEmail && !TextUtils.isEmpty(contactsModel.getEmail())) {
            AlphaListItem alphaListItem = new AlphaListItem();
            alphaListItem.setName(displayName);
            alphaListItem.setPinyinModel(pinyinModel);
            alphaListItem.setNumber(contactsModel.getEmail());
            alphaListItem.setContactsModel(contactsModel);
            alphaListItem.setLabelRes(R.string.feedback_email);
            alphaListItem.setType(4);
            contactsItems.add(alphaListItem);
        }
        // The company name is placed in the number slot, labelled as company, so it can match and
        // display like a number.
        if (includeEmail && !TextUtils.isEmpty(contactsModel.getCompany())) {
            AlphaListItem alphaListItem = new AlphaListItem();
            alphaListItem.setName(displayName);
            alphaListItem.setPinyinModel(pinyinModel);
            alphaListItem.setNumber(contactsModel.getCompany());
            alphaListItem.setContactsModel(contactsModel);
            alphaListItem.setLabelRes(R.string.contacts_company);
            alphaListItem.setType(4);
            contactsItems.add(alphaListItem);
        }
        return contactsItems;
    }

    public int getContactPosition(ContactsModel contactsModel) {
        // Delegates to the strategy's deleteContact and returns its int result.
        return getDataSource().deleteContact(contactsModel);
    }

    public ResultModel saveContact(ContactsModel contactsModel) {
        // Delegates saving to the strategy and returns its ResultModel unchanged.
        return getDataSource().saveContact(contactsModel);
    }

    /**
     * Past the limit, the lookup goes to the strategy, which is the only branch that uses
     * isNumberField. Otherwise it queries the local database. Supported servers use the
     * phone-book-aware query when the feature is on but PhoneBookManager holds no phone books, and
     * the plain number query otherwise. Unsupported servers search local entries only.
     */
    public ContactsModel findContact(String phoneNumber, boolean isNumberField) {
        if (isLimitReached()) {
            return getDataSource().findContactByNumber(phoneNumber, isNumberField);
        } else {
            if(LoginManager.getInstance().isSupportedServer()) {
                if (LoginManager.getInstance().isPhoneBookEnabled()
                        && !CollectionUtils.isNotEmpty(PhoneBookManager.getInstance().getAllPhoneBooks())) {
                    return AppDatabase.getInstance().getDatabase().contactsDao().findByNumberWithPhoneBooks(phoneNumber);
                }
                return AppDatabase.getInstance().getDatabase().contactsDao().findByNumber(phoneNumber);
            } else {
                return AppDatabase.getInstance().getDatabase().contactsDao().findLocalByNumber(phoneNumber);
            }
        }
    }

    public ContactsModel getContactByPosition(int sortedPosition, int displayPosition) {
        return getDataSource().getContactAt(sortedPosition, displayPosition);
    }

    /**
     * Blocking API call that marks the contact as a favorite on the server; the local database is
     * not touched. It returns true only when the call succeeds and the response's errcode is
     * exactly 0. A missing errcode gives false.
     */
    public boolean addFavorite(ContactsModel contactsModel) {
        boolean isSuccess = false;
        JSONObject param = new JSONObject();
        param.put("contacts_id", contactsModel.getId());
        // Contacts type -1 is sent as "personal" and any other value as "company".
        param.put("type", contactsModel.getContactsType() == -1 ? "personal" : "company");
        ResultModel result = SdkApiHolder.getInstance().getSdkApi().goApiByExtIdOperateBlock("contacts/favoriteadd", param);
        if (result != null && result.isSuccess()) {
            Logger.debug("保存常用联系人返回:" + result.getObject().toString());
            JSONObject responseJson = JSON.parseObject(result.getObject().toString());
            Integer errcode = responseJson.getInteger("errcode");
            if (errcode != null && errcode == 0) {
                isSuccess = true;
            }
        }

        return isSuccess;
    }

    /**
     * Mirror of addFavorite against the removal endpoint, with the same parameters and the same
     * success rule.
     */
    public boolean removeFavorite(ContactsModel contactsModel) {
        boolean isSuccess = false;
        JSONObject param = new JSONObject();
        param.put("contacts_id", contactsModel.getId());
        param.put("type", contactsModel.getContactsType() == -1 ? "personal" : "company");
        ResultModel result = SdkApiHolder.getInstance().getSdkApi().goApiByExtIdOperateBlock("contacts/favoritedel", param);
        if (result != null && result.isSuccess()) {
            Logger.debug("删除常用联系人返回:" + result.getObject().toString());
            JSONObject responseJson = JSON.parseObject(result.getObject().toString());
            Integer errcode = responseJson.getInteger("errcode");
            if (errcode != null && errcode == 0) {
                isSuccess = true;
            }
        }

        return isSuccess;
    }

    /**
     * Indexes 0 to 8 must stay aligned with the nine number fields checked in order by
     * expandPhoneNumbers. Reordering either side mislabels the rows.
     */
    public static final int[] contactsLabelResIds = new int[]{
            R.string.contacts_work, R.string.contacts_work2, R.string.cdr_mobile, R.string.contacts_mobile2,
            R.string.contacts_home, R.string.contacts_home2, R.string.contacts_work_fax, R.string.contacts_home_fax,
            R.string.public_other
    };

    public boolean isMultiSelect() {
        return multiSelect;
    }

    /**
     * Returns false whenever contacts are disabled or the server is unsupported. Otherwise the
     * stored version record's flag decides. With no record, the value from CommonVersionManager is
     * used and counts as reached only when it equals 1.
     */
    public boolean isLimitReached() {
        if (!isContactsEnabled()) {
            return false;
        }

        if (!LoginManager.getInstance().isSupportedServer()) {
            return false;
        }

        ContactsVersionModel contactsVersionModel = AppDatabase.getInstance().getDatabase().contactsVersionDao().get();
        if (contactsVersionModel != null) {
            return contactsVersionModel.isReachLimit();
        } else {
            int reachLimit = CommonVersionManager.getInstance().getPbReachLimit();
            return reachLimit > -1 && reachLimit == 1;
        }
    }

    public boolean isContactsEnabled() {
        // Delegates to the strategy's hasMoreData. Most entry points use this result as their
        // enabled gate.
        return getDataSource().hasMoreData();
    }

    public void clearContactsVersion() {
        // Once this runs, isLimitReached falls back to CommonVersionManager and the group
        // resolvers behave as if no record had been saved.
        AppDatabase.getInstance().getDatabase().contactsVersionDao().deleteAll();
    }

    /**
     * Wraps the constraint in % for a LIKE containment match, so "li" becomes "%li%". Search type
     * 0 is used and each hit is expanded with email and company rows. Returns null, not an empty
     * list, when nothing matches.
     */
    public List<AlphaListItem> searchAllItems(String constraint) {
        List<AlphaListItem> alphaListItems = null;
        List<ContactsModel> contactsModelList = queryByType("%" + constraint + "%", 0);
        if (CollectionUtils.isNotEmpty(contactsModelList)) {
            alphaListItems = new ArrayList<>();
            for (ContactsModel contactsModel : contactsModelList) {
                alphaListItems.addAll(expandPhoneNumbers(contactsModel, true));
            }
            Collections.sort(alphaListItems, new AlphaListItemComparator());
        }
        return alphaListItems;
    }

    /**
     * Pages through the strategy's company search. When needName is false, true is passed as the
     * third argument, and email and company rows are also left out. A nonzero errcode returns an
     * empty list that carries the errcode. The page is complete when the offset comes back as -1.
     */
    public SearchResult loadFilteredPage(SearchRequest searchRequest, boolean needName, boolean allContacts) {
        int searchType = searchRequest.getType();
        ContactPage page = getDataSource().searchCompanyPage(searchRequest.getKeyword(),
                searchRequest.getPage(), !needName, allContacts);
        List<AlphaListItem> alphaListItems = new ArrayList<>();
        SearchResult searchResult = new SearchResult(alphaListItems, page.getPageSize(), page.getErrcode());
        if (page.getErrcode() == 0) {
            searchResult.setComplete(page.getOffset() == -1);
            if (CollectionUtils.isNotEmpty(page.getList())) {
                for (ContactsModel contactsModel : page.getList()) {
                    alphaListItems.addAll(expandPhoneNumbers(contactsModel, needName));
                }
                Collections.sort(alphaListItems, new AlphaListItemComparator());
            }
        }

        // Set whatever the outcome, so even a failed result reports the request's type.
        searchResult.setSelectedIndex(searchType);
        return searchResult;
    }

    /**
     * Dial-pad search through the strategy. Rows carry numbers only, with no email or company.
     * Unlike loadFilteredPage, no completion flag is set here.
     */
    public SearchResult loadContactPage(SearchRequest searchRequest) {
        int searchType = searchRequest.getType();
        ContactPage page = getDataSource().searchByDialPad(searchRequest);
        List<AlphaListItem> alphaListItems = new ArrayList<>();
        SearchResult searchResult = new SearchResult(alphaListItems, page.getPageSize(), page.getErrcode());
        if (page.getErrcode() == 0) {
            if (CollectionUtils.isNotEmpty(page.getList())) {
                for (ContactsModel contactsModel : page.getList()) {
                    alphaListItems.addAll(expandPhoneNumbers(contactsModel, false));
                }
                Collections.sort(alphaListItems, new AlphaListItemComparator());
            }
        }
        searchResult.setSelectedIndex(searchType);
        return searchResult;
    }

    /**
     * Name search using search type 1. The query is uppercased before matching.
     */
    public List<AlphaListItem> searchItemsByType2(String constraint) {
        List<AlphaListItem> alphaListItems = null;
        List<ContactsModel> contactsModelList = queryByType("%" + constraint + "%", 1);
        if (CollectionUtils.isNotEmpty(contactsModelList)) {
            alphaListItems = new ArrayList<>();
            for (ContactsModel contactsModel : contactsModelList) {
                alphaListItems.addAll(expandPhoneNumbers(contactsModel, true));
            }
            Collections.sort(alphaListItems, new AlphaListItemComparator());
        }
        return alphaListItems;
    }

    /**
     * Type 3 restricts the keyword search to contacts of type -1, the personal ones.
     */
    public List<AlphaListItem> searchItemsByType3(String constraint) {
        List<AlphaListItem> alphaListItems = null;
        List<ContactsModel> contactsModelList = queryByType("%" + constraint + "%", 3);
        if (CollectionUtils.isNotEmpty(contactsModelList)) {
            alphaListItems = new ArrayList<>();
            for (ContactsModel contactsModel : contactsModelList) {
                alphaListItems.addAll(expandPhoneNumbers(contactsModel, true));
            }
            Collections.sort(alphaListItems, new AlphaListItemComparator());
        }
        return alphaListItems;
    }

    /**
     * Phone-book keyword search using type 4. Each hit has its phone book models attached.
     */
    public List<AlphaListItem> searchItemsByType4(String constraint) {
        List<AlphaListItem> alphaListItems = null;
        List<ContactsModel> contactsModelList = queryByType("%" + constraint + "%", 4);
        if (CollectionUtils.isNotEmpty(contactsModelList)) {
            alphaListItems = new ArrayList<>();
            for (ContactsModel contactsModel : contactsModelList) {
                alphaListItems.addAll(expandPhoneNumbers(contactsModel, true));
            }
            Collections.sort(alphaListItems, new AlphaListItemComparator());
        }
        return alphaListItems;
    }

    /**
     * Runs the same type 4 query as searchItemsByType4, with the same null-when-empty result.
     */
    public List<AlphaListItem> searchPhoneBookItems(String constraint) {
        List<AlphaListItem> alphaListItems = null;
        List<ContactsModel> contactsModelList = queryByType("%" + constraint + "%",
                4);
        if (CollectionUtils.isNotEmpty(contactsModelList)) {
            alphaListItems = new ArrayList<>();
            for (ContactsModel contactsModel : contactsModelList) {
                alphaListItems.addAll(expandPhoneNumbers(contactsModel, true));
            }
            Collections.sort(alphaListItems, new AlphaListItemComparator());
        }
        return alphaListItems;
    }

    /**
     * Returns null for an empty query or an unhandled type. Types 0 to 2 switch to the
     * phone-book-aware DAO variants when the phone book feature is on but PhoneBookManager holds
     * no phone books. Types 1 to 4 uppercase the query.
     */
    private List<ContactsModel> queryByType(String query, int type) {
        List<ContactsModel> contactsModelList = null;
        if (!TextUtils.isEmpty(query)) {
            switch (type) {
                case 0:
                    if (LoginManager.getInstance().isPhoneBookEnabled()
                            && !CollectionUtils.isNotEmpty(PhoneBookManager.getInstance().getAllPhoneBooks())) {
                        contactsModelList = AppDatabase.getInstance().getDatabase().contactsDao().searchWithPhoneBooks(query);
                    }else {
                        contactsModelList = AppDatabase.getInstance().getDatabase().contactsDao().search(query);
                    }
                    break;
                case 1:
                    if (LoginManager.getInstance().isPhoneBookEnabled()
                            && !CollectionUtils.isNotEmpty(PhoneBookManager.getInstance().getAllPhoneBooks())) {
                        contactsModelList = AppDatabase.getInstance().getDatabase().contactsDao().searchByNameWithPhoneBooks(query.toUpperCase());
                    }else {
                        contactsModelList = AppDatabase.getInstance().getDatabase().contactsDao().searchByName(query.toUpperCase());
                    }
                    break;
                case 2:
                    if (LoginManager.getInstance().isPhoneBookEnabled()
                            && !CollectionUtils.isNotEmpty(PhoneBookManager.getInstance().getAllPhoneBooks())) {
                        contactsModelList = AppDatabase.getInstance().getDatabase().contactsDao().searchByKeywordWithPhoneBooks(query.toUpperCase());
                    }else {
                        contactsModelList = AppDatabase.getInstance().getDatabase().contactsDao().searchByKeyword(query.toUpperCase());
                    }
                    break;
                case 3:
                    contactsModelList = AppDatabase.getInstance().getDatabase().contactsDao().searchByType(query.toUpperCase(), -1);
                    break;
                case 4:
                    // The choice between the two queries depends only on whether PhoneBookManager
                    // holds any phone books, not on the feature flag.
                    if (CollectionUtils.isNotEmpty(PhoneBookManager.getInstance().getAllPhoneBooks())) {
                        contactsModelList = AppDatabase.getInstance().getDatabase().contactsDao().searchByKeyword(query.toUpperCase());
                    } else {
                        contactsModelList = AppDatabase.getInstance().getDatabase().contactsDao().searchInPhoneBooks(query.toUpperCase());
                    }
                    if (CollectionUtils.isNotEmpty(contactsModelList)) {
                        for (ContactsModel contactsModel : contactsModelList) {
                            // Looks up phone books for every hit, one call per contact id.
                            // Contacts with no phone books keep their existing models.
                            List<PhoneBookModel> phoneBookModels = PhoneBookManager.getInstance().getPhoneBooksByType(contactsModel.getId());
                            if (CollectionUtils.isNotEmpty(phoneBookModels)) {
                                contactsModel.setPhoneBookModels(phoneBookModels);
                            }
                        }
                    }
                    break;
            }

            // A null result is logged as a count of 0.
            Logger.debug("searchByType contactsCount:%d", contactsModelList == null ? 0 : contactsModelList.size());
            Logger.debug("searchByType result:%s", contactsModelList == null ? "null" : contactsModelList);
        }
        return contactsModelList;
    }

    /**
     * Read-modify-write on the single version record. Other fields survive when a record exists;
     * when none exists, a new one is created holding only this group.
     */
    public void saveSelectedGroup(int contactsGroup) {
        Logger.debug("setSelectContactsGroup contactsGroup=%d", contactsGroup);

        ContactsVersionModel version = AppDatabase.getInstance().getDatabase().contactsVersionDao().get();
        if (version == null) {
            version= new ContactsVersionModel();
        }
        version.setContactsGroup(contactsGroup);
        AppDatabase.getInstance().getDatabase().contactsVersionDao().insert(version);
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /**
     * Only when contacts are enabled: starts the strategy's load, then runs the blocking favorites
     * sync in the same call.
     */
    public void refreshContacts() {
        if (isContactsEnabled()) {
            getDataSource().onLoadStart();
            syncFavorites();
        }
    }

    /**
     * Runs only while the config's favorites flag is set. On a successful response with errcode 0,
     * all local favorites are cleared and then rebuilt from the server's id lists. On any failure,
     * the local rows and the flag are left unchanged, so a later call tries again.
     */
    public void syncFavorites() {
        if (!GeneralConfigManager.getInstance().isContactsFavorite()) {
            Logger.info("syncFavoriteContacts:不需要同步常用联系人");
            return;
        }

        JSONObject param = new JSONObject();
        // Past the limit, only personal favorites are requested.
        if (isLimitReached()) {
            param.put("type", "personal");
        }
        ResultModel result = SdkApiHolder.getInstance().getSdkApi().goApiByExtIdOperateBlock("contacts/favoritelist", param);
        if (result != null && result.isSuccess()) {
            Logger.debug("syncFavoriteContacts:" + result.getObject().toString());
            JSONObject responseJson = JSON.parseObject(result.getObject().toString());
            Integer errcode = responseJson.getInteger("errcode");
            // A missing errcode is treated as a failure, the same as a nonzero one.
            if (errcode == null || errcode != 0)
                return;
            // 清除常用联系人
            AppDatabase.getInstance().getDatabase().contactsDao().clearFavorites();

            // If both arrays are empty or absent, every favorite stays cleared.
            List<Integer> company_ids, personal_ids;
            // 更新公共常用联系人id
            JSONArray company_idsJsonArray = responseJson.getJSONArray("company_ids");
            if (CollectionUtils.isNotEmpty(company_idsJsonArray)) {
                company_ids = company_idsJsonArray.toJavaList(Integer.class);
                AppDatabase.getInstance().getDatabase().contactsDao().setFavorites(company_ids, 0);
            }

            // 更新个人常用联系人id
            JSONArray personal_idsJsonArray = responseJson.getJSONArray("personal_ids");
            if (CollectionUtils.isNotEmpty(personal_idsJsonArray)) {
                personal_ids = personal_idsJsonArray.toJavaList(Integer.class);
                AppDatabase.getInstance().getDatabase().contactsDao().setFavorites(personal_ids, -1);
            }

            // 数据同步完成后，重置标志位
            GeneralConfigManager.getInstance().setContactsFavorite(0);
            EventBus.getDefault().post("contacts同步结束");
        }
    }

    public List<ContactsModel> getAllContacts() {
        // Returns null rather than an empty list while contacts are disabled.
        if (!isContactsEnabled()) {
            return null;
        }

        return AppDatabase.getInstance().getDatabase().contactsDao().getAll();
    }

    public List<ContactsModel> loadContacts(boolean hasPermission) {
        // hasPermission selects the managed-contacts query over the visible-contacts query.
        return hasPermission ? AppDatabase.getInstance().getDatabase().contactsDao().getManagedContacts()
                : AppDatabase.getInstance().getDatabase().contactsDao().getVisibleContacts();
    }

    /**
     * Group ids used here: -3 favorites, -2 all, -1 personal, and other values are phone book or
     * type ids. With phone books enabled, counting goes through countByGroup; otherwise it uses
     * local per-type counts.
     */
    public int countContacts(int folderId, boolean isManager) {
        // -3 is the favorites group
        if (folderId == -3) {
            if (isLimitReached()) {
                // Past the limit, the favorites count is taken from the stored total on phone book
                // row -3, and 0 when that row is absent.
                PhoneBookModel phoneBookModel = AppDatabase.getInstance().getDatabase().phoneBookDao().getById(-3);
                return phoneBookModel == null ? 0 : phoneBookModel.getTotal();
            }
            return countAllContacts();
        }
        if (LoginManager.getInstance().isPhoneBookEnabled()) {
            return countByGroup(folderId, isManager);
        }
        return countLocalContacts(folderId);
    }

    /**
     * Folder -2 counts every local contact; other folders count by type. Past the limit, folder 0
     * takes the strategy's getSearchType value instead, and -2 adds that value to the local count.
     * Example: -2 with 5 local contacts and a value of 20 gives 25.
     */
    private int countLocalContacts(int folderId) {
        int total;
        if (folderId != -2) {
            total = AppDatabase.getInstance().getDatabase().contactsDao().countByType(folderId);
        } else {
            total = AppDatabase.getInstance().getDatabase().contactsDao().countAll();
        }
        if (isLimitReached()) {
            if (folderId != -2) {
                if (folderId == 0) {
                    total = getDataSource().getSearchType();
                }
            } else {
                total += getDataSource().getSearchType();
            }
        }
        return total;
    }

    /**
     * Builds the group tabs, where each ValueHolder's capacity holds the group id. Returns null
     * while contacts are disabled. The favorites tab, when enabled, is inserted last at index 0,
     * ahead of all others.
     */
    public List<ValueHolder> getGroupItems(boolean isManager) {
        if (!isContactsEnabled()) {
            return null;
        }

        List<ValueHolder> tabList = new ArrayList<>();
        int personalCount = AppDatabase.getInstance().getDatabase().contactsDao().countByType(-1);
        // The manager view needs "manage" permission. Otherwise anything except "nopermission" is
        // enough, and a missing record counts as permitted.
        boolean pbEnable = isManager ? hasManagePermission() : hasAnyPermission();
        if (pbEnable) {
            if (LoginManager.getInstance().isPhoneBookEnabled()) {
                List<PhoneBookModel> phoneBookModels = isManager ? AppDatabase.getInstance().getDatabase().phoneBookDao().getManagedPhoneBooks() : AppDatabase.getInstance().getDatabase().phoneBookDao().getVisiblePhoneBooks();
                // With no phone books available for this view, only the personal tab is offered.
                if (!CollectionUtils.isNotEmpty(phoneBookModels)) {
                    tabList.add(new ValueHolder(App.getInstance().getAppContext().getString(R.string.contacts_guide_personal), -1, personalCount, null));
                } else {
                    PhoneBookModel phoneBookModel = PhoneBookManager.getInstance().getPhoneBookById(-2);
                    int managerTotal = 0;
                    int total = 0;
                    if (phoneBookModel != null) {
                        managerTotal = phoneBookModel.getMgrTotal();
                        total = phoneBookModel.getTotal();
                    }
                    // The all-tab count is the manager or visible total from phone book -2 plus
                    // the personal count. Example: mgrTotal 30 and 4 personal contacts give 34 for
                    // a manager.
                    tabList.add(new ValueHolder(App.getInstance().getAppContext().getString(R.string.cdr_contact_all), -2, (isManager ? managerTotal : total) + personalCount, null));
                    tabList.add(new ValueHolder(App.getInstance().getAppContext().getString(R.string.contacts_guide_personal), -1, personalCount, null));
                    for (PhoneBookModel phoneBookNode : phoneBookModels) {
                        tabList.add(new ValueHolder(phoneBookNode.getName(), phoneBookNode.getId(), phoneBookNode.getTotal(), phoneBookNode));
                    }
                }
            } else {
                // These three tabs are created without counts. The override loop below fills them
                // when the strategy reports a value other than -1.
                tabList.add(new ValueHolder(App.getInstance().getAppContext().getString(R.string.cdr_contact_all), -2));
                tabList.add(new ValueHolder(App.getInstance().getAppContext().getString(R.string.contacts_guide_personal), -1));
                tabList.add(new ValueHolder(App.getInstance().getAppContext().getString(R.string.contacts_guide_company), 0));
            }
        } else {
            tabList.add(new ValueHolder(App.getInstance().getAppContext().getString(R.string.contacts_guide_personal), -1, personalCount, null));
        }
        // Without phone books, counts are recomputed from the strategy's value: the all tab gets
        // that value plus the personal count, personal keeps its own count, and every other tab
        // gets the value.
        if (!LoginManager.getInstance().isPhoneBookEnabled() && ContactsManager.getInstance().getDataSource().getSearchType() != -1) {
            int searchType = ContactsManager.getInstance().getDataSource().getSearchType();
            int allCount = searchType + personalCount;
            for (ValueHolder valueHolder : tabList) {
                if (valueHolder.getCapacity() == -2) {
                    valueHolder.setCount(allCount);
                } else if (valueHolder.getCapacity() == -1) {
                    valueHolder.setCount(personalCount);
                } else {
                    valueHolder.setCount(searchType);
                }
            }
        }
        if (GeneralConfigManager.getInstance().isContactsFavorite()) {
            if (isLimitReached()) {
                PhoneBookModel phoneBookModel = AppDatabase.getInstance().getDatabase().phoneBookDao().getById(-3);
                int total = phoneBookModel == null ? 0 : phoneBookModel.getTotal();
                tabList.add(0, new ValueHolder(App.getInstance().getAppContext().getString(R.string.contacts_favorite), -3, total, null));
            } else {
                // Below the limit, the favorites count comes from local favorite rows through
                // countAllContacts.
                tabList.add(0, new ValueHolder(App.getInstance().getAppContext().getString(R.string.contacts_favorite), -3, countAllContacts(), null));
            }
        }
        return tabList;
    }

    /**
     * Requires "manage" permission. With phone books, personal group -1 is editable only when
     * phoneBookDao reports personal entries, and other groups only when no listed phone book has a
     * tag. Without phone books, permission alone is enough. phoneBooks must be non-null on the tag
     * path, since it is iterated.
     */
    public boolean canEditGroup(int group, List<PhoneBookModel> phoneBooks) {
        if (hasManagePermission()) {
            if (LoginManager.getInstance().isPhoneBookEnabled()) {
                if (group == -1) {
                    return AppDatabase.getInstance().getDatabase().phoneBookDao().getPersonalCount() > 0;
                } else {
                    return !hasTaggedPhoneBook(phoneBooks);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public boolean hasManagePermission() {
        // Reads the record again on every call, so permission changes stored in the database take
        // effect immediately.
        ContactsVersionModel contactsVersionModel = AppDatabase.getInstance().getDatabase().contactsVersionDao().get();
        return checkManagePermission(contactsVersionModel);
    }

    protected boolean checkManagePermission(ContactsVersionModel contactsVersionModel) {
        // A missing record or any permission value other than "manage" gives false.
        if (contactsVersionModel != null) {
            if ("manage".equals(contactsVersionModel.getCompanyPermission())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Needs "manage" permission; with phone books enabled, PhoneBookManager must also hold some.
     */
    public boolean isPhoneBookReady() {
        if (hasManagePermission()) {
            if (LoginManager.getInstance().isPhoneBookEnabled()) {
                return PhoneBookManager.getInstance().hasPhoneBooks();
            } else {
                return true;
            }
        }
        return false;
    }

    protected boolean hasAnyPermission() {
        ContactsVersionModel contactsVersionModel = AppDatabase.getInstance().getDatabase().contactsVersionDao().get();
        // A missing record counts as permitted.
        return contactsVersionModel != null ? isPermissionGranted(contactsVersionModel.getCompanyPermission()) : true;
    }

    protected boolean isPermissionGranted(String companyPermission) {
        // Only the exact "nopermission" string denies; null or any other value grants.
        return !"nopermission".equals(companyPermission);
    }

    public boolean hasTaggedPhoneBook(List<PhoneBookModel> phoneBookModels) {
        boolean hasTag = false;
        // Stops at the first non-empty tag. An empty list gives false.
        for (PhoneBookModel phoneBookNode : phoneBookModels) {
            if (!TextUtils.isEmpty(phoneBookNode.getTag())) {
                hasTag = true;
                break;
            }
        }
        return hasTag;
    }

    /**
     * @param isManager 是否管理下联系人
     * @return 0: no tagged phone book selected, 1: tagged and status 1, 2: tagged otherwise
     */
    public int getGroupStatus(boolean isManager) {
        // Only positive ids name a real phone book. All, personal and favorites groups (-2, -1 and
        // -3) return 0, as do a missing phone book or one without a tag.
        if (!LoginManager.getInstance().isPhoneBookEnabled()) {
            return 0;
        }
        int currentGroup = resolveGroup(isManager);
        if (currentGroup <= 0) {
            return 0;
        }
        PhoneBookModel phoneBookModel = PhoneBookManager.getInstance().getPhoneBookById(currentGroup);
        if (phoneBookModel == null) {
            return 0;
        }
        if (TextUtils.isEmpty(phoneBookModel.getTag())) {
            return 0;
        }
        if (phoneBookModel.getStatus() == 1) {
            return 1;
        }
        return 2;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int countCurrentGroup(boolean isManager) {
        // For managers, counting resolves the group first, which may rewrite the stored group as a
        // side effect.
        return countContacts(resolveGroup(isManager), isManager);
    }

    public int resolveGroup(boolean isManager) {
        // The manager view validates and persists the stored group. Other views read it or a
        // default without writing.
        return isManager ? resolveSelectedGroup() : getDefaultGroup();
    }

    /**
     * Starts from the personal count, which is kept for group -1. Ids of 0 and above take that
     * phone book's total, or 0 when it is missing. Other negatives add the manager or visible
     * total of phone book -2. Example: -2 with 4 personal contacts and a total of 30 gives 34.
     */
    private int countByGroup(int type, boolean isManage) {
        int result = AppDatabase.getInstance().getDatabase().contactsDao().countByType(-1);
        if (type > -1) {
            PhoneBookModel phoneBookModel = PhoneBookManager.getInstance().getPhoneBookById(type);
            result = phoneBookModel != null ? phoneBookModel.getTotal() : 0;
        } else if (type != -1){
            PhoneBookModel allPhonebookModel = PhoneBookManager.getInstance().getPhoneBookById(-2);
            if (allPhonebookModel != null) {
                result += isManage ? allPhonebookModel.getMgrTotal() : allPhonebookModel.getTotal();
            }
        }
        return result;
    }

    /**
     * When phone books are enabled but PhoneBookManager reports no contacts for false, company and
     * personal favorites are counted separately and summed. Otherwise a single favorites count is
     * used.
     */
    private int countAllContacts() {
        if (LoginManager.getInstance().isPhoneBookEnabled()
                && !PhoneBookManager.getInstance().hasContacts(false)) {
            return AppDatabase.getInstance().getDatabase().contactsDao().countCompanyFavorites() + AppDatabase.getInstance().getDatabase().contactsDao().countPersonalFavorites();
        }
        return AppDatabase.getInstance().getDatabase().contactsDao().countFavorites();
    }

    /**
     * Reads the stored group and corrects it when it is no longer valid.
     */
    private int resolveSelectedGroup() {
        // With no record: -2 when manager phone books exist (phone books on) or when "manage"
        // permission is held (phone books off), else -1. With a record and phone books on: -2 is
        // kept only while manager phone books exist, -1 is kept, and another id is kept only while
        // that phone book still exists with permission. Otherwise -2 or -1 is chosen. With phone
        // books off, the stored id is kept only with "manage" permission. Every fallback is saved
        // before returning.
        ContactsVersionModel contactsVersionModel = AppDatabase.getInstance().getDatabase().contactsVersionDao().get();
        if (contactsVersionModel == null) {
            if (LoginManager.getInstance().isPhoneBookEnabled()) {
                boolean hasPhoneBooks = CollectionUtils.isNotEmpty(PhoneBookManager.getInstance().getMgrPhoneBooks());
                if (hasPhoneBooks) {
                    saveSelectedGroup(-2);
                    return -2;
                } else {
                    saveSelectedGroup(-1);
                    return -1;
                }
            } else {
                if (hasManagePermission()) {
                    saveSelectedGroup(-2);
                    return -2;
                } else {
                    saveSelectedGroup(-1);
                    return -1;
                }
            }
        } else {
            if (LoginManager.getInstance().isPhoneBookEnabled()) {
                List<PhoneBookModel> phoneBookModels = PhoneBookManager.getInstance().getMgrPhoneBooks();
                boolean hasPhoneBooks = CollectionUtils.isNotEmpty(phoneBookModels);
                if (-2 == contactsVersionModel.getContactsGroup()) {
                    if (hasPhoneBooks) {
                        saveSelectedGroup(-2);
                        return -2;
                    } else {
                        saveSelectedGroup(-1);
                        return -1;
                    }
                } else if (-1 == contactsVersionModel.getContactsGroup()) {
                    saveSelectedGroup(-1);
                    return -1;
                } else {
                    //此需要判断组件是否已删，存在删除情况此处重置
                    if (PhoneBookManager.getInstance().getPhoneBookByIdAndPermission(contactsVersionModel.getContactsGroup(), true) != null) {
                        return contactsVersionModel.getContactsGroup();
                    } else {
                        if (hasPhoneBooks) {
                            saveSelectedGroup(-2);
                            return -2;
                        } else {
                            saveSelectedGroup(-1);
                            return -1;
                        }
                    }
                }
            } else {
                if (hasManagePermission()) {
                    // The stored id is returned without saving; only fallbacks are written.
                    return contactsVersionModel.getContactsGroup();
                } else {
                    saveSelectedGroup(-1);
                    return -1;
                }
            }
        }
    }

    private int getDefaultGroup() {
        // Unlike resolveSelectedGroup, this never writes and never checks that the stored id is
        // still valid.
        ContactsVersionModel contactsVersionModel = AppDatabase.getInstance().getDatabase().contactsVersionDao().get();
        if (contactsVersionModel == null) {
            return hasAnyPermission() ? -2 : -1;
        } else {
            return contactsVersionModel.getContactsGroup();
        }
    }

    /**
     * 获取当前选中tab名称，找不到时重置为第一个tab
     */
    public String getGroupName(boolean isManager) {
        // Scans every tab without breaking, so if two tabs share an id the last label wins.
        // Requires contacts to be enabled, since a null tab list is iterated.
        int currentGroup = resolveGroup(isManager);
        List<ValueHolder> datas = getGroupItems(isManager);
        String name = "";
        for (ValueHolder valueHolder : datas) {
            if (valueHolder.getCapacity() == currentGroup) {
                name = valueHolder.getLabel();
            }
        }
        // When the id matches no tab, the first regular tab is chosen, skipping the favorites tab
        // at index 0 when it is shown. Its id is saved, so later resolves return it.
        if (TextUtils.isEmpty(name)) {
            int firstPosition = GeneralConfigManager.getInstance().isContactsFavorite() ? 1 : 0;
            ValueHolder node = datas.get(firstPosition);
            saveSelectedGroup(node.getCapacity());
            name = node.getLabel();
        }
        return name;
    }

}
