/*
 * Shows the extension list for choosing IM contacts inside ImContactsActivity, built on
 * SortListFragment. Each onResume sets up the title, cancel button and host views, loads the list
 * through queryItems and registers for EventBus. onPause unregisters, so extension and
 * multi-select events only reload the list while the page is in front. Filter popup, count text
 * and header name are all left null.
 */
package com.jaltalin.linkus.business.main.directory.im;

import android.annotation.SuppressLint;
import android.view.View;

import com.daren.ring.R;
import com.lxj.xpopup.core.BottomPopupView;
import com.jaltalin.linkus.business.main.directory.SearchPage;
import com.jaltalin.linkus.business.main.directory.SortAdapter;
import com.jaltalin.linkus.business.main.directory.SortListFragment;
import com.jaltalin.linkus.im.business.contact.ImContactsActivity;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.List;

import app.directory.ExtensionManager;

import app.login.FavoriteManager;
import app.login.LoginManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import event.ExtensionChangeEvent;
import event.MultiSelectEvent;

import log.Logger;

public class ImExtensionFragment extends SortListFragment {


    /**
     * Runs on every resume, so the title, the cancel action and the host's visibility toggles are
     * reapplied each time. The host activity must be an ImContactsActivity, or the casts fail.
     */
    private void initData() {
        setActionBarTitle(R.string.im_contact_select);
        setTvLeft(R.string.public_cancel, v -> activity.finish());
        setDividerLineVisibility(false);

        loadData(1);

        // The extension-group entry appears only on supported servers, and the favorites entry
        // appears there only when at least one favorite exists.
        if (LoginManager.getInstance().isSupportedServer()) {
            ((ImContactsActivity) activity).setClExtGroupVisible(true);
            if (FavoriteManager.getInstance().getFavoriteCount() > 0) {
                ((ImContactsActivity) activity).setClFavoriteVisible(true);
            }
        }

        ((ImContactsActivity) activity).setTvSearchVisible(true);
        ((ImContactsActivity) activity).setTopRvVisible(false);
    }

    @Override
    protected void onItemSelected(int containerSize, int selectedCount) {
        // Any selection change re-checks the list. An empty list shows the empty state and hides
        // the alphabet sidebar.
        if (adapter.getData().size() > 0) {
            showDataState(true);
            setSideBarVisibility(View.VISIBLE);
        } else {
            showEmptyState(true);
            setSideBarVisibility(View.GONE);
        }
    }

    @Override
    public void findView(View view) {
        super.findView(view);

        setStateViewResId(R.drawable.default_page_extension, R.string.contacts_defaultpage);
        showLoadingView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        Logger.debug("handleExtensionChange %d (1: detail 2: photo 3: extGroup 4:extStatus 5:favorite)", event.getType());
        // Every change type reloads the whole list with search type 1.
        loadData(1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMultiSelectChange(MultiSelectEvent event) {
        Logger.debug("ImExtensionFragment handleMultiSelectChange");
        loadData(1);
    }

    @Override
    protected int getSelectType() {
        return 0;
    }

    @Override
    protected BottomPopupView createFilterPopup() {
        return null;
    }

    @Override
    protected String getCountText() {
        return null;
    }

    @Override
    protected String getHeaderName() {
        return null;
    }

    @Override
    protected int getSideBarVisibility() {
        return View.VISIBLE;
    }

    @Override
    protected SearchPage queryItems(int searchType) {
        // queryItems returns the IM-annotated extension list wrapped in a SearchPage with the
        // requested search type.
        List<AlphaListItem> items = ExtensionManager.getInstance().getImAnnotatedExtensions(true);
        return new SearchPage(items, searchType);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This pairs with the registration in onResume.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
        // The guard keeps a resume that follows no pause from registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected SortAdapter createAdapter(int selectType) {
        return new ImExtensionAdapter(selectType);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void setupListeners() {
        super.setupListeners();

        // Row selection is reported through child clicks on the cl view that ImExtensionAdapter
        // registers, and only when a selection listener exists.
        if (selectionListener != null) {
            adapter.setOnItemChildClickListener(selectionListener);
        }

    }
}
