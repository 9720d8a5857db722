package com.jaltalin.linkus.business.call;

import android.view.View;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.login.CallManager;
import event.ConnectionChangeEvent;
import log.Logger;

/**
 * Base of the fragments shown inside the call screen. It puts them on the event bus for as long
 * as their view lives (the call state, video and CallKit events they subscribe to), and tells the
 * user when the network drops or turns poor during a call.
 */
public abstract class InCallRelatedFragment extends BaseFragment {

    public InCallRelatedFragment(int layoutResId) {
        super(layoutResId);
    }

    @Override
    public void findView(View view) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 1: the network changed, 4: the network of a call turned poor. Both are sticky, so each is
     * taken off the bus once shown.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleConnectionChange(ConnectionChangeEvent event) {
        Logger.info("通话界面 网络变化 type=%d callId=%d", event.getType(), event.getCallId());
        if (event.getType() == 1) {
            EventBus.getDefault().removeStickyEvent(event);
            if (activity != null && !NetworkUtils.isNetworkConnected(activity)) {
                ToastUtils.showCenterToast(R.string.nonetworktip_error);
            }
        } else if (event.getType() == 4) {
            EventBus.getDefault().removeStickyEvent(event);
            if (CallManager.getInstance().getCallModel(event.getCallId()) != null) {
                ToastUtils.showCenterToast(R.string.call_network_poor);
            }
        }
    }
}
