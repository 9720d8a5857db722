/*
 * Hosts a live extension search page. findView registers for EventBus, builds the
 * EmptyContactDirectory presenter and the adapter, then wires the search box and row clicks, in
 * that order, because the listeners need the adapter and presenter to exist. Each text change runs
 * the presenter's search, and the result arrives in filterComplete, which replaces the adapter
 * data and picks the empty or data view. ExtensionChangeEvent reruns the last keyword while the
 * page is visible. The presence observer runs only between onResume and onPause.
 */
package com.jaltalin.linkus.business.main.directory.ext.search;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.jaltalin.linkus.business.InfoContainerActivity;
import com.jaltalin.linkus.business.main.directory.FilterCompleteListener;
import com.jaltalin.linkus.business.main.directory.SearchResult;
import com.jaltalin.linkus.business.main.directory.ext.detail.ExtensionDetailFragment;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.KeyboardUtils;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;

import log.Logger;

import java.util.ArrayList;
import java.util.List;

import app.blur.SimpleTextWatcher;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import app.directory.ExtensionStatusManager;

import event.ExtensionChangeEvent;

import app.im.list.EmptyContactDirectory;

import com.chad.library.adapter.base.listener.OnItemClickListener;

public class ExtSearchFragment extends BaseTabFragment implements FilterCompleteListener {
    private ExtSearchAdapter adapter;
    private VerticalRecyclerView recyclerView;
    private EmptyContactDirectory searchPresenter;
    /**
     * This is the list handed to the adapter at creation, and it is the list onItemClick indexes
     * into.
     */
    private List<AlphaListItem> items = new ArrayList<>();
    /**
     * Holds the latest trimmed query, which refreshSearch reuses when extensions change.
     */
    private String keyword;
    /**
     * This replaces the default click handling when set. setupListeners reads it once, so it must
     * be set before findView runs.
     */
    private OnItemClickListener itemClickListener = null;

    public ExtSearchFragment() {
        super(R.layout.fragment_vertical_rv);
    }

    /**
     * Opens the tapped extension's detail page after hiding the keyboard. Rows whose data is null
     * are ignored.
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ExtensionModel extensionModel = (ExtensionModel) items.get(position).getData();
        if (extensionModel != null) {
            KeyboardUtils.hideKeyboard(activity);
            ExtensionDetailFragment.open(activity, extensionModel);
        }
    }

    private void setupListeners() {
        setSearchBar(R.string.public_search, null, new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                keyword = editable.toString().trim();
                // Results come back asynchronously through filterComplete, which was registered in
                // initData.
                searchPresenter.doSearchOperation(keyword, 1);
            }
        });
        if (itemClickListener == null) {
            adapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
        } else {
            adapter.setOnItemClickListener(itemClickListener);
        }
    }

    public static void launch(Context from) {
        Intent intent = new Intent(from, InfoContainerActivity.class);
        // The type extra tells InfoContainerActivity which page to host, and 15 selects this one.
        intent.putExtra("type", 15);
        from.startActivity(intent);
    }

    private void refreshSearch() {
        // A null adapter means findView has not run yet, so the presenter does not exist either.
        // Skipping the search avoids calling into a null presenter.
        if (adapter != null) {
            Logger.debug("ExtSearchFragment notifyData");
            searchPresenter.doSearchOperation(keyword, 1);
        }
    }

    private void initData() {
        searchPresenter = new EmptyContactDirectory();
        searchPresenter.initData();
        searchPresenter.setOnFilterCompleteListener(this::filterComplete);

        // The adapter has to exist before setupListeners attaches click handling to it.
        adapter = new ExtSearchAdapter(items);
        recyclerView.setAdapter(adapter);
    }

    private void switchDiffStateView() {
        // The "not found" page appears only when a non-empty keyword returned nothing. A cleared
        // search box shows the plain list view instead.
        if (adapter.getData().size() <= 0 && !TextUtils.isEmpty(keyword)) {
            showEmptyView();
        } else {
            showDataView();
        }
    }

    @Override
    public void filterComplete(SearchResult searchResult) {
        // The cast assumes the presenter delivers an ArrayList of AlphaListItem.
        ArrayList<AlphaListItem> results = (ArrayList<AlphaListItem>) searchResult.getMatches();
        adapter.setList(results);
        adapter.notifyDataSetChanged();
        switchDiffStateView();
    }

    @Override
    public void findView(View view) {
        // EventBus rejects a second registration of the same subscriber, so a repeated findView is
        // guarded here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        recyclerView = view.findViewById(R.id.rv);

        setStateViewResId(R.drawable.default_page_not_found, R.string.public_search_result);
        initData();
        setupListeners();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerEvent(ExtensionChangeEvent event) {
        // While the fragment is hidden, change events are dropped rather than queued.
        if (!isHidden()) {
            refreshSearch();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the registration made in findView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The status observer is stopped here and restarted in onResume, so presence icons update
        // only while the page is in front.
        ExtensionStatusManager.getInstance().stopStatusObserveService();

        KeyboardUtils.hideKeyboard(activity);
    }

    @Override
    public void onResume() {
        super.onResume();

        ExtensionStatusManager.getInstance().startStatusObserveService();
    }

    /**
     * The listener only takes effect if it is set before findView calls setupListeners.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

}
