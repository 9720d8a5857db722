/*
 * Shows the children of the organization on top of OrganizationManager's path stack, so extensions
 * and sub-organizations can be picked for an IM group. onResume sets the toolbar for that
 * organization, reloads the rows from OrganizationManager.getItems for its id, and registers with
 * EventBus. onPause unregisters, so the reload on resume picks up changes made while paused. Row
 * taps go to the selection listener. Taps on an organization's select image toggle that
 * organization in ImGroupManager, redraw the list and then notify the listener. The close icon,
 * shown only for deep paths, delegates to the close listener.
 */
package com.jaltalin.linkus.business.main.directory.im.organization;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.jaltalin.linkus.im.business.contact.ImContactsActivity;
import com.jaltalin.linkus.im.business.contact.ImGroupManager;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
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

import event.ExtensionChangeEvent;
import event.MultiSelectEvent;

import app.im.list.CloseListener;
import app.im.list.ImExtensionListener;

public class ImOrganizationDetailFragment extends BaseTabFragment {


    /**
     * Null until findView runs; refreshList returns early while it is null.
     */
    private ImOrganizationAdapter adapter;
    /**
     * The list last handed to the adapter; click handlers index into it by adapter position, so it
     * must be replaced together with the adapter data.
     */
    private List<AlphaListItem> items;
    /**
     * Optional; every use is null-checked, so clicks are still handled locally without a listener.
     */
    private ImExtensionListener selectionListener;
    /**
     * Used only by the close icon that updateToolbar adds for deep paths.
     */
    private CloseListener closeListener;

    public ImOrganizationDetailFragment() {
        super(R.layout.fragment_vertical_rv);
    }

    @Override
    public void findView(View view) {
        setStateViewResId(R.drawable.default_page_contacts, R.string.contacts_defaultpage);

        VerticalRecyclerView rv = view.findViewById(R.id.rv);
        rv.setAdapter(adapter = new ImOrganizationAdapter());

        adapter.setEmptyView(R.layout.fragment_extension_empty);
        adapter.setOnItemClickListener((adapter, view12, position) -> {
            // The position refers to the current items list, which refreshList sets.
            AlphaListItem item = items.get(position);
            if (null != selectionListener) {
                selectionListener.onImExtensionsClick(item);
            }
        });
        adapter.setOnItemChildClickListener((adapter, view1, position) -> {
            onItemChildClick(adapter, view1, position);
        });
    }

    /**
     * The checks run in order: empty organizations and default members return before any change,
     * and only the remaining ones are toggled between cached and uncached.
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
                // Only code -2 is acted on, with a toast; other codes pass silently, and the list
                // is redrawn either way so icons show what the cache now holds.
                int code = ImGroupManager.getInstance().saveOrgCaches(model);
                // -2: member limit reached
                if (code == -2) {
                    ToastUtils.showBottomMessage(R.string.im_tip_member_limit);
                }
            }
            // Redraws every row so each checkbox re-reads ImGroupManager, not only the tapped one.
            adapter.notifyDataSetChanged();
            if (null != selectionListener) {
                // The listener is told after the toggle, including when the member limit blocked
                // the save.
                selectionListener.onImExtensionsSelect(items.get(position));
            }
        }
    }

    private OrganizationModel toOrganizationModel(AlphaListItem alphaListItem) {
        return (OrganizationModel) alphaListItem.getData();
    }


    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Delivered on the main thread, so the adapter is updated on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        Logger.info("ImOrganizationDetailFragment handleExtensionChange %d (1: detail 2: photo 3: extGroup 4:extStatus 5:favorite)", event.getType());
        refreshList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMultiSelectChange(MultiSelectEvent event) {
        Logger.info("ImOrganizationDetailFragment handleMultiSelectChange");
        refreshList();
    }

    public void setSelectionListener(ImExtensionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * With a deep path the toolbar gets both back and close icons; otherwise it gets a single back
     * icon.
     */
    private void updateToolbar(OrganizationModel organization) {
        setActionBarTitle(organization.getName());
        if (OrganizationManager.getInstance().hasDeepPath()) {
            ImOrganizationDetailFragment fragment = this;
            setDoubleLeftIv(R.drawable.icon_toolbar_back, R.drawable.icon_close,
                    fragment::onLeftBackClick, fragment::onCloseClick);
        } else {
            ImOrganizationDetailFragment fragment = this;
            setBack(R.drawable.icon_toolbar_back, fragment::onBackClick);
        }
        setDividerLineVisibility(false);
    }


    /**
     * Rebuilds from the last entry on the path stack, the organization currently shown, and
     * replaces both items and the adapter data.
     */
    public void refreshList() {
        if (null == adapter) return;
        OrganizationModel organizationModel = toOrganizationModel(OrganizationManager.getInstance().getPathStack().getLast());
        items = OrganizationManager.getInstance().getItems(organizationModel.getId());
        adapter.setList(items);
        adapter.notifyDataSetChanged();
    }

    /*================================================================= listeners =================================================================*/

    private void onLeftBackClick(View view) {
        // Back simply defers to the activity's back handling, which is also what onBackClick does.
        activity.onBackPressed();
    }

    private void onCloseClick(View view) {
        if (null != closeListener) {
            // Closing the whole picker is left to the host that set the listener.
            closeListener.onClose();
        }
    }

    private void onBackClick(View view) {
        activity.onBackPressed();
    }


    /*================================================================= activity lifecycle =================================================================*/

    @Override
    public void onResume() {
        super.onResume();
        // Adjusts the host activity's controls for this screen: hides the extension-group and
        // favorite sections and shows search and the top list.
        setDividerLineVisibility(false);
        ((ImContactsActivity) activity).setClExtGroupVisible(false);
        ((ImContactsActivity) activity).setClFavoriteVisible(false);
        ((ImContactsActivity) activity).setTvSearchVisible(true);
        ((ImContactsActivity) activity).setTopRvVisible(true);

        // The toolbar and list are only updated when there is a current organization on the path
        // stack. Reloading on resume picks up changes posted while unregistered in onPause().
        if (CollectionUtils.isNotEmpty(OrganizationManager.getInstance().getPathStack())) {
            updateToolbar(toOrganizationModel(OrganizationManager.getInstance().getPathStack().getLast()));
            refreshList();
        }

        // EventBus rejects a second registration of the same subscriber, so registration is
        // skipped when it is already in place.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so events arrive only while the fragment is
        // resumed.
        EventBus.getDefault().unregister(this);
    }


}
