package items;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import app.blur.ContactListHelper;
import app.directory.ExtensionStatusManager;
import app.selection.SelectedManager;
import app.support.AppManager;

/**
 * Row for an extension in the conference contact search: photo with presence, name and
 * "[label] number" with the matched parts highlighted, and the selection box. Taps on the route
 * icon ask for the number to be routed.
 */
public class ExtensionContactItem extends ConferenceContactItem {

    public ExtensionContactItem(int routeType, boolean selectable, boolean showCatalog) {
        super(routeType, selectable, showCatalog, R.string.contacts_exts,
                item -> SelectedManager.getInstance().isConferenceMember(item),
                item -> SelectedManager.getInstance().containsSelected(item));
    }

    @Override
    protected void bindRow(@NonNull BaseViewHolder holder, AlphaListItem item) {
        ExtensionModel extension = (ExtensionModel) item.getData();
        ((AvatarImageView) holder.getView(R.id.iv_photo)).loadAvatar(AppManager.getExtensionPhotoJson(extension));
        holder.setImageResource(R.id.iv_status, ExtensionStatusManager.getInstance().toStatusModel(extension).getPresenceSrc());

        // Extension numbers are dialled directly, other entries (email, company) can be routed.
        holder.setGone(R.id.iv_route, ContactListHelper.isExtensionType(item.getType()));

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
