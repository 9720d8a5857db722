/*
 * Provides the base fragment for an alphabetic directory list. It holds a header with a name, a
 * count and a tag, a letter side bar, a floating catalog header, and a filter popup. Subclasses
 * supply the adapter, the popup, the query, the header texts, the select type and the side bar
 * visibility. findView must run first, because it wires the views and the adapter that every other
 * method uses. loadData then runs queryItems on a background task, hands the resulting page to the
 * adapter and refreshes the header, and the adapter's range callback is routed to onItemSelected.
 */
package com.jaltalin.linkus.business.main.directory;

import android.content.Context;
import android.os.BaseBundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daren.ring.R;
import com.downtail.plus.decorations.FloaterItemDecoration;
import com.downtail.plus.decorations.FloaterView;
import com.github.nukc.stateview.StateView;
import com.lxj.xpopup.core.BottomPopupView;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.QuickSideBarTipsView;
import com.jaltalin.linkus.libs.widget.alphalistview.SideBar;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.List;

import com.lxj.xpopup.XPopup;
import listener.OnExtensionSelectListener;
import log.Logger;

public abstract class SortListFragment extends BaseTabFragment {
    public StateView stateView;
    public VerticalRecyclerView recyclerView = null;
    private SideBar sideBar = null;
    private QuickSideBarTipsView sideBarTips = null;
    protected SortAdapter adapter = null;
    private LinearLayoutManager layoutManager;
    private TextView headerNameView;
    private TextView headerCountView;
    private TextView crmTagView;
    private LinearLayout headerLayout;
    /**
     * The task is non-null only while a load is in flight; it is cleared on completion or
     * cancellation.
     */
    private BackgroundTask<Void, Void, SearchPage> loadTask;
    /**
     * This value is written on the background thread and read in onPreExecute, so the header first
     * shows the count from the previous load, starting at "0".
     */
    private String countText = "0";

    public SortListFragment() {
        super(R.layout.layout_filter_alphalist);
    }

    /**
     * A null popup shows nothing. The popup ignores touches outside it, can be dragged, and is
     * destroyed when dismissed.
     */
    private void showFilterPopup(Context context) {
        BottomPopupView popupView = createFilterPopup();
        if (popupView != null) {
            new XPopup.Builder(context)
                    .dismissOnTouchOutside(false)
                    .isDestroyOnDismiss(true)
                    .enableDrag(true)
                    .asCustom(popupView)
                    .show();
        }
    }

    protected abstract int getSideBarVisibility();

    /**
     * True uses the base class data view; false uses the StateView attached to the list.
     */
    public void showDataState(boolean status) {
        if (status) {
            super.showDataView();
            return;
        }
        stateView.showContent();
    }

    public View showEmptyState(boolean status) {
        if (status) {
            return super.showEmptyView();
        }
        return stateView.showEmpty();
    }

    protected abstract SortAdapter createAdapter(int selectType);

    protected abstract BottomPopupView createFilterPopup();

    protected abstract SearchPage queryItems(int type);

    /**
     * A call made while a load is running is dropped, even if it asks for a different type.
     */
    public void loadData(final int type) {
        if (loadTask == null) {
            (loadTask = new BackgroundTask<Void, Void, SearchPage>() {
                @Override
                protected SearchPage doInBackground(Void... find) {
                    Logger.log("updateData");

                    // getCountText runs off the main thread here, so implementations must not
                    // touch views.
                    countText = getCountText();
                    return queryItems(type);
                }

                @Override
                protected void onPostExecute(SearchPage searchPage) {
                    super.onPostExecute(searchPage);
                    // The field is cleared before the result is applied so that a later loadData
                    // call can start a new task.
                    loadTask = null;
                    applyResult(searchPage);
                    refreshHeader();
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    loadTask = null;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    String headerName = getHeaderName();
                    headerCountView.setVisibility(View.VISIBLE);
                    // An empty count text shows "(0)" instead of "()".
                    if (!TextUtils.isEmpty(countText)) {
                        headerCountView.setText("(" + countText + ")");
                    } else {
                        headerCountView.setText("(0)");
                    }
                    headerNameView.setText(headerName);
                }
            }).executeParallel();
        }
    }

    protected abstract String getHeaderName();

    protected abstract String getCountText();

    /**
     * This refresh recomputes the count on the main thread, replacing the value shown in
     * onPreExecute.
     */
    protected void refreshHeader() {
        headerNameView.setText(getHeaderName());
        headerCountView.setText("(" + getCountText() + ")");
        headerNameView.requestLayout();
        headerCountView.requestLayout();

        // Select type 0 hides the tag, 1 uses the blue admin style, and any other value uses the
        // disabled style.
        if (getSelectType() == 0) {
            crmTagView.setVisibility(View.GONE);
        } else {
            crmTagView.setVisibility(View.VISIBLE);
            if (getSelectType() == 1) {
                crmTagView.setTextColor(getResources().getColor(R.color.blue_6));
                crmTagView.setBackgroundResource(R.drawable.admin_rect);
            } else {
                crmTagView.setTextColor(getResources().getColor(R.color.crm_disable_tv_color));
                crmTagView.setBackgroundResource(R.drawable.crm_disable_rect);
            }
        }
    }

    protected abstract int getSelectType();

    private void applyResult(SearchPage searchPage) {
        if (adapter != null) {
            adapter.updateData(searchPage);
        }
    }

    @Override
    public void findView(View root) {
        // The select type defaults to 0 when there are no arguments or no "select_type" key.
        int selectType = 0;
        BaseBundle arguments = getArguments();
        if (arguments != null) {
            selectType = arguments.getInt("select_type", 0);
        }
        sideBar = root.findViewById(R.id.alpha_sb);
        sideBarTips = root.findViewById(R.id.alpha_side_tip);
        recyclerView = root.findViewById(R.id.rv);
        stateView = StateView.inject(recyclerView);
        headerNameView = root.findViewById(R.id.tv_header_name);
        headerCountView = root.findViewById(R.id.tv_header_count);
        crmTagView = root.findViewById(R.id.tv_crm_tag);
        headerLayout = root.findViewById(R.id.ll_header);
        adapter = createAdapter(selectType);
        // The diff callback must be set before any page reaches updateData through setDiffNewData.
        adapter.setDiffCallback(new DiffSortCallback());

        // The cast requires the layout to give the list a LinearLayoutManager.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // The decoration captures the adapter, so the adapter must be created before this line.
        recyclerView.addItemDecoration(createFloaterDecoration());
        recyclerView.setAdapter(adapter);
        sideBar.setVisibility(getSideBarVisibility());
        sideBarTips.setVisibility(getSideBarVisibility());
        // setupListeners also binds the range listener, so onItemSelected receives updates only
        // after findView.
        setupListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling triggers onCancelled, which clears loadTask.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
    }

    public void setHeaderVisible(boolean visible) {
        headerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public View showLoadingView() {
        return stateView.showLoading();
    }

    @Override
    public View showRetryView() {
        return stateView.showRetry();
    }

    /**
     * Rows of item type 1 get a floating copy inflated from the catalog layout.
     */
    private RecyclerView.ItemDecoration createFloaterDecoration() {
        FloaterView floaterView = FloaterView.init(recyclerView)
                .addItemType(1, R.layout.item_alphalist_catalog)
                .setOnBindViewListener(this::bindFloaterHeader);
        return new FloaterItemDecoration(adapter, floaterView);
    }

    protected void setupListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // The side bar letter is synced only once scrolling stops, not on every scroll
                // frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    syncSideBarLetter();
                }
            }
        });
        headerLayout.setOnClickListener(this::onFilterClicked);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingChanged(boolean touching) {
                sideBarTips.setVisibility(touching ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onTouchingLetterChanged(String letter, float yCoordinate) {
                sideBarTips.showTip(letter, yCoordinate);

                // Touching a letter over an empty list shows the tip but does not scroll.
                List<AlphaListItem> data = adapter.getData();
                if (!CollectionUtils.isNotEmpty(data)) {
                    return;
                }

                // This is a linear scan for the first item whose letter matches the touched
                // letter's first character, ignoring case. Touching "b" finds the first item whose
                // letter is "B".
                AlphaListItem alphaListItem = null;
                for (AlphaListItem item : data) {
                    String alpha = item.getLetter();
                    if (String.valueOf(letter.charAt(0)).equalsIgnoreCase(alpha)) {
                        alphaListItem = item;
                        break;
                    }
                }
                if (alphaListItem == null) {
                    return;
                }

                // A position of -1 means the item is not in the adapter, so no scroll happens.
                int itemPosition = adapter.getItemPosition(alphaListItem);
                if (itemPosition != -1) {
                    // An offset of 0 places the matched item at the top of the list.
                    layoutManager.scrollToPositionWithOffset(itemPosition, 0);
                }
            }
        });
        bindAdapterCallback();
    }

    private void syncSideBarLetter() {
        // The guard avoids reading an item from an empty adapter.
        if (adapter.getData().size() == 0) {
            return;
        }
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        AlphaListItem showItem = adapter.getItem(firstVisibleItemPosition);
        String currentLetter = showItem.getLetter();
        sideBar.setCurrentLetter(currentLetter);
    }

    private void onFilterClicked(View view) {
        showFilterPopup(view.getContext());
    }

    private void bindAdapterCallback() {
        if (adapter != null) {
            adapter.setListener(itemSelectListener);
        }
    }

    protected abstract void onItemSelected(int count, int currentItem);

    /**
     * The listener is created once with the fragment and forwards position and total to
     * onItemSelected.
     */
    private final SortAdapter.OnRangeChangedListener itemSelectListener = this::onItemSelected;

    private void bindFloaterHeader(View itemView, int adapterPosition) {
        // If the first visible row is a catalog row, its letter is shown. Otherwise the letter at
        // adapterPosition is used, but only when that position is above the first visible row. For
        // example, with adapterPosition 3 and a non-catalog first visible row 5, the letter of
        // item 3 is shown. If the first visible row is not above adapterPosition, the floating
        // view keeps its current text.
        final int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        final AlphaListItem data = adapter.getItem(firstVisibleItemPosition);
        boolean catalog = data.isCatalog();
        if (catalog) {
            bindCatalogView(itemView, firstVisibleItemPosition);
        } else if (firstVisibleItemPosition > adapterPosition) {
            bindCatalogView(itemView, adapterPosition);
        }
    }

    private void bindCatalogView(View itemView, int firstVisibleItemPosition) {
        AlphaListItem catalogData = adapter.getItem(firstVisibleItemPosition);
        TextView catalog = itemView.findViewById(R.id.alphalist_catalog_tv);
        String catalogName = catalogData.getLetter();
        catalog.setText(catalogName);
        // The floating header is disabled so it does not react to presses.
        itemView.setEnabled(false);
    }

    public OnExtensionSelectListener selectionListener = null;

    public void setSelectionListener(OnExtensionSelectListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * This forces a full rebind and bypasses the diff callback.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    protected void setSideBarVisibility(int visibility) {
        sideBar.setVisibility(visibility);
    }
}
