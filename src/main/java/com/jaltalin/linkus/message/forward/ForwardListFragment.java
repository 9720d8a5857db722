/*
 * Shows archived conversations as a paged list with pull-to-refresh and load-more, and hands item
 * taps and search-bar taps to listeners supplied from outside. A refresh reloads the first page
 * into the shared conversations list, and each load-more appends the next page using the last
 * item's message id as the cursor. Both results go through sortAndMarkLast and are then handed to
 * the adapter's diff update. The setters must run before findView, because the search listener is
 * read only once there. onResume either starts a fresh load or refreshes in place and scrolls back
 * to the top.
 */
package com.jaltalin.linkus.message.forward;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.viewbinding.ViewBinding;

import app.login.ConversationManager;
import app.media.LoadMoreFooter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import com.daren.ring.R;
import com.jaltalin.linkus.databinding.FragmentForwaedListBinding;
import com.jaltalin.linkus.libs.base.BaseTabBindingFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.message.vo.ConversationVo;
import com.jaltalin.linkus.model.ResultModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import me.dkzwm.widget.srl.RefreshingListenerAdapter;

public class ForwardListFragment extends BaseTabBindingFragment<FragmentForwaedListBinding> {

    /**
     * Every fetched conversation, in display order; each result is merged here first and then
     * handed to the adapter.
     */
    private final List<ConversationVo> conversations = new ArrayList<>();
    private ForwardMessageListAdapter adapter;
    /**
     * Most recent load-more page; only used to decide whether that page was the last one.
     */
    private List<ConversationVo> pageList;
    /**
     * Non-null while a refresh is in flight, so a second refreshData call does nothing until
     * onPostExecute or onCancelled clears it.
     */
    private BackgroundTask<Void, Void, ResultModel> refreshTask;
    /**
     * Paging cursor: 0 asks for the first page, otherwise it holds the last_msg_id of the current
     * last item.
     */
    private long lastMsgId = 0;
    private NoDoubleClickListener searchClickListener;
    /**
     * Read on every tap rather than once in findView, so it may be set or replaced at any time.
     */
    private OnItemClickListener itemClickListener = null;
    private BackgroundTask<Void, Void, ResultModel> loadMoreTask;

    /**
     * Reloads the first page and replaces the list; the load-more footer ends when fewer than 20
     * items come back.
     */
    private void refreshData() {
        if (refreshTask == null) {
            refreshTask = new BackgroundTask<Void, Void, ResultModel>() {

                @Override
                protected ResultModel doInBackground(Void... voids) {
                    // Resets the cursor so the request starts from the first page.
                    lastMsgId = 0;
                    return ConversationManager.getInstance().getArchivedConversations(20, 2, 0, lastMsgId);
                }

                @Override
                protected void onPostExecute(ResultModel resultModel) {
                    super.onPostExecute(resultModel);
                    // Cleared before the binding is touched, so a later refresh can start even if
                    // the code below throws.
                    refreshTask = null;
                    // Stops the swipe spinner on every outcome, including a null result, which
                    // otherwise changes nothing.
                    getBinding().swipe.refreshComplete();

                    if (resultModel != null) {
                        if (resultModel.isSuccess()) {
                            // Old items are dropped only on success; a failed refresh keeps the
                            // current list and shows a toast instead.
                            conversations.clear();
                            if (resultModel.getObject() != null) {
                                conversations.addAll((List<ConversationVo>) resultModel.getObject());
                            }

                            // Sort and mark the last element.
                            sortAndMarkLast();
                            // Passes the CollectionUtils.copyList result rather than the
                            // conversations field itself to the diff update.
                            adapter.setDiffNewData(CollectionUtils.copyList(conversations));
                            if (CollectionUtils.isNotEmpty(conversations)) {
                                // Determine whether this is the last page.
                                if (conversations.size() < 20) {
                                    adapter.getLoadMoreModule().loadMoreEnd();
                                } else {
                                    adapter.getLoadMoreModule().loadMoreComplete();
                                }
                            } else {
                                // An empty first page shows the empty state rather than an empty
                                // list.
                                showEmptyView();
                            }
                        } else {
                            // The server result code is mapped to a message resource by
                            // ConversationManager.
                            int errorStringRes = ConversationManager.getInstance().getErrorStringRes(resultModel.getCode());
                            showToast(errorStringRes);
                        }
                    }
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    // A cancelled refresh must also stop the spinner and free the guard, or later
                    // refreshes would be blocked.
                    getBinding().swipe.refreshComplete();
                    refreshTask = null;
                }
            };
            refreshTask.execute();
        }
    }

    private void initSwipeRefresh() {
        // A pull gesture and autoRefresh in onResume both reach refreshData through this listener.
        getBinding().swipe.setOnRefreshListener(new RefreshingListenerAdapter() {
            @Override
            public void onRefreshing() {
                refreshData();
            }
        });
    }

    private void initAdapter() {
        adapter = new ForwardMessageListAdapter();
        getBinding().rv.setAdapter(adapter);
        // Lets load-more fire even when the first page does not fill the screen.
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(true);
        adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooter());
        // Rows match by id; a content change is any change to avatar, name, user number or the
        // last-row flag, so a row redraws when it gains or loses its bottom divider.
        adapter.setDiffCallback(new DiffUtil.ItemCallback<ConversationVo>() {
            @Override
            public boolean areItemsTheSame(@NonNull ConversationVo oldItem, @NonNull ConversationVo newItem) {
                return oldItem.getId() == newItem.getId();
            }

            @Override
            public boolean areContentsTheSame(@NonNull ConversationVo oldItem, @NonNull ConversationVo newItem) {
                return Objects.equals(oldItem.getTo_user().getAvatar(), newItem.getTo_user().getAvatar())
                        && Objects.equals(oldItem.getTo_user().getName(), newItem.getTo_user().getName())
                        && Objects.equals(oldItem.getTo_user().getUser_no(), newItem.getTo_user().getUser_no())
                        && Objects.equals(oldItem.isLast(), newItem.isLast());
            }
        });
    }

    private void scrollToTop() {
        getBinding().rv.scrollToPosition(0);
    }

    /**
     * Appends the next page after the current last item. For example, if the last item's
     * last_msg_id is 9001, the request uses 9001 as its cursor.
     */
    private void loadMore() {
        if (loadMoreTask == null) {
            int size = conversations.size();
            if (size > 0) {
                lastMsgId = conversations.get(size - 1).getLast_msg_id();
            }
            // Copied to a final local so the background request uses the cursor as it was when
            // load-more was triggered.
            final long cursor = lastMsgId;
            loadMoreTask = new BackgroundTask<Void, Void, ResultModel>() {

                @Override
                protected ResultModel doInBackground(Void... voids) {
                    return ConversationManager.getInstance().getArchivedConversations(20, 2, 0, cursor);
                }

                @Override
                protected void onPostExecute(ResultModel resultModel) {
                    loadMoreTask = null;
                    // Success here is tested by result code 0, and anything else, including a null
                    // result, reports a failed load to the footer.
                    if (resultModel != null && resultModel.getCode() == 0) {
                        pageList = new ArrayList<>();
                        if (resultModel.getObject() != null) {
                            pageList = (List<ConversationVo>) resultModel.getObject();
                        }
                        if (CollectionUtils.isNotEmpty(pageList)) {
                            conversations.addAll(pageList);

                            // Sort and mark the last element.
                            sortAndMarkLast();
                            adapter.setDiffNewData(CollectionUtils.copyList(conversations));

                            // A page shorter than 20 items means no more pages, so the footer
                            // stops asking.
                            if (pageList.size() < 20) {
                                adapter.getLoadMoreModule().loadMoreEnd();
                            } else {
                                adapter.getLoadMoreModule().loadMoreComplete();
                            }
                        } else {
                            // An empty page also ends paging without touching the list.
                            adapter.getLoadMoreModule().loadMoreEnd();
                        }
                    } else {
                        adapter.getLoadMoreModule().loadMoreFail();
                    }
                    super.onPostExecute(resultModel);
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    loadMoreTask = null;
                }
            };
        }
        loadMoreTask.execute();
    }

    public static ForwardListFragment newInstance() {
        return new ForwardListFragment();
    }

    /**
     * Runs 500 ms later on the RecyclerView's queue; refreshData only starts a background task, so
     * the list may still change after this call.
     */
    private void scrollToTopDelayed() {
        getBinding().rv.postDelayed(this::scrollToTop, 500);
    }

    /**
     * Sorts in reverse of ConversationVo's natural order, then flags only the final row. For 3
     * items, rows 0 and 1 get false and row 2 gets true; an empty list is left as is.
     */
    private synchronized void sortAndMarkLast() {
        Collections.sort(conversations);
        Collections.reverse(conversations);
        // Mark the last element.
        int len = conversations.size();
        if (len > 0) {
            for (int i = 0; i < len - 1; i++) {
                conversations.get(i).setLast(false);
            }
            conversations.get(len - 1).setLast(true);
        }
    }

    @Override
    public void findView(View view) {
        // Uses whatever listener was set before this call; setting one later has no effect on the
        // toolbar.
        getBinding().llSearchToolbar.setOnClickListener(searchClickListener);
        initSwipeRefresh();
        initAdapter();
        adapter.setOnItemClickListener((adapter, view1, position) -> {
            if (itemClickListener != null) itemClickListener.onItemClick(adapter, view1, position);
        });
        // The library calls loadMore when the footer comes into view.
        adapter.getLoadMoreModule().setOnLoadMoreListener(ForwardListFragment.this::loadMore);
    }

    @Override
    public ViewBinding onCreateViewBinding() {
        return FragmentForwaedListBinding.inflate(getLayoutInflater());
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no rows yet, the swipe layout starts a refresh itself; otherwise the list is
        // refreshed quietly and scrolled to the top.
        if (adapter.getData().size() == 0) {
            getBinding().swipe.autoRefresh(false);
        } else {
            refreshData();
            scrollToTopDelayed();
        }
    }

    public void setSearchClickListener(NoDoubleClickListener searchClickListener) {
        this.searchClickListener = searchClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public View showEmptyView() {
        // stateView comes from the base fragment; this fills its empty page with the chat
        // placeholder image and two messages separated by a blank line.
        View view = stateView.showEmpty();
        TextView tip = view.findViewById(R.id.tv_message);
        ImageView iv = view.findViewById(R.id.iv_state);

        tip.setText(getString(R.string.im_defaultpage) + "\n\n" + getString(R.string.im_defaultpage2));
        iv.setImageResource(R.drawable.default_page_im);
        return view;
    }
}
