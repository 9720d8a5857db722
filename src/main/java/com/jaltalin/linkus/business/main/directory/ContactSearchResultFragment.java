/*
 * Shows one page of search results in a RecyclerView, with a StateView for the empty and error
 * screens. The search activity pushes results in through showFilterResult. That call replaces the
 * list, adopts the given searchType and then picks the state view. Types 5 and 4 use the paged
 * logic when ContactsManager reports its limit reached, and type 17 always does. Other types just
 * switch between empty and data. Load-more and retry call the ContactSearchProvider that
 * showFilterResult stores. Extension status observing runs only between onResume and onPause, for
 * types 5 and 0.
 */
package com.jaltalin.linkus.business.main.directory;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.pseries.ContactsManager;
import app.directory.ExtensionStatusManager;

import com.daren.ring.R;
import com.github.nukc.stateview.StateView;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import loadmore.CustomLoadMoreView;

import log.Logger;

import java.util.ArrayList;

/**
 * The touch listeners below never call performClick. They return false so the touch still goes on
 * to the view.
 */
@SuppressLint("ClickableViewAccessibility")
public class ContactSearchResultFragment extends BaseTabFragment {

    private RecyclerView recyclerView;
    private ContactSearchAdapter resultAdapter;
    private String keyword;

    private ContactSearchProvider searchHelper;

    /**
     * Set first by the constructor, then overwritten by each showFilterResult call.
     */
    private int searchType;

    public ContactSearchResultFragment(int type) {
        super(R.layout.fragment_contact_search_result);
        this.searchType = type;
    }


    /**
     * Load-more is on only for types 5 and 4 when the limit is reached. This runs in findView, so
     * it uses the type known at that moment, and later type changes do not redo it.
     */
    private void setupLoadMore() {

        if (ContactsManager.getInstance().isLimitReached()) {
            //分次搜索
            if (searchType == 5 || searchType == 4) {
                resultAdapter.getLoadMoreModule().setEnableLoadMore(true);
                resultAdapter.getLoadMoreModule().setAutoLoadMore(true);
            } else {
                resultAdapter.getLoadMoreModule().setEnableLoadMore(false);
                resultAdapter.getLoadMoreModule().setAutoLoadMore(false);
            }

        } else {
            resultAdapter.getLoadMoreModule().setEnableLoadMore(false);
            resultAdapter.getLoadMoreModule().setAutoLoadMore(false);

        }
        resultAdapter.getLoadMoreModule().setOnLoadMoreListener(this::loadMoreContacts);
        // Load-more never fires by itself when the rows do not fill the screen.
        resultAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);

    }


    /**
     * Closes the keyboard and returns false, so scrolling still works.
     */
    private boolean onRecyclerTouch(View view, MotionEvent motionEvent) {
        closeKeyboard();
        return false;
    }

    /**
     * Uses the provider stored by the latest showFilterResult.
     */
    private void loadMoreContacts() {
        searchHelper.loadMoreContacts();
    }

    /**
     * Re-runs the last keyword with the same mode rule as the activity: mode 2 when the limit is
     * reached, otherwise mode 1.
     */
    private void retrySearch(View view) {
        showLoadingView();
        //分次搜索
        boolean supportContacts = ContactsManager.getInstance().isLimitReached();
        if (supportContacts) {
            //分次
            searchHelper.doSearchOperation(keyword, 2);
        } else {
            //一次性
            searchHelper.doSearchOperation(keyword, 1);
        }

    }

    private boolean onEmptyViewTouch(View view, MotionEvent motionEvent) {
        closeKeyboard();
        return false;
    }


    /**
     * Examples: type 4 with the limit reached uses the paged view. Type 17 uses it in every case.
     * Type 0 only switches between empty and data.
     */
    private void updateStateView(int from, int total, boolean hasNextPage) {

        int size = resultAdapter.getData().size();


        if (ContactsManager.getInstance().isLimitReached()) {   //分次搜索
            if (searchType == 5 || searchType == 4) {
                updatePagedStateView(size, from, total, hasNextPage);
                return;
            }
        }
        if (searchType != 17) {
            showEmptyOrData(size);
        } else {
            updatePagedStateView(size, from, total, hasNextPage);
        }

    }


    /**
     * Branches on (total, from). (0, 0) is a finished search. (0, non-zero) is a first batch that
     * still has a loading footer. (non-zero, 0) is a failure. Both non-zero is only logged.
     */
    private void updatePagedStateView(int currentSize, int from, int total, boolean hasNextPage) {
        // Clears the footer from the previous round before a new one can be added below.
        resultAdapter.removeAllFooterView();
        if (total == 0 && from == 0) {

            showEmptyOrData(currentSize);
            if (hasNextPage) {
                // The flag asks the library to hide the "no more" view, and it does so only for
                // type 5.
                resultAdapter.getLoadMoreModule().loadMoreEnd(searchType == 5);
            } else {
                resultAdapter.getLoadMoreModule().setEnableLoadMore(true);
            }
            Logger.debug("switchPSeriesStateView 分次搜索成功");

        } else if (total == 0 && from != 0) {
            Logger.debug("switchPSeriesStateView 分次搜索,第一次返回结果");
            showDataView();
            resultAdapter.getLoadMoreModule().setEnableLoadMore(false);
            // A footer is added only when no load is running and none is present, so repeated
            // results do not stack footers.
            if (!resultAdapter.getLoadMoreModule().isLoading()
                    && resultAdapter.getFooterLayoutCount() == 0) {
                View footerView = inflater.inflate(R.layout.custom_view_load_more, recyclerView, false);
                resultAdapter.addFooterView(footerView);
            }

        } else if (total != 0 && from == 0) {
            Logger.debug("switchPSeriesStateView 在线搜索失败");
            resultAdapter.getLoadMoreModule().setEnableLoadMore(true);
            // 如果结果数据为空，并且总条数不为0，则显示失败
            if (currentSize == 0) {
                setReTryStateView(R.drawable.default_page_error, R.string.contacts_data_error, R.string.public_reload, R.drawable.selector_button_blue, this::retrySearch);
            } else {
                resultAdapter.getLoadMoreModule().loadMoreFail();
                showToast(R.string.contacts_data_error);
            }

        } else {
            Logger.debug("switchPSeriesStateView 暂时不存在这种情况");
        }
    }


    private void showEmptyOrData(int currentSize) {

        //没有数据
        if (currentSize <= 0 && !TextUtils.isEmpty(keyword)) {
            //触摸空页面时收起键盘
            stateView.showEmpty().setOnTouchListener((v, event) -> onEmptyViewTouch(v, event));
        } else {
            showDataView();
        }
    }

    @Override
    public void findView(View view) {
        recyclerView = view.findViewById(R.id.rv_data);
        // The host activity must be an AllContactSearchActivity, or this cast throws.
        resultAdapter = new ContactSearchAdapter((AllContactSearchActivity) activity, 1, searchType);
        resultAdapter.getLoadMoreModule().setLoadMoreView(new CustomLoadMoreView());
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(resultAdapter);
        // The StateView is attached to the RecyclerView and provides its empty, loading and retry
        // screens.
        stateView = StateView.inject(recyclerView);
        setStateViewResId(R.drawable.default_page_not_found, R.string.public_search_result);
        recyclerView.setOnTouchListener((v, event) -> onRecyclerTouch(v, event));
        setupLoadMore();
    }


    /**
     * The adapter is filled before updateStateView, because the state choice reads the adapter's
     * row count.
     */
    void showFilterResult(String keyword, ArrayList<AlphaListItem> resultList, ContactSearchProvider searchHelper, int from, int total, int searchType, boolean hasNextPage) {
        this.keyword = keyword;
        this.searchHelper = searchHelper;
        resultAdapter.setList(resultList);
        resultAdapter.notifyDataSetChanged();
        // The passed type replaces the constructor's type. It also controls which pages start and
        // stop the extension status service.
        this.searchType = searchType;

        updateStateView(from, total, hasNextPage);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops the status service started in onResume, for the same two types.
        if (searchType == 5 || searchType == 0) {
            ExtensionStatusManager.getInstance().stopStatusObserveService();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (searchType == 5 || searchType == 0) {
            ExtensionStatusManager.getInstance().startStatusObserveService();
        }

        // Forces the list to lay out again when the page comes back.
        recyclerView.requestLayout();
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                recyclerView.removeOnLayoutChangeListener(this);
            }
        });
    }
}
