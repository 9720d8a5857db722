/*
 * Bottom popup with one wheel of whole seconds from 5 to 299, starting at the current timeout. On
 * confirm it parses the chosen item and passes it to the listener as an int after the popup has
 * closed, while cancel just dismisses.
 */
package com.jaltalin.linkus.business.setting.presence;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.daren.ring.R;
import com.lxj.xpopup.core.BottomPopupView;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.widget.loopview.LoopView;

import java.util.ArrayList;
import java.util.List;

public class TimeoutSelectPopupView extends BottomPopupView {
    private TimeoutSelectListener listener;
    private int currentTimeout;
    private Context context;

    public TimeoutSelectPopupView(@NonNull Context context, int currentTimeout, TimeoutSelectListener timeSelectListener) {
        super(context);
        this.context = context;
        this.listener = timeSelectListener;
        this.currentTimeout = currentTimeout;
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    private void notifySelected(LoopView lvSec) {
        if (listener != null) {
            String sec = lvSec.getSelectedItemValue();

            // Items are plain digit strings, so the parse succeeds, and the result is unboxed to
            // int for the listener.
            listener.onTimeoutSelected(Integer.valueOf(sec));
        }
    }

    private void onConfirmClick(LoopView lvSec, View v) {
        dismissWith(() -> notifySelected(lvSec));
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_ring_timeout;
    }

    @Override
    protected int getMaxHeight() {
        // Limits the popup to 70% of the screen height.
        return (int) (ScreenUtils.getScreenHeight(context) * .7f);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView tvCancel = (TextView) findViewById(R.id.tv_cancel);
        TextView tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        LoopView lvSec = (LoopView) findViewById(R.id.lv_sec);



        List<String> secList = new ArrayList<>();

        // Fills 295 items, 5 through 299; 300 is not included, so a current timeout of 300 or
        // under 5 starts the wheel at 5.
        for (int i = 5; i < 300; i++) {
            secList.add(String.valueOf(i));
        }

        int indexOf = secList.indexOf(currentTimeout+"");
        lvSec.setItems(secList);

        lvSec.setInitPosition(indexOf==-1?0:indexOf);

        tvCancel.setOnClickListener(v -> onCancelClick(v));

        tvConfirm.setOnClickListener(v -> onConfirmClick(lvSec, v));
    }

    /**
     * The interface Timeout select listener.
     */
    public interface TimeoutSelectListener {
        /**
         * On timeout selected.
         *
         * @param sec the sec
         */
        void onTimeoutSelected(int sec);
    }
}
