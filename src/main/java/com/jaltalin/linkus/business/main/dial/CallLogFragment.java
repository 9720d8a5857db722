/*
 * Lists call log groups in a RecyclerView, with a header to switch between all and missed calls
 * and an action to clear every log. loadCallLogs reads the logs from CallLogManager on the calling
 * thread, groups them according to missedOnly and hands the adapter one AlphaListItem per group.
 * It runs when the view is built, when a filter is picked and on each CallLogChangeEvent. Writes
 * to the manager, clearing all and resetting the new-missed count while the missed filter is on,
 * go through runInBackground on the thread pool.
 */
package com.jaltalin.linkus.business.main.dial;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.CallLogModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.jaltalin.linkus.widget.popup.group.GroupItem;
import com.jaltalin.linkus.widget.popup.group.GroupPopupView;
import com.lxj.xpopup.XPopup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import app.blur.CallDialogs;
import app.login.CallLogManager;
import app.support.AppEnvironment;
import app.threadpool.ThreadPoolManager;
import event.CallLogChangeEvent;
import log.Logger;

/**
 * The call log page: the PBX call records grouped by CallLogManager, one row per group; empty
 * text when there are none. Reloaded when the call log changes. The header picks all or missed
 * calls (looking at the missed ones marks them all read) and offers "Clear all".
 */
public class CallLogFragment extends BaseTabFragment {

    private RecyclerView recyclerView;
    private TextView emptyView;
    private CallLogAdapter adapter;
    private TextView headerText;
    /**
     * false shows all calls, true only missed ones. It is set from the Boolean data of the picked
     * popup item.
     */
    private boolean missedOnly;

    public CallLogFragment() {
        super(R.layout.fragment_call_log);
    }

    @Override
    public void findView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        emptyView = view.findViewById(R.id.tv_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new CallLogAdapter(activity);
        recyclerView.setAdapter(adapter);
        headerText = view.findViewById(R.id.tv_header_name);
        headerText.setText(R.string.voicemail_all);
        view.findViewById(R.id.ll_header).setOnClickListener(this::showFilterPopup);
        view.findViewById(R.id.tv_clear_all).setOnClickListener(v ->
                CallDialogs.showSingleSheet(activity, R.string.record_clear, position -> runInBackground(() -> CallLogManager.getInstance().deleteAllCallLogs())));
        // The guard stops a second findView call from registering again, which EventBus rejects
        // with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        loadCallLogs();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the missed view resets the new-missed count again.
        if (missedOnly) {
            runInBackground(() -> CallLogManager.getInstance().resetNewCallLogNum());
        }
    }

    private void showFilterPopup(View anchor) {
        List<GroupItem> items = new ArrayList<>();
        // The second argument is the Boolean that onFilterSelected reads back as missedOnly. The
        // third marks the filter that is active now.
        items.add(new GroupItem(getString(R.string.voicemail_all), false, !missedOnly));
        items.add(new GroupItem(getString(R.string.cdr_miss), true, missedOnly));
        new XPopup.Builder(anchor.getContext())
                .isDestroyOnDismiss(true)
                .asCustom(new GroupPopupView(anchor.getContext(), items, position -> onFilterSelected(items.get(position))))
                .show();
    }

    private void onFilterSelected(GroupItem item) {
        // The data must be a Boolean; both items built in showFilterPopup pass one.
        missedOnly = (Boolean) item.getData();
        headerText.setText(item.getName());
        loadCallLogs();
        if (missedOnly) {
            runInBackground(() -> CallLogManager.getInstance().resetNewCallLogNum());
        }
    }

    /** Runs SDK work off the main thread, as the manager's own tasks do. */
    private static void runInBackground(Runnable work) {
        // removeFirstCallTask runs in finally, so the pool's queue entry goes away even when the
        // work throws. Exceptions are passed to handleCrash instead of staying hidden inside the
        // FutureTask.
        ThreadPoolManager.getInstance().submitCallTask(new FutureTask<Void>(() -> {
            try {
                work.run();
            } catch (Exception e) {
                AppEnvironment.handleCrash(e, "CallLogFragment");
            } finally {
                ThreadPoolManager.getInstance().removeFirstCallTask();
            }
            return null;
        }));
    }

    private void loadCallLogs() {
        // Grouping runs on the main thread, using the current filter.
        ArrayList<ArrayList<CallLogModel>> groups = CallLogManager.getInstance().groupCallLogs(CallLogManager.getInstance().getCallLogs(), missedOnly);
        List<AlphaListItem> items = new ArrayList<>();
        for (ArrayList<CallLogModel> group : groups) {
            AlphaListItem item = new AlphaListItem();
            item.setData(group);
            items.add(item);
        }
        adapter.setList(items);
        // The empty text shows when there are no groups, for example when the missed filter finds
        // no missed calls.
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        Logger.info("CallLogFragment %d groups", items.size());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCallLogChange(CallLogChangeEvent event) {
        loadCallLogs();
    }
}
