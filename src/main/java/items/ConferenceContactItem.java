package items;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.utils.fastclick.FastClickAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import org.greenrobot.eventbus.EventBus;

import java.util.function.Predicate;

import app.blur.ContactListHelper;
import app.selection.SelectedManager;
import event.RouteEvent;

/**
 * Row of the conference contact search: the catalog title on a group's first row, name and
 * "[label] number" with the matched parts highlighted, and the selection box; the subclass binds
 * the photo and the rest its layout holds. Taps on the route icon ask for the number to be routed.
 */
public abstract class ConferenceContactItem extends FastClickAdapter<Object> {
    private final int routeType;
    private final boolean selectable;
    private final boolean showCatalog;
    private final int catalogTitle;
    private final Predicate<AlphaListItem> inConference;
    private final Predicate<AlphaListItem> picked;

    /** inConference: whether a row is in the conference already; picked: whether it is selected. */
    protected ConferenceContactItem(int routeType, boolean selectable, boolean showCatalog, int catalogTitle,
            Predicate<AlphaListItem> inConference, Predicate<AlphaListItem> picked) {
        super();
        this.routeType = routeType;
        this.selectable = selectable;
        this.showCatalog = showCatalog;
        this.catalogTitle = catalogTitle;
        this.inConference = inConference;
        this.picked = picked;
        addChildClickViewIds(R.id.iv_route);
    }

    /** Binds the photo and the views only this kind of row has. */
    protected abstract void bindRow(@NonNull BaseViewHolder holder, AlphaListItem item);

    @Override
    protected void onRouteClick(@NonNull BaseViewHolder holder, @NonNull View v, Object data, int position) {
        if (v.getId() == R.id.iv_route) {
            AlphaListItem item = (AlphaListItem) data;
            // Rows already in the conference, or ids picked under another number, are not routed.
            if (inConference.test(item) || SelectedManager.getInstance().hasSameIdDifferentNumber(item)) {
                return;
            }
            EventBus.getDefault().post(new RouteEvent(position, routeType));
        }
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, Object data) {
        AlphaListItem item = (AlphaListItem) data;

        if (showCatalog && item.isFirstOfGroup()) {
            holder.setGone(R.id.alpha_list_catalog_container, false);
            TextView tvCatalog = holder.getView(R.id.alphalist_catalog_tv);
            tvCatalog.setText(catalogTitle);
        } else {
            holder.setGone(R.id.alpha_list_catalog_container, true);
        }

        ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue));
        SpannableStringBuilder name = new SpannableStringBuilder(item.getName());
        if (item.getNameStart() > -1 && item.getNameEnd() >= item.getNameStart()) {
            name.setSpan(span, item.getNameStart(), item.getNameEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        String label = "[" + context.getString(ContactListHelper.getLabelResId(item.getType())) + "] ";
        SpannableStringBuilder number = new SpannableStringBuilder(label + item.getNumber());
        if (item.getNumberStart() > -1 && item.getNumberEnd() >= item.getNumberStart()) {
            number.setSpan(span, label.length() + item.getNumberStart(), label.length() + item.getNumberEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.setText(R.id.tv_name, name);
        holder.setText(R.id.tv_number, number);

        if (inConference.test(item)) {
            holder.setImageResource(R.id.iv_select, R.drawable.icon_checkbox_default);
        } else if (SelectedManager.getInstance().hasSameIdDifferentNumber(item)) {
            holder.setImageResource(R.id.iv_select, R.drawable.icon_checkbox_disable);
        } else if (picked.test(item)) {
            holder.setImageResource(R.id.iv_select, R.drawable.icon_checkbox_checked);
        } else {
            holder.setImageResource(R.id.iv_select, R.drawable.icon_checkbox_unchecked);
        }
        holder.setGone(R.id.iv_select, !selectable);

        bindRow(holder, item);
    }
}
