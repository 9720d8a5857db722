/*
 * Runs the conference extension search. Each edit of the search bar trims the text into keyword
 * and asks a ConferenceContactPicker to search, which reports back through filterComplete. There
 * the matches replace the adapter's list and either the empty view or the data view is chosen.
 * Selection and extension change events arrive over EventBus on the main thread and rerun the last
 * keyword, so checkboxes and status icons stay current. findView must call initData before
 * setupListeners, because the listeners attach to the adapter created there.
 */
package com.jaltalin.linkus.business.conference.organization;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.daren.ring.R;
import com.jaltalin.linkus.business.conference.ConferenceContactsMainFragment;
import com.jaltalin.linkus.business.main.directory.FilterCompleteListener;
import com.jaltalin.linkus.business.main.directory.SearchResult;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.KeyboardUtils;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import log.Logger;

import java.util.ArrayList;
import java.util.List;

import app.conference.ConferenceContactPicker;

import app.blur.SimpleTextWatcher;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import listener.OnExtensionSelectListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import org.greenrobot.eventbus.EventBus;

import app.directory.ExtensionStatusManager;

import event.MultiSelectEvent;
import event.ExtensionChangeEvent;

public class CExtSearchFragment extends BaseTabFragment implements FilterCompleteListener {

    private CExtSearchAdapter adapter;
    private String keyword;
    /**
     * Backing list handed to the adapter at construction; each later search result replaces the
     * adapter's data through setList.
     */
    private final List<AlphaListItem> results = new ArrayList<>();

    /**
     * Set by the host and applied to the adapter only in setupListeners, so it must be set before
     * the view is built to take effect.
     */
    private OnItemClickListener itemClickListener = null;
    private OnExtensionSelectListener itemChildClickListener = null;
    private ConferenceContactPicker searchHelper;
    private VerticalRecyclerView recyclerView;

    public CExtSearchFragment() {
        super(R.layout.fragment_vertical_rv);
    }

    private void setupListeners() {
        SimpleTextWatcher watcher = new SimpleTextWatcher() {
            @Override public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Trimming means input made only of spaces searches with an empty keyword.
                keyword = s.toString().trim();
                // The same second argument, 1, is passed here and in refreshData, so typing and
                // event-driven refreshes run the same kind of search.
                searchHelper.doSearchOperation(keyword, 1);
            }
        };
        setSearchBar(R.string.public_search, null, watcher);
        if (itemClickListener != null) {
            adapter.setOnItemClickListener(itemClickListener);
        }
        if (itemChildClickListener != null){
            adapter.setOnItemChildClickListener(itemChildClickListener);
        }
    }

    private void refreshData(){
        // Guarded because events can arrive before findView has built the adapter and the picker.
        // keyword stays null until the first text change, and a refresh before then searches with
        // null.
        if (adapter != null){
            Logger.debug("ExtSearchFragment notifyData");
            searchHelper.doSearchOperation(keyword, 1);
        }
    }

    private void initData(){
        searchHelper = new ConferenceContactPicker();
        searchHelper.initData();
        searchHelper.setOnFilterCompleteListener(this);
        adapter = new CExtSearchAdapter(results);
        recyclerView.setAdapter(adapter);
    }

    private void switchDiffStateView(){
        // The not-found page appears only when a non-empty keyword matched nothing. An empty or
        // null keyword with no results shows the data view with an empty list.
        if (adapter.getData().size() <= 0 && !TextUtils.isEmpty(keyword)) {
            showEmptyView();
        } else {
            showDataView();
        }
    }

    public void setItemChildClickListener(OnExtensionSelectListener listener) {
        this.itemChildClickListener = listener;
    }

    @Override
    public void filterComplete(SearchResult searchResult) {
        // The raw cast expects the picker to hand back an ArrayList of AlphaListItem.
        // notifyDataSetChanged rebinds every row, including checkbox states.
        ArrayList<AlphaListItem> listItems = (ArrayList) searchResult.getMatches();
        adapter.setList(listItems);
        adapter.notifyDataSetChanged();
        switchDiffStateView();
    }

    @Override
    public void findView(View view) {
        // The direct parent must be a ConferenceContactsMainFragment, or this cast throws; the
        // parent's own search bar is hidden while this one is in use.
        ConferenceContactsMainFragment parentFragment = (ConferenceContactsMainFragment) getParentFragment();
        parentFragment.hideSearch();
        // Guarded so that rebuilding the view does not register twice; the registration is removed
        // in onDestroy, not when the view is destroyed.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        recyclerView = view.findViewById(R.id.rv);
        setStateViewResId(R.drawable.default_page_not_found, R.string.public_search_result);

        initData();
        setupListeners();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMultiSelectChange(MultiSelectEvent multiSelectEvent) {
        Logger.debug("CExtSearchFragment handleMultiSelectChange");
        refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerEvent(ExtensionChangeEvent extensionEvent) {
        refreshData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtils.hideKeyboard(activity);
        // Presence observation is stopped while the fragment is not in the foreground and
        // restarted in onResume.
        ExtensionStatusManager.getInstance().stopStatusObserveService();
    }

    @Override
    public void onResume() {
        super.onResume();
        ExtensionStatusManager.getInstance().startStatusObserveService();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
