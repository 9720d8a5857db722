/*
 * Renders each entry of a bottom-sheet message-type list: a selection marker, a label from a
 * string resource, and an unread dot. All per-row state comes from the bound MsgTypeItem. The
 * unread decision is delegated to the shared ConversationManager singleton.
 */
package com.jaltalin.linkus.message.msgType;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.widget.BadgeView;

import java.util.List;

import app.login.ConversationManager;

public class MsgTypeAdapter extends BaseQuickAdapter<MsgTypeItem, BaseViewHolder> {

    public MsgTypeAdapter(@Nullable List<MsgTypeItem> data) {
        super(R.layout.item_popup_msg_type, data);
    }

    /**
     * The marker is set INVISIBLE rather than GONE, so it keeps its space and labels stay aligned
     * whether or not a row is selected. A textResId of -1 means no label, and the TextView then
     * keeps whatever text it already holds.
     */
    @Override
    protected void convert(@NonNull BaseViewHolder helper, MsgTypeItem item) {
        ImageView selector = helper.getView(R.id.iv_selector);
        TextView msgTypeName = helper.getView(R.id.tv_msg_type_name);
        BadgeView badgeView = helper.getView(R.id.bv_unread_tip);
        if (item.isSelected()) {
            selector.setVisibility(View.VISIBLE);
        } else {
            selector.setVisibility(View.INVISIBLE);
        }

        badgeView.showDotView(ConversationManager.getInstance().hasUnread(item.getUnreadCount()));
        if (item.getTextResId() != -1) {
            msgTypeName.setText(item.getTextResId());
        }
    }
}
