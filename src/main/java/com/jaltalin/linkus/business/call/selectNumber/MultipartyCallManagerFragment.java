/*
 * Shows every call in CallManager's call list as one row and keeps the rows in step with it.
 * findView builds the list, wires the back arrow and the row buttons, registers on the event bus
 * and does a first refresh(). After that, refresh() runs again after each removal and on every
 * call state event. It rebuilds the rows from a fresh copy of the call list, finishes the activity
 * when the list is empty, and pops this fragment off the back stack when only one call is left.
 * Network level events go straight to the adapter and are taken off the bus once handled.
 */
package com.jaltalin.linkus.business.call.selectNumber;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daren.ring.R;
import com.jaltalin.linkus.business.call.InCallRelatedFragment;
import com.jaltalin.linkus.model.InCallModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.LinkedList;

import app.login.CallManager;
import event.CallStateChangedEvent;
import event.NetWorkLevelEvent;
import log.Logger;

/**
 * The parties of a multiparty call, one row each: the user mutes or unmutes a party, or drops it
 * from the call. Each party's network level is shown on its row as it is reported. The screen
 * goes back to the call screen when fewer than two parties remain.
 */
public class MultipartyCallManagerFragment extends InCallRelatedFragment {
    /**
     * Holds a copy of the call list, so row positions index that copy and not CallManager's own
     * list.
     */
    private MultipartyCallsAdapter adapter;
    private TextView titleView;

    public MultipartyCallManagerFragment() {
        super(R.layout.fragment_multi_party_call_manager);
    }

    @Override
    public void findView(View view) {
        titleView = view.findViewById(R.id.tv_multi_party_title);
        RecyclerView recyclerView = view.findViewById(R.id.rv_multi_party_calls);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new MultipartyCallsAdapter();
        // The tapped child view's id decides the action in onPartyAction: mute or remove.
        adapter.setOnItemChildClickListener((a, v, position) -> onPartyAction(v, position));
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.iv_multi_party_back).setOnClickListener(v -> goBack());
        // Registers only once the adapter exists, because a sticky NetWorkLevelEvent is delivered
        // during registration and its handler uses the adapter.
        super.findView(view);
        refresh();
    }

    private void onPartyAction(View view, int position) {
        // The position can be out of range for the current copy, for example after the list
        // shrank, so such taps are ignored.
        if (position < 0 || position >= adapter.getData().size()) {
            return;
        }
        InCallModel party = adapter.getData().get(position);
        int id = view.getId();
        if (id == R.id.ivMute) {
            if (party.isMute()) {
                CallManager.getInstance().unMuteConferenceMember(party);
            } else {
                CallManager.getInstance().muteConferenceMember(party);
            }
            // Only this row is redrawn, so its mute icon shows the party's new flag.
            adapter.notifyItemChanged(position);
        } else if (id == R.id.ivRemove) {
            Logger.info("多方通话管理 移除成员 callId=%d", party.getCallId());
            CallManager.getInstance().hangUpCall(party.getCallId(), activity);
            // the party has left the list; a normal end posts no CallStateChangedEvent
            refresh();
        }
    }

    private void refresh() {
        LinkedList<InCallModel> calls = CallManager.getInstance().getCallList();
        if (calls == null || calls.isEmpty()) {
            activity.finish();
            return;
        }
        // One call left means there is nothing to manage: with three parties and one removed, two
        // remain and the screen stays; after another removal, one remains and the screen goes
        // back.
        if (calls.size() < 2) {
            goBack();
            return;
        }
        titleView.setText(getString(R.string.call_multi_party_title, calls.size()));
        // A copy, so later changes to CallManager's list do not shift rows under the adapter until
        // the next refresh.
        adapter.setList(new ArrayList<>(calls));
    }

    private void goBack() {
        // refresh can run from an event after the fragment has been detached; without this check
        // popBackStack would act on a screen that is no longer there.
        if (isAdded()) {
            activity.getSupportFragmentManager().popBackStack();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerCallStatus(CallStateChangedEvent event) {
        refresh();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handlerNetWorkLevel(NetWorkLevelEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        adapter.showQuality(event.getCallId(), event.getLevel());
        // Every row is redrawn because the row of the reported callId is not looked up here.
        adapter.notifyDataSetChanged();
    }
}
