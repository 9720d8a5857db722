package provider;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import app.login.CallManager;

/**
 * A call log row of the history tab in the call screen's number picker: a tap dials the row's
 * number into the running call, as a conference member in conference mode, otherwise as the
 * transfer target (callType 0 a consultative transfer, 1 a blind one).
 */
public class InCallHistoryItemProvider extends BaseItemProvider<AlphaListItem> {
    private final Activity activity;
    private final int callType;

    public InCallHistoryItemProvider(Activity activity, int callType) {
        this.activity = activity;
        this.callType = callType;
    }

    @Override
    public int getItemViewType() {
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_incall_history;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, AlphaListItem item) {
        String name = item.getName();
        String number = item.getNumber();
        helper.setText(R.id.tv_name, TextUtils.isEmpty(name) ? number : name);
        helper.setText(R.id.tv_number, number);
        helper.setGone(R.id.tv_number, TextUtils.isEmpty(name) || TextUtils.equals(name, number));
        helper.setGone(R.id.divider, item.isLast());
    }

    @Override
    public void onClick(@NonNull BaseViewHolder helper, @NonNull View view, AlphaListItem data, int position) {
        String number = data.getNumber();
        if (TextUtils.isEmpty(number)) {
            return;
        }
        if (CallManager.getInstance().isConferenceMode()) {
            CallManager.getInstance().makeMultipartyCall(number, "", "", activity);
        } else {
            CallManager.getInstance().transferCallTo(activity, number, "", "", callType == 0);
        }
    }
}
