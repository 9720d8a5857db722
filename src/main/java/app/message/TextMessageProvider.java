/*
 * Binds a plain text row: the message body goes into the text view, coloured with the sent or
 * received colour by isSelf, before the parent binding runs. hasWideBubble returns true as a flag
 * for the parent class.
 */
package app.message;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.message.vo.MsgWrapVo;

/**
 * 文本消息
 */
public class TextMessageProvider extends MessageItemProvider {

    public TextMessageProvider(MessageActionListener l) {
        super(l);
    }

    @Override
    public int getItemViewType() {
        return 10;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_msg_text;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, MsgWrapVo item) {
        helper.setText(R.id.nim_message_item_text_body, item.getMsgsVo().getMsg_body());
        helper.setTextColorRes(R.id.nim_message_item_text_body, item.isSelf() ? R.color.im_send_msg : R.color.im_receive_msg);

        super.convert(helper, item);
    }

    @Override
    protected boolean hasWideBubble() {
        return true;
    }
}
