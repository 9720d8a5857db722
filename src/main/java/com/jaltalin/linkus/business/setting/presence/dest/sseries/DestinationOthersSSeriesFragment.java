/*
 * Loads the other destination entries from AppSdk on a background task and shows the ones whose
 * type equals the "from" argument as a checkable list, with the entry whose number equals the
 * current number checked. presenceOtherDataList is written on the worker thread and read on the
 * main thread by buildItemList, which rebuilds every item from it and records whether any entry
 * matched. Item clicks act only when an outside OnItemClickListener is set: they forward the
 * click, take the clicked number and rebuild the list. A toolbar click hands a copy of the whole
 * built list to OnSelectListener.
 */
package com.jaltalin.linkus.business.setting.presence.dest.sseries;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.daren.ring.R;
import com.github.nukc.stateview.StateView;
import com.jaltalin.linkus.business.main.directory.DiffSortCallback;
import com.jaltalin.linkus.business.setting.presence.dest.DestinationOthersAdapter;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.PresenceOtherData;
import com.jaltalin.linkus.model.ResultModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.chad.library.adapter.base.listener.OnItemClickListener;
import log.Logger;

public class DestinationOthersSSeriesFragment extends BaseTabFragment {
    private DestinationOthersAdapter adapter;
    private LinearLayout searchToolbar;

    private BackgroundTask<Void, Void, List<AlphaListItem>> loadTask;
    private VerticalRecyclerView recyclerView;
    /**
     * Stays null until a load succeeds with a non-empty payload, so buildItemList yields an empty
     * list before then.
     */
    private volatile List<PresenceOtherData> presenceOtherDataList;
    /**
     * Holds every built item, checked or not, not only the checked one.
     */
    private List<AlphaListItem> selectedItems=new ArrayList<>();

    private String number;
    private boolean hasSelection;
    private OnItemClickListener itemClickListener;
    private String sourceType;
    private OnSelectListener selectListener;

    public DestinationOthersSSeriesFragment(OnSelectListener selectListener){
        super(R.layout.fragment_dest_others);
        this.selectListener =selectListener;
    }

    @Override
    public void findView(View view) {
        searchToolbar = view.findViewById(R.id.ll_search_toolbar);
        recyclerView = view.findViewById(R.id.rv);
        stateView = StateView.inject(recyclerView);
        setStateViewResId(R.drawable.default_page_not_found, R.string.settings_presence_no_data);
        // Arguments must be set before the view is found; "number" picks the entry to check and
        // "from" filters entries by type.
        number = getArguments().getString("number");
        sourceType = getArguments().getString("from");
        adapter = new DestinationOthersAdapter();
        adapter.setDiffCallback(new DiffSortCallback());
        recyclerView.setAdapter(adapter);


        searchToolbar.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                if (selectListener != null) {
                    // Passes the CollectionUtils.deepCopy result of the current item list, or null
                    // when that list is empty.
                    List<AlphaListItem> copyItems = CollectionUtils.isNotEmpty(selectedItems) ? (List<AlphaListItem>) CollectionUtils.deepCopy(selectedItems) : null;
                    selectListener.onSelect(copyItems);
                }
            }
        });

        // The lambda's adapter parameter shadows the field, hence this.adapter below; with no
        // outside listener set, clicks change nothing.
        adapter.setOnItemClickListener((adapter, view1, position) -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(adapter, view1, position);
                AlphaListItem item = (AlphaListItem) adapter.getItem(position);
                PresenceOtherData data = (PresenceOtherData) item.getData();
                number = data.getNumber();
                List<AlphaListItem> items=buildItemList();
                this.adapter.setDiffNewData(items);
                selectedItems = new ArrayList<>(items);
            }
        });
        initData();
    }
    /**
     * Lets the host move the check to another number; an empty or null number is ignored and the
     * list is kept.
     */
    public void refreshSelection(String selectedNumber) {
        if (TextUtils.isEmpty(selectedNumber)) {return;}
        this.number = selectedNumber;
        List<AlphaListItem> items = buildItemList();
        adapter.setDiffNewData(items);
        selectedItems = items;
    }
    private List<AlphaListItem> buildItemList() {
        List<AlphaListItem> items = new ArrayList<>();
        // Reset on each build so the right-side action is enabled only when the current number
        // still matches an entry.
        hasSelection = false;
        if (CollectionUtils.isNotEmpty(presenceOtherDataList)) {
            for (PresenceOtherData d : presenceOtherDataList) {
                if (Objects.equals(d.getType(), sourceType)) {
                    AlphaListItem item = new AlphaListItem();
                    item.setItemType(16);
                    item.setTitle(d.getNumber() + "-" + d.getName());
                    // Example: with number "1002", only the entry numbered 1002 is checked; if
                    // none matches, no item is checked and hasSelection stays false.
                    if (Objects.equals(number, d.getNumber())) {
                        item.setChecked(true);
                        hasSelection = true;
                    } else {
                        item.setChecked(false);
                    }
                    item.setData(d);
                    items.add(item);
                }
            }
        }
        // Marks the two ends of the filtered list; a single item is both first and last.
        if (CollectionUtils.isNotEmpty(items)) {
           items.get(0).setFirst(true);
            items.get(items.size() - 1).setLast(true);
        }
        setRightTvEnable(hasSelection);
        return items;
    }
    private void initData() {
        // Only one load runs at a time; loadTask is cleared on finish or cancel so a retry can
        // start again.
        if (loadTask != null) return;
        loadTask = new BackgroundTask<Void, Void, List<AlphaListItem>>() {
            @Override
            protected void onCancelled() {
                super.onCancelled();
                loadTask = null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingView();
            }

            @Override
            protected List<AlphaListItem> doInBackground(Void... voids) {
                return loadItems();
            }

            @Override
            protected void onPostExecute(List<AlphaListItem> contactLists) {
                super.onPostExecute(contactLists);
                // A non-null result only signals success; the real list is rebuilt from the parsed
                // data and may be empty after filtering.
                if (contactLists != null) {
                    contactLists = buildItemList();
                }
                if (null == contactLists) {
                    // Null means the SDK call failed; the retry button reloads from scratch.
                    setReTryStateView(R.drawable.default_page_error, R.string.contacts_data_error,  R.string.public_reload, R.drawable.selector_button_blue, view -> {
                        showLoadingView();
                        initData();
                    });
                } else if (contactLists.size() == 0) {
                    showEmptyView();
                } else {
                    showDataView();
                    adapter.setDiffNewData(contactLists);
                    selectedItems = new ArrayList<>(contactLists);
                }
                loadTask = null;
            }
        };
        loadTask.executeParallel();
    }

    private List<AlphaListItem> loadItems() {
        ResultModel result = AppSdk.getPresenceOtherDataBlock();
        // A code other than 0 or a null result gives null, which the caller shows as an error.
        if (result != null && result.getCode()==0) {
            if (result.getObject() != null) {
                String resultStr = result.getObject().toString();
                Logger.info("getPresenceOtherDataList:" + resultStr);
                if (!TextUtils.isEmpty(resultStr)) {
                    presenceOtherDataList = JSON.parseArray(resultStr, PresenceOtherData.class);
                }
            }
            // Success returns an empty marker list; if the payload is null or empty, the
            // previously parsed list is kept.
            return new ArrayList<>();
        }
        return null;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            // Cancels the running load so its callbacks do not touch views after the fragment is
            // gone.
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public interface OnSelectListener {
        void onSelect(List<AlphaListItem> selectedItems);
    }
}
