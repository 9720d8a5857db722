/*
 * Shows call quality statistics in a bottom sheet, from a CallQualityVo passed in at construction.
 * onCreate looks up each value view and fills it once. The network type gets its first letter
 * capitalized. Codec and the rx/tx values appear as given. Loss values are parsed, multiplied by
 * 100 and shown with two decimals and a percent sign, and jitter values get two decimals and "ms".
 * Nothing updates the text after onCreate.
 */
package com.jaltalin.linkus.widget.popup.call.quality;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.daren.ring.R;
import com.lxj.xpopup.core.BottomPopupView;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.vo.CallQualityVo;

public class CallQualityPopupView extends BottomPopupView {

    private Context context;
    private CallQualityVo quality;

    private TextView titleView;
    private TextView networkView;
    private TextView codecView;
    private TextView rxValue;
    private TextView rxLossView;
    private TextView rxAvgJitterView;
    private TextView rxMaxJitterView;
    private TextView txValue;
    private TextView txLossView;
    private TextView txAvgJitterView;
    private TextView txMaxJitterView;

    public CallQualityPopupView(@NonNull Context context, CallQualityVo quality) {
        super(context);
        this.context = context;
        this.quality = quality;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_popup_callquality;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        titleView = findViewById(R.id.tv_title);
        titleView.setTypeface(CollectionUtils.getTypeface());
        networkView = findViewById(R.id.tv_network_val);
        codecView = findViewById(R.id.tv_codec_val);
        rxValue = findViewById(R.id.tv_rx_val);
        rxLossView = findViewById(R.id.tv_rx_lost_val);
        rxMaxJitterView = findViewById(R.id.tv_rx_max_jitter_val);
        rxAvgJitterView = findViewById(R.id.tv_rx_avg_jitter_val);
        txValue = findViewById(R.id.tv_tx_val);
        txLossView = findViewById(R.id.tv_tx_lost_val);
        txMaxJitterView = findViewById(R.id.tv_tx_max_jitter_val);
        txAvgJitterView = findViewById(R.id.tv_tx_avg_jitter_val);

        // getNetwork_type may be null or empty; capitalize turns that into an empty string.
        networkView.setText(capitalize(quality.getNetwork_type()));
        codecView.setText(quality.getCodec());
        rxValue.setText(quality.getRx());
        // The loss string is parsed and scaled by 100, so "0.0123" shows as "1.23%". A null or
        // non-numeric string makes Double.parseDouble throw, and onCreate fails.
        rxLossView.setText(formatScaled(quality.getRx_lost(), 100) + "%");
        // Jitter uses a multiplier of 1, so only the rounding applies: "12.5" shows as "12.50ms".
        rxAvgJitterView.setText(formatJitter(quality.getRx_avg_jitter()) + "ms");
        rxMaxJitterView.setText(formatJitter(quality.getRx_max_jitter()) + "ms");
        txValue.setText(quality.getTx());
        txLossView.setText(formatScaled(quality.getTx_lost(), 100) + "%");
        txAvgJitterView.setText(formatJitter(quality.getTx_avg_jitter()) + "ms");
        txMaxJitterView.setText(formatJitter(quality.getTx_max_jitter()) + "ms");
    }

    private String formatJitter(String origin) {
        return formatScaled(origin, 1);
    }

    private String formatScaled(String origin, int mul) {
        // "%.2f" rounds to two places, so 3.14159 becomes "3.14". With no locale given,
        // String.format uses the default locale, so some locales show a comma as the decimal
        // separator.
        return String.format("%.2f", Double.parseDouble(origin) * mul);
    }

    private String capitalize(String s) {
        // Returning early keeps arr[0] from being read on an empty string.
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        char[] arr = s.toCharArray();
        // Only an ASCII lowercase first letter changes, by adding the fixed offset between 'A' and
        // 'a': "wifi" becomes "Wifi", while "4g" stays "4g".
        if (arr[0] >= 'a' && arr[0] <= 'z') {
            arr[0] += 'A' - 'a';
        }
        return new String(arr);
    }

    @Override
    protected int getMaxHeight() {
        // Same 70% cap as the other call popups: a 2400 px screen gives 1680 px.
        int height = (int) (ScreenUtils.getScreenHeight(context) * 0.7f);
        return height;
    }

}
