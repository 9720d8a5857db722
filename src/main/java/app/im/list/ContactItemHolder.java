/*
 * Binds one extension contact row in a kale AdapterItem list. bindViews looks up the views once
 * per row view, and handleData then fills them for each item with the avatar and name. When
 * selection is enabled it also shows a checkbox icon whose state comes from ImGroupManager.
 */
package app.im.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.daren.ring.R;
import com.jaltalin.linkus.im.business.contact.ImGroupManager;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import app.support.AppManager;
import kale.adapter.item.AdapterItem;

public class ContactItemHolder implements AdapterItem<Object> {

    /**
     * A value of 0 hides the checkbox; any other value shows it with a selection state.
     */
    private int selectMode;
    private LinearLayout catalogContainer = null;
    private TextView nameText = null;
    private ImageView selectBox;

    private AvatarImageView avatarView = null;

    public ContactItemHolder(int selectMode) {
        this.selectMode = selectMode;
    }


    @Override
    public int getLayoutResId() {
        return R.layout.item_mobile_contact;
    }

    @Override
    public void bindViews(@NonNull View rootView) {
        catalogContainer = rootView.findViewById(R.id.alpha_list_catalog_container);
        avatarView = rootView.findViewById(R.id.alphalist_photo_civ);
        nameText = rootView.findViewById(R.id.alphalist_name_tv);
        selectBox = rootView.findViewById(R.id.alphalist_select_rb);
        // Made visible once here. handleData hides it only when selectMode is 0, and selectMode is
        // set only in the constructor, so holders with a nonzero mode keep it visible.
        selectBox.setVisibility(View.VISIBLE);
    }

    @Override
    public void setViews() {

    }

    @Override
    public void handleData(Object item, int position) {
        // Items must be an AlphaListItem wrapping an ExtensionModel, otherwise a
        // ClassCastException is thrown. The catalog header is hidden on every row.
        AlphaListItem<ExtensionModel> listItem = (AlphaListItem<ExtensionModel>) item;
        ExtensionModel extension = listItem.getData();
        catalogContainer.setVisibility(View.GONE);
        String  photoJson  = AppManager.getExtensionPhotoJson(extension);
        avatarView.loadAvatar(photoJson);
        nameText.setText(extension.getName());
        if (selectMode == 0) {
            selectBox.setVisibility(View.GONE);
        } else {
            boolean isChecked = ImGroupManager.getInstance().isExtCached(extension);
            boolean isDefault = ImGroupManager.getInstance().isExtDefault(extension);
            // A default member takes precedence over the cached selection, so it shows the default
            // icon even when it is also checked.
            if (isDefault) {
                selectBox.setImageResource(R.drawable.icon_checkbox_default);
            } else if (isChecked) {
                selectBox.setImageResource(R.drawable.icon_checkbox_checked);
            } else {
                selectBox.setImageResource(R.drawable.icon_checkbox_unchecked);
            }
        }
    }
}
