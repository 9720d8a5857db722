/*
 * Renders one contact row in a picker list. inflate builds the row, keeps references to its views
 * and saves the row's original background; refresh then fills those views for each position. In
 * multi-select mode refresh reads the row's enabled and selected state from the adapter and shows
 * a grey, green or empty checkbox; in single mode the checkbox is hidden. The name and avatar
 * depend on the contact type: types 1 and 3 are loaded as a person and type 2 as a team.
 */
package com.jaltalin.linkus.im.business.contact.selector.viewholder;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daren.ring.R;
import com.jaltalin.linkus.im.api.NimUIKit;
import com.jaltalin.linkus.im.business.contact.core.item.ContactItem;
import com.jaltalin.linkus.im.business.contact.core.model.ContactDataAdapter;
import com.jaltalin.linkus.im.business.contact.core.model.IContact;
import com.jaltalin.linkus.im.business.contact.core.viewholder.AbsContactViewHolder;
import com.jaltalin.linkus.im.business.contact.selector.adapter.ContactSelectAdapter;
import com.jaltalin.linkus.im.business.team.helper.TeamHelper;
import com.jaltalin.linkus.im.common.ui.imageview.HeadImageView;

/**
 * 从通讯录选择联系人ViewHolder
 */
public class ContactsSelectHolder extends AbsContactViewHolder<ContactItem> {
    private HeadImageView image;
    private ImageView select;
    private TextView nickname;
    /**
     * Fixed at construction; decides whether refresh shows and updates the checkbox.
     */
    private final boolean multi; // 是否是多选模式
    private Drawable defaultBackground; // 默认背景

    public ContactsSelectHolder() {
        this(false);
    }

    private void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    @Override
    public View inflate(LayoutInflater inflater) {

        View view = inflater.inflate(R.layout.nim_contacts_select_item, null);
        // Read before any refresh changes it. A recycled row that was made transparent while
        // disabled can then get its original background back once it is enabled again.
        defaultBackground = view.getBackground();

        image = (HeadImageView)view.findViewById(R.id.iv_head);
        nickname = (TextView) view.findViewById(R.id.tv_nickname);
        select = (ImageView) view.findViewById(R.id.imgSelect);
        return view;
    }

    /**
     * Package-private. The public no-argument constructor passes false and the multi-select
     * subclass passes true.
     */
    ContactsSelectHolder(boolean multi) {
        this.multi = multi;
    }

    @Override
    public void refresh(ContactDataAdapter contactAdapter, int position, ContactItem item) {
        if (multi) {
            // Disabled takes precedence over selected. A disabled row always gets the grey checked
            // icon and a transparent background, whatever its selection state.
            final boolean disable = !contactAdapter.isEnabled(position);
            boolean selected = false;
            // Only ContactSelectAdapter tracks selection, so with any other adapter every row is
            // drawn unselected.
            if (contactAdapter instanceof ContactSelectAdapter) {
                selected = ((ContactSelectAdapter) contactAdapter).isSelected(position);
            }

            select.setVisibility(View.VISIBLE);
            if (disable) {
                select.setBackgroundResource(R.drawable.nim_contact_checkbox_checked_grey);
                getView().setBackgroundColor(context.getResources().getColor(R.color.transparent));
            } else {
                if (selected) {
                    setBackground(getView(), defaultBackground);
                    select.setBackgroundResource(R.drawable.nim_contact_checkbox_checked_green);
                } else {
                    setBackground(getView(), defaultBackground);
                    select.setBackgroundResource(R.drawable.nim_contact_checkbox_unchecked);
                }
            }
        } else {
            select.setVisibility(View.GONE);
        }

        IContact contact = item.getContact();

        // Clears compound drawables on the name so that none carry over from an earlier bind of
        // this recycled view.
        nickname.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // 设置昵称
        if (contact.getContactType() == 1 || contact.getContactType() == 3) {
            nickname.setText(contact.getDisplayName());
            // 加载图像
            image.loadBuddyAvatar(contact.getContactId());
        }else if (contact.getContactType() == 2) {
            nickname.setText(TeamHelper.getTeamName(contact.getContactId()));
            image.loadTeamIconByTeam(NimUIKit.getTeamProvider().getTeamById(contact.getContactId()));
        }

        // 显示图像
        image.setVisibility(View.VISIBLE);
    }
}
