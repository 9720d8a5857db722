/*
 * Shows a searchable list of forward targets. Each text change in the search bar is trimmed and
 * passed to ForwardSearchPresent, which reports matches back through filterComplete. There the
 * adapter is refilled and either the empty view or the data view is chosen. The fragment also
 * subscribes to ExtensionChangeEvent, so the presenter rebuilds its data on the next search. An
 * item click listener takes effect only if it is set before findView runs, because findView is
 * where it is attached to the adapter.
 */
package com.jaltalin.linkus.im.business.forward;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import app.blur.SimpleTextWatcher;
import com.daren.ring.R;
import com.jaltalin.linkus.business.main.directory.FilterCompleteListener;
import com.jaltalin.linkus.business.main.directory.SearchResult;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import log.Logger;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.chad.library.adapter.base.listener.OnItemClickListener;

import org.greenrobot.eventbus.EventBus;

import event.ExtensionChangeEvent;

/**
 * 选择转发对象的搜索界面
 */
public class ForwardSearchFragment extends BaseFragment implements FilterCompleteListener {

    private VerticalRecyclerView rv;
    private LinearLayout llSearch;
    private ForwardSearchPresent present;
    private ForwardSearchAdapter adapter;
    private String mKeyWord;

    private OnItemClickListener onItemClickListener;

    public ForwardSearchFragment() {
        super(R.layout.fragment_forward);
    }

    @Override
    public void findView(View rootView) {
        setStateViewResId(R.drawable.default_page_not_found, R.string.public_search_result);
        rv = rootView.findViewById(R.id.rv);
        llSearch = rootView.findViewById(R.id.ll_search_tv);
        llSearch.setVisibility(View.GONE);
        adapter = new ForwardSearchAdapter();
        rv.setAdapter(adapter);
        present = new ForwardSearchPresent();
        // Builds the team list once up front; later rebuilds happen inside the filter when the
        // presenter's update flag is set.
        present.initData();
        present.setOnFilterCompleteListener(this);

        setSearchBar(R.string.public_search, null, new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                mKeyWord = s.toString().trim();
                present.doSearchOperation(mKeyWord);
            }
        });
        setDividerLineVisibility(true);

        if (onItemClickListener != null) {
            adapter.setOnItemClickListener(onItemClickListener);
        }
        // The isRegistered check keeps a repeated findView from registering twice; onDestroy does
        // the matching unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 分别状态视图
     **/
    private void switchDiffStateView() {
        // A blank keyword shows the data view even with no rows, so the not-found page appears
        // only for a real search that found nothing.
        if (adapter.getData().size() <= 0 && !TextUtils.isEmpty(mKeyWord)) {
            showEmptyView();
        } else {
            showDataView();
        }
    }

    @Override
    public void filterComplete(SearchResult searchResult) {
        ArrayList<AlphaListItem> contacts = (ArrayList<AlphaListItem>) searchResult.getMatches();
        adapter.setData(contacts);
        adapter.notifyDataSetChanged();
        switchDiffStateView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        Logger.info("handleExtensionChange %d (1: detail 2: photo 3: extGroup 4:extStatus 5:favorite)", event.getType());
        // Type 4, labelled extStatus in the log text, does not mark data stale; any other type
        // makes the next search rebuild the list from the team cache.
        if (event.getType() != 4) {
            present.notifyData();
        }
    }

    /**
     * Must be called before findView, which is the only place the listener is handed to the
     * adapter.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
