/*
 * Keeps an in-memory list of searchable items, filters it as the user types, and merges in results
 * that arrive later from remote searches. doSearchOperation resets paging and calls
 * queryWithHandler, which by default waits 500 ms and drops any earlier pending query before
 * running SearchFilter. The filter rebuilds the base list when the update flag is set, refreshes
 * the extension, organization and contact segments of allSortModels for the keyword, matches items
 * by pinyin, and hands a SearchResult to the listener. Remote contact pages and message searches
 * run on other threads and report through RemoteSearchChangeEvent; filterContactRemote and
 * filterMessageRemote then fold those results into lastFilterList. Subclasses choose which sources
 * take part by overriding the boolean switch methods.
 */
package com.jaltalin.linkus.business.main.directory;

import android.os.Handler;
import android.text.TextUtils;

import com.daren.ring.R;
import com.netease.nimlib.sdk.team.model.Team;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.im.impl.cache.TeamDataCache;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItemComparator;
import com.jaltalin.linkus.libs.widget.alphalistview.PinyinHelper;
import com.jaltalin.linkus.libs.widget.alphalistview.PinyinModel;
import com.jaltalin.linkus.libs.widget.filter.Filter;
import com.jaltalin.linkus.model.ConferenceModel;
import com.jaltalin.linkus.model.MobileContactModel;
import com.jaltalin.linkus.model.ResultModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import app.contacts.pseries.ContactsManager;
import app.directory.ExtensionManager;
import app.directory.OrganizationManager;
import event.RemoteSearchChangeEvent;
import app.holder.FeatureManager;
import log.Logger;
import app.login.ConferenceManager;
import app.login.ConversationManager;
import app.login.LoginManager;
import app.login.MobileContactCache;
import app.support.AppEnvironment;
import app.threadpool.ThreadPoolManager;

/**
 * 搜索配置类
 */
public abstract class BaseSearchPresenter {
    /**
     * Base list laid out as consecutive segments: extensions (extensionCount items), organization
     * (organizationCount), mobile numbers (mobileCount), third-party contacts (contactsCount),
     * then group chats and meetings from initData. Every insert and clear below computes its index
     * from these counts, so a count that differs from its segment's real size shifts every later
     * segment.
     */
    protected ArrayList<AlphaListItem> allSortModels            = new ArrayList<>();
    /**
     * Matches of the last non-empty keyword, kept before duplicate removal and group marking;
     * keywords that extend it are filtered from here, and remote merges insert into it.
     */
    protected ArrayList<AlphaListItem> lastFilterList           = new ArrayList<>();
    /**
     * Keyword of the previous filtering pass; when it is empty, the next pass scans all of
     * allSortModels.
     */
    private   String                   lastConstraint           = "";
    /**
     * 是否更新数据
     */
    private final AtomicBoolean        isUpdateData             = new AtomicBoolean(false);
    /**
     * 分机数
     */
    protected int                      extensionCount;
    /**
     * 组织架构数量
     */
    protected int                      organizationCount        = 0;
    /**
     * 手机联系人数量
     */
    protected int                      mobileCount;
    /**
     * 第三方联系人数量
     */
    protected int                      contactsCount            = 0;
    /**
     * Next remote contact page to request; reset to 1 by doSearchOperation and advanced only while
     * holding the lock on this, checked against keyword.
     */
    protected int                      currPage                 = 1;
    /**
     * Keyword of the latest search; remote threads compare their request against it to tell
     * whether their page is still current.
     */
    protected String                   keyword                  = "";
    public    FilterCompleteListener           listener;
    /**
     * 处理延迟搜索
     */
    private   DelayQueryTask           delayQueryTask;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
     * the presenter, and that thread must have one.
     */
    private final Handler handler = new Handler();


    /**
     * 从数据库查询第三方联系人
     */
    public abstract List<AlphaListItem> searchContactsFromDB(String keyword);

    /**
     * 搜索所有的聊天信息
     */
    public List<AlphaListItem> searchAllImContent(String keyword) {
        // Default has no IM content; filterModels treats null like an empty list.
        return null;
    }

    /**
     * 执行搜索操作
     * @param keyword 搜索关键字
     */
    public void doSearchOperation(String keyword, int searchType) {
        SearchRequest request;
        // Taken under the same lock the remote threads use, so they see currPage and keyword reset
        // together.
        synchronized (this) {
            currPage = 1;
            this.keyword = keyword;
        }
        // An empty keyword always uses search type 1, whatever searchType was passed.
        if (TextUtils.isEmpty(keyword)) {
            request = new SearchRequest(1, currPage, keyword);
        } else {
            request = new SearchRequest(searchType, currPage, keyword);
        }
        queryWithHandler(request);
    }

    /**
     * 合并远程搜索到的联系人
     */
    public SearchResult filterContactRemote(SearchResult result, String keyword) {
        try {
            ArrayList<AlphaListItem> filterList = new ArrayList<>();
            List<AlphaListItem> searchResults = result.getMatches();
            if (CollectionUtils.isNotEmpty(searchResults)) {
                // Remote matches join the end of the contact segment, and contactsCount grows by
                // their number so later segment arithmetic stays right. Example: 3 extensions, 0
                // organization, 4 mobile and 2 contacts give insert index 9.
                allSortModels.addAll(extensionCount + organizationCount + mobileCount + contactsCount, searchResults);
                contactsCount += searchResults.size();

                int size = searchResults.size();
                for (int i = 0; i < size; i++) {
                    AlphaListItem item = searchResults.get(i);
                    // Each remote item is matched against the keyword with the last flag true,
                    // while the local passes in filterModels pass false; matches collect in
                    // filterList.
                    ContactSearchHelper.getInstance().searchWithPinyin(filterList, keyword, item, isFilterCompany(), true);
                }

                // 更新 lastFilterList，并保持排序
                ArrayList<AlphaListItem> meetingFilterList = getFilterResultByType(lastFilterList, 6);
                ArrayList<AlphaListItem> groupChatFilterList = getFilterResultByType(lastFilterList, 9);
                ArrayList<AlphaListItem> imFilterList = getFilterResultByType(lastFilterList, 10);
                ArrayList<AlphaListItem> messageFilterList = getFilterResultByType(lastFilterList, 17);
                // The insert index is the list size minus the items of types 6, 9, 10 and 17, so
                // when those items trail the list the new contacts land just ahead of them.
                // Example: 12 items including 2 meetings and 3 group chats give index 7.
                int needAddPartContact = lastFilterList.size() - groupChatFilterList.size() - imFilterList.size() - messageFilterList.size() - meetingFilterList.size();
                lastFilterList.addAll(needAddPartContact, filterList);
            }

        } catch (Exception e) {
            Logger.error(e, "AllContactSearchPresent filterRemote");

        } finally {
            // The finally block builds the returned copy whether or not the merge threw, so the
            // caller always gets result back with position 0 and the current lastFilterList.
            // Without company filtering the matches are reordered instead of deduplicated.
            ArrayList<AlphaListItem> list = new ArrayList<>(lastFilterList);
            if (isFilterCompany()) {
                ContactSearchHelper.getInstance().removeDuplicates(list);
            } else {
                list = (ArrayList<AlphaListItem>) ContactSearchHelper.getInstance().reorderMatches(list);
            }
            ContactSearchHelper.getInstance().markGroupBoundaries(list);
            result.setPosition(0);
            result.setMatches(list);
            return result;
        }
    }

    /**
     * 合并远程搜索到的消息
     */
    public SearchResult filterMessageRemote(SearchResult result) {
        try {
            List<AlphaListItem> searchResults = result.getMatches();
            // 移除旧匹配项
            ArrayList<AlphaListItem> messages = getFilterResultByType(lastFilterList, 17);
            lastFilterList.removeAll(messages);

            if (CollectionUtils.isNotEmpty(searchResults)) {
                ArrayList<AlphaListItem> meetingFilterList = getFilterResultByType(lastFilterList, 6);
                // New messages go just before the meeting items counted from the end: 8 items with
                // 2 meetings insert at index 6.
                int needAddPosition = lastFilterList.size() - meetingFilterList.size();
                lastFilterList.addAll(needAddPosition, searchResults);
            }

        } catch (Exception e) {
            Logger.error(e, "AllContactSearchPresent filterRemote");

        } finally {
            // Unlike the contact merge, nothing is reordered here when company filtering is off.
            ArrayList<AlphaListItem> filterList = new ArrayList<>(lastFilterList);
            if (isFilterCompany()) {
                ContactSearchHelper.getInstance().removeDuplicates(filterList);
            }
            ContactSearchHelper.getInstance().markGroupBoundaries(filterList);
            result.setPosition(0);
            result.setMatches(filterList);
            return result;
        }
    }

    /**
     * Returns the field itself, so changes made by the caller alter the segments the counts
     * describe.
     */
    public ArrayList<AlphaListItem> getAllSortModels() {
        return allSortModels;
    }

    /**
     * Each call makes a new SearchFilter, but all of them work on the presenter's shared fields.
     */
    public Filter getFilter() {
        return new SearchFilter();
    }

    /**
     * Handles one query: performFiltering refreshes the data and computes matches, and
     * publishResults passes them to the listener.
     */
    class SearchFilter extends Filter {

        /**
         * 执行过滤
         */
        @Override
        protected FilterResults performFiltering(Object constraint) {
            Logger.debug("SearchFilter performFiltering");
            // A pending update, from notifyData or an earlier segment change, rebuilds the base
            // list before the segment searches add their parts again.
            if (isUpdateData()) {
                initData();
            }
            SearchRequest request = (SearchRequest) constraint;
            String constraintStr = request.getKeyword();
            Logger.debug("SearchFilter performFiltering constraintStr=%s,tryCount=%d", constraintStr, request.getTryCount());
            // 搜索字符串
            String upString = constraintStr.toUpperCase(Locale.getDefault());
            // The try count is decremented and stored back before the searches run, so
            // searchContacts sees the lowered value. A request entering with 2 leaves position 1,
            // can start the remote contact page, and is published with complete false. Entering
            // with 1 gives position 0 and complete true.
            int position = request.getTryCount() - 1;
            request.setTryCount(position);

            try {
                // Order matters: searchOrganization inserts after extensionCount, and
                // searchContacts inserts after the extension, organization and mobile counts, so
                // each relies on the segments before it being already updated.
                if (isFilterExtension()) {
                    searchExtensions(request);
                }
                if (isFilterOrganization()) {
                    searchOrganization(upString);
                }
                if (isFilterContacts()) {
                    searchContacts(request);
                }

            } catch (Exception e) {
                Logger.error(e, "SearchFilter updateContacts");

            }

            FilterResults filterResults = new FilterResults();
            ArrayList<AlphaListItem> filterList = new ArrayList<>();
            filterModels(upString, filterList);
            filterResults.count = filterList.size();
            filterResults.values = filterList;
            // Local results always report a total of 0.
            filterResults.total = 0;
            filterResults.position = position;
            filterResults.complete = position != 1;
            Logger.debug("SearchFilter performFiltering end");

            return filterResults;
        }

        /**
         * 发布搜索结果集给UI
         */
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(Object constraint, FilterResults results) {
            Logger.debug("SearchFilter publishResults");
            try {
                ArrayList<AlphaListItem> filterList = (ArrayList<AlphaListItem>) results.values;
                int position = results.position;
                int total = results.total;
                boolean complete = results.complete;
                SearchResult result = new SearchResult(filterList, position, total, complete);
                Logger.info("SearchFilter publishResults filterList:%d", filterList.size());
                // Read once into a local so that the null check and the call use the same object.
                FilterCompleteListener listener = BaseSearchPresenter.this.listener;
                if (null != listener) {
                    listener.filterComplete(result);
                }
            } catch (Exception e) {
                Logger.error(e, "BaseSearchPresent SearchFilter publishResults");

            } finally {
                Logger.debug("BaseSearchPresent SearchFilter publishResults end");

            }

        }

        /**
         * 按关键字过滤，匹配项放入 newFilterList
         */
        private void filterModels(String constraintStr, ArrayList<AlphaListItem> newFilterList) {
            // An empty keyword leaves newFilterList empty and does not touch lastFilterList, but
            // clears lastConstraint so the next keyword is matched against the full list.
            if (TextUtils.isEmpty(constraintStr)) {
                setUpdateData(false);
                lastConstraint = constraintStr;

            } else {
                try {
                    // Example: after "ZH", "ZHA" contains it and is matched only against
                    // lastFilterList; after "ZHA", "ZO" is matched against all of allSortModels.
                    if (canFilterOnLastResult(constraintStr)) {
                        // 新输入的字符包含上一次输入的字符，在上一次的数据基础上进行筛选
                        Logger.debug("不用重新筛选");
                        int size = lastFilterList.size();
                        for (int i = 0; i < size; i++) {
                            AlphaListItem item = lastFilterList.get(i);
                            ContactSearchHelper.getInstance().searchWithPinyin(newFilterList, constraintStr, item, isFilterCompany(), false);
                        }

                    } else {
                        // 从所有数据的基础上进行筛选
                        Logger.debug("重新筛选");
                        int size = allSortModels.size();
                        for (int i = 0; i < size; i++) {
                            AlphaListItem item = allSortModels.get(i);
                            ContactSearchHelper.getInstance().searchWithPinyin(newFilterList, constraintStr, item, isFilterCompany(), false);
                        }
                    }
                    // IM content is inserted before the meeting items counted from the end, as in
                    // filterMessageRemote.
                    if (isSearchAll() && ImCache.isShowIm()) {
                        List<AlphaListItem> filterImContentList = searchAllImContent(constraintStr);
                        if (CollectionUtils.isNotEmpty(filterImContentList)) {
                            ArrayList<AlphaListItem> meetingFilterList = getFilterResultByType(newFilterList, 6);
                            int needAddPosition = newFilterList.size() - meetingFilterList.size();
                            newFilterList.addAll(needAddPosition, filterImContentList);
                        }
                    }

                } catch (Exception e) {
                    Logger.error(e, "SearchFilter filter exception");
                }
                // The copy is saved before duplicates are removed and group boundaries marked, so
                // lastFilterList keeps every match for the next incremental pass.
                lastFilterList = new ArrayList<>(newFilterList);
                if (isFilterCompany()) {
                    ContactSearchHelper.getInstance().removeDuplicates(newFilterList);
                }
                ContactSearchHelper.getInstance().markGroupBoundaries(newFilterList);

                // The remote message search runs only when the conversation service is online and
                // all-info search is on; its result comes back as an event.
                if (ConversationManager.getInstance().isOnline() && isSearchAll()) {
                    searchCnv();
                }
            }
        }

        /**
         * Has side effects: it records the new keyword as lastConstraint and clears the update
         * flag, so it runs once per pass. Incremental filtering is refused after a data change
         * because lastFilterList could lack items now in allSortModels. searchContacts raises that
         * flag whenever contacts are enabled, so in that case every pass scans the full list.
         */
        boolean canFilterOnLastResult(String constraintStr) {
            boolean canFilter = !isUpdateData() && !TextUtils.isEmpty(lastConstraint) && constraintStr.contains(lastConstraint);
            Logger.debug("SearchFilter canFilterOnLastResult lastConstraint=%s,constraintStr=%s", lastConstraint, constraintStr);
            lastConstraint = constraintStr;
            setUpdateData(false);
            return canFilter;
        }
    }

    /**
     * 异步搜索消息
     */
    private void searchCnv() {
        // Reads the keyword field when the task runs, not when it was queued. The event is posted
        // only for a successful, non-empty result, errors go to handleCrash, and the finally block
        // calls removeFirstFilterTask whatever the outcome.
        FutureTask<Void> task = new FutureTask<>(() -> {
            try {
                Logger.debug("searchCnv keyword=%s", keyword);
                ResultModel resultModel = ConversationManager.getInstance().searchContacts(keyword, true);
                SearchResult result = new SearchResult(null, 1, resultModel.getCode());
                result.setSelectedIndex(1);
                if (resultModel.isSuccess() && resultModel.getObject() != null) {
                    List<AlphaListItem> cnvList = (List<AlphaListItem>) resultModel.getObject();
                    if (CollectionUtils.isNotEmpty(cnvList)) {
                        result.setMatches(cnvList);
                        EventBus.getDefault().post(new RemoteSearchChangeEvent(result, keyword));
                    }
                }
            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "searchCnv");
            } finally {
                ThreadPoolManager.getInstance().removeFirstFilterTask();
            }
            return null;
        });
        ThreadPoolManager.getInstance().submitFilterTask(task);
    }

    /**
     * 搜索第三方联系人，首次搜索时同时发起远程搜索
     */
    private void searchContacts(SearchRequest request) {
        // Returns without touching the contact segment or the update flag when contacts are
        // disabled.
        if (!ContactsManager.getInstance().isContactsEnabled()) {
            return;
        }
        List<AlphaListItem> contactList = new ArrayList<>();
        String constraintStr = request.getKeyword();
        // The old contact segment starts after the extension, organization and mobile items.
        // Example: counts 2, 1 and 4 with contactsCount 3 clear indices 7 to 9.
        if (contactsCount > 0) {
            int start = extensionCount + organizationCount + mobileCount;
            allSortModels.subList(start, start + contactsCount).clear();
        }
        contactsCount = 0;
        if (!TextUtils.isEmpty(constraintStr)) {
            // The remote page is requested only on the pass whose decremented try count is 1, and
            // only when isLimitReached reports true.
            if (request.getTryCount() == 1 && ContactsManager.getInstance().isLimitReached()) {
                new Thread(() -> {
                    SearchResult result = ContactsManager.getInstance().loadFilteredPage(new SearchRequest(0, request.getPage(), request.getKeyword()), isHaveEmailOrCompany(), isAdd2Contacts());
                    synchronized (BaseSearchPresenter.this) {
                        // currPage moves on only if this page came back with total 0 and not
                        // complete, and no newer search has reset the page or keyword meanwhile.
                        if (result.getTotal() == 0 && !result.isComplete() && currPage == request.getPage() && TextUtils.equals(keyword, request.getKeyword())) {
                            currPage++;
                        }
                    }
                    EventBus.getDefault().post(new RemoteSearchChangeEvent(result, request.getKeyword()));
                }).start();
            }
            contactList = searchContactsFromDB(constraintStr);
        }
        // contactsCount is assigned inside the condition; it stays 0 when the database search
        // returns null or nothing.
        if (CollectionUtils.isNotEmpty(contactList) && (contactsCount = contactList.size()) > 0) {
            allSortModels.addAll(extensionCount + organizationCount + mobileCount, contactList);
        }
        Logger.debug("updateContacts count=%d", contactsCount);
        // The flag is raised on every run past the enabled check, even when nothing changed, which
        // makes the next pass scan allSortModels.
        setUpdateData(true);
    }

    /**
     * 搜索分机，结果放在 allSortModels 的最前面
     */
    private void searchExtensions(SearchRequest request) {
        // Extensions always occupy the front of allSortModels, so the old block is cleared from
        // index 0 and the new one inserted at 0.
        if (extensionCount > 0) {
            allSortModels.subList(0, extensionCount).clear();
        }
        int oldExtensionCount = extensionCount;
        extensionCount = 0;
        String constraintStr = request.getKeyword();
        if (!TextUtils.isEmpty(constraintStr)) {
            List<AlphaListItem> extensionList = ExtensionManager.getInstance().searchContactsWithEmail(constraintStr.toUpperCase(), isHaveEmailOrCompany(), false);
            int size;
            if (CollectionUtils.isNotEmpty(extensionList)) {
                size = extensionList.size();
            } else {
                size = 0;
            }
            extensionCount = size;
            if (size > 0) {
                allSortModels.addAll(0, extensionList);
            }
        }
        // Only a change in count raises the update flag; a different list of the same size does
        // not.
        if (oldExtensionCount != extensionCount) {
            setUpdateData(true);
        }
    }

    /**
     * 搜索组织架构，结果放在分机之后
     */
    private void searchOrganization(String constraintStr) {
        // Relies on searchExtensions having already updated extensionCount, because the old
        // organization block is located right after the current extension block.
        if (organizationCount > 0) {
            allSortModels.subList(extensionCount, organizationCount + extensionCount).clear();
        }
        int oldOrganizationCount = organizationCount;
        int size = 0;
        organizationCount = 0;
        if (!TextUtils.isEmpty(constraintStr)) {
            List<AlphaListItem> organizationList = OrganizationManager.getInstance().searchOrganizations(constraintStr.toUpperCase());
            if (CollectionUtils.isNotEmpty(organizationList)) {
                size = organizationList.size();
            }
            organizationCount = size;
            if (size > 0) {
                allSortModels.addAll(extensionCount, organizationList);
            }
        }
        if (oldOrganizationCount != organizationCount) {
            setUpdateData(true);
        }
    }

    /**
     * 加载更多远程联系人
     */
    public void loadMoreContacts() {
        // Requests currPage for the current keyword on a new thread and posts the result as an
        // event either way. The page and keyword are read without the lock, but currPage advances
        // only if both still match afterwards, so a search started meanwhile keeps its reset page.
        new Thread(() -> {
            Logger.debug("loadMoreContacts currPage=%d,keyword=%s", currPage, keyword);
            SearchRequest request = new SearchRequest(0, currPage, keyword);
            SearchResult result = ContactsManager.getInstance().loadFilteredPage(request, isHaveEmailOrCompany(), isAdd2Contacts());
            synchronized (BaseSearchPresenter.this) {
                if (result.getTotal() == 0 && !result.isComplete() && currPage == request.getPage() && TextUtils.equals(keyword, request.getKeyword())) {
                    currPage++;
                }
            }
            EventBus.getDefault().post(new RemoteSearchChangeEvent(result, request.getKeyword()));
        }).start();
    }

    /**
     * 查询延迟任务
     */
    private class DelayQueryTask implements Runnable {
        SearchRequest request;
        private boolean cancelled = false;

        public DelayQueryTask(SearchRequest request) {
            this.request = request;
        }

        public void cancel() {
            this.cancelled = true;
        }

        @Override
        public void run() {
            // The cancel flag covers a replaced task that still gets run, so it does not filter.
            if (cancelled) return;
            getFilter().filter(request);
        }
    }

    /**
     * 执行查询，需要延迟时在500ms后查询
     */
    protected void queryWithHandler(SearchRequest request) {
        if (!isDelaySearch()) {
            getFilter().filter(request);

        } else {
            if (delayQueryTask != null) {
                delayQueryTask.cancel();
                // removeCallbacksAndMessages(null) drops every pending callback and message on
                // this handler. Example: keywords "a" then "ab" typed 200 ms apart cause one
                // filter run, for "ab", 500 ms after the second.
                handler.removeCallbacksAndMessages(null);
            }
            delayQueryTask = new DelayQueryTask(request);
            handler.postDelayed(delayQueryTask, 500);
        }
    }

    /**
     * 是否延迟查询
     */
    public boolean isDelaySearch() {
        // Returning false makes queryWithHandler call filter at once, without the handler.
        return true;
    }

    public boolean isUpdateData() {
        return isUpdateData.get();
    }

    public void setUpdateData(boolean update) {
        isUpdateData.set(update);
    }

    /**
     * Rebuilds allSortModels from scratch with all counts reset, so the extension, organization
     * and contact segments stay empty until the next searches refill them. Each non-empty number
     * of a mobile contact becomes its own item keyed by its number type: a contact with two
     * numbers adds two items and 2 to mobileCount.
     */
    public void initData() {
        extensionCount = 0;
        organizationCount = 0;
        mobileCount = 0;
        contactsCount = 0;
        allSortModels = new ArrayList<>();
        List<MobileContactModel> mobileContactList = MobileContactCache.getInstance().getContacts();
        List<ConferenceModel> meetingList = ConferenceManager.getInstance().getConferenceList(App.getInstance().getAppContext());

        if (CollectionUtils.isNotEmpty(mobileContactList)) {
            for (MobileContactModel mobileContact : mobileContactList) {
                Map<java.lang.Integer, String> numberArray = mobileContact.getNumberArray();
                if (CollectionUtils.isNotEmpty(numberArray)) {
                    for (Map.Entry<java.lang.Integer, String> entry : numberArray.entrySet()) {
                        String phoneNumber = entry.getValue();
                        int type = entry.getKey();
                        if (!TextUtils.isEmpty(phoneNumber)) {
                            AlphaListItem alphaListItem = new AlphaListItem();
                            alphaListItem.setName(mobileContact.getName());
                            alphaListItem.setPinyinModel(mobileContact.getPinyinModel());
                            alphaListItem.setSortLetters(mobileContact.getSortLetters());
                            alphaListItem.setValue(phoneNumber);
                            alphaListItem.setKey(type);
                            alphaListItem.setItemType(1);
                            alphaListItem.setData(mobileContact);
                            allSortModels.add(alphaListItem);
                            mobileCount += 1;
                        }
                    }
                }
            }
        }

        // Group chats are built only when all-info search and IM display are on, sorted with
        // AlphaListItemComparator, and appended after the mobile items.
        if (isSearchAll() && ImCache.isShowIm() && CollectionUtils.isNotEmpty(TeamDataCache.getInstance().getAllTeams())) {
            List<AlphaListItem> groupChatList = new ArrayList<>();
            for (Team team : TeamDataCache.getInstance().getAllTeams()) {
                AlphaListItem alphaListItem = new AlphaListItem();
                alphaListItem.setName(team.getName());
                PinyinModel pinyinModel = PinyinHelper.getInstance().toPinyinModel(team.getName());
                alphaListItem.setPinyinModel(pinyinModel);
                alphaListItem.setSortLetters(pinyinModel.getSortLetters());
                alphaListItem.setItemType(9);
                alphaListItem.setData(team);
                groupChatList.add(alphaListItem);
            }
            Collections.sort(groupChatList, new AlphaListItemComparator());
            allSortModels.addAll(groupChatList);
        }

        // Meetings are appended last and unsorted, only with all-info search, a non-empty list and
        // the feature check passing.
        if (isSearchAll() && CollectionUtils.isNotEmpty(meetingList) && FeatureManager.getInstance().isEnabled(7)) {
            for (ConferenceModel conference : meetingList) {
                AlphaListItem alphaListItem = new AlphaListItem();
                alphaListItem.setName(conference.getName());
                alphaListItem.setPinyinModel(conference.getPinyinModel());
                alphaListItem.setSortLetters(conference.getSortLetters());
                alphaListItem.setItemType(6);
                alphaListItem.setData(conference);
                allSortModels.add(alphaListItem);
            }
        }
    }

    /**
     * Only raises the flag; the rebuild happens in the next performFiltering.
     */
    public void notifyData() {
        setUpdateData(true);
    }

    /**
     * 设置过滤监听
     */
    public void setOnFilterCompleteListener(FilterCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * 是否需要搜索分机
     */
    public boolean isFilterExtension() {
        return true;
    }

    /**
     * 是否搜索组织架构
     */
    private boolean isFilterOrganization() {
        // Private, so subclasses control it only through isSearchAll.
        return isSearchAll() && LoginManager.getInstance().isOrganizationEnabled() && FeatureManager.getInstance().isEnabled(4);
    }

    /**
     * 是否搜索第三方联系人
     */
    public boolean isFilterContacts() {
        return true;
    }

    /**
     * 是否需要所有信息搜索（会议、群聊、消息）
     */
    public boolean isSearchAll() {
        // With the default false, group chats, meetings, organization, IM content and the remote
        // message search all stay out.
        return false;
    }

    /**
     * 是否需要邮箱和公司
     */
    public boolean isHaveEmailOrCompany() {
        return true;
    }

    /**
     * 是否需要添加联系人
     */
    public boolean isAdd2Contacts() {
        return false;
    }

    /**
     * 是否需要对匹配结果进行公司筛选
     */
    public boolean isFilterCompany() {
        return true;
    }

    /**
     * Returns a new list of the items with the given type, in their original order; the input list
     * is not changed.
     */
    public ArrayList<AlphaListItem> getFilterResultByType(ArrayList<AlphaListItem> filterList, int type) {
        ArrayList<AlphaListItem> allList = new ArrayList<>();
        for (AlphaListItem alphaListItem : filterList) {
            if (alphaListItem.getItemType() == type) {
                allList.add(alphaListItem);
            }
        }
        return allList;
    }

    /**
     * Maps an item type to the position of its section title in titles. An unknown type gives 0,
     * and a title missing from titles gives -1 from indexOf.
     */
    public int getPageIndex(int titlePosition, List<java.lang.Integer> titles) {
        int index = 0;
        if (titlePosition == 0) {
            index = titles.indexOf(R.string.contacts_exts);

        } else if (titlePosition == 11) {
            index = titles.indexOf(R.string.contacts_extension_department);

        } else if (titlePosition == 1) {
            index = titles.indexOf(R.string.contacts_phone_android);

        } else if (titlePosition == 4) {
            index = titles.indexOf(R.string.contacts_contact_system);

        } else if (titlePosition == 9) {
            index = titles.indexOf(R.string.im_group_chat);

        } else if (titlePosition == 10) {
            index = titles.indexOf(R.string.chat_im_title);

        } else if (titlePosition == 6) {
            index = titles.indexOf(R.string.conference_conference);

        } else if (titlePosition == 17) {
            index = titles.indexOf(R.string.chat_message_title);

        } else if (titlePosition == 18) {
            index = titles.indexOf(R.string.message_segment_queue);

        }
        return index;
    }

    /**
     * Reverse mapping from a title string resource to an item type; anything unmatched falls back
     * to 5.
     */
    public int getItemType(int titlePosition) {
        int type = 5;
        if (titlePosition == R.string.contacts_exts) {
            type = 0;

        } else if (titlePosition == R.string.contacts_extension_department) {
            type = 11;

        } else if (titlePosition == R.string.contacts_phone_android) {
            type = 1;

        } else if (titlePosition == R.string.contacts_contact_system) {
            type = 4;

        } else if (titlePosition == R.string.im_group_chat) {
            type = 9;

        } else if (titlePosition == R.string.chat_im_title) {
            type = 10;

        } else if (titlePosition == R.string.conference_conference) {
            type = 6;

        } else if (titlePosition == R.string.chat_message_title) {
            type = 17;

        } else if (titlePosition == R.string.message_segment_queue) {
            type = 18;

        }
        return type;
    }

    /**
     * Walks runs of consecutive items with the same type and keeps at most the first five of each
     * run. The sixth is replaced by a type-8 item whose data is that section's title index, and
     * later items of the run are dropped. Example: 7 extensions then 2 mobile numbers give 5
     * extensions, one type-8 item and 2 mobile numbers. A type that reappears after another type
     * starts a fresh count.
     */
    public ArrayList<AlphaListItem> getShowMoreFilterResult(ArrayList<AlphaListItem> list, List<java.lang.Integer> title) {
        ArrayList<AlphaListItem> filterList = new ArrayList<>();
        int itemType = -1, j = 0;
        for (int i = 0 ; i < list.size() ; i++) {
            AlphaListItem item = list.get(i);
            if (item.getItemType() != itemType) {
                j = 0;
                itemType = item.getItemType();
                item.setShowTitle(false);
                filterList.add(item);
                j++;

            } else if (item.getItemType() == itemType && j < 5) {
                //把同类型的前5条放到list
                item.setShowTitle(false);
                filterList.add(item);
                j++;

            } else if (j == 5) {
                //超过5条显示更多
                AlphaListItem alphaListItem = new AlphaListItem();
                item.setShowTitle(false);
                alphaListItem.setItemType(8);
                alphaListItem.setData(getPageIndex(itemType, title));
                filterList.add(alphaListItem);
                j++;
            }
        }
        // 最后一个数据才显示title
        if (CollectionUtils.isNotEmpty(filterList)) {
            // Only the last entry ends with showTitle true, since every kept item was set to false
            // above.
            filterList.get(filterList.size() - 1).setShowTitle(true);
        }
        return filterList;
    }
}
