/*
 * Shows rows of message types without a provider of their own, using the text layout, a fixed
 * localized unsupported-type string and sender-based colouring like text rows. It is built with a
 * null listener and returns true for showsAvatar and hasBubble, flags read by the parent class.
 */
package app.message;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.message.vo.MsgWrapVo;

/**
 * 未知类型消息体
 */
public class UnsupportedMessageProvider extends MessageItemProvider {

    public UnsupportedMessageProvider() {
        super(null);
    }

    @Override
    public int getItemViewType() {
        return 4;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_msg_text;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, MsgWrapVo item) {
        helper.setText(R.id.nim_message_item_text_body, R.string.message_unsupported_type);
        helper.setTextColorRes(R.id.nim_message_item_text_body, item.isSelf() ? R.color.im_send_msg : R.color.im_receive_msg);

        super.convert(helper, item);
    }

    @Override
    protected boolean showsAvatar() {
        return true;
    }

    @Override
    protected boolean hasBubble() {
        return true;
    }
}
