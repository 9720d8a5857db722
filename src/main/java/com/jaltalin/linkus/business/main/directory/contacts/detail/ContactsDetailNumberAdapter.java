/*
 * Draws each row of a contact's numbers with its label, value and up to four action icons, and
 * reports icon taps to the fragment's listeners. The row's tag resource decides the icons: fax and
 * email rows keep only iv_tag2, as a call or email image, while other numbers also get message,
 * video and iv_tag0 icons depending on login and IM settings.
 */
package com.jaltalin.linkus.business.main.directory.contacts.detail;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.model.NumberItemModel;

import java.util.List;

import app.login.ConversationManager;
import app.login.LoginManager;

public class ContactsDetailNumberAdapter extends BaseQuickAdapter<NumberItemModel, BaseViewHolder> {

    ContactsDetailNumberAdapter(@Nullable List<NumberItemModel> data) {
        super(R.layout.item_contact_detail, data);
        // All four icons report taps, but only iv_tag2 reports long presses.
        addChildClickViewIds(R.id.iv_tag0, R.id.iv_tag1, R.id.iv_tag2, R.id.iv_tag3);
        addChildLongClickViewIds(R.id.iv_tag2);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, NumberItemModel item) {
        int tag = item.getTag();
        // tag is a string resource id, so the label shows that resource's text.
        holder.setText(R.id.tv_tag, tag);
        holder.setText(R.id.tv_value, item.getNumber());

        // Every branch sets the visibility of iv_tag0, iv_tag1 and iv_tag3, because recycled
        // holders keep the previous row's state.
        if (tag == R.string.contacts_home_fax || tag == R.string.contacts_work_fax) {
            holder.setGone(R.id.iv_tag0, true);
            holder.setGone(R.id.iv_tag1, true);
            holder.setGone(R.id.iv_tag3, true);
            holder.setImageResource(R.id.iv_tag2, R.drawable.icon_call);
        } else if (tag == R.string.feedback_email) {
            holder.setGone(R.id.iv_tag0, true);
            holder.setGone(R.id.iv_tag1, true);
            holder.setGone(R.id.iv_tag3, true);
            holder.setImageResource(R.id.iv_tag2, R.drawable.icon_email);
        } else {
            holder.setVisible(R.id.iv_tag1, true);
            holder.setGone(R.id.iv_tag3, !LoginManager.getInstance().isVideoCallable());
            holder.setImageResource(R.id.iv_tag3, R.mipmap.icon_cdr_video);
            holder.setGone(R.id.iv_tag1, false);
            holder.setImageResource(R.id.iv_tag1, R.drawable.icon_message);
            holder.setImageResource(R.id.iv_tag2, R.drawable.icon_call);
            // iv_tag0 is hidden when IM is disabled or privacy has been accepted.
            holder.setGone(R.id.iv_tag0, !ConversationManager.getInstance().isImEnabled() || LoginManager.getInstance().isPrivacyAccepted());
        }

        // The divider is hidden only under the last row; getItemPosition gives this item's index
        // in the data.
        holder.setVisible(R.id.divider, getItemPosition(item) != getData().size() - 1);
    }
}
