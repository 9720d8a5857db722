/*
 * Hosts the transfer picker's child fragments in fl_container under a search bar and owns their
 * back stack. It starts with MessageTransferTabsFragment. A search tap swaps in a search fragment
 * that fits the current page. Every selection ends up in the OnItemSelectListener given by the
 * activity. onBackPressed walks this child back stack and closes the activity only when the tabs
 * page is the last entry.
 */
package com.jaltalin.linkus.message.transfer;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import backpress.BackPressable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.message.transfer.organization.MsgOrgExtSearchFragment;
import com.jaltalin.linkus.message.transfer.organization.MsgOrganizationDetailFragment;

import search.OnItemSelectListener;

import log.Logger;

public class MessageTransferMainFragment extends BaseTabFragment implements BackPressable {

    private LinearLayout searchLayout;
    private FragmentManager fragmentManager = null;
    private final OnItemSelectListener listener;

    public MessageTransferMainFragment(OnItemSelectListener listener) {
        super(R.layout.fragment_message_transfer_main);
        this.listener = listener;
    }


    @Override
    public void findView(View view) {
        searchLayout = view.findViewById(R.id.ll_search);
        // The tabs page is pushed onto the back stack too, so the stack count is 1 at the root.
        // onBackPressed relies on this when it finishes the activity at a count of 1.
        fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fl_container, new MessageTransferTabsFragment(listener));
        transaction.addToBackStack(null);
        transaction.commit();
        bindSearchClick();
    }



    /**
     * Used only by the organization search. It reads the tapped row from the adapter and forwards
     * it as an AlphaListItem to the same listener as the other pages.
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        AlphaListItem item = (AlphaListItem) adapter.getItem(position);
        if (listener != null) {
            listener.onItemSelect(item);
        }
    }

    public void hideSearchBar() {
        searchLayout.setVisibility(View.GONE);
    }

    public void showSearchBar() {
        searchLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 绑定搜索
     */
    @SuppressLint("ClickableViewAccessibility")
    public void bindSearchClick() {
        searchLayout.setOnClickListener(this::onSearchClick);
    }

    private void onSearchClick(View v) {
        // Clears the shared session key so the new search fragment does not restore a keyword
        // saved by an earlier search in its findView.
        App.getInstance().setSessionKey("");
        Fragment fra = fragmentManager.findFragmentById(R.id.fl_container);
        // From the tabs page a full transfer search opens. From any other page, such as an
        // organization view, an extension-only search opens instead. Both are pushed onto the back
        // stack.
        if (fra instanceof MessageTransferTabsFragment) {
            MessageTransferSearchFragment fragment = new MessageTransferSearchFragment(listener);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fl_container, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        } else {
            MsgOrgExtSearchFragment fragment = new MsgOrgExtSearchFragment();
            fragment.setOnItemClickListener((adapter, view, position) -> {
                onItemClick(adapter, view, position);
            });
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fl_container, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    public boolean onBackPressed() {
        Logger.info("ConferenceContactsMainFragment onBackPressed");
        // Above the root, an organization detail page handles back itself through goBack, and
        // other pages are simply popped.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            Fragment oldFrg = fragmentManager.findFragmentById(R.id.fl_container);
            if (oldFrg instanceof MsgOrganizationDetailFragment) {
                ((MsgOrganizationDetailFragment) oldFrg).goBack();
            } else {
                fragmentManager.popBackStack();
            }
        } else {
            activity.finish();
        }
        // Always true, so the activity never runs its own back handling while this fragment is
        // active.
        return true;
    }

}
