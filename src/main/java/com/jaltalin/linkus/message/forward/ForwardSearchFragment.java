/*
 * Provides the search page used while choosing a conversation to forward a message to. Each edit
 * in the search box trims the text and passes it to a SearchHelper, which reports back through
 * filterComplete. The matches are marked with item type 1 on the filter thread pool, then placed
 * in the adapter, and the page switches between the list and an empty-result view. Item clicks and
 * the cancel button are passed to listeners that the host activity sets. The cancel listener is
 * read only in findView, so it must be set before the view is built.
 */
package com.jaltalin.linkus.message.forward;

import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.github.nukc.stateview.StateView;
import com.jaltalin.linkus.business.main.directory.FilterCompleteListener;
import com.jaltalin.linkus.business.main.directory.SearchResult;
import com.jaltalin.linkus.databinding.FragmentForwardSearchBinding;
import com.jaltalin.linkus.libs.base.BaseTabBindingFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.KeyboardUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.widget.ClearEditText;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import app.blur.SimpleTextWatcher;
import app.threadpool.ThreadPoolManager;

import java.util.List;

import com.chad.library.adapter.base.listener.OnItemClickListener;

import search.SearchHelper;

public class ForwardSearchFragment extends BaseTabBindingFragment<FragmentForwardSearchBinding> implements FilterCompleteListener {

    /**
     * Last trimmed search text. switchDiffStateView reads it to tell "no input yet" apart from
     * "input with no matches".
     */
    private String keyword;
    private ForwardMessageSearchAdapter adapter;
    private ClearEditText searchEditText;
    private TextView cancelView;

    private VerticalRecyclerView recyclerView;

    private SearchHelper searchHelper;
    /**
     * Attached to the cancel view only inside findView, so setting it after the view exists has no
     * effect.
     */
    private NoDoubleClickListener clickListener;
    /**
     * While null, item clicks in the result list are ignored.
     */
    private OnItemClickListener itemClickListener = null;

    /**
     * 在后台线程中设置列表项的显示类型。
     */
    @Nullable
    private List<AlphaListItem> prepareItems(List<AlphaListItem> sourceItems) {
        // Changes the given items in place, setting each one to type 1, and returns the same list.
        // Any other input, such as an empty list, is returned as it was given.
        if (CollectionUtils.isNotEmpty(sourceItems)) {
            for (AlphaListItem item : sourceItems) {
                item.setItemType(1);
            }
            return sourceItems;
        }

        return sourceItems;
    }


    /**
     * Touching the result list hides the keyboard. Returning false leaves the event to the list,
     * so scrolling still works.
     */
    private boolean onSearchTouch(View v, MotionEvent event) {
        closeKeyboard();
        return false;
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(adapter, view, position);
        }
    }

    /**
     * 显示键盘
     */
    private void showKeyboard() {
        KeyboardUtils.showSoftInput(activity, searchEditText);
    }

    private void onEmptyViewClick(View view) {
        closeKeyboard();
    }

    public static ForwardSearchFragment newInstance() {
        return new ForwardSearchFragment();
    }

    /**
     * For example, keyword "ab" with zero rows shows the empty view, and tapping that view closes
     * the keyboard. An empty keyword with zero rows still shows the data view, so a blank search
     * never reports "not found".
     */
    private void switchDiffStateView() {
        // 列表有数据
        if (adapter.getData().size() > 0) {
            showDataView();
            return;
        }

        // 列表为空，但是用户没有输入筛选条件
        if (TextUtils.isEmpty(keyword)) {
            showDataView();
            return;
        }

        // 列表为空，且用户输入了筛选条件
        showEmptyView().setOnClickListener(this::onEmptyViewClick);
    }

    @Override
    public void filterComplete(SearchResult searchResult) {
        // The matches are prepared on the filter pool. onPostExecute then replaces the adapter
        // data and chooses the state view from the new row count.
        new BackgroundTask<Void, Void, List<AlphaListItem>>() {
            @Override
            protected List<AlphaListItem> doInBackground(Void... params) {
                List<AlphaListItem> matches = searchResult.getMatches();
                return prepareItems(matches);
            }

            @Override
            protected void onPostExecute(List<AlphaListItem> viewItemList) {
                adapter.setList(viewItemList);
                adapter.notifyDataSetChanged();
                switchDiffStateView();
            }
        }.executeOnExecutor2(ThreadPoolManager.getInstance().getFilterPool(), new Void[0]);
    }

    @Override
    public void findView(View view) {
        searchEditText = view.findViewById(R.id.et_search);
        cancelView = view.findViewById(R.id.tv_cancel);
        recyclerView = view.findViewById(R.id.rv);

        adapter = new ForwardMessageSearchAdapter();
        recyclerView.setAdapter(adapter);

        // Places a StateView over the list. The drawable and string set next are what
        // showEmptyView displays when a search has no matches.
        stateView = StateView.inject(recyclerView);
        setStateViewResId(R.drawable.default_page_not_found, R.string.public_search_result);

        recyclerView.setOnTouchListener(this::onSearchTouch);

        searchHelper = new SearchHelper();
        // Filter results from the helper come back into filterComplete on this fragment.
        searchHelper.setOnFilterCompleteListener(this::filterComplete);

        adapter.setOnItemClickListener(this::onItemClick);

        searchEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                // Every text change starts a new filter. Surrounding spaces are dropped, so "  ab
                // " searches for "ab", and input made only of spaces becomes an empty keyword.
                keyword = editable.toString().trim();
                searchHelper.filter(keyword);
            }
        });

        if (clickListener != null) {
            cancelView.setOnClickListener(clickListener);
        }

        // Opens the keyboard on the search box 300 ms after the views are set up.
        new Handler().postDelayed(this::showKeyboard, 300);
    }

    public void setCancelClickListener(NoDoubleClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public ViewBinding onCreateViewBinding() {
        return FragmentForwardSearchBinding.inflate(getLayoutInflater());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
