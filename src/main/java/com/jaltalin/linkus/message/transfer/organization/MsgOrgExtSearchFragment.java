/*
 * Searches extensions as the user types and shows the matches in a vertical list. Each change in
 * the search bar stores the trimmed keyword and asks an EmptyContactDirectory to search. The
 * searcher reports back through filterComplete, which replaces the adapter data and picks the
 * empty view or the data view. An ExtensionChangeEvent reruns the last keyword so results follow
 * changed extension data. findView must run its steps in order: the recycler view is looked up
 * before initData sets its adapter, and the adapter and searcher exist before the text watcher can
 * fire.
 */
package com.jaltalin.linkus.message.transfer.organization;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.daren.ring.R;
import com.jaltalin.linkus.business.main.directory.FilterCompleteListener;
import com.jaltalin.linkus.business.main.directory.SearchResult;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.KeyboardUtils;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.message.transfer.MessageTransferMainFragment;

import log.Logger;

import java.util.ArrayList;
import java.util.List;

import app.blur.SimpleTextWatcher;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import event.ExtensionChangeEvent;

import app.im.list.EmptyContactDirectory;

import com.chad.library.adapter.base.listener.OnItemClickListener;

public class MsgOrgExtSearchFragment extends BaseTabFragment implements FilterCompleteListener {


    private MsgOrgExtSearchAdapter adapter;

    private VerticalRecyclerView recyclerView;

    private String keyword;
    private EmptyContactDirectory searcher;
    /**
     * Handed to the adapter at construction; later searches replace the adapter's data through
     * setList rather than editing this list.
     */
    private final List<AlphaListItem> results = new ArrayList<>();
    /**
     * Only applied inside initSearchBar, so setOnItemClickListener must be called before the view
     * is created or the listener is never attached.
     */
    private OnItemClickListener itemClickListener = null;

    public MsgOrgExtSearchFragment() {
        super(R.layout.fragment_vertical_rv);
    }

    private void initSearchBar() {
        setSearchBar(R.string.public_search, null, new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Trimming means input made only of spaces searches for an empty keyword.
                keyword = s.toString().trim();
                // Results come back asynchronously or synchronously through filterComplete, since
                // this fragment is the searcher's listener.
                searcher.doSearchOperation(keyword, 1);
            }
        });
        if (itemClickListener != null) {
            adapter.setOnItemClickListener(itemClickListener);
        }
    }

    /**
     * Does nothing until initData has created the adapter, so events that arrive before the view
     * exists are skipped.
     */
    private void refreshSearch() {
        if (adapter != null) {
            Logger.info("ExtSearchFragment notifyData");
            searcher.doSearchOperation(keyword, 1);
        }
    }

    private void initData() {
        // The searcher is built and its listener set before initSearchBar attaches the text
        // watcher, so no search can run without a listener.
        searcher = new EmptyContactDirectory();
        searcher.initData();
        searcher.setOnFilterCompleteListener(this);
        adapter = new MsgOrgExtSearchAdapter(results);
        recyclerView.setAdapter(adapter);

    }

    private void switchDiffStateView() {
        // The empty view needs both no results and a non-blank keyword. For example, keyword ""
        // with 0 matches shows the data view (an empty list), while "abc" with 0 matches shows the
        // empty view.
        if (adapter.getData().size() <= 0 && !TextUtils.isEmpty(keyword)) {
            showEmptyView();
        } else {
            showDataView();
        }
    }

    @Override
    public void filterComplete(SearchResult searchResult) {
        // The cast assumes the searcher returns its matches as an ArrayList.
        ArrayList<AlphaListItem> list = (ArrayList<AlphaListItem>) searchResult.getMatches();
        adapter.setList(list);
        adapter.notifyDataSetChanged();
        switchDiffStateView();
    }

    @Override
    public void findView(View view) {
        ((MessageTransferMainFragment)getParentFragment()).hideSearchBar();
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Must precede initData, which sets the adapter on this view.
        recyclerView = (VerticalRecyclerView) view.findViewById(R.id.rv);
        setStateViewResId(R.drawable.default_page_not_found,R.string.public_search_result);
        initData();
        initSearchBar();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerEvent(ExtensionChangeEvent event) {
        refreshSearch();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in findView.
        EventBus.getDefault().unregister(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard the search bar may have opened when the fragment leaves the
        // foreground.
        KeyboardUtils.hideSoftInput(activity);
    }


    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
