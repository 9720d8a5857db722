/*
 * Shows the device's contacts in the sorted, side-indexed list of SortListFragment. Each resume
 * and each ContactChangedEvent triggers a background permission check, throttled to one per three
 * seconds. The check's result either loads contacts, asks for READ_CONTACTS, or just reloads the
 * list so the empty or permission state is shown. Loading builds the items from MobileContactCache
 * off the main thread and then calls loadData(1). The two task fields serve as "already running"
 * flags and are cleared when their task ends or is cancelled.
 */
package com.jaltalin.linkus.business.main.directory.mobile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daren.ring.R;
import com.lxj.xpopup.core.BottomPopupView;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.main.directory.SearchPage;
import com.jaltalin.linkus.business.main.directory.SortAdapter;
import com.jaltalin.linkus.business.main.directory.SortListFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.List;

import app.login.MobileContactCache;
import app.login.PermissionManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import log.Logger;

import org.greenrobot.eventbus.EventBus;

import permission.PermissionRequester;

import event.ContactChangedEvent;
import event.MultiSelectEvent;

public class MobileContactFragment extends SortListFragment {

    /**
     * Non-null while a contact load is running; loadContacts starts no new load while it is set.
     */
    private BackgroundTask<Void, Void, List<AlphaListItem>> contactListTask;
    private BackgroundTask<Void, Void, Integer> permissionCheckTask;
    /**
     * Time in milliseconds of the last accepted permission check; starting at 0 lets the first
     * check through the throttle.
     */
    private long lastPermissionCheckTime = 0;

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
        return "";
    }

    @Override
    protected String getHeaderName() {
        return "";
    }

    @Override
    protected int getSideBarVisibility() {
        return View.VISIBLE;
    }

    /**
     * Each page is built from the whole cached contact list, with the offset handed on to
     * SearchPage unchanged.
     */
    @Override
    protected SearchPage queryItems(int offset) {
        List<AlphaListItem> allItems = MobileContactCache.getInstance().buildContactItems();
        return new SearchPage(allItems, offset);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Running tasks are cancelled and their fields cleared when the fragment is destroyed.
        if (contactListTask != null && !contactListTask.isCancelled()) {
            contactListTask.cancel(true);
            contactListTask = null;
        }

        if (permissionCheckTask != null && !permissionCheckTask.isCancelled()) {
            permissionCheckTask.cancel(true);
            permissionCheckTask = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Events are received only between onResume and onPause; onResume checks isRegistered
        // because EventBus rejects registering the same subscriber twice.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks permission each time the page is shown, so access granted while the page was
        // hidden is picked up; checks closer than three seconds to the last one are dropped.
        checkContactPermission();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected SortAdapter createAdapter(int selectType) {
        return new MobileContactAdapter(selectType);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void setupListeners() {
        super.setupListeners();
        // A selectionListener set by the host, as AddToMobileActivity does, receives clicks on the
        // R.id.cl child view that the adapter registers.
        if (null != selectionListener) {
            adapter.setOnItemChildClickListener(selectionListener);
        }
    }

    @Override
    protected void onItemSelected(int state, int position) {
        // Chooses the page state: the list when there are rows, an empty page when access is
        // granted but nothing is listed, and a retry page with a settings button when access is
        // missing.
        if (adapter.getItemCount() > 0) {
            showDataState(false);
            return;
        }
        if (MobileContactCache.getInstance().hasContactPermission()) {
            ViewGroup mobileParent = (ViewGroup) stateView.showEmpty();
            // Children 1 and 2 of the empty layout are taken as its image and text; these casts
            // depend on that child order.
            ImageView mobileImg = (ImageView) mobileParent.getChildAt(1);
            TextView mobileTv = (TextView) mobileParent.getChildAt(2);
            mobileImg.setImageResource(R.drawable.default_page_mobile);
            mobileTv.setText(R.string.contacts_defaultpage);
        } else {
            showRetryView();
            ViewGroup permissionParent = (ViewGroup) stateView.showRetry();
            ImageView permissionImg = (ImageView) permissionParent.getChildAt(1);
            TextView permissionTv = (TextView) permissionParent.getChildAt(2);
            // Child 3 of the retry layout is its button, relabelled and bound to request the
            // permission again.
            TextView permissionBtn = (TextView) permissionParent.getChildAt(3);
            permissionImg.setImageResource(R.drawable.default_page_mobile_permission);
            permissionTv.setText(R.string.privilege_contacts);
            permissionBtn.setText(R.string.setting_setting);
            permissionBtn.setBackgroundResource(R.drawable.selector_button_blue);
            permissionBtn.setOnClickListener(view -> onPermissionButtonClick(view));
        }
    }

    @Override
    public void findView(View view) {
        super.findView(view);
        setStateViewResId(R.drawable.default_page_mobile,R.string.contacts_defaultpage);
    }

    // event handling methods
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMobileChange(ContactChangedEvent event) {
        Logger.debug("handleMobileChange");
        if (event != null){
            // A change event starts another permission check. For example, with a check at t=0 and
            // an empty load posting this event at about t=1000, the elapsed 1000 ms is under 3000,
            // so that check is skipped.
            checkContactPermission();
        }
    }

    /**
     * 处理批量选择通知
     *
     * @param event 批量选择通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMultiSelectChange(MultiSelectEvent event) {
        Logger.debug("handleMultiSelectChange");
        refreshAdapter();
    }

    /**
     * Maps the check task's code. 0 means READ_CONTACTS is granted, so contacts load; 1 means not
     * granted and login not ready, so permission is requested; any other value (2) means not
     * granted but login ready, so the list is only reloaded.
     */
    private void handlePermissionResult(Integer result) {
        if (result == 0) {
            Logger.debug("MobileContact hasP");
            loadContacts();
        } else if (result == 1) {
            requestContactPermission();
        } else {
            loadData(1);
        }
    }

    private void loadContacts() {
        // Only one load runs at a time; a call made while one is running is ignored.
        if (contactListTask == null) {
            contactListTask = new BackgroundTask<Void, Void, List<AlphaListItem>>() {
                @Override
                protected List<AlphaListItem> doInBackground(Void... params) {
                    List<AlphaListItem> contactItems = MobileContactCache.getInstance().buildContactItems();
                    Logger.debug("MobileContactFragment getMobileContactList size=%d", contactItems.size());
                    // When the cache yields no items, this waits one second on the background
                    // thread and then posts ContactChangedEvent, so handleMobileChange can run
                    // another permission check.
                    if (!CollectionUtils.isNotEmpty(contactItems)){
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        EventBus.getDefault().post(new ContactChangedEvent());
                    }
                    return contactItems;
                }

                @Override
                protected void onCancelled(List<AlphaListItem> result) {
                    super.onCancelled(result);
                    contactListTask = null;
                }

                @Override
                protected void onPostExecute(List<AlphaListItem> result) {
                    super.onPostExecute(result);
                    // The result list is not passed on; loadData(1) refreshes the list instead.
                    loadData(1);
                    contactListTask = null;
                }
            };
            contactListTask.executeParallel();
        }

    }

    private void checkContactPermission() {
        // Throttle example: a check at t=10000 after one at t=8500 is skipped because 1500 is not
        // over 3000. The timestamp is updated even when a task is already running and no new one
        // starts.
        if ((System.currentTimeMillis()-lastPermissionCheckTime)>3000){
            lastPermissionCheckTime = System.currentTimeMillis();
            if (permissionCheckTask == null) {
                permissionCheckTask = new BackgroundTask<Void, Void, Integer>() {
                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                        permissionCheckTask = null;
                    }

                    @Override
                    protected Integer doInBackground(Void... voids) {
                        Logger.debug("MobileContact permission-- startTime:" + System.currentTimeMillis());
                        // Permission and login state are read on the background thread and reduced
                        // to a code for handlePermissionResult.
                        boolean contactPermission = new PermissionRequester(activity).hasPermission(Manifest.permission.READ_CONTACTS);
                        boolean loginReady = App.getInstance().isLoginReady();
                        if (contactPermission) {
                            return 0;
                        } else if (loginReady) {
                            return 2;
                        } else {
                            return 1;
                        }
                    }

                    @Override
                    protected void onPostExecute(Integer result) {
                        super.onPostExecute(result);
                        Logger.debug("MobileContact permission-- ENDTime:" + System.currentTimeMillis());
                        // Cleared before handling, so a check triggered from the result can start
                        // a new task.
                        permissionCheckTask = null;
                        handlePermissionResult(result);
                    }
                };
                permissionCheckTask.executeParallel();
            }
        }
    }

    /**
     * 通讯录权限请求
     */
    private void onPermissionButtonClick(View v) {
        requestContactPermission();
    }

    /**
     * 请求权限
     */
    private void requestContactPermission() {
        // Marks login as ready before asking; if isLoginReady reports this flag, a later check
        // without permission yields code 2 instead of 1 and does not ask again on its own.
        App.getInstance().setLoginReady(true);

        PermissionManager.getInstance().requestFragmentPermissionsWithDialog(this, new PermissionRequester.PermissionListener() {
            @Override
            public void onFailure(List<String> permissions) {
                Logger.info("MobileContact onFailure");
                // Denied: only the list is reloaded.
                loadData(1);
            }

            @Override
            public void onSuccessful(List<String> grantedPermissions) {
                Logger.info("MobileContact onSuccessful");
                // Granted: runs the app's init step, then loads contacts.
                App.getInstance().onAppInit();
                loadContacts();
            }
        }, Manifest.permission.READ_CONTACTS);
    }
}
