/*
 * Binds one call-history entry in the call details. The start time is parsed from a "yyyy-MM-dd
 * HH:mm:ss" string and reformatted for display, and the duration field shows the model's status
 * detail text. A quality icon appears only when the brand config enables call quality and the
 * entry has quality data with a non-empty duration other than "0". Tapping that icon opens a
 * draggable popup built from the same quality data. The divider is hidden on the row whose
 * position equals listSize - 1.
 */
package calllog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.daren.ring.R;
import com.jaltalin.linkus.libs.utils.DateTimeUtils;
import com.jaltalin.linkus.libs.widget.ClickImageView;
import com.jaltalin.linkus.model.CallLogModel;
import com.jaltalin.linkus.vo.CallQualityVo;
import com.jaltalin.linkus.widget.popup.call.quality.CallQualityPopupView;

import log.Logger;

import java.util.Date;

import app.blur.BrandConfig;

import kale.adapter.item.AdapterItem;

/**
 * Call details time holder.
 */

public class CallLogTimeHolder implements AdapterItem<CallLogModel> {

    /**
     * Fixed at construction and compared with each bound position to detect the last row.
     */
    private int listSize;

    private TextView startTimeView = null;
    private TextView durationView = null;
    private ClickImageView qualityIconView = null;
    private View dividerView = null;
    private Context context;

    public CallLogTimeHolder(int size) {
        listSize = size;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_calllog_detail_time;
    }

    @Override
    public void bindViews(@NonNull View root) {
        startTimeView = root.findViewById(R.id.calllog_starttime_tv);
        durationView = root.findViewById(R.id.calllog_duration_tv);
        dividerView = root.findViewById(R.id.divider);
        qualityIconView = root.findViewById(R.id.iv_call_log_info);
        // Cached here because handleData uses it for date formatting and status text, and the
        // popup view is built with it.
        context = root.getContext();
    }

    @Override
    public void setViews() {
    }

    @Override
    public void handleData(CallLogModel data, int position) {
        // INVISIBLE keeps the divider's layout space, unlike GONE. With listSize 1, position 0 is
        // the last row and hides it.
        if (position == listSize - 1) {
            dividerView.setVisibility(View.INVISIBLE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
        }
        Date startDate = DateTimeUtils.parseDate(data.getDatetimeStr(), "yyyy-MM-dd HH:mm:ss");
        startTimeView.setText(DateTimeUtils.formatDateTime(context, startDate));
        String statusDetailStr = data.getStatusDetailStr(context);
        durationView.setText(statusDetailStr);
        CallQualityVo callQuality = data.getCallQualityVo();
        // Any one of four cases hides the icon: feature off, no quality data, empty duration, or
        // duration "0". Only the visible branch attaches the click listener, so a hidden icon
        // cannot be tapped.
        if (!BrandConfig.isCallQualityEnabled() || callQuality == null || TextUtils.isEmpty(callQuality.getDuration()) || "0".equals(callQuality.getDuration())) {
            qualityIconView.setVisibility(View.GONE);
        } else {
            Logger.log("gtd======" + data.getCallQualityVo());
            qualityIconView.setVisibility(View.VISIBLE);
            qualityIconView.setOnClickListener(v -> showCallQuality(data, v));
        }
    }

    private void showCallQuality(CallLogModel data, View v) {
        // The popup is destroyed on dismiss, so each tap builds a fresh one. It can be dragged and
        // does not shift up for the keyboard.
        new com.lxj.xpopup.XPopup.Builder(v.getContext())
                .moveUpToKeyboard(Boolean.FALSE)
                .enableDrag(true)
                .isDestroyOnDismiss(true)
                .asCustom(new CallQualityPopupView(context, data.getCallQualityVo()))
                .show();
    }
}
