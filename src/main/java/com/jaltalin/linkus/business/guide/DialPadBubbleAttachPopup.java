/*
 * Shows a one-off guide bubble for the dial pad, built on XPopup's bubble-attach popup. The base
 * class inflates the layout named by getImplLayoutId, and onCreate then styles the bubble and its
 * arrow and wires the guide text to close the popup.
 */
package com.jaltalin.linkus.business.guide;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.daren.ring.R;
import com.lxj.xpopup.core.BubbleAttachPopupView;
import com.lxj.xpopup.util.XPopupUtils;

/**
 * Bubble popup that inflates layout_dialpad_guide. Tapping tv_guide calls dismiss().
 */
public class DialPadBubbleAttachPopup extends BubbleAttachPopupView {

    public DialPadBubbleAttachPopup(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_dialpad_guide;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        setBubbleBgColor(getResources().getColor(R.color.blue_6));
        setBubbleShadowSize(0);
        setBubbleShadowColor(0);
        // Sizes are given in dp and converted to pixels for the current screen density. Shadow
        // size and color are set to zero, so the bubble is drawn flat.
        setBubbleRadius(XPopupUtils.dp2px(getContext(), 8));
        setArrowWidth(XPopupUtils.dp2px(getContext(), 8));
        setArrowHeight(XPopupUtils.dp2px(getContext(), 9f));
        setArrowRadius(XPopupUtils.dp2px(getContext(), 2f));

        // 初始化点击事件
        TextView tvGuide = findViewById(R.id.tv_guide);
        tvGuide.setOnClickListener(this::onGuideClick);
    }

    private void onGuideClick(View view) {
        dismiss();
    }

}
