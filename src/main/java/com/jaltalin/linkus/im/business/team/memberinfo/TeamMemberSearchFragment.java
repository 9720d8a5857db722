/*
 * Filters team members by a typed keyword. findView turns ImGroupManager's sorted members into
 * rows in list and hands a copy to TeamMemberSearchPresent. Each edit in the search bar stores the
 * trimmed keyword and starts a search. Results return through filterComplete, which replaces the
 * adapter's rows and switches between the empty view and the data view. Clicks and long presses
 * are passed as the tapped row to the host's ItemClickListener.
 */
package com.jaltalin.linkus.im.business.team.memberinfo;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.daren.ring.R;
import com.jaltalin.linkus.business.main.directory.FilterCompleteListener;
import com.jaltalin.linkus.business.main.directory.SearchResult;
import com.jaltalin.linkus.im.api.ItemClickListener;
import com.jaltalin.linkus.im.business.contact.ImGroupManager;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;

import java.util.ArrayList;
import java.util.List;

import app.blur.SimpleTextWatcher;

public class TeamMemberSearchFragment extends BaseFragment implements FilterCompleteListener{
    private final List<AlphaListItem> list = new ArrayList<>();
    private ItemClickListener itemClickListener;
    /**
     * Stays null until the first text change; notifyData passes it on as it is.
     */
    private String mKeyWord;
    private TeamMemberSearchPresent present;
    private TeamMemberSearchAdapter adapter;

    public TeamMemberSearchFragment() {
        super(R.layout.fragment_vertical_rv);
    }

    @Override
    public void findView(View containerView) {
        setStateViewResId(R.drawable.default_page_not_found, R.string.public_search_result);

        VerticalRecyclerView rv_view = containerView.findViewById(R.id.rv);

        List<ExtensionModel> all = ImGroupManager.getInstance().getSortList();
        ExtensionModel admin = CompatUtils.getSerializableCompat(getArguments(), "contact", ExtensionModel.class);

        boolean isRemove = getArguments().getBoolean("from", false);
        convertExt2Sort(all);
        // The adapter starts with no rows; rows arrive only through filterComplete.
        adapter = new TeamMemberSearchAdapter(null, isRemove, admin);
        rv_view.setAdapter(adapter);

        present = new TeamMemberSearchPresent();
        present.initData();
        // The presenter's setData copies list into its own ArrayList, so later changes to list do
        // not reach it through this call.
        present.setData(list);
        present.setOnFilterCompleteListener(this);

        setSearchBar(R.string.public_search, null, new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                // Trimming means a keyword of only spaces searches as an empty string.
                mKeyWord = editable.toString().trim();
                present.doSearchOperation(mKeyWord, 1);
            }
        });

        adapter.setOnItemClickListener((adapter, view, position) -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick((AlphaListItem) adapter.getData().get(position));
            }
        });
        adapter.setOnItemLongClickListener((adapter, view, position) -> {
            if (itemClickListener != null) {
                itemClickListener.onItemLongClick((AlphaListItem) adapter.getData().get(position));
            }
            return true;
        });
    }

    /**
     * Works only after findView has created the presenter. It adds rows for data to list with
     * convertExt2Sort, then searches again with the current keyword so the shown results are
     * worked out afresh.
     */
    public void notifyData(List<ExtensionModel> data) {
        convertExt2Sort(data);
        present.doSearchOperation(mKeyWord, 1);
    }

    /**
     * Each member gives up to two rows that share its model: type 1000 for a non-empty extension
     * and type 1001 for a non-empty mobile. A member with both gives two rows, and a member with
     * neither gives none. Rows are appended to list without clearing it first.
     */
    private void convertExt2Sort(List<ExtensionModel> data) {
        if (CollectionUtils.isNotEmpty(data)) {
            int size = data.size();
            for (int i = 0; i < size; i++) {
                ExtensionModel model = data.get(i);
                if (!TextUtils.isEmpty(model.getExtension())) {
                    AlphaListItem ext = new AlphaListItem();
                    ext.setName(model.getName());
                    ext.setPinyinModel(model.getPinyinModel());
                    ext.setSortLetters(model.getSortLetters());
                    ext.setNumber(model.getExtension());
                    ext.setItemType(1000);
                    ext.setGroupId(0);
                    ext.setModel(model);
                    list.add(ext);
                }

                if (!TextUtils.isEmpty(model.getMobile())) {
                    AlphaListItem mobile = new AlphaListItem();
                    mobile.setName(model.getName());
                    mobile.setPinyinModel(model.getPinyinModel());
                    mobile.setSortLetters(model.getSortLetters());
                    mobile.setNumber(model.getMobile());
                    mobile.setItemType(1001);
                    mobile.setGroupId(0);
                    mobile.setModel(model);
                    list.add(mobile);
                }
            }
        }
    }

    private void switchDiffStateView() {
        // The empty view shows only when a non-empty keyword matched nothing; with a blank
        // keyword, the data view stays even when there are no rows.
        if (adapter.getData().size() <= 0 && !TextUtils.isEmpty(mKeyWord)) {
            showEmptyView();
        } else {
            showDataView();
        }
    }

    @Override
    public void filterComplete(SearchResult searchResult) {
        // This cast requires getMatches to return an ArrayList.
        ArrayList<AlphaListItem> lastList = (ArrayList<AlphaListItem>) searchResult.getMatches();
        adapter.setData(lastList);
        adapter.notifyDataSetChanged();
        switchDiffStateView();
    }

    public void setItemClickListener(ItemClickListener clickListener) {
        itemClickListener = clickListener;
    }
}
