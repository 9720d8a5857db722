/*
 * Lists extensions so one can be picked as a destination, marks the one matching the current
 * number as selected, and keeps an alphabet side bar and a floating letter header in step with
 * scrolling. Each load runs a BackgroundTask that fetches annotated extensions and sets each
 * item's selected flag against number, either the extension alone or "extension-name" in category
 * mode. It then hands a SearchPage to the adapter, whose listener calls updateStateView to choose
 * data, empty or retry state. Loads start on resume, on ExtensionChangeEvent while registered, and
 * after an item click changes number. findView must run first because it reads the arguments and
 * creates the adapter every other method uses.
 */
package com.jaltalin.linkus.business.setting.presence.dest;

import android.os.BaseBundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.downtail.plus.decorations.FloaterItemDecoration;
import com.downtail.plus.decorations.FloaterView;
import com.github.nukc.stateview.StateView;
import com.jaltalin.linkus.business.main.directory.DiffSortCallback;
import com.jaltalin.linkus.business.main.directory.SearchPage;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.libs.widget.alphalistview.QuickSideBarTipsView;
import com.jaltalin.linkus.libs.widget.alphalistview.SideBar;
import com.jaltalin.linkus.model.ExtensionModel;

import app.directory.ExtensionManager;
import app.support.AppEnvironment;
import app.threadpool.ThreadPoolManager;
import log.Logger;
import listener.OnExtensionSelectListener;
import org.greenrobot.eventbus.EventBus;
import event.ExtensionChangeEvent;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 转移目的地 分机列表
 */
public class DestinationExtFragment extends BaseTabFragment {

    public VerticalRecyclerView recyclerView = null;
    /**
     * Kept as a field so the same updateStateView listener instance is handed to the adapter in
     * bindAdapterListener.
     */
    private final DestinationExtAdapter.DataUpdateListener dataListener = this::updateStateView;

    private SideBar sideBar = null;
    private QuickSideBarTipsView sideTip = null;
    protected DestinationExtAdapter adapter = null;
    public OnExtensionSelectListener onItemClickListener = null;
    private LinearLayoutManager layoutManager;
    /**
     * Non-null only while a load is running. loadExtensions starts a task only when this is null,
     * and onPostExecute or onCancelled set it back to null.
     */
    private BackgroundTask<Void, Void, SearchPage> loadTask;

    /**
     * The chosen destination key. In category mode, extension 101 named Reception is stored as
     * "101-Reception".
     */
    private String number;
    private boolean categoryMode;
    /**
     * Written on the background thread and read in onPostExecute to enable the right toolbar text
     * only when some item matched number.
     */
    private boolean hasMatch;
    private LinearLayout contentLayout;
    private LinearLayout searchToolbar;
    private NoDoubleClickListener clickListener;

    public DestinationExtFragment(NoDoubleClickListener clickListener) {
        super(R.layout.fragment_dest_ext);
        this.clickListener = clickListener;
    }

    @Override
    public void findView(View view) {
        // Arguments must be present, since number and the category flag are read from them
        // straight away.
        BaseBundle arg = getArguments();
        number = arg.getString("number");
        categoryMode = arg.getBoolean("category", false);

        sideBar = view.findViewById(R.id.alpha_sb);
        sideTip = view.findViewById(R.id.alpha_side_tip);
        recyclerView = view.findViewById(R.id.rv);
        contentLayout = view.findViewById(R.id.ll_content);
        // The state view is injected into the content layout, so loading, empty and retry pages
        // replace the list area.
        stateView = StateView.inject(contentLayout);
        searchToolbar = view.findViewById(R.id.ll_search_toolbar);
        adapter = new DestinationExtAdapter();
        adapter.setDiffCallback(new DiffSortCallback());
        // Reuses the layout manager already set on the recycler view; the side bar and the
        // floating header both depend on its first-visible-position lookup.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // The adapter must exist before this call, because createFloatingDecoration passes it to
        // FloaterItemDecoration.
        recyclerView.addItemDecoration(createFloatingDecoration());
        recyclerView.setAdapter(adapter);
        setStateViewResId(R.drawable.default_page_extension, R.string.contacts_defaultpage);
        // Loading stays on screen until a load's listener callback switches to data, empty or
        // retry state.
        showLoadingView();
        // Runs after the adapter is built, since it attaches the data listener and the child-click
        // handler to it.
        initListeners();
    }

    private void updateSideBarLetter() {
        if (adapter.getData().size() == 0) {
            return;
        }
        int position = layoutManager.findFirstVisibleItemPosition();
        AlphaListItem modelTemp = adapter.getItem(position);
        String letter = modelTemp.getLetter();
        sideBar.setCurrentLetter(letter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(final ExtensionChangeEvent event) {
        Logger.info("handleExtensionChange %d (1: detail 2: photo 3: extGroup 4:extStatus 5:favorite)", event.getType());
        // Every change type causes a full reload; the event type is only logged.
        loadExtensions(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A task that already finished has cleared loadTask itself, so only a load still in flight
        // is cancelled.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here means changes made while paused are not received, and onResume
        // reloads to catch up.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads first. The isRegistered check is needed because EventBus throws when
        // the same subscriber is registered twice.
        loadExtensions(1);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    protected void initListeners() {
        if (clickListener != null) {
            searchToolbar.setOnClickListener(clickListener);
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The side bar letter is refreshed only once scrolling stops, taken from the
                    // first visible row.
                    updateSideBarLetter();
                }
            }
        });

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingChanged(boolean touching) {
                sideTip.setVisibility(touching ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onTouchingLetterChanged(String s, float now) {
                sideTip.showTip(s, now);
                //该字母首次出现的位置
                List<AlphaListItem> items = adapter.getData();
                // The tip is shown even for an empty list; only the jump is skipped.
                if (!CollectionUtils.isNotEmpty(items)) {
                    return;
                }
                AlphaListItem model = null;

                for (AlphaListItem item : items) {
                    String letter = item.getLetter();
                    // Only the first character of the touched letter is compared, ignoring case.
                    // The loop stops at the first item with that letter, which starts that
                    // letter's group when the items are sorted by letter.
                    if (String.valueOf(s.charAt(0)).equalsIgnoreCase(letter)) {
                        model = item;
                        break;
                    }
                }
                if (model == null) {
                    return;
                }
                int position = adapter.getItemPosition(model);
                if (position != -1) {
                    // Offset 0 puts that first row at the very top instead of just bringing it
                    // into view.
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });

        bindAdapterListener();
        adapter.setOnItemChildClickListener((adapter, view, position) -> onExtensionClick(adapter, view, position));
    }

    public void setItemClickListener(OnExtensionSelectListener listener) {
        onItemClickListener = listener;
    }

    public void setNumber(String number) {
        // Empty input is ignored, so this method can never clear a number that was already set.
        if (!TextUtils.isEmpty(number)) {
            this.number = number;
        }
    }

    protected void setSideBarVisibility(int visibility) {
        sideBar.setVisibility(visibility);
    }

    private RecyclerView.ItemDecoration createFloatingDecoration() {
        // Registers item_presence_catalog for type 1, the type every row reports, and fills its
        // text through drawCatalogHeader.
        FloaterView floatingView = FloaterView.init(recyclerView).addItemType(1, R.layout.item_presence_catalog).setOnBindViewListener((view, headerPosition) -> drawCatalogHeader(view, headerPosition));
        return new FloaterItemDecoration(adapter, floatingView);
    }

    private void drawCatalogHeader(View floatingView, int headerPosition) {
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        AlphaListItem top = adapter.getItem(firstPosition);
        // When the top visible row is the selected extension, the header shows that row's letter
        // instead of the group header's letter.
        if (top.isSelected()) {
            bindCatalogHeader(floatingView, firstPosition);
            return;
        }

        // Otherwise the header is rebound only once the list has scrolled past headerPosition.
        // With header 5 and first visible row 7, it shows item 5's letter; with first visible row
        // 5, nothing is rebound.
        if (firstPosition > headerPosition) {
            bindCatalogHeader(floatingView, headerPosition);
        }
    }

    private void bindCatalogHeader(View floatingView, int position) {
        AlphaListItem item = adapter.getItem(position);
        TextView title = floatingView.findViewById(R.id.alphalist_catalog_tv);
        title.setText(item.getLetter());
        floatingView.setEnabled(false);
    }

    private void onExtensionClick(BaseQuickAdapter adapter, View view, int position) {
        if (onItemClickListener == null) {
            return;
        }

        // The outer listener is told first. number is then replaced with the clicked row's key,
        // and a reload moves the selected flag to that row.
        onItemClickListener.onItemSelected(adapter, view, position);
        AlphaListItem item = (AlphaListItem) adapter.getItem(position);

        ExtensionModel extensionModel = (ExtensionModel) item.getModel();
        if (categoryMode) {
            // Uses the same "extension-name" form that doInBackground compares against, so the
            // clicked row becomes the match on reload.
            number = String.format("%s-%s", extensionModel.getExtension(), extensionModel.getName());
        } else {
            number = extensionModel.getExtension();
        }

        loadExtensions(1);
    }

    private void updateStateView(int position, int total) {
        // Runs after every updateData, including complete pages, and decides only from the
        // adapter's current size; position and total are not used.
        if (adapter.getData().size() > 0) {
            showDataView();

            setSideBarVisibility(View.VISIBLE);
        } else {
            // An empty list while the manager still counts extensions shows the empty page. A zero
            // count shows the error page with a reload button instead.
            if (ExtensionManager.getInstance().getExtensionCount() > 0) {
                showEmptyView();
                setSideBarVisibility(View.GONE);
            } else {
                setReTryStateView(R.drawable.default_page_error, R.string.contacts_data_error, R.string.public_reload, R.drawable.selector_button_blue, (view) -> retryLoad(view));
            }
        }
    }

    private void retryLoad(View view) {
        showLoadingView();
        // Retry only starts a sync on the data-sync pool and leaves the loading view showing; this
        // method does not reload the list itself.
        Callable<Void> call = () -> {
            try {
                ExtensionManager.getInstance().syncExtension();
            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "retry syncExtension");
            } finally {
                // Runs whether or not the sync threw, so the pool's first data-sync task is
                // removed in both cases.
                ThreadPoolManager.getInstance().removeFirstDataSyncTask();
            }
            return null;
        };
        FutureTask future = new FutureTask<>(call);
        ThreadPoolManager.getInstance().submitDataSyncTask(future);
    }

    private void bindAdapterListener() {
        if (adapter != null) {
            adapter.setDataListener(dataListener);
        }
    }

    private void dispatchLoadResult(SearchPage page) {
        if (adapter != null) {
            adapter.updateData(page);
        }
    }

    public void loadExtensions(final int nextPage) {
        // While a load is in flight this call does nothing, so a request made during a load is
        // dropped rather than queued.
        if (loadTask == null) {
            loadTask = new BackgroundTask<Void, Void, SearchPage>() {

                @Override
                protected SearchPage doInBackground(Void... params) {
                    Logger.info("updateData");

                    // Passes false to getImAnnotatedExtensions and marks selection on the returned
                    // items directly.
                    List<AlphaListItem> items = ExtensionManager.getInstance().getImAnnotatedExtensions(false);
                    // Reset on each pass so an earlier match never enables the button when nothing
                    // matches now.
                    hasMatch = false;

                    // With an empty number or no items, the selected flags are left as the manager
                    // returned them.
                    if (!TextUtils.isEmpty(number) && CollectionUtils.isNotEmpty(items)) {
                        for (AlphaListItem item : items) {
                            ExtensionModel model = (ExtensionModel) item.getModel();
                            if (categoryMode) {
                                // In category mode both extension and name must match; for example
                                // "101-Reception" will not match extension 101 if it is now named
                                // "101-Front".
                                if (Objects.equals(String.format("%s-%s", model.getExtension(), model.getName()), number)) {
                                    item.setSelected(true);
                                    hasMatch = true;
                                } else {
                                    item.setSelected(false);
                                }
                            } else {
                                if (Objects.equals(model.getExtension(), number)) {
                                    item.setSelected(true);
                                    hasMatch = true;
                                } else {
                                    item.setSelected(false);
                                }
                            }
                        }
                    }

                    // nextPage becomes the page position, which reaches updateStateView through
                    // the adapter but goes unused there.
                    return new SearchPage(items, nextPage);
                }

                @Override
                protected void onPostExecute(SearchPage result) {
                    super.onPostExecute(result);
                    // Clearing loadTask before dispatching lets the next loadExtensions call start
                    // a fresh task.
                    loadTask = null;
                    setRightTvEnable(hasMatch);
                    dispatchLoadResult(result);
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    loadTask = null;
                }
            };
            loadTask.executeParallel();
        }
    }
}
