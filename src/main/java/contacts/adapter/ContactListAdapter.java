/*
 * Binds contact rows to the item_mobile_contact layout. A row may open with a catalog header and
 * shows the contact's avatar and display name. In select mode it also shows a checkbox whose icon
 * depends on the shared SelectedManager instance.
 */
package contacts.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ContactsModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import app.selection.SelectedManager;

import adapter.BaseItemAdapter;

import app.support.AppManager;

public class ContactListAdapter extends BaseItemAdapter<AlphaListItem> {

    /**
     * Only the value 1 turns on the checkbox column; any other value hides it.
     */
    private int selectMode;

    public ContactListAdapter(int selectMode) {
        this.selectMode = selectMode;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_mobile_contact;
    }

    @Override
    public int getItemViewType() {
        return 1;
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, AlphaListItem item) {
        // A null item leaves the recycled view showing whatever it showed before.
        if (item == null)
            return;
        if (item.isCatalogHead()) {
            holder.setGone(R.id.alpha_list_catalog_container, false);
            holder.setText(R.id.alphalist_catalog_tv, item.getCatalogName());
        } else {
            holder.setGone(R.id.alpha_list_catalog_container, true);
        }
        // Assumes the item's payload is a ContactsModel; any other type fails the cast with
        // ClassCastException.
        ContactsModel contactsModel = (ContactsModel) item.getData();
        String contactPhoto = AppManager.getContactsPhotoJson(contactsModel);
        AvatarImageView avatarImageView = holder.getView(R.id.alphalist_photo_civ);
        avatarImageView.loadAvatar(contactPhoto);
        holder.setText(R.id.alphalist_name_tv, contactsModel.getDisplayName());
        // The divider under the row is hidden for the last item.
        holder.setGone(R.id.line_divider, item.isLastItem());

        //设置选中信息
        if (selectMode == 1) {
            holder.setGone(R.id.alphalist_select_rb, false);
            boolean contains = SelectedManager.getInstance().isConferenceMember(item);
            boolean containsPerson = SelectedManager.getInstance().containsSelected(item);
            // Conference membership is checked first, so a contact already in the conference shows
            // the default icon even when it is also selected.
            if (contains) {
                holder.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_default);
            } else if (containsPerson) {
                holder.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_checked);
            } else {
                holder.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_unchecked);
            }
        } else holder.setGone(R.id.alphalist_select_rb, true);
    }
}
