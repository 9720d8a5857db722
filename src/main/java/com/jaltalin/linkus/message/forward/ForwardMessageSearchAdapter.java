/*
 * Binds search results, each an AlphaListItem wrapping a ConversationVo, into the same row layout
 * as the forward list. The avatar, channel icon and divider come from the wrapped conversation.
 * The name and number come from the item and have the match range coloured blue. It implements
 * LoadMoreModule so the search list can page too.
 */
package com.jaltalin.linkus.message.forward;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.message.vo.ConversationVo;
import com.jaltalin.linkus.widget.AvatarImageView;

import java.util.Objects;

import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;

public class ForwardMessageSearchAdapter extends BaseQuickAdapter<AlphaListItem,BaseViewHolder> implements LoadMoreModule {
    public ForwardMessageSearchAdapter() {
        super(R.layout.item_forward_message_list);
    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter adapter) {
        return LoadMoreModule.DefaultImpls.addLoadMoreModule(this, adapter);
    }

    @Override
    protected void convert( @NonNull BaseViewHolder holder, AlphaListItem item) {
        // Assumes every item's data is a ConversationVo; any other type fails this cast.
        ConversationVo vo = (ConversationVo)item.getData();
        ((AvatarImageView)holder.getView(R.id.iv_head)).loadAvatar(vo.getTo_user().getPhotoPath());
        // The divider follows the conversation's last flag, not the row's position in the search
        // results.
        holder.setGone(R.id.bottom_line, vo.isLast());

        // Exact "sms" and "whatsapp" get their own icons; every other type, null included, gets
        // the Facebook icon.
        if (Objects.equals(vo.getType(),"sms")){
            holder.setImageResource(R.id.iv_chat_channel, R.mipmap.icon_chat_type_sms);
        }else if (Objects.equals(vo.getType(),"whatsapp")){
            holder.setImageResource(R.id.iv_chat_channel, R.mipmap.icon_chat_type_whatapp);
        }else {
            holder.setImageResource(R.id.iv_chat_channel, R.mipmap.icon_chat_type_facebook);
        }

        // The highlight colour comes from the blue colour resource of the adapter's context.
        ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.blue));
        String nameSpans = item.getName();
        SpannableStringBuilder nameSb = new SpannableStringBuilder(nameSpans);
        int nameEnd = item.getNameEnd();
        // Clamps the end to the name length; for the name "Anna" with nameEnd 6, the span covers 0
        // to 4.
        nameEnd = nameEnd > nameSpans.length() ? nameSpans.length() : nameEnd;
        // A nameStart of -1 means no match, and the name is shown uncoloured.
        if (item.getNameStart() > -1 && item.getNameEnd() >= item.getNameStart()){
            nameSb.setSpan(span, item.getNameStart(), nameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.setText(R.id.tv_nickname,nameSb);

        SpannableStringBuilder numberSb = new SpannableStringBuilder(item.getNumber());
        // A numberStart of -1 leaves the number uncoloured; otherwise the span covers numberStart
        // up to numberEnd.
        if (item.getNumberStart() > -1 && item.getNameEnd() >= item.getNameStart())
            numberSb.setSpan(span, item.getNumberStart(), item.getNumberEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.setText(R.id.tv_number,numberSb);

    }
}
