/*
 * Lists every extension group and lets the user open one or toggle it as a cached selection. Row
 * taps and selection-icon taps go to an ImExtensionListener. The icon tap changes the selection in
 * ImGroupManager, and the adapter reads it back when drawing. refreshData reloads groups from
 * ExtGroupManager and resets the toolbar and the host activity's panels. It runs on every resume
 * and on each extension or multi-select event, while the fragment is registered on EventBus only
 * between onResume and onPause.
 */
package com.jaltalin.linkus.business.main.directory.im.extGroup;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.jaltalin.linkus.im.business.contact.ImContactsActivity;
import com.jaltalin.linkus.im.business.contact.ImGroupManager;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.model.ExtGroupModel;

import app.directory.ExtGroupManager;
import app.im.list.ImExtensionListener;

import log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import event.ExtensionChangeEvent;
import event.MultiSelectEvent;

/**
 * 通信录-》扩展组
 */
public class ImExtGroupFragment extends BaseFragment {

    private ImExtensionListener listener;
    private ImExtGroupAdapter adapter;

    /**
     * Given to the adapter in findView and refilled in place by refreshData.
     */
    private final List<ExtGroupModel> groups = new ArrayList<>();

    public ImExtGroupFragment() {
        super(R.layout.fragment_vertical_rv);
    }

    /**
     * Opens the tapped group through the listener; nothing happens if no listener is set.
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (listener != null) {
            listener.onImExtensionsClick(groups.get(position));
        }
    }

    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        //默认组和成员数为0的分组无法勾选
        if (view.getId() == R.id.iv_select) {
            ExtGroupModel model = groups.get(position);
            // These guards match the adapter's disabled and default icons, so those rows cannot be
            // toggled.
            if (model.getCount() == 0) {
                return;
            }
            if (ImGroupManager.getInstance().isExtGroupDefault(model)) {
                return;
            }
            // A cached group is removed from the selection; any other group is saved.
            if (ImGroupManager.getInstance().isExtGroupCache(model)) {
                ImGroupManager.getInstance().removeExtGroupCaches(model);
            } else {
                int result = ImGroupManager.getInstance().saveExtGroupCaches(model);
                // Only a result of -2 shows the member-limit toast; other results give no message.
                if (result == -2) {
                    ToastUtils.showBottomMessage(R.string.im_tip_member_limit);
                }
            }
            // The redraw and the listener call follow both a removal and any save attempt,
            // whatever the save result.
            this.adapter.notifyDataSetChanged();
            if (null != listener) {
                listener.onImExtensionsSelect(groups.get(position));
            }
        }
    }

    private void onBackClick(View view) {
        activity.onBackPressed();
    }

    private void bindListeners() {
        adapter.setOnItemClickListener(this::onItemClick);
        adapter.setOnItemChildClickListener(this::onItemChildClick);
    }

    public void setListener(ImExtensionListener listener) {
        this.listener = listener;
    }

    public void refreshData() {
        // Toolbar and panel state are set again on each refresh, because the detail and search
        // screens change the same activity panels.
        setBack(R.drawable.icon_toolbar_back, this::onBackClick);
        setActionBarTitle(R.string.public_extension_group);

        ((ImContactsActivity) activity).setClExtGroupVisible(false);
        ((ImContactsActivity) activity).setClFavoriteVisible(false);
        ((ImContactsActivity) activity).setTvSearchVisible(true);
        ((ImContactsActivity) activity).setTopRvVisible(false);
        setDividerLineVisibility(false);

        groups.clear();
        // groups is cleared before it is reloaded, so repeated refreshes do not duplicate rows.
        List<ExtGroupModel> models = ExtGroupManager.getInstance().loadGroups();
        groups.addAll(models);
        adapter.notifyDataSetChanged();
        if (groups.size() > 0) {
            showDataView();
        } else {
            showEmptyView();
        }
    }

    @Override
    public void findView(View view) {
        setStateViewResId(R.drawable.default_page_contacts, R.string.contacts_defaultpage);

        VerticalRecyclerView recyclerView = view.findViewById(R.id.rv);
        adapter = new ImExtGroupAdapter(groups);
        recyclerView.setAdapter(adapter);
        // The listeners need the adapter, so they are bound after it is created.
        bindListeners();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        Logger.log("handleExtensionChange %d (1: detail 2: photo 3: extGroup 4:extStatus 5:favorite)",
                event.getType());
        refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMultiSelectChange(MultiSelectEvent event) {
        Logger.log("ImExtGroupFragment handleMultiSelectChange");
        refreshData();
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshData();

        // Checked first because EventBus throws if a subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // After this, events sent while paused are not seen; onResume's refreshData covers them.
        EventBus.getDefault().unregister(this);
    }
}
