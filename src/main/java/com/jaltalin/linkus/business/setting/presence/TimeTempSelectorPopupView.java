/*
 * Bottom popup with hour (0–23) and minute (0–59) wheels that start from an "H:M" string and, on
 * confirm, pass the chosen hour and minute strings to a listener. Both wheels are filled in
 * onCreate, which also places them at their start positions. Each wheel updates its unit label
 * when scrolling stops. The listener is called only after the dismiss animation finishes, and
 * cancel simply dismisses.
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

import com.jaltalin.linkus.widget.loopview.OnLoopScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间选择弹框
 */
public class TimeTempSelectorPopupView extends BottomPopupView {
    private TimeSelectListener listener;
    /**
     * Must contain a colon; onCreate reads split[1], so a string without one throws.
     */
    private String initialTime;
    private Context context;

    public TimeTempSelectorPopupView(@NonNull Context context, String time, TimeSelectListener timeSelectListener) {
        super(context);
        this.context = context;
        this.listener = timeSelectListener;
        this.initialTime = time;
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    private void notifySelected(LoopView lvHour, LoopView lvMin) {
        if (listener != null) {
            String hour = lvHour.getSelectedItemValue();
            String min = lvMin.getSelectedItemValue();

            listener.onTimeSelected(hour, min);
        }
    }

    private void onConfirmClick(LoopView lvHour, LoopView lvMin, View v) {
        // dismissWith runs the callback once the popup has closed, so the listener never sees it
        // still on screen.
        dismissWith(() -> notifySelected(lvHour, lvMin));
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_temporary_time;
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
        LoopView lvHour = (LoopView) findViewById(R.id.lvHour);
        TextView tvHourDesc = (TextView) findViewById(R.id.tvHourDesc);
        LoopView lvMinute = (LoopView) findViewById(R.id.lvMinute);
        TextView tvMinuteDesc = (TextView) findViewById(R.id.tvMinuteDesc);

        // Items are unpadded numbers, so "9:05" finds hour "9" at index 9, but "05" is not in the
        // minute list and falls back to index 0.
        String[] split = initialTime.split(":");
        String hour = split[0];
        String min = split[1];
        List<String> hourList = new ArrayList<>();
        List<String> minList = new ArrayList<>();
        // One pass to 60 fills minutes 0–59 and adds hours only below 24.
        for (int i = 0; i < 60; i++) {
            if (i < 24) {
                hourList.add(String.valueOf(i));
            }
            minList.add(String.valueOf(i));
        }

        int hourIndex = hourList.indexOf(hour);
        int minIndex = minList.indexOf(min);
        lvHour.setItems(hourList);
        lvMinute.setItems(minList);

        // An unmatched hour starts at index 1, i.e. hour "1"; an unmatched minute starts at "0".
        lvHour.setInitPosition(hourIndex == -1 ? 1 : hourIndex);
        lvMinute.setInitPosition(minIndex == -1 ? 0 : minIndex);

        lvHour.setOnItemScrollListener(new OnLoopScrollListener() {
            @Override
            public void onScroll(LoopView view, int totalScrollY, int outTotalY, int firstItemIndex) {

            }

            @Override
            public void onScrollFinished(LoopView view, int index, int totalScrollY, int outTotalY, int firstItemIndex) {
                // Items match their indexes, so 0 and 1 get the singular hour label and 2 or more
                // the plural.
                tvHourDesc.setText(index > 1 ? R.string.public_hours : R.string.public_hour2);
            }
        });


        lvMinute.setOnItemScrollListener(new OnLoopScrollListener() {
            @Override
            public void onScroll(LoopView view, int totalScrollY, int outTotalY, int firstItemIndex) {

            }

            @Override
            public void onScrollFinished(LoopView view, int index, int totalScrollY, int outTotalY, int firstItemIndex) {

                // Same rule for minutes: index 0 or 1 gives the singular label.
                tvMinuteDesc.setText(index > 1 ? R.string.public_mins : R.string.public_min);
            }
        });

        tvCancel.setOnClickListener(v -> onCancelClick(v));

        tvConfirm.setOnClickListener(v -> onConfirmClick(lvHour, lvMinute, v));
    }

    /**
     * 时间选择监听
     */
    public interface TimeSelectListener {
        /**
         * Receives unpadded strings such as "7" and "30".
         */
        void onTimeSelected(String hour, String minute);
    }
}
