/*
 * Shows the members of the extension group whose id ImGroupManager holds. Each time it resumes or
 * receives an ExtensionChangeEvent or MultiSelectEvent, it rebuilds the member rows, the title,
 * the toolbar and the host activity's panels. A row tap goes to an outside ItemSelectListener, and
 * the list is then redrawn so the selection icons follow. When destroyed, it sets the shared group
 * id back to -1.
 */
package com.jaltalin.linkus.business.main.directory.im.extGroup;

import android.text.TextUtils;
import android.view.View;

import com.daren.ring.R;
import com.jaltalin.linkus.im.business.contact.ImContactsActivity;
import com.jaltalin.linkus.im.business.contact.ImGroupManager;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtGroupModel;

import app.directory.ExtGroupManager;
import app.im.list.CloseListener;

import log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import event.ExtensionChangeEvent;
import event.MultiSelectEvent;

//扩展组详情
public class ImExtGroupDetailFragment extends BaseFragment {
    private ImExtGroupDetailAdapter adapter;
    /**
     * Passed to the adapter once in findView; refreshData refills this same list and then notifies
     * the adapter.
     */
    private final List<AlphaListItem> items = new ArrayList<>();
    /**
     * Keeps its last value when a refresh finds no group, so the previous title stays in use.
     */
    private String title = "";
    private CloseListener closeListener;
    private ItemSelectListener itemSelectListener;

    public ImExtGroupDetailFragment() {
        super(R.layout.fragment_vertical_rv);
    }

    /**
     * The back and close handlers are set in refreshData.
     */
    private void onBackClick(View view) {
        activity.onBackPressed();
    }

    private void onCloseClick(View view) {
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setItemSelectListener(ItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    /**
     * Rebuilds everything from shared state, so it is safe to call again on every resume and every
     * event.
     */
    public void refreshData() {
        items.clear();

        int groupId = ImGroupManager.getInstance().getExtGroupId();
        ExtGroupModel groupModel = ExtGroupManager.getInstance().getGroupOrDefault(groupId, false, false);
        // If no group is found, the list stays empty and the empty view is shown below.
        if (groupModel != null) {
            List<AlphaListItem> list = ExtGroupManager.getInstance().buildSortModels(0, groupModel);
            title = groupModel.getName();
            items.addAll(list);
        }
        if (!TextUtils.isEmpty(title)) {
            getToolBarHelper().setCenterTitle(title);
        }
        // Also hides the activity's group, favorite and top panels and shows its search entry, so
        // switching back from another screen restores this layout.
        setDoubleLeftIv(R.drawable.icon_toolbar_back, R.drawable.icon_close, this::onBackClick, this::onCloseClick);

        ((ImContactsActivity) activity).setClExtGroupVisible(false);
        ((ImContactsActivity) activity).setClFavoriteVisible(false);
        ((ImContactsActivity) activity).setTvSearchVisible(true);
        ((ImContactsActivity) activity).setTopRvVisible(false);
        setDividerLineVisibility(false);

        // The adapter exists only after findView, so refreshData must not run earlier.
        adapter.notifyDataSetChanged();
        if (items.size() > 0) {
            showDataView();
        } else {
            showEmptyView();
        }
    }

    @Override
    public void findView(View view) {
        setStateViewResId(R.drawable.default_page_contacts, R.string.contacts_defaultpage);

        VerticalRecyclerView recyclerView = view.findViewById(R.id.rv);
        adapter = new ImExtGroupDetailAdapter(items);
        recyclerView.setAdapter(adapter);
        // Position indexes items directly, so the adapter must not add header rows. Without a
        // select listener, a tap does nothing.
        adapter.setOnItemClickListener((adapter, view1, position) -> {
            if (itemSelectListener != null) {
                itemSelectListener.onSelect(items.get(position));
                // Redraws after the listener runs, so the icon shows the cached state it may have
                // changed.
                this.adapter.notifyDataSetChanged();
            }
        });
    }

    public interface ItemSelectListener {
        void onSelect(Object model);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        Logger.log("handleExtensionChange %d (1: detail 2: photo 3: extGroup 4:extStatus 5:favorite)",
                event.getType());
        refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMultiSelectChange(MultiSelectEvent event) {
        Logger.log("ImExtGroupDetailFragment handleMultiSelectChange");
        refreshData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the id that refreshData reads, so the next detail screen does not reuse this
        // group.
        ImGroupManager.getInstance().setExtGroupId(-1);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes before registering, so state changed while paused is picked up even though no
        // events arrived.
        refreshData();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }
}
