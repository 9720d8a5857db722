/*
 * Drives the contact search screen: each edit in the search bar is trimmed and handed to an
 * EmptyContactDirectory, which reports matches back through filterComplete, where they fill a list
 * adapter and pick between the data view and the empty view. The last keyword is kept so
 * refreshSearch and MultiSelectEvent can run the same search again, letting each row's selection
 * state be redrawn. The fragment assumes it is hosted by ImContactsActivity and hides that
 * activity's other panels while searching. It listens for events only between onResume and
 * onPause.
 */
package com.jaltalin.linkus.business.main.directory.im;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.daren.ring.R;
import com.jaltalin.linkus.business.main.directory.FilterCompleteListener;
import com.jaltalin.linkus.business.main.directory.SearchResult;
import com.jaltalin.linkus.im.business.contact.ImContactsActivity;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import log.Logger;

import java.util.ArrayList;

import kale.adapter.CommonAdapter;

import app.blur.SimpleTextWatcher;
import app.im.list.ContactItemHolder;
import app.im.list.EmptyContactDirectory;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import event.MultiSelectEvent;

/**
 * @desc 联系人搜索
 */
public class ImExtensionSearchFragment extends BaseFragment implements FilterCompleteListener {
    /**
     * Set from the view in findView; it must exist before initData attaches the adapter.
     */
    private ListView listView;
    private CommonAdapter<AlphaListItem> adapter;
    /**
     * Only applied in configureSearchBar, so setItemClickListener must be called before findView
     * runs or the list gets no click handler.
     */
    private AdapterView.OnItemClickListener itemClickListener;
    private EmptyContactDirectory searchManager;
    /**
     * Trimmed text of the last search. It stays null until the first edit.
     */
    private String keyword;
    private int selectType;

    public ImExtensionSearchFragment() {
        super(R.layout.fragment_im_contacts_search);
    }

    @Override
    public void findView(View view) {
        listView = view.findViewById(R.id.lv_contact);
        setStateViewResId(R.drawable.default_page_not_found, R.string.public_search_result);

        // initData must run first: the text watcher and the click wiring in configureSearchBar use
        // searchManager and the list adapter it creates.
        initData();
        configureSearchBar();
    }

    private void configureSearchBar() {
        // A cast that throws ClassCastException if the fragment is shown in any other activity.
        ImContactsActivity imContactsActivity = (ImContactsActivity) activity;
        imContactsActivity.setClExtGroupVisible(false);
        imContactsActivity.setClFavoriteVisible(false);
        imContactsActivity.setTvSearchVisible(false);
        imContactsActivity.setTopRvVisible(false);
        setSearchBar(R.string.public_search, null, new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                keyword = s.toString().trim();
                searchManager.doSearchOperation(keyword, 1);
            }
        });

        if (itemClickListener != null) {
            listView.setOnItemClickListener(itemClickListener);
        }
    }

    private void initData() {
        Bundle bundle = getArguments();
        // getArguments() is expected to be non-null; "select_type" falls back to 0 and is passed
        // to every row holder.
        selectType = bundle.getInt("select_type", 0);

        searchManager = new EmptyContactDirectory();
        searchManager.initData();
        searchManager.setOnFilterCompleteListener(this::filterComplete);

        // The adapter starts without data; rows arrive only through filterComplete.
        adapter = new CommonAdapter<AlphaListItem>(null, 1) {
            @NonNull
            @Override
            public kale.adapter.item.AdapterItem createItem(Object o) {
                return new ContactItemHolder(selectType);
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    public void filterComplete(SearchResult result) {
        // The matches are cast to ArrayList, so the search result must hold one.
        ArrayList<AlphaListItem> dataList = (ArrayList<AlphaListItem>) result.getMatches();
        adapter.setData(dataList);
        adapter.notifyDataSetChanged();

        switchDiffStateView();
    }

    private void switchDiffStateView() {
        // The empty view needs both zero rows and a non-empty keyword; for example, clearing the
        // bar to "" with no matches still shows the data view, not "not found".
        if (adapter.getCount() <= 0 && !TextUtils.isEmpty(keyword)) {
            showEmptyView();
        } else {
            showDataView();
        }
    }

    public Object getItem(int position) {
        return adapter == null ? null : adapter.getItem(position);
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Reruns the last keyword so rows pick up changed selection state. It does nothing before
     * findView has built the adapter.
     */
    public void refreshSearch() {
        if (adapter != null) {
            Logger.log("ImExtensionSearchFragment notifyData");
            searchManager.doSearchOperation(keyword, 1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMultiSelectChange(MultiSelectEvent event) {
        Logger.log("ImExtensionSearchFragment handleMultiSelectChange");
        refreshSearch();
    }

    @Override
    public void onResume() {
        super.onResume();
        // EventBus throws if a subscriber is registered twice, so it checks first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here means no search refresh runs while the fragment is paused.
        EventBus.getDefault().unregister(this);
    }
}
