/*
 * Renders system notice rows as one label: convert replaces the message body with localized text
 * chosen by msg_type, then runs the parent binding. Types 1, 5 and 6 read "from" and "to" out of
 * the message's JSON param as format arguments, types 2 and 3 use fixed strings, and any other
 * type shows the raw body.
 */
package app.message;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.message.vo.MsgWrapVo;

/**
 * 系统提示
 */
public class NotificationMessageProvider extends MessageItemProvider {

    public NotificationMessageProvider(MessageActionListener l) {
        super(l);
    }

    @Override
    public int getItemViewType() {
        return 100;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_msg_notification;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, MsgWrapVo item) {
        int msgType = item.getMsgsVo().getMsg_type();
        String msgBody = item.getMsgsVo().getMsg_body();

        switch (msgType) {
            case 1:
                //转接
                JSONObject json = JSON.parseObject(item.getMsgsVo().getParam());
                // fastjson's getString returns null for a missing key, which the string formatter
                // then prints as "null".
                String from = json.getString("from");
                String to = json.getString("to");
                msgBody = getContext().getString(R.string.message_transfer, from, to);
                break;
            case 2:
                //已处理
                msgBody = getContext().getString(R.string.message_dealt_with_tip);
                break;
            case 3:
                //系统已处理
                msgBody = getContext().getString(R.string.message_auto_dealt_with_tip);
                break;
            case 5:
                //接听
                JSONObject json1 = JSON.parseObject(item.getMsgsVo().getParam());
                String from1 = json1.getString("from");
                String to1 = json1.getString("to");
                // Argument order differs from the other two cases: "to" fills the first
                // placeholder and "from" the second.
                msgBody = getContext().getString(R.string.message_pickUp_queue, to1, from1);
                break;
            case 6:
                //队列转接
                JSONObject json3 = JSON.parseObject(item.getMsgsVo().getParam());
                String from3 = json3.getString("from");
                String to3 = json3.getString("to");
                msgBody = getContext().getString(R.string.message_transfer_queue, from3, to3);
                break;
            default:
                break;
        }

        helper.setText(R.id.message_item_notification_label, msgBody);

        super.convert(helper, item);
    }
}
