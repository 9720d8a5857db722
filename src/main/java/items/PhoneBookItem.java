package items;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ContactsModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import app.selection.SelectedManager;
import app.support.AppManager;

/**
 * Row for one number of a phonebook contact in the conference contact search: photo, name and
 * "[label] number" with the matched parts highlighted, and the selection box. Taps on the route
 * icon ask for the number to be routed.
 */
public class PhoneBookItem extends ConferenceContactItem {

    public PhoneBookItem(int routeType, boolean selectable, boolean showCatalog) {
        super(routeType, selectable, showCatalog, R.string.contacts_contact_system,
                item -> SelectedManager.getInstance().isConferenceMemberNumber(item),
                item -> SelectedManager.getInstance().containsSelectedNumber(item));
    }

    @Override
    protected void bindRow(@NonNull BaseViewHolder holder, AlphaListItem item) {
        ContactsModel contact = (ContactsModel) item.getData();
        ((AvatarImageView) holder.getView(R.id.iv_photo)).loadAvatar(AppManager.getContactsPhotoJson(contact));

        if (item.isLastOfGroup()) {
            holder.getView(R.id.line_divider).setVisibility(View.INVISIBLE);
            holder.setGone(R.id.space_empty, item.isLastGroup());
        } else {
            holder.getView(R.id.line_divider).setVisibility(View.VISIBLE);
            holder.setGone(R.id.space_empty, true);
        }
    }

    /** Phonebook contact rows are type 4, as in the directory lists. */
    @Override
    public int getItemViewType() {
        return 4;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_conference_mob;
    }
}
