package app.message;

import com.jaltalin.linkus.message.vo.MsgWrapVo;

/**
 * Callbacks for a tap and a long press on a message row, each given the message and its adapter
 * position.
 */
public interface MessageActionListener {

    void onMessageClick(MsgWrapVo item, int position);
    void onMessageLongClick(MsgWrapVo item, int position);
}
