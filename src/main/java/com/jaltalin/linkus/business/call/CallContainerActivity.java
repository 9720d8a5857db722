package com.jaltalin.linkus.business.call;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.daren.ring.R;
import com.jaltalin.linkus.business.call.ring.RingFragment;
import com.jaltalin.linkus.business.conference.ConferenceInCallFragment;
import com.jaltalin.linkus.business.conference.ConferenceLoadingFragment;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.model.InCallModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.login.CallManager;
import app.login.FloatWindowManager;
import event.HomeKeyEvent;
import log.Logger;

/**
 * The call screen. Shows, in R.id.call_container: the conference in progress when opened to
 * return to a conference ("conference" + "isReturnException"); else, for the first call, the
 * ringing screen while an incoming call is not answered, the conference screens for a
 * conference call ("PushConference" = still loading), or the in-call screen. With no call it
 * closes. Kept over the lock screen.
 */
public class CallContainerActivity extends ToolBarActivity {

    public CallContainerActivity() {
        super(R.layout.activity_call_container, false, true);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A recreated call screen (after a rotation) starts afresh: findView shows the call's page
        // again, and the pickers on it hold listeners, which can't be saved.
        super.onCreate(null);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void findView() {
        showCallFragment(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showCallFragment(intent);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void showCallFragment(Intent intent) {
        if (intent.getBooleanExtra("isReturnException", false) && intent.getSerializableExtra("conference") != null) {
            show(new ConferenceInCallFragment(), "tag_fragment_conference");
            return;
        }
        // A call just dialed (CallManager.dialOut) comes as "data" and joins the call list here, once.
        InCallModel dialed = (InCallModel) intent.getSerializableExtra("data");
        if (dialed != null) {
            intent.removeExtra("data");
            CallManager.getInstance().getCallList().add(dialed);
        }
        InCallModel call = CallManager.getInstance().getFirstCall();
        if (call == null) {
            Logger.info("CallContainerActivity no call, closing");
            finish();
            return;
        }
        if (!TextUtils.isEmpty(call.getConfId())) {
            if ("PushConference".equals(call.getConfId())) {
                show(new ConferenceLoadingFragment(), null);
            } else if (call.isAccept() || call.isCallOut()) {
                show(new ConferenceInCallFragment(), "tag_fragment_conference");
            } else {
                show(new RingFragment(), "tag_fragment_ring");
            }
        } else if (!call.isCallOut() && !call.isAccept()) {
            show(new RingFragment(), "tag_fragment_ring");
        } else {
            show(new InCallFragment(), "tag_fragment_call");
        }
    }

    private void show(BaseFragment fragment, String tag) {
        fragment.setContainerId(R.id.call_container);
        if (tag == null) {
            switchContent(fragment);
        } else {
            switchContent(fragment, tag);
        }
    }

    /**
     * A call screen (tagged) goes on the back stack under its tag, in place of the one before, so
     * CallManager.popCallFragment returns to "tag_fragment_call" over the pickers stacked on it. A
     * tagged screen that is only kept by the back stack, out of the container, is replaced too.
     */
    @Override
    public BaseFragment switchContent(BaseFragment fragment, String tag) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment existing = manager.findFragmentByTag(tag);
        if (TextUtils.isEmpty(tag) || (existing != null && existing.isAdded()) || manager.isStateSaved()) {
            return super.switchContent(fragment, tag);
        }
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        manager.beginTransaction().replace(R.id.call_container, fragment, tag).addToBackStack(tag).commitAllowingStateLoss();
        return fragment;
    }

    /** Back over the call screen itself leaves it (the call goes on); over a picker, returns to the call. */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /** Home leaves the call running: the floating call window takes over while a call lasts. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerHomeKey(HomeKeyEvent event) {
        if (CallManager.getInstance().hasCalls()) {
            FloatWindowManager.getInstance().showFloatWindow(this);
        }
    }
}
