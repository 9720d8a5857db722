package com.jaltalin.linkus.business.call;

import android.view.View;
import android.widget.TextView;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.model.InCallModel;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.LinkedList;

import app.call.VideoStatus;
import app.login.CallManager;
import event.CallStateChangedEvent;
import event.ScaleChangedEvent;
import event.SwitchVideoEvent;
import log.Logger;

/**
 * Shown over the call screen while a second call rings during a call (the ringing call is the
 * last of the call list): the user holds the current call and answers, ends it and answers, or
 * rejects the new call. The screen closes itself, through its close listener, once the waiting
 * call is answered or gone.
 */
public class CallWaitingFragment extends InCallRelatedFragment {

    public interface OnCloseListener {
        void onClose();
    }

    private InCallContractItem waitingContact;
    private TextView videoHint;
    private OnCloseListener onCloseListener;
    private boolean closed;

    public CallWaitingFragment() {
        super(R.layout.fragment_call_waiting);
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    @Override
    public void findView(View view) {
        waitingContact = view.findViewById(R.id.incall_waiting_contact);
        videoHint = view.findViewById(R.id.tv_waiting_video);
        view.findViewById(R.id.iv_waiting_hold_answer).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                holdAndAnswer();
            }
        });
        view.findViewById(R.id.iv_waiting_end_answer).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                endAndAnswer();
            }
        });
        view.findViewById(R.id.iv_waiting_reject).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                reject();
            }
        });
        super.findView(view);
        showWaitingCall();
    }

    /** The ringing call, or null when there is no second call ringing any more. */
    private InCallModel getWaitingCall() {
        LinkedList<InCallModel> calls = CallManager.getInstance().getCallList();
        if (calls == null || calls.size() < 2) {
            return null;
        }
        InCallModel waiting = calls.getLast();
        return waiting.isAccept() ? null : waiting;
    }

    private void showWaitingCall() {
        InCallModel waiting = getWaitingCall();
        if (waiting == null) {
            close();
            return;
        }
        waitingContact.setCallInfo(waiting, true);
        videoHint.setVisibility(waiting.getVideoStatus() > VideoStatus.Voice.ordinal() ? View.VISIBLE : View.GONE);
    }

    private void holdAndAnswer() {
        InCallModel waiting = getWaitingCall();
        if (waiting == null) {
            close();
            return;
        }
        Logger.info("call waiting: hold current call and answer callId=%d", waiting.getCallId());
        InCallModel current = CallManager.getInstance().getFirstCall();
        // The answered call becomes the first (current) call; the held one waits behind it.
        LinkedList<InCallModel> calls = CallManager.getInstance().getCallList();
        calls.remove(waiting);
        calls.addFirst(waiting);
        CallManager.getInstance().holdCall(current);
        CallManager.getInstance().answerCall(waiting.getCallId(), waiting.getVideoStatus());
    }

    private void endAndAnswer() {
        InCallModel waiting = getWaitingCall();
        if (waiting == null) {
            close();
            return;
        }
        InCallModel current = CallManager.getInstance().getFirstCall();
        Logger.info("call waiting: end callId=%d and answer callId=%d", current.getCallId(), waiting.getCallId());
        CallManager.getInstance().hangUpCall(current.getCallId(), activity);
        CallManager.getInstance().answerCall(waiting.getCallId(), waiting.getVideoStatus());
    }

    private void reject() {
        InCallModel waiting = getWaitingCall();
        if (waiting != null) {
            Logger.info("call waiting: reject callId=%d", waiting.getCallId());
            CallManager.getInstance().hangUpCall(waiting.getCallId(), activity);
        }
        close();
    }

    private void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (onCloseListener != null) {
            onCloseListener.onClose();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerCallStatus(CallStateChangedEvent event) {
        Logger.info("call waiting: callId=%d state=%d", event.getCallId(), event.getCallState());
        if (!CallManager.getInstance().hasCalls()) {
            activity.finish();
            return;
        }
        showWaitingCall();
    }

    /** The waiting caller asked for (1) or dropped (0) video: the hint follows. */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleVideoEvent(SwitchVideoEvent event) {
        InCallModel waiting = getWaitingCall();
        if (waiting != null && waiting.getCallId() == event.getCallId()) {
            videoHint.setVisibility(event.getStatus() == 1 ? View.VISIBLE : View.GONE);
        }
    }

    /** The waiting call shows no video here, so a size change of the remote picture is only logged. */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleVideoSizeEvent(ScaleChangedEvent event) {
        Logger.debug("call waiting: remote video scale %s", event.getScale());
    }
}
