/*
 * Fragment that lists recent conversations as forward targets. findView wires the search bar to
 * the click listener given at construction, creates the adapter, attaches any stored item click
 * listener, and then calls initData. initData sets up the toolbar and asks the IM SDK for recent
 * contacts asynchronously. On success each contact is wrapped in an AlphaListItem of type 2 and
 * flagged as first or last for the adapter's header and divider; on failure the empty view is
 * shown. initData runs again each time the fragment becomes visible after being hidden.
 */
package com.jaltalin.linkus.im.business.forward;

import android.view.View;
import android.widget.LinearLayout;

import com.daren.ring.R;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import log.Logger;

import java.util.ArrayList;
import java.util.List;

import com.chad.library.adapter.base.listener.OnItemClickListener;

public class ForwardContactFragment extends BaseFragment {
    private VerticalRecyclerView rv;
    private LinearLayout llSearch;
    /**
     * Handed to the adapter in findView and then replaced by a new list after each successful
     * load.
     */
    private List<AlphaListItem> list = new ArrayList<>();
    private View.OnClickListener clickListener;
    private ForwardRecentAdapter adapter;
    private OnItemClickListener onItemClickListener;

    public ForwardContactFragment() {
        this(null);
    }

    /**
     * A null listener leaves the search bar without a click action.
     */
    public ForwardContactFragment(View.OnClickListener clickListener) {
        super(R.layout.fragment_forward);
        this.clickListener = clickListener;
    }

    @Override
    public void findView(View view) {
        rv = view.findViewById(R.id.rv);
        llSearch = view.findViewById(R.id.ll_search_tv);
        if (clickListener != null) {
            llSearch.setOnClickListener(clickListener);
        }

        adapter = new ForwardRecentAdapter(list);
        rv.setAdapter(adapter);

        // Only a listener stored before findView runs reaches the adapter, because
        // setOnItemClickListener just saves it in the field.
        if (onItemClickListener != null) {
            adapter.setOnItemClickListener(onItemClickListener);
        }

        initData();
    }

    public void initData() {
        getToolBarHelper().setTitle(R.string.im_contact_select);
        setTvLeft(R.string.public_cancel, (v) -> activity.onBackPressed());
        setDividerLineVisibility(false);

        NIMSDK.getMsgService().queryRecentContacts()
                .setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                    @Override
                    public void onResult(int code, List<RecentContact> recents, Throwable e) {
                        // recents参数即为最近联系人列表（最近会话列表）
                        if (code == 200 && recents != null) {
                            showDataView();

                            // 构建列表数据
                            int size = recents.size();
                            Logger.info("获取最近联系人列表 success size=" + size);
                            // A fresh list is built on every load, so reloading replaces the rows
                            // instead of adding to them.
                            list = new ArrayList<>();
                            for (int i = 0; i < size; i++) {
                                RecentContact recent = recents.get(i);
                                AlphaListItem item = new AlphaListItem();
                                item.setItemType(2);
                                item.setData(recent);
                                // Example: with 3 recents, item 0 is the header and item 2 is the
                                // last. With a single recent, that one item is both.
                                item.setHeader(i == 0);
                                item.setLast(i == size - 1);
                                list.add(item);
                            }

                            adapter.setList(list);
                            adapter.notifyDataSetChanged();

                            return;
                        }

                        // 获取结果失败
                        Logger.info("获取最近联系人列表 获取结果失败情况 (状态码 = " + code + ")");
                        showEmptyView();
                    }
                });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads when the fragment is shown again, for example after the search fragment stacked
        // above it is popped.
        if (!hidden) {
            initData();
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
