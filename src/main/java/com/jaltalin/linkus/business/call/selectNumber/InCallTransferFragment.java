/*
 * Lets the user dial or pick a number to transfer the current call to. findView reads the optional
 * arguments, blurs the background with the photo of the number passed under "number", disables the
 * call button and binds the listeners. The dial pad callback then enables the button whenever the
 * input is non-empty. History and contact pickers replace this screen inside call_container on the
 * back stack and receive callType as "type". Both a tap and a long press on the call button hand
 * the entered number to CallManager, and destroying the fragment posts an ActivityResultEvent.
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

public class InCallTransferFragment extends InCallRelatedFragment {

    /**
     * Read from the "data" argument, default 0; transfer calls receive callType == 0 as their
     * flag, and the pickers receive the value unchanged.
     */
    private int callType = 0;

    private LinearLayout backLayout;
    private DialPadLayout dialPadLayout;
    private LinearLayout historyContainer = null, contactContainer = null, callButton = null;

    private String inputNumber = "";

    public InCallTransferFragment() {
        super(R.layout.fragment_incall_transfer);
    }

    /**
     * Replaces whatever is in call_container and records the transaction on the back stack, so
     * popping it brings this dial pad back.
     */
    private void openFragment(Fragment fragment, int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.call_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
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

        // With no arguments, callType stays 0 and the background is left as the layout defines it.
        Bundle args = getArguments();
        if (args != null) {
            String number = args.getString("number");
            callType = args.getInt("data", 0);
            if (!TextUtils.isEmpty(number)) {
                String jsonPhoto = AppManager.getPhotoJsonByNumber(number);
                BlurUtil.loadBlurredBackground(calltransferFlRoot, getContext(), jsonPhoto);
            }
        }

        // The dial pad starts empty, so the button stays disabled until onInputChanged reports
        // some input.
        setCallButtonEnabled(false);
        bindClickListeners();
    }

    public void setCallButtonEnabled(boolean enabled) {
        callButton.setEnabled(enabled);
        // The disabled state is shown at half opacity.
        callButton.setAlpha(enabled ? 1.0f : 0.5f);
    }

    public void bindClickListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.getSupportFragmentManager().popBackStack();
            }
        });

        dialPadLayout.setDialPadCallBack(new DialPadLayout.DialPadCallback() {
            @Override
            public void onInputChanged(String number) {
                if (TextUtils.isEmpty(number)) {
                    setCallButtonEnabled(false);
                } else {
                    setCallButtonEnabled(true);
                }
            }
        });

        historyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFragment(new InCallHistoryFragment(), callType);
            }
        });

        contactContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFragment(new InCallContactFragment(), callType);
            }
        });

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is read from the dial pad at tap time; the input callback only
                // toggles the button.
                inputNumber = dialPadLayout.getInputNumber();
                CallManager.getInstance().transferCallTo(activity, inputNumber, "", "", callType == 0);
            }
        });

        callButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                inputNumber = dialPadLayout.getInputNumber();
                // A number with call logs is transferred directly; otherwise a dialog offers the
                // choice, with the same callType == 0 flag.
                if (AppManager.hasCallLogs(inputNumber)) {
                    CallManager.getInstance().transferCallTo(activity, inputNumber, "", "", callType == 0);
                } else {
                    CallDialogs.showRouteOrCall(activity, inputNumber, callType == 0);
                }
                // Returning true consumes the long press, so no click follows when the finger
                // lifts.
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posted on every destroy, with codes 0 and 0 and no data.
        EventBus.getDefault().post(new ActivityResultEvent(0, 0, null));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the action bar each time the screen comes back to the front.
        setActionBarShow(false);
    }
}
