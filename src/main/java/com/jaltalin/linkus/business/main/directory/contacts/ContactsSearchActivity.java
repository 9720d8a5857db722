/*
 * Searches contacts as the user types and shows the matches with paging. Each text change stores
 * the trimmed keyword and asks the AddContactsSearch helper for mode 2 or mode 1, depending on the
 * contact limit and manage permission. Results come back through filterComplete, which replaces
 * the list and picks a view state from the result's position and total. Remote results arrive as
 * RemoteSearchChangeEvent, are filtered on the filter pool, and are applied only if the keyword
 * has not changed in the meantime. A save or delete event closes the page.
 */
package com.jaltalin.linkus.business.main.directory.contacts;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daren.ring.R;
import com.github.nukc.stateview.StateView;
import com.jaltalin.linkus.business.main.directory.FilterCompleteListener;
import com.jaltalin.linkus.business.main.directory.SearchResult;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.ArrayList;
import java.util.Objects;

import app.blur.SimpleTextWatcher;
import app.contacts.pseries.ContactsManager;
import app.contacts.pseries.PhoneBookManager;
import app.login.LoginManager;
import app.threadpool.ThreadPoolManager;

import log.Logger;

import loadmore.CustomLoadMoreView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import event.RemoteSearchChangeEvent;

/**
 * Contact search page.
 */
public class ContactsSearchActivity extends ToolBarActivity implements FilterCompleteListener {

    private RecyclerView recyclerView;
    private ContactsSearchAdapter adapter;

    /**
     * The latest trimmed query; stale remote results are dropped by comparing against it.
     */
    private String keyword;
    private AddContactsSearch searchHelper;

    public ContactsSearchActivity() {
        super(R.layout.fragment_contact_search_result);
    }

    private void search(String keyword) {
        this.keyword = keyword;
        Logger.i("Contacts搜索关键字 keyword = %s", keyword);

        // Mode 2 needs both a reached limit and manage permission; anything less falls back to
        // mode 1.
        if (ContactsManager.getInstance().isLimitReached() && ContactsManager.getInstance().hasManagePermission()) {
            searchHelper.doSearchOperation(keyword, 2);
        } else {
            searchHelper.doSearchOperation(keyword, 1);
        }
    }

    /**
     * Unlike search, this turns load more on whenever the limit is reached, without looking at
     * permission.
     */
    private void setupLoadMore() {
        boolean useRemote = false;
        if (ContactsManager.getInstance().isLimitReached()) {
            useRemote = true;
        }

        if (useRemote) {
            adapter.getLoadMoreModule().setEnableLoadMore(true);
            adapter.getLoadMoreModule().setAutoLoadMore(true);
        } else {
            adapter.getLoadMoreModule().setEnableLoadMore(false);
            adapter.getLoadMoreModule().setAutoLoadMore(false);
        }

        adapter.getLoadMoreModule().setOnLoadMoreListener(this::loadMoreContacts);
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    private void loadMoreContacts() {
        searchHelper.loadMoreContacts();
    }

    private boolean hideKeypadOnTouch(View view, MotionEvent motionEvent) {
        closeKeypad();
        // Returns false so the touch still reaches the list after the keypad closes.
        return false;
    }

    /**
     * Uses mode 1 without manage permission, and also when the phone book feature is on but no
     * phone books exist; every other case uses mode 2.
     */
    private void retrySearch(View view) {
        showLoadingView();
        if (ContactsManager.getInstance().hasManagePermission()) {
            if (LoginManager.getInstance().isPhoneBookEnabled()) {
                if (PhoneBookManager.getInstance().hasPhoneBooks()) {
                    searchHelper.doSearchOperation(keyword, 2);
                } else {
                    searchHelper.doSearchOperation(keyword, 1);
                }
            } else {
                searchHelper.doSearchOperation(keyword, 2);

            }
        } else {
            searchHelper.doSearchOperation(keyword, 1);
        }
    }

    /**
     * The paged state switch applies only when contacts are enabled and the limit is reached;
     * otherwise only empty versus data is decided.
     */
    private void updateSearchState(int position, int total, boolean showLoadMore) {
        int dataSize = adapter.getData().size();

        if (ContactsManager.getInstance().isContactsEnabled() && ContactsManager.getInstance().isLimitReached()) {
            switchSearchState(dataSize, position, total, showLoadMore);
        } else {
            showEmptyState(dataSize);
        }
    }

    /**
     * Chooses by total and position. Both 0 is logged as success, and load more ends if the result
     * is complete. Total 0 with a position is logged as a first partial result and gets a
     * placeholder footer. A total with position 0 is logged as a failure: the full retry view
     * appears when nothing is shown, otherwise only a load-more failure and a toast.
     */
    private void switchSearchState(int dataSize, int position, int total, boolean showLoadMore) {
        // Clears any earlier placeholder so the check below can add at most one.
        adapter.removeAllFooterView();
        if (total == 0 && position == 0) {
            showEmptyState(dataSize);
            if (showLoadMore) {
                adapter.getLoadMoreModule().loadMoreEnd();
            } else {
                adapter.getLoadMoreModule().setEnableLoadMore(true);
            }

            Logger.d("switchPSeriesStateView 分次搜索成功");
        } else if (total == 0 && position != 0) {
            Logger.d("switchPSeriesStateView 分次搜索,第一次返回结果");
            showDataView();
            adapter.getLoadMoreModule().setEnableLoadMore(false);

            //查询到几条数据，显示加载中状态
            if (!adapter.getLoadMoreModule().isLoading() && adapter.getFooterLayoutCount() == 0) {
                View footerView = LayoutInflater.from(activity).inflate(R.layout.custom_view_load_more, recyclerView, false);
                adapter.addFooterView(footerView);
            }

        } else if (total != 0 && position == 0) {
            Logger.d("switchPSeriesStateView 在线搜索失败");
            adapter.getLoadMoreModule().setEnableLoadMore(true);
            if (dataSize == 0) {
                setReTryStateView(R.drawable.default_page_error, R.string.contacts_data_error, R.string.public_reload, R.drawable.selector_button_blue, this::retrySearch);
            } else {
                // 分页搜索中，加载更多数据失败，不显示整个retry View，提示Search失败。
                adapter.getLoadMoreModule().loadMoreFail();
                showToast(R.string.contacts_data_error);
            }
        } else {
            // total != 0 && position != 0
            Logger.d("switchPSeriesStateView 暂时不存在这种情况");
        }
    }

    /**
     * The empty view appears only for an empty result with a non-blank keyword; a blank keyword
     * shows the plain data view instead.
     */
    private void showEmptyState(int dataSize) {
        if (dataSize <= 0 && !TextUtils.isEmpty(keyword)) {
            stateView.showEmpty().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    closeKeypad();
                    return false;
                }
            });
        } else {
            showDataView();
        }
    }

    private void setListener() {
        // 执行搜索操作
        setSearchBar(null, new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Every change runs a search, including one that leaves the field empty.
                String keyword = s.toString().trim();
                search(keyword);
            }
        });

        recyclerView.setOnTouchListener(this::hideKeypadOnTouch);
    }

    /**
     * The string goes into the "number" extra and on to ContactsSearchAdapter.
     */
    public static void start(Context context, String adapterFrom) {
        Intent intent = new Intent(context, ContactsSearchActivity.class);
        intent.putExtra("number", adapterFrom);
        context.startActivity(intent);
    }

    @Override
    public void filterComplete(SearchResult searchResult) {
        // Assumes the helper returns its matches as an ArrayList of AlphaListItem.
        ArrayList<AlphaListItem> contacts = (ArrayList<AlphaListItem>) searchResult.getMatches();
        int position = searchResult.getPosition();
        int total = searchResult.getTotal();
        boolean showLoadMore = searchResult.isComplete();

        // Replaces the whole list, so each result must carry every match so far, not just the new
        // ones.
        adapter.setData(contacts);
        adapter.notifyDataSetChanged();

        updateSearchState(position, total, showLoadMore);
    }


    @Override
    public void findView() {
        // The helper is set up before the search bar gets its watcher, so the first keystroke
        // already has a listener.
        searchHelper = new AddContactsSearch();
        searchHelper.setOnFilterCompleteListener(this);
        searchHelper.initData();

        String number = getIntent().getStringExtra("number");
        recyclerView = (RecyclerView) findViewById(R.id.rv_data);
        adapter = new ContactsSearchAdapter(number);

        adapter.getLoadMoreModule().setLoadMoreView(new CustomLoadMoreView());

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        // Places the state views over the list, which the empty, retry and data switches rely on.
        stateView = StateView.inject(recyclerView);
        setEmptyStateViewResId(R.drawable.default_page_not_found, R.string.public_search_result);

        setListener();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Runs last because it needs the adapter created above.
        setupLoadMore();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAction(String event) {
        if ("保存Contacts成功".equals(event) || "删除Contacts成功".equals(event)) {
            Logger.i("接收到通知退出Contacts搜索页面:" + event);
            activity.finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRemoteSearchChange(RemoteSearchChangeEvent event) {
        Logger.i("添加联系人搜索页面 handleRemoteSearchChange");

        SearchResult searchResult = event.getSearchResult();
        if (Objects.equals(event.getKeyword(), keyword)) {
            // Only results whose selected index is 0 are filtered again here; others are ignored.
            if (searchResult.getSelectedIndex() == 0) {
                final String requestKeyword = keyword;
                BackgroundTask<Void, Void, SearchResult> task = new BackgroundTask<Void, Void, SearchResult>() {

                    @Override
                    protected SearchResult doInBackground(Void... unused) {
                        return searchHelper.filterContactRemote(searchResult, requestKeyword);
                    }

                    @Override
                    protected void onPostExecute(SearchResult localSearchResult) {
                        super.onPostExecute(localSearchResult);
                        // Checks the keyword again after the background work, so results for an
                        // older query never replace newer ones.
                        if (Objects.equals(requestKeyword, keyword)) {
                            filterComplete(localSearchResult);
                        }
                    }
                };
                task.executeOnExecutor2(ThreadPoolManager.getInstance().getFilterPool());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
