/*
 * Shows favorite extensions as a sort list that FavoriteManager builds for the current selectType,
 * which findView reads from the "select_type" argument. On resume it starts extension status
 * observation, reapplies the toolbar, reloads the data and registers with EventBus. On pause it
 * stops the observation and unregisters, so change events refresh the list only between those two
 * calls. An ExtensionChangeEvent always reloads, while a MultiSelectEvent reloads only when
 * selectType is non-zero. selectType 2 uses the IM adapter and an ImContactsActivity host; other
 * non-zero values expect a ConferenceContactsMainFragment parent.
 */
package com.jaltalin.linkus.business.main.directory.ext.favorite;

import android.view.View;

import com.daren.ring.R;
import com.lxj.xpopup.core.BottomPopupView;
import com.jaltalin.linkus.business.conference.ConferenceContactsMainFragment;
import com.jaltalin.linkus.business.main.directory.SearchPage;
import com.jaltalin.linkus.business.main.directory.SortAdapter;
import com.jaltalin.linkus.business.main.directory.SortListFragment;
import com.jaltalin.linkus.business.main.directory.ext.ExtensionAdapter;
import com.jaltalin.linkus.business.main.directory.im.ImExtensionAdapter;
import com.jaltalin.linkus.im.business.contact.ImContactsActivity;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import app.directory.ExtensionStatusManager;
import app.login.FavoriteManager;

import log.Logger;

import event.MultiSelectEvent;
import event.ExtensionChangeEvent;

public class FavoriteFragment extends SortListFragment {
    /**
     * 0 is plain browsing and any other value is a selection mode. 2 selects the IM adapter and
     * host, and other non-zero values expect the conference parent fragment.
     */
    private int selectType = 0;

    /**
     * Called from onResume, so the title, back button and data reload are applied again each time
     * the fragment resumes.
     */
    private void initData() {
        setActionBarTitle(R.string.contacts_extension_favorite);
        loadData(1);
        if (selectType != 0) {
            setBack(R.drawable.icon_toolbar_back, view -> activity.onBackPressed());
            // Casts the host activity here, so with selectType 2 it must be an ImContactsActivity.
            // For other non-zero values the parent fragment must be a
            // ConferenceContactsMainFragment.
            if (selectType == 2) {
                ((ImContactsActivity) getActivity()).setTvSearchVisible(true);
            } else {
                ((ConferenceContactsMainFragment) getParentFragment()).showSearchAndSelect();
            }
        }
        setDividerLineVisibility(false);
    }

    @Override
    protected int getSideBarVisibility() {
        return View.GONE;
    }

    @Override
    protected String getHeaderName() {
        return null;
    }

    @Override
    protected String getCountText() {
        return null;
    }

    /**
     * Reports 0 to the base class whatever the selectType field holds.
     */
    @Override
    protected int getSelectType() {
        return 0;
    }

    @Override
    protected void onItemSelected(int oldPosition, int newSelection) {
        // With at least one item, the data view and side bar are shown. With an empty adapter, the
        // empty page shows and the side bar is hidden.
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
        // A missing "select_type" key gives 0, and with no arguments at all selectType keeps its
        // field default of 0.
        if (getArguments()!=null) {
            selectType = getArguments().getInt("select_type", 0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        Logger.log("handleExtensionChange %d (1: detail 2: photo 3: extGroup 4:extStatus 5:favorite)", event.getType());
        loadData(1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMultiSelectChange(MultiSelectEvent event){
        Logger.log("FavoriteFragment handleMultiSelectChange");
        // Multi-select changes reload the list only in a selection mode; in mode 0 the event is
        // ignored.
        if (selectType != 0) {
            loadData(1);
        }
    }

    @Override
    protected BottomPopupView createFilterPopup() {
        return null;
    }

    @Override
    protected SearchPage queryItems(int pageNum) {
        // The whole favorite list is rebuilt for selectType on every call. pageNum is only handed
        // to SearchPage and does not slice the list here.
        List<AlphaListItem> extensionList = FavoriteManager.getInstance()
                .buildContactItems(selectType);
        return new SearchPage(extensionList, pageNum);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume, so status updates and events stop while the fragment is paused.
        ExtensionStatusManager.getInstance().stopStatusObserveService();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ExtensionStatusManager.getInstance().startStatusObserveService();
        initData();
        // The isRegistered guard avoids registering twice, because EventBus throws on a duplicate
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected SortAdapter createAdapter(int selectType) {
        // Type 2 gets the IM adapter; every other value, including 0, gets the plain extension
        // adapter.
        if (selectType == 2) {
            return new ImExtensionAdapter(selectType);
        }
        return new ExtensionAdapter(selectType);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        // The host's listener is bound to child clicks, not item clicks. Without a listener, rows
        // keep only what the base class sets up.
        if (null != selectionListener) {
            adapter.setOnItemChildClickListener(selectionListener);
        }
    }
}
