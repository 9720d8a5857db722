/*
 * Shows a dial pad during a call over a background blurred from the photo tied to the caller's
 * number, and hands each dialed number, with the caller's "from" type, to AppSdk3.record. findView
 * reads the arguments, binds the views and then wires the back button and the dial pad callback.
 * Any exit, by back button or by a "begin" flip event, pops this fragment off the activity's back
 * stack.
 */
package com.jaltalin.linkus.business.call;

import android.os.BaseBundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.daren.ring.R;
import com.jaltalin.linkus.jni.AppSdk3;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.widget.Dialpad.DialPadLayout;

import java.util.Objects;

import app.blur.BlurUtil;

import log.Logger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.support.AppManager;

import event.SwitchFlipEvent;

/**
 * 通话中的签名界面。
 */
public class InCallSignatureFragment extends InCallRelatedFragment {

    private DialPadLayout dialPadLayout;

    /**
     * Taken from the "from" argument; it defaults to 100000 when the key is absent, and stays 0
     * when there is no arguments bundle at all.
     */
    private int fromType;
    private ConstraintLayout signatureRoot;
    private LinearLayout backLayout;

    public InCallSignatureFragment() {
        super(R.layout.fragment_incall_signature);
    }

    /**
     * The view parameter is unused; it only matches the click listener signature so a method
     * reference can be passed.
     */
    private void goBack(View view) {
        activity.getSupportFragmentManager().popBackStack();
    }

    private void recordDialedNumber(String number) {
        // Null or empty input is dropped, so record is only called with actual digits.
        if (!TextUtils.isEmpty(number))
            AppSdk3.record(fromType, number);
    }

    public void setListeners() {
        backLayout.setOnClickListener(this::goBack);
        dialPadLayout.setDialNumberCallBack(this::recordDialedNumber);
    }

    @Override
    public void findView(View rootView) {
        // The views must be bound before setListeners runs, since it dereferences backLayout and
        // dialPadLayout.
        super.findView(rootView);
        backLayout = rootView.findViewById(R.id.back_layout);
        dialPadLayout = rootView.findViewById(R.id.dial_pad_layout);
        signatureRoot = rootView.findViewById(R.id.signature_cl_root);
        BaseBundle arguments = getArguments();
        if (arguments != null) {
            fromType = arguments.getInt("from", 100000);
            //模糊背景
            String number = arguments.getString("number");
            // Without a number, no blur is loaded and the root keeps the background from its
            // layout.
            if (!TextUtils.isEmpty(number)) {
                String imageUrl = AppManager.getPhotoJsonByNumber(number);
                BlurUtil.loadBlurredBackground(signatureRoot, getContext(), imageUrl);
            }
        }
        setListeners();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerSwitchFlipStatus(SwitchFlipEvent upStatus) {
        Logger.info("通话拨号键盘界面 收到Swtich Flip事件通知");
        // A resource id other than -1 means a message to show; in that case the page stays open
        // whatever the status.
        if (upStatus.getMessageResId() != -1) {
            ToastUtils.showCenterToast(upStatus.getMessageResId());
        } else {
            if (Objects.equals(upStatus.getStatus(), "begin")) {
                activity.getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dialPadLayout.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBarShow(false);
    }
}
