package event;

import com.jaltalin.linkus.message.vo.CnvOperatorVo;

/**
 * Posted when chat unread counts or a conversation's handling changed. Type 1: the unread count
 * changed; type 2: an operator acted on a conversation (the operator is then set).
 */
public class ChatUnreadCountEvent {
    private final int type;
    private CnvOperatorVo operator;

    public ChatUnreadCountEvent(int type) {
        this.type = type;
    }

    public ChatUnreadCountEvent(int type, CnvOperatorVo operator) {
        this.type = type;
        this.operator = operator;
    }

    public int getType() {
        return type;
    }

    public CnvOperatorVo getOperator() {
        return operator;
    }
}
