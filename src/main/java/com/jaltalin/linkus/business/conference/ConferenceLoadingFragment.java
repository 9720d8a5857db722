/*
 * Shows a waiting screen while a conference call connects, then reacts to call-state events
 * delivered on the main thread. Each event re-reads the first call from the call manager rather
 * than the call the event names. No calls, or a hung-up call (state 6), closes the hosting
 * activity. A connected call (state 5) swaps in the conference in-call fragment, and any other
 * state leaves this screen showing.
 */
package com.jaltalin.linkus.business.conference;

import com.daren.ring.R;
import com.jaltalin.linkus.business.call.InCallRelatedFragment;
import com.jaltalin.linkus.libs.base.BaseActivity;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.model.InCallModel;

import log.Logger;

import app.login.CallManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import event.CallStateChangedEvent;

/**
 *
 * @description 会议室等待呼叫完成的过渡界面
 */
public class ConferenceLoadingFragment extends InCallRelatedFragment {

    public ConferenceLoadingFragment() {
        super(R.layout.fragment_conference_loading);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerCallStatus(CallStateChangedEvent event) {
        // With no calls left there is nothing to wait for, so the activity is closed.
        if (CallManager.getInstance().hasCalls()) {
            InCallModel call = CallManager.getInstance().getFirstCall();
            Logger.info("会议室推送来电界面 来电状态通知 总的通话数=" + CallManager.getInstance().getCallList().size()
                    + " 当前通话callId=="  + call.getCallId()
                    + "  当前通话状态=" + call.getCallState()
                    + "  通知的通话的callId=" + event.getCallId()
                    + "  通知通话的状态=" + event.getCallState()
                    + " 0 null,1 calling,2 incoming,3 响铃,4 连接中,5 接通,6 挂断");
            // 6 = 挂断, 5 = 接通
            if (6 == call.getCallState()) {
                activity.finish();
            } else if (5 == call.getCallState()) {
                // The new fragment gets its container before the switch places it in the call
                // container under the conference tag.
                BaseFragment fragment = new ConferenceInCallFragment();
                fragment.setContainerId(R.id.call_container);
                ((BaseActivity) activity).switchContent(fragment, "tag_fragment_conference");
            }
        } else {
            Logger.info("callId is null");
            activity.finish();
        }
    }

}
