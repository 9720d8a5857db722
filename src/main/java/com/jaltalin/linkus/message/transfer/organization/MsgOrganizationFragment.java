/*
 * Shows the top level of the organization list using MsgOrganizationAdapter. The list is loaded
 * from OrganizationManager on every resume and reloaded whenever an ExtensionChangeEvent or an
 * OrganizationChangeEvent arrives. Row clicks go to a listener injected before the view is built.
 * On resume it also tells the enclosing MessageTransferMainFragment, two fragment levels up, to
 * show its search bar.
 */
package com.jaltalin.linkus.message.transfer.organization;

import android.view.View;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.message.transfer.MessageTransferMainFragment;

import log.Logger;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.chad.library.adapter.base.listener.OnItemClickListener;

import org.greenrobot.eventbus.EventBus;

import app.directory.OrganizationManager;

import event.OrganizationChangeEvent;
import event.ExtensionChangeEvent;

public class MsgOrganizationFragment extends BaseTabFragment {

    private MsgOrganizationAdapter adapter;
    /**
     * Attached only in findView, so it must be set before the view is created to take effect.
     */
    private OnItemClickListener itemClickListener = null;

    public MsgOrganizationFragment() {
        super(R.layout.fragment_vertical_rv);
    }

    private void reloadData() {
        // Loads the items for organization id 1, the id this fragment always lists.
        List<AlphaListItem> items = OrganizationManager.getInstance().getItems(1);
        adapter.setList(items);
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void findView(View view) {
        setStateViewResId(R.drawable.default_page_contacts, R.string.contacts_defaultpage);

        VerticalRecyclerView recyclerView = (VerticalRecyclerView) view.findViewById(R.id.rv);
        recyclerView.setAdapter(adapter = new MsgOrganizationAdapter());

        // Shown in place of the list when there are no items.
        adapter.setEmptyView(R.layout.fragment_extension_empty);
        if (itemClickListener != null) {
            adapter.setOnItemClickListener(itemClickListener);
        }
    }

    /**
     * An extension change can alter names, photos or membership, so the whole list is reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        Logger.info("MsgOrganizationFragment handleExtensionChange %d (1: detail 2: photo 3: extGroup 4:extStatus 5:favorite)", event.getType());
        reloadData();
    }

    /**
     * A change in the organization structure also triggers a full reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOrganizationChange(OrganizationChangeEvent event) {
        Logger.info("MsgOrganizationFragment handleOrganizationChange");
        reloadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registration lives from onResume to onDestroyView; the guard in onResume allows
        // registering again after the view is recreated.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MessageTransferMainFragment)(getParentFragment()).getParentFragment()).showSearchBar();
        // Reloading on every resume picks up changes made while no subscriber was registered.
        reloadData();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
