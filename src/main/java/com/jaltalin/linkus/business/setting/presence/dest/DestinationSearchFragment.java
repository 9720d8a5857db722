/*
 * A search page that filters either the extension directory or a list of other destinations passed
 * in the arguments, and marks the one currently selected. Each edit of the search field calls
 * doSearchOperation on the active searcher. Results come back through filterComplete, where
 * filterSelection marks the selected entry off the UI thread before the adapter is refilled.
 * switchDiffStateView then picks the data or the empty view. A click first goes to the listener
 * set from outside, then changes selectedNumber and re-marks the rows. The arguments supply the
 * keys "number", "from", "category" and "data".
 */
package com.jaltalin.linkus.business.setting.presence.dest;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.github.nukc.stateview.StateView;
import com.jaltalin.linkus.business.main.directory.FilterCompleteListener;
import com.jaltalin.linkus.business.main.directory.SearchResult;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.KeyboardUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.widget.ClearEditText;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.PersonalMenuOption;
import com.jaltalin.linkus.model.PresenceOtherData;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.blur.SimpleTextWatcher;
import app.im.list.EmptyContactDirectory;
import app.threadpool.ThreadPoolManager;

import com.chad.library.adapter.base.listener.OnItemClickListener;

/**
 * Search page for choosing a presence destination among extensions or other numbers
 */
public class DestinationSearchFragment extends BaseTabFragment implements FilterCompleteListener {
    /**
     * Attached to the cancel text when non-null.
     */
    private final NoDoubleClickListener clickListener;
    /**
     * True when the "from" argument equals "extension"; it selects the searcher and the item data
     * type.
     */
    private boolean isExtensionMode;
    /**
     * The latest trimmed search text. While it is empty, the data view is shown even with no
     * results.
     */
    private String keyword;


    /**
     * Used only in extension mode; otherSearcher covers the other mode.
     */
    private EmptyContactDirectory extensionSearcher;
    private DestinationContactSearcher otherSearcher;
    private DestinationSearchAdapter adapter;
    private ClearEditText searchEditText;
    /**
     * From the "category" argument. It changes the selection key, for example "1001-Front" instead
     * of "1001" for extensions, or PersonalMenuOption text instead of PresenceOtherData number for
     * others.
     */
    private boolean showExtensionName;
    /**
     * When null, clicks do nothing at all, including changing the selection.
     */
    private OnItemClickListener itemClickListener = null;
    /**
     * The key of the selected row, in the same format that filterSelection compares against.
     */
    private String selectedNumber;

    public DestinationSearchFragment(NoDoubleClickListener clickListener) {
        super(R.layout.fragment_dest_search);
        this.clickListener = clickListener;
    }

    @Nullable
    private List<AlphaListItem> filterSelection(List<AlphaListItem> list) {
        // Mark the item matching the selected number
        if (CollectionUtils.isNotEmpty(list)) {
            // Marks matching rows in place and returns the same list; a null or empty list comes
            // back unchanged.
            if (isExtensionMode) {
                for (AlphaListItem alphaListItem : list) {
                    // Every extension result gets type 15 so the adapter routes it to the same
                    // provider.
                    alphaListItem.setItemType(15);
                    ExtensionModel model = (ExtensionModel) alphaListItem.getItemData();
                    if (showExtensionName) {
                        // Example: extension 1001 named Front gives "1001-Front", which must equal
                        // selectedNumber exactly for the row to be checked.
                        boolean selected = Objects.equals(String.format("%s-%s", model.getExtension(), model.getName()), selectedNumber);
                        alphaListItem.setChecked(selected);
                    } else {
                        boolean selected = Objects.equals(model.getExtension(), selectedNumber);
                        alphaListItem.setChecked(selected);
                    }
                }
            } else {
                // Other items keep their own type. Their data type depends on showExtensionName,
                // so the wrong argument would make the cast fail.
                for (AlphaListItem alphaListItem : list) {
                    if (showExtensionName) {
                        PersonalMenuOption option = (PersonalMenuOption) alphaListItem.getItemData();
                        alphaListItem.setChecked(Objects.equals(selectedNumber, option.getText()));
                    } else {
                        PresenceOtherData vm = (PresenceOtherData) alphaListItem.getItemData();
                        alphaListItem.setChecked(Objects.equals(vm.getNumber(), selectedNumber));
                    }
                }
            }
        }
        return list;
    }

    private boolean onListTouch(View v, MotionEvent event) {
        closeKeyboard();
        // Returning false lets the list still handle the touch, so scrolling works while the
        // keyboard closes.
        return false;
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (itemClickListener != null) {
            // The outside listener runs before selectedNumber changes.
            itemClickListener.onItemClick(adapter, view, position);

            AlphaListItem item = (AlphaListItem) adapter.getItem(position);
            if (isExtensionMode) {
                ExtensionModel vm = (ExtensionModel) item.getItemData();
                if (showExtensionName) {
                    // Built in the same format as in filterSelection so the new row is found when
                    // re-marking.
                    this.selectedNumber = String.format("%s-%s", vm.getExtension(), vm.getName());
                } else {
                    this.selectedNumber = vm.getExtension();
                }
            } else {
                if (showExtensionName) {
                    this.selectedNumber = ((PersonalMenuOption) item.getItemData()).getText();
                } else {
                    this.selectedNumber = ((PresenceOtherData) item.getItemData()).getNumber();
                }
            }
            // Enabled only after a selection has been made.
            setRightTvEnable(true);
            // Re-marks the current rows on the UI thread so only the clicked row stays checked.
            List<AlphaListItem> list = filterSelection(this.adapter.getData());
            this.adapter.setList(list);
            this.adapter.notifyDataSetChanged();
            switchDiffStateView();
        }
    }


    private void showKeyboard() {
        KeyboardUtils.showSoftInput(activity, searchEditText);
    }


    private void onEmptyViewClick(View v) {
        closeKeyboard();
    }

    // ========== Update the UI according to the matching data ==========

    private void switchDiffStateView() {
        // The empty view appears only when a non-empty keyword has no matches.
        if (adapter.getData().size() > 0 || TextUtils.isEmpty(keyword)) {
            showDataView();
        } else {
            showEmptyView().setOnClickListener(this::onEmptyViewClick);
        }
    }

    // ==================== Listener and Init ====================

    @Override
    public void filterComplete(SearchResult result) {

        // Marking runs on the filter thread pool, and the adapter is updated in onPostExecute on
        // the UI thread.
        new BackgroundTask<Void, Void, List<AlphaListItem>>() {
            @Override
            protected List<AlphaListItem> doInBackground(Void... params) {
                List<AlphaListItem> list = result.getMatches();
                return filterSelection(list);
            }

            @Override
            protected void onPostExecute(List<AlphaListItem> list) {
                adapter.setList(list);
                adapter.notifyDataSetChanged();
                switchDiffStateView();
            }
        }.executeOnExecutor2(ThreadPoolManager.getInstance().getFilterPool());
    }

    @Override
    public void findView(View view) {
        searchEditText = view.findViewById(R.id.et_search);
        TextView cancelText = view.findViewById(R.id.tv_cancel);
        VerticalRecyclerView recyclerView = view.findViewById(R.id.rv);

        // Arguments are required; without them getString would be called on null.
        Bundle bundle = getArguments();
        selectedNumber = bundle.getString("number");
        String fromType = bundle.getString("from");
        showExtensionName = bundle.getBoolean("category", false);

        recyclerView.setAdapter(adapter = new DestinationSearchAdapter());
        // The state view wraps the list so empty and data states can be swapped over it.
        stateView = StateView.inject(recyclerView);
        setStateViewResId(R.drawable.default_page_not_found, R.string.public_search_result);
        recyclerView.setOnTouchListener(this::onListTouch);

        isExtensionMode = Objects.equals(fromType, "extension");
        if (isExtensionMode) {
            // Handling Extensions Only
            extensionSearcher = new EmptyContactDirectory();
            // Each searcher is initialised and given this fragment as its completion listener
            // before any text is typed.
            extensionSearcher.initData();
            extensionSearcher.setOnFilterCompleteListener(this);
        } else {
            // Handling of external numbers only
            List<AlphaListItem> otherList = CompatUtils.getSerializableCompat(bundle, "data", ArrayList.class);
            otherSearcher = new DestinationContactSearcher();
            otherSearcher.initData();
            otherSearcher.setData(otherList);
            otherSearcher.setOnFilterCompleteListener(this);
        }
        adapter.setOnItemClickListener(this::onItemClick);

        searchEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Every edit starts a new search with the trimmed text; results arrive later
                // through filterComplete.
                keyword = s.toString().trim();
                if (isExtensionMode) {
                    extensionSearcher.doSearchOperation(keyword, 1);
                } else {
                    otherSearcher.doSearchOperation(keyword, 1);
                }
            }
        });
        if (clickListener != null) {
            cancelText.setOnClickListener(clickListener);
        }
        // Delay pop-up keyboard
        new Handler().postDelayed(this::showKeyboard, 300);
    }

    /**
     * Must be called for item clicks to take effect.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
