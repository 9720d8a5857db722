/*
 * Shows the combined search results for message transfer. The parent pushes each new result set in
 * through showSearchResult. Tapping a row does one of two things: if the row's payload is an
 * Integer, it switches the parent's search page; otherwise the item goes to the listener. Touching
 * the list or the empty page closes the soft keyboard. The empty page appears only when the count
 * is zero and a keyword was given.
 */
package com.jaltalin.linkus.message.transfer;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daren.ring.R;
import com.github.nukc.stateview.StateView;
import com.jaltalin.linkus.libs.base.BaseSearchFragment;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.KeyboardUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import search.OnItemSelectListener;

import java.util.ArrayList;

@SuppressLint("ClickableViewAccessibility")
public class MsgTransferSearchResultFragment extends BaseTabFragment {

    private final OnItemSelectListener listener;
    private MsgTransferSearchAdapter adapter;
    /**
     * Set by showSearchResult; an empty or null keyword keeps the empty page hidden even when
     * there are no results.
     */
    private String keyword;

    public MsgTransferSearchResultFragment(OnItemSelectListener listener) {
        super(R.layout.fragment_contact_search_result);
        this.listener = listener;
    }

    @Override
    public void findView(View root) {
        RecyclerView recyclerView = root.findViewById(R.id.rv_data);
        adapter = new MsgTransferSearchAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        stateView = StateView.inject(recyclerView);
        setStateViewResId(R.drawable.default_page_not_found, R.string.public_search_result);
        adapter.setOnItemClickListener((adapter1, view1, position) -> {
            // Assumes every row is an AlphaListItem, which holds for MsgTransferSearchAdapter.
            AlphaListItem item = (AlphaListItem) adapter1.getItem(position);
            // an Integer payload marks a "show more" row pointing at a search page
            if (item.getData() instanceof Integer) {
                // The Integer is passed on as a page index to the parent's selectPage.
                int index = (int) item.getData();
                // The cast assumes a BaseSearchFragment parent; with no parent the tap does
                // nothing.
                if (getParentFragment() != null) {
                    ((BaseSearchFragment) getParentFragment()).selectPage(index);
                }
            } else {
                if (listener != null) {
                    listener.onItemSelect(item);
                }
            }
        });

        // Returns false, so hiding the keyboard does not consume the touch, and scrolling and row
        // clicks still work.
        recyclerView.setOnTouchListener((v, event) -> onRootTouch(v, event));
    }

    private boolean onRootTouch(View view, MotionEvent event) {
        KeyboardUtils.hideKeyboard(activity);
        return false;
    }

    private boolean onStateTouch(View view, MotionEvent event) {
        closeKeyboard();
        return false;
    }

    private void updateStateView(int size) {
        // For example, size 0 with keyword "ab" shows the empty page; size 0 with an empty
        // keyword, or size 3, shows the list.
        if (size <= 0 && !TextUtils.isEmpty(keyword)) {
            stateView.showEmpty().setOnTouchListener((v, event) -> onStateTouch(v, event));
        } else {
            showDataView();
        }
    }

    public void showSearchResult(String keyword, ArrayList<AlphaListItem> data, int extNum) {
        this.keyword = keyword;

        // Before findView creates the adapter, results are dropped, though the keyword is still
        // stored.
        if (adapter != null) {
            adapter.setData(data);
            adapter.notifyDataSetChanged();
            // The empty-page decision uses extNum rather than data.size(), so a list holding only
            // show-more rows with extNum 0 still shows the empty page.
            updateStateView(extNum);
        }
    }

}
