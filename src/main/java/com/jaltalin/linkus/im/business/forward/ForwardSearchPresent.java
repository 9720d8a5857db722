/*
 * Searches teams and extensions for the forward screen, debouncing input and handing results to a
 * FilterCompleteListener. doSearchOperation posts a DelayQueryRunnable that runs a fresh
 * ForwardSearchFilter after 500 ms without newer input. The filter rebuilds the team list when the
 * update flag is set, refreshes the extension matches at the front of allSortModels,
 * pinyin-matches items, and publishes them to the listener under the shared lock. Filter state
 * such as lastConstraint, lastFilterList and the update flag lives in the presenter, so it carries
 * over between the short-lived filter objects.
 */
package com.jaltalin.linkus.im.business.forward;

import android.os.Handler;
import android.text.TextUtils;

import com.netease.nimlib.sdk.team.model.Team;
import com.jaltalin.linkus.business.main.directory.ContactSearchHelper;
import com.jaltalin.linkus.business.main.directory.FilterCompleteListener;
import com.jaltalin.linkus.business.main.directory.SearchResult;
import com.jaltalin.linkus.im.impl.cache.TeamDataCache;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.libs.widget.alphalistview.PinyinHelper;
import com.jaltalin.linkus.libs.widget.alphalistview.PinyinModel;
import com.jaltalin.linkus.libs.widget.filter.Filter;

import app.directory.ExtensionManager;

import log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ForwardSearchPresent {
    //所有条目的集合
    protected ArrayList<AlphaListItem> allSortModels = new ArrayList<>();
    //上一次过滤后的结果集合
    protected ArrayList<AlphaListItem> lastFilterList = new ArrayList<>();

    /**
     * Upper-cased pattern of the previous search; used to decide whether the next search can
     * narrow lastFilterList instead of scanning everything.
     */
    private String lastConstraint = "";
    /**
     * Set when the team list or the extension matches changed; forces a rebuild and a full scan
     * instead of narrowing the last result.
     */
    private AtomicBoolean isUpdateData = new AtomicBoolean(false);

    protected Lock lock = new ReentrantLock(true);

    protected String keyword = "";

    /**
     * allSortModels holds extensionCount extension items first, followed by groupCount team items;
     * updateExtensions relies on this to remove exactly the old extension block.
     */
    protected int extensionCount;
    protected int groupCount;
    private DelayQueryRunnable delayQueryTask;
    /**
     * Created with no Looper argument, so it posts to the thread that constructed the presenter,
     * and that thread must have a Looper.
     */
    private Handler handler = new Handler();
    public FilterCompleteListener listener;

    /**
     * Example: 3 previous extension matches are cut from the front, a new query returns 2 that are
     * inserted at index 0, and because 3 differs from 2 the update flag is set, so
     * canFilterOnLastResult then refuses to narrow.
     */
    private void updateExtensions(String constraint) {
        if (extensionCount > 0) {
            allSortModels.subList(0, extensionCount).clear();
        }

        int oldExtensionCount = extensionCount;
        extensionCount = 0;

        if (!TextUtils.isEmpty(constraint)) {
            List<AlphaListItem> filterExtension = ExtensionManager.getInstance().searchContactsWithEmail(constraint, false, true);
            extensionCount = filterExtension.size();
            if (extensionCount > 0) {
                allSortModels.addAll(0, filterExtension);
            }
        }

        if (oldExtensionCount != extensionCount) {
            setUpdateData(true);
        }
    }

    public void doSearchOperation(String keywords) {
        keyword = keywords;
        queryWithHandler(keyword);
    }


    public Filter getFilter() {
        return new ForwardSearchFilter();
    }



    /**
     * Replaces the list with team items only and zeroes extensionCount, which keeps the
     * extension-prefix invariant after a rebuild; it does not clear the update flag, so the search
     * that follows still does a full scan.
     */
    public void initData() {
        extensionCount = 0;
        groupCount = 0;
        allSortModels = new ArrayList<>();

        if (CollectionUtils.isNotEmpty(TeamDataCache.getInstance().getAllTeams())) {
            for (Team team : TeamDataCache.getInstance().getAllTeams()){
                AlphaListItem item = new AlphaListItem();
                item.setName(team.getName());
                PinyinModel pinyinModel = PinyinHelper.getInstance().toPinyinModel(team.getName());
                item.setPinyinModel(pinyinModel);
                item.setSortKey(pinyinModel.getPinyin());
                item.setItemType(1);
                item.setTeam(team);
                allSortModels.add(item);
                groupCount++;
            }
        }
    }
    public boolean isUpdateData() {
        return isUpdateData.get();
    }

    public void notifyData() {
        setUpdateData(true);
    }

    /**
     * Each new keyword cancels the pending runnable and clears all posts on the handler, so only
     * the last keyword typed within 500 ms is searched.
     */
    protected void queryWithHandler(String keywords) {
        if (delayQueryTask != null) {
            delayQueryTask.cancel();
            handler.removeCallbacksAndMessages(null);
        }

        delayQueryTask = new DelayQueryRunnable(keywords);
        handler.postDelayed(delayQueryTask, 500l);
    }

    public void setOnFilterCompleteListener(FilterCompleteListener listener) {
        this.listener = listener;
    }

    public void setUpdateData(boolean update) {
        isUpdateData.set(update);
    }

    class ForwardSearchFilter extends Filter {
        boolean canFilterOnLastResult(String constraintStr) {
            // Narrowing is valid only when the new pattern contains the old one, e.g. AB then ABC;
            // going from AB to A, or searching after any update, falls back to all items.
            boolean yes = !isUpdateData() && !TextUtils.isEmpty(lastConstraint)
                    && constraintStr.contains(lastConstraint);
            Logger.info("ForwardSearchFilter canFilterOnLastResult lastConstraint=%s,constraintStr=%s",
                    lastConstraint, constraintStr);
            // Records the pattern and clears the flag whatever the answer, so the next call
            // compares against this search.
            lastConstraint = constraintStr;
            setUpdateData(false);
            return yes;
        }

        @Override
        protected FilterResults performFiltering(Object constraint) {
            Logger.info("ForwardSearchFilter performFiltering");
            // Takes the same lock publishResults holds, so the list swap in initData and result
            // delivery do not overlap.
            if (isUpdateData()) {
                lock.lock();
                try {
                    initData();
                } finally {
                    lock.unlock();
                }
            }
            String constraintStr = (String) constraint;
            Logger.info("ForwardSearchFilter performFiltering constraintStr=%s", constraintStr);
            String filterPattern = constraintStr.toUpperCase(Locale.getDefault());
            FilterResults filterResults = new FilterResults();

            ArrayList<AlphaListItem> filterList = new ArrayList<>();

            if (!TextUtils.isEmpty(constraintStr)) {
                try {
                    // Runs before canFilterOnLastResult so that a change in the extension matches
                    // can disable narrowing for this search.
                    updateExtensions(constraintStr);

                    // 判断是否可以在上一次结果中进行过滤
                    if (canFilterOnLastResult(filterPattern)) {
                        Logger.info("不用重新筛选");
                        int size = lastFilterList.size();
                        for (int i = 0; i < size; i++) {
                            AlphaListItem item = lastFilterList.get(i);
                            ContactSearchHelper.getInstance().searchWithPinyin(filterList, filterPattern, item, false, false);
                        }

                    } else {
                        Logger.info("重新筛选");
                        int size = allSortModels.size();
                        for (int i = 0; i < size; i++) {
                            AlphaListItem item = allSortModels.get(i);
                            ContactSearchHelper.getInstance().searchWithPinyin(filterList, filterPattern, item, false, false);
                        }
                    }
                } catch (Exception e) {
                    Logger.error(e, "ForwardSearchFilter filter exception");
                }

                // Copied before duplicate removal, so the next narrowing works over the raw match
                // list.
                lastFilterList = new ArrayList<AlphaListItem>(filterList);

                ContactSearchHelper.getInstance().removeDuplicates(filterList);
                ContactSearchHelper.getInstance().markGroupBoundaries(filterList);
            } else {
                setUpdateData(false);
                // Blank input gives an empty result and leaves lastConstraint blank, so the next
                // non-blank search does a full scan.
                lastConstraint = filterPattern;
            }

            filterResults.count = filterList.size();
            filterResults.values = filterList;
            // Both counts are reported as zero whatever was matched.
            filterResults.groupCount = 0;
            filterResults.extensionCount = 0;
            filterResults.complete = true;
            Logger.info("ForwardSearchFilter performFiltering end");
            return filterResults;
        }

        @Override
        protected void publishResults(Object constraint, FilterResults results) {
            Logger.info("ForwardSearchFilter publishResults");
            lock.lock();
            try {
                ArrayList<AlphaListItem> filterList = (ArrayList<AlphaListItem>) results.values;
                SearchResult searchResult = new SearchResult(filterList, results.extensionCount, results.groupCount, results.complete);
                Logger.debug("ForwardSearchFilter publishResults filterList size:%d", filterList.size());
                FilterCompleteListener listener = ForwardSearchPresent.this.listener;
                if (listener != null) {
                    listener.filterComplete(searchResult);
                }
            } catch (Exception e) {
                Logger.error(e, "ForwardSearchFilter publishResults");
            } finally {
                lock.unlock();
                Logger.info("ForwardSearchFilter publishResults end");
            }
        }
    }

    private class DelayQueryRunnable implements Runnable {
        private boolean canceled = false;
        String searchValue;

        public DelayQueryRunnable(String searchtxt) {
            this.searchValue = searchtxt;
        }

        public void cancel() {
            this.canceled = true;
        }

        @Override
        public void run() {
            // The flag covers a runnable that was cancelled but is still run.
            if (canceled) {
                return;
            }
            getFilter().filter(searchValue);
        }
    }
}
