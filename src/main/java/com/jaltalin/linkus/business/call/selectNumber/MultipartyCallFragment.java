/*
 * Reuses the transfer dial-pad layout to add another party to a conference. findView optionally
 * blurs the background from the "number" argument, disables the call button and wires each view to
 * a private handler through method references. Tapping call passes the dialed number to
 * makeMultipartyCall. A long press does the same only for numbers with call logs and otherwise
 * shows the route-or-call dialog. History and contact pickers open on the back stack with type -1,
 * and every resume switches CallManager into conference mode.
 */
package com.jaltalin.linkus.business.call.selectNumber;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.daren.ring.R;
import com.jaltalin.linkus.business.call.InCallRelatedFragment;
import com.jaltalin.linkus.libs.widget.Dialpad.DialPadLayout;

import app.blur.BlurUtil;
import app.blur.CallDialogs;
import app.login.CallManager;
import app.support.AppManager;

import org.greenrobot.eventbus.EventBus;

import event.ActivityResultEvent;

public class MultipartyCallFragment extends InCallRelatedFragment {

    private LinearLayout backLayout;
    private DialPadLayout dialPadLayout;
    private LinearLayout historyContainer = null, contactContainer = null, callButton = null;

    private String inputNumber = "";

    public MultipartyCallFragment() {
        super(R.layout.fragment_incall_transfer);
    }

    private void onBackClick(View view) {
        // The event is posted before the stack is popped, and it is sticky, so a subscriber that
        // registers later still receives it.
        postCallEvent();
        activity.getSupportFragmentManager().popBackStack();
    }

    private void onDialPadInput(String number) {
        // The button is enabled exactly when the dial pad holds at least one character.
        if (TextUtils.isEmpty(number)) {
            setCallButtonEnabled(false);
        } else {
            setCallButtonEnabled(true);
        }
    }

    private void onHistoryClick(View view) {
        // Here -1 is passed as the picker type, where the transfer screen forwards its own
        // callType.
        openFragment(new InCallHistoryFragment(), -1);
    }

    private void onContactClick(View view) {
        openFragment(new InCallContactFragment(), -1);
    }

    private void onCallClick(View view) {
        // The number is read at tap time; a disabled button on an empty pad delivers no click.
        inputNumber = dialPadLayout.getInputNumber();
        CallManager.getInstance().makeMultipartyCall(inputNumber, "", "", activity);
    }

    private boolean onCallLongClick(View view) {
        inputNumber = dialPadLayout.getInputNumber();
        if (AppManager.hasCallLogs(inputNumber)) {
            CallManager.getInstance().makeMultipartyCall(inputNumber, "", "", activity);
        } else {
            // The dialog is always given true here, where the transfer screen passes callType ==
            // 0.
            CallDialogs.showRouteOrCall(activity, inputNumber, true);
        }
        // Consumed long press, so the click does not also fire.
        return true;
    }

    private void openFragment(Fragment fragment, int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.call_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void postCallEvent() {
        // Carries codes 1 and 0 with no data; as a sticky post, EventBus keeps the latest one for
        // later subscribers.
        EventBus.getDefault().postSticky(new ActivityResultEvent(1, 0, null));
    }


    @Override
    public void findView(View view) {
        super.findView(view);
        backLayout = view.findViewById(R.id.back_layout);
        dialPadLayout = view.findViewById(R.id.dial_pad_layout);
        historyContainer = view.findViewById(R.id.incall_history_container);
        contactContainer = view.findViewById(R.id.incall_contact_container);
        callButton = view.findViewById(R.id.incall_call);
        ConstraintLayout calltransferFlRoot = view.findViewById(R.id.calltransfer_fl_root);


        Bundle args = getArguments();
        if (args != null) {
            String number = args.getString("number");
            if (!TextUtils.isEmpty(number)) {
                String jsonPhoto = AppManager.getPhotoJsonByNumber(number);
                BlurUtil.loadBlurredBackground(calltransferFlRoot, getContext(), jsonPhoto);
            }
        }

        // Disabled at start because the pad is empty.
        setCallButtonEnabled(false);
        bindClickListeners();
    }

    public void setCallButtonEnabled(boolean enabled) {
        callButton.setEnabled(enabled);
        callButton.setAlpha(enabled ? 1.0f : 0.5f);
    }

    public void bindClickListeners() {
        backLayout.setOnClickListener(this::onBackClick);
        dialPadLayout.setDialPadCallBack(this::onDialPadInput);
        historyContainer.setOnClickListener(this::onHistoryClick);
        contactContainer.setOnClickListener(this::onContactClick);
        callButton.setOnClickListener(this::onCallClick);
        callButton.setOnLongClickListener(this::onCallLongClick);
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBarShow(false);
        // Set on every resume, including returns from a picker.
        CallManager.getInstance().setConferenceMode(true);
    }
}
