/*
 * Binds one phone-number row of the call-details list. It shows the number and a type label, marks
 * the row when its number equals the number given at construction, and hides the bottom divider on
 * the last row. Views are looked up in bindViews, listeners are attached in setViews, and
 * handleData stores the row's data in callLogItem. The click handlers read callLogItem, so they
 * act on whatever data was last bound to this holder. A tap dials an audio call, a long press
 * opens a dial dialog unless the row is an extension, and the message icon opens message
 * composition for the number.
 */
package calllog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.daren.ring.R;
import com.jaltalin.linkus.message.MessageCreateActivity;

import java.util.Objects;

import app.login.CallManager;

import app.blur.CallDialogs;

import kale.adapter.item.AdapterItem;

/**
 * Call details contact holder.
 */

public class CallLogNumberHolder implements AdapterItem<CallLogNumberData> {
    private final Activity activity;
    private TextView mobileNumView;
    private TextView mobileCurrentView;
    private TextView verticalDividerView;
    private View itemRootView;
    private View dividerView;
    private TextView typeView;
    private View messageIconView;

    private CallLogNumberData callLogItem;
    private final String currentNumber;
    private final int listSize;

    /**
     * currentNumber is compared with each row's number to mark the current one, and listSize is
     * used only to find the last position.
     */
    public CallLogNumberHolder(Activity activity, String currentNumber, int listSize, Object obj) {
        this.activity = activity;
        this.currentNumber = currentNumber;
        this.listSize = listSize;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_call_log_number;
    }

    @Override
    public void bindViews(@NonNull View root) {
        mobileNumView = root.findViewById(R.id.mobile_num_tv);
        mobileCurrentView = root.findViewById(R.id.mobile_current_tv);
        verticalDividerView = root.findViewById(R.id.vertical_divider);
        itemRootView = root.findViewById(R.id.rl_item);
        dividerView = root.findViewById(R.id.divider);
        typeView = root.findViewById(R.id.tv_type);
        messageIconView = root.findViewById(R.id.iv_msg);
    }

    @Override
    public void setViews() {
        // The listeners are attached once and never read the view argument; each click uses
        // callLogItem at the moment of the click.
        itemRootView.setOnClickListener(o -> onCallClick(o));
        itemRootView.setOnLongClickListener(view -> onNumberLongClick(view));
        messageIconView.setOnClickListener(o -> onMessageClick(o));
    }

    @Override
    public void handleData(CallLogNumberData data, int position) {
        this.callLogItem = data;
        mobileNumView.setText(callLogItem.getNumber());
        // Objects.equals tolerates null, so a null row number matches only a null currentNumber.
        boolean isCurrentNum = Objects.equals(callLogItem.getNumber(), currentNumber);
        mobileCurrentView.setVisibility(isCurrentNum ? View.VISIBLE : View.GONE);
        verticalDividerView.setVisibility(isCurrentNum ? View.VISIBLE : View.GONE);
        typeView.setText(callLogItem.getTypeRes());

        // With listSize 3, position 2 hides the divider while positions 0 and 1 show it. Both
        // branches set visibility because a reused view may carry the previous row's state.
        if (position == listSize - 1) {
            dividerView.setVisibility(View.GONE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
        }
        messageIconView.setVisibility(data.isMessageSupported() ? View.VISIBLE : View.GONE);
    }

    private void onCallClick(View view) {
        CallManager.getInstance().dialAudio(activity, callLogItem.getNumber(), callLogItem.getName());
    }

    private boolean onNumberLongClick(View view) {
        //when status is ext number, not support select number dial out
        if (callLogItem.getTypeRes() != R.string.contacts_ext) {
            CallDialogs.dial(activity, callLogItem.getNumber(), callLogItem.getName());
            return true;
        }
        return false;
    }

    private void onMessageClick(View view) {
        MessageCreateActivity.startWithNumber(activity, callLogItem.getNumber());
    }
}
