/*
 * Shows the top-level organization list for picking IM group members, with rows built by
 * OrganizationManager.buildItems(1, true). Each onResume sets the toolbar title and cancel action,
 * adjusts the host activity's controls, reloads the rows and registers with EventBus. onPause
 * unregisters. While resumed, extension, multi-select and organization change events each trigger
 * a reload. Row taps go to the selection listener. Taps on an organization's select image toggle
 * it in ImGroupManager with the same checks as the detail screen.
 */
package com.jaltalin.linkus.business.main.directory.im.organization;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.jaltalin.linkus.im.business.contact.ImContactsActivity;
import com.jaltalin.linkus.im.business.contact.ImGroupManager;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.OrganizationModel;

import log.Logger;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import app.directory.OrganizationManager;

import event.MultiSelectEvent;
import event.OrganizationChangeEvent;
import event.ExtensionChangeEvent;

import app.im.list.ImExtensionListener;

/**
 * ImOrganizationFragment
 */
public class ImOrganizationFragment extends BaseTabFragment {


    /**
     * Null until findView runs; refreshList returns early while it is null.
     */
    private ImOrganizationAdapter adapter;
    /**
     * Rows last given to the adapter; click handlers look items up here by adapter position.
     */
    private List<AlphaListItem> items;
    private ImExtensionListener selectionListener;

    public ImOrganizationFragment() {
        super(R.layout.fragment_vertical_rv);
    }

    @Override
    public void findView(View view) {
        setStateViewResId(R.drawable.default_page_contacts, R.string.contacts_defaultpage);

        VerticalRecyclerView rv = view.findViewById(R.id.rv);
        rv.setAdapter(adapter = new ImOrganizationAdapter());

        // Row taps are forwarded only; opening or selecting is up to the listener.
        adapter.setOnItemClickListener((adapter, view12, position) -> {
            if (null != selectionListener) {
                selectionListener.onImExtensionsClick(items.get(position));
            }
        });
        adapter.setOnItemChildClickListener((adapter, view1, position) -> {
            onItemChildClick(adapter, view1, position);
        });

        adapter.setEmptyView(R.layout.fragment_extension_empty);

    }

    /**
     * Empty organizations and default members are ignored, and any other organization is toggled
     * between cached and uncached.
     */
    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        int id = view.getId();
        if (id == R.id.iv_select_organization) {
            AlphaListItem item = (AlphaListItem) adapter.getItem(position);
            OrganizationModel model = (OrganizationModel) item.getData();
            boolean isEmptyGroup = OrganizationManager.getInstance().getOrgCount(model.getId()) == 0;
            if (isEmptyGroup) {
                return;
            }
            boolean defaultMember = ImGroupManager.getInstance().isOrgDefault(model);
            if (defaultMember) {
                return;
            }
            boolean isSelected = ImGroupManager.getInstance().isOrgCache(model);
            if (isSelected) {
                ImGroupManager.getInstance().removeOrgCaches(model);
            } else {
                // A -2 result shows the member-limit toast; other results show nothing.
                int code = ImGroupManager.getInstance().saveOrgCaches(model);
                // -2: member limit reached
                if (code == -2) {
                    ToastUtils.showBottomMessage(R.string.im_tip_member_limit);
                }
            }
            // Full redraw so every checkbox re-reads the selection state.
            adapter.notifyDataSetChanged();
            if (null != selectionListener) {
                selectionListener.onImExtensionsSelect(items.get(position));
            }
        }
    }


    public void setSelectionListener(ImExtensionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Replaces both items and the adapter data, keeping click positions in step with the shown
     * rows.
     */
    public void refreshList() {
        if (null == adapter) return;
        items = OrganizationManager.getInstance().buildItems(1, true);
        adapter.setList(items);
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        Logger.info("ImOrganizationFragment handleExtensionChange %d (1: detail 2: photo 3: extGroup 4:extStatus 5:favorite)", event.getType());
        refreshList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMultiSelectChange(MultiSelectEvent event) {
        Logger.info("ImOrganizationFragment handleMultiSelectChange");
        refreshList();
    }

    /**
     * This screen also reloads on organization changes, which the detail screen does not subscribe
     * to.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOrganizationChange(OrganizationChangeEvent event) {
        Logger.info("ImOrganizationFragment handleOrganizationChange");
        refreshList();
    }

    /*================================================================= listeners =================================================================*/

    private void onCancelClick(View view) {
        // Cancel finishes the host activity, leaving the picker without notifying the selection
        // listener.
        activity.finish();
    }

    /*================================================================= activity lifecycle =================================================================*/

    @Override
    public void onResume() {
        super.onResume();
        setActionBarTitle(R.string.im_contact_select);
        ImOrganizationFragment fragment = this;
        // The left toolbar slot holds a text cancel button rather than a back icon.
        setTvLeft(R.string.public_cancel, fragment::onCancelClick);
        setDividerLineVisibility(false);
        ((ImContactsActivity) activity).setClExtGroupVisible(false);
        ((ImContactsActivity) activity).setTvSearchVisible(true);
        ((ImContactsActivity) activity).setTopRvVisible(false);
        // Reloads on every resume because events posted while paused were not received.
        refreshList();
        // Avoids a duplicate registration, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        EventBus.getDefault().unregister(this);
    }


}
