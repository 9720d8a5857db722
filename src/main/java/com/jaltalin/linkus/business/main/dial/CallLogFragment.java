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

import java.util.ArrayList;
import java.util.List;

import app.login.CallLogManager;
import event.CallLogChangeEvent;
import log.Logger;

/**
 * The call log page: the PBX call records grouped by CallLogManager, one row per group; empty
 * text when there are none. Reloaded when the call log changes.
 */
public class CallLogFragment extends BaseTabFragment {

    private RecyclerView recyclerView;
    private TextView emptyView;
    private CallLogAdapter adapter;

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

    private void loadCallLogs() {
        ArrayList<ArrayList<CallLogModel>> groups = CallLogManager.getInstance().groupCallLogs(CallLogManager.getInstance().getCallLogs(), false);
        List<AlphaListItem> items = new ArrayList<>();
        for (ArrayList<CallLogModel> group : groups) {
            AlphaListItem item = new AlphaListItem();
            item.setData(group);
            items.add(item);
        }
        adapter.setList(items);
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        Logger.info("CallLogFragment %d groups", items.size());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCallLogChange(CallLogChangeEvent event) {
        loadCallLogs();
    }
}
