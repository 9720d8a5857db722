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
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import org.greenrobot.eventbus.EventBus;

import app.blur.ContactListHelper;
import app.directory.ExtensionStatusManager;
import app.selection.SelectedManager;
import app.support.AppManager;
import event.RouteEvent;

/**
 * Row for an extension in the conference contact search: photo with presence, name and
 * "[label] number" with the matched parts highlighted, and the selection box. Taps on the route
 * icon ask for the number to be routed.
 */
public class ExtensionContactItem extends FastClickAdapter<Object> {
    private final int routeType;
    private final boolean selectable;
    private final boolean showCatalog;

    public ExtensionContactItem(int routeType, boolean selectable, boolean showCatalog) {
        super();
        this.routeType = routeType;
        this.selectable = selectable;
        this.showCatalog = showCatalog;
        addChildClickViewIds(R.id.iv_route);
    }

    @Override
    protected void onRouteClick(@NonNull BaseViewHolder holder, @NonNull View v, Object data, int position) {
        if (v.getId() == R.id.iv_route) {
            AlphaListItem item = (AlphaListItem) data;
            // Members already in the conference, or ids picked under another number, are not routed.
            if (SelectedManager.getInstance().isConferenceMember(item) || SelectedManager.getInstance().hasSameIdDifferentNumber(item)) {
                return;
            }
            EventBus.getDefault().post(new RouteEvent(position, routeType));
        }
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, Object data) {
        AlphaListItem item = (AlphaListItem) data;
        ExtensionModel extension = (ExtensionModel) item.getData();

        if (showCatalog && item.isFirstOfGroup()) {
            holder.setGone(R.id.alpha_list_catalog_container, false);
            TextView tvCatalog = holder.getView(R.id.alphalist_catalog_tv);
            tvCatalog.setText(R.string.contacts_exts);
        } else {
            holder.setGone(R.id.alpha_list_catalog_container, true);
        }

        ((AvatarImageView) holder.getView(R.id.iv_photo)).loadAvatar(AppManager.getExtensionPhotoJson(extension));
        holder.setImageResource(R.id.iv_status, ExtensionStatusManager.getInstance().toStatusModel(extension).getPresenceSrc());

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

        // Extension numbers are dialled directly, other entries (email, company) can be routed.
        holder.setGone(R.id.iv_route, ContactListHelper.isExtensionType(item.getType()));

        if (SelectedManager.getInstance().isConferenceMember(item)) {
            holder.setImageResource(R.id.iv_select, R.drawable.icon_checkbox_default);
        } else if (SelectedManager.getInstance().hasSameIdDifferentNumber(item)) {
            holder.setImageResource(R.id.iv_select, R.drawable.icon_checkbox_disable);
        } else if (SelectedManager.getInstance().containsSelected(item)) {
            holder.setImageResource(R.id.iv_select, R.drawable.icon_checkbox_checked);
        } else {
            holder.setImageResource(R.id.iv_select, R.drawable.icon_checkbox_unchecked);
        }
        holder.setGone(R.id.iv_select, !selectable);

        // The last row of a group hides its divider but keeps its space.
        holder.getView(R.id.line_divider).setVisibility(item.isLastOfGroup() ? View.INVISIBLE : View.VISIBLE);
    }

    /** Extension rows are type 0, as in the directory lists. */
    @Override
    public int getItemViewType() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_conference_ext;
    }
}
