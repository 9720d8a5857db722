/*
 * Binds one ConversationVo per row of the forward list: the contact's name, number and avatar, a
 * channel icon and a bottom divider. It also implements LoadMoreModule, which is what lets the
 * fragment call getLoadMoreModule for paging.
 */
package com.jaltalin.linkus.message.forward;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.message.vo.ConversationVo;
import com.jaltalin.linkus.widget.AvatarImageView;

import java.util.Objects;

import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;

public class ForwardMessageListAdapter extends BaseQuickAdapter<ConversationVo,BaseViewHolder> implements LoadMoreModule {
    public ForwardMessageListAdapter() {
        super(R.layout.item_forward_message_list);
    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter adapter) {
        // Uses the library's default load-more module for this adapter.
        return LoadMoreModule.DefaultImpls.addLoadMoreModule(this, adapter);
    }

    @Override
    protected void convert( @NonNull BaseViewHolder holder, ConversationVo vo) {
        holder.setText(R.id.tv_nickname,vo.getTo_user().getName());
        holder.setText(R.id.tv_number,vo.getTo_user().getUser_no());
        ((AvatarImageView)holder.getView(R.id.iv_head)).loadAvatar(vo.getTo_user().getPhotoPath());
        // Hides the divider under the row that sortAndMarkLast flagged as last.
        holder.setGone(R.id.bottom_line, vo.isLast());

        // Only the exact types "sms" and "whatsapp" get their own icons; any other value, null
        // included, shows the Facebook icon.
        if (Objects.equals(vo.getType(),"sms")){
            holder.setImageResource(R.id.iv_chat_channel, R.mipmap.icon_chat_type_sms);
        }else if (Objects.equals(vo.getType(),"whatsapp")){
            holder.setImageResource(R.id.iv_chat_channel, R.mipmap.icon_chat_type_whatapp);
        }else {
            holder.setImageResource(R.id.iv_chat_channel, R.mipmap.icon_chat_type_facebook);
        }
    }
}
