/*
 * Binds queue rows for a multi-type list adapter: convert writes the name (a missing one becomes
 * empty) and the number. When the provider is built for search, it colours the matched part of the
 * name blue. The match bounds come from the item and are applied only when they lie within the
 * name.
 */
package provider;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

/**
 * Row of a queue a PBX conversation can be transferred to (view type 18): its name and number. In
 * search results the matched part of the name is highlighted.
 */
public class QueueItemProvider extends BaseItemProvider<AlphaListItem> {
    private final boolean search;

    public QueueItemProvider(boolean search) {
        this.search = search;
    }

    @Override
    public int getItemViewType() {
        // The adapter routes items of type 18 to this provider.
        return 18;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_message_queue;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, AlphaListItem item) {
        // Turning null into "" gives the builder and the length check below a real string.
        String name = TextUtils.isEmpty(item.getName()) ? "" : item.getName();
        SpannableStringBuilder nameText = new SpannableStringBuilder(name);
        // Example: for the name "Sales", start 0 and end 3 colour "Sal". An end of 6 exceeds the
        // length 5 and would make setSpan throw, so no highlight is applied.
        if (search && item.getNameStart() > -1 && item.getNameEnd() >= item.getNameStart() && item.getNameEnd() <= name.length()) {
            nameText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue)),
                    item.getNameStart(), item.getNameEnd(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        helper.setText(R.id.tv_queue_name, nameText);
        helper.setText(R.id.tv_queue_number, item.getNumber());
    }
}
