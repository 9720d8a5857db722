package event;

import com.jaltalin.linkus.message.vo.MsgsVo;

/**
 * Posted for a PBX chat message: code 20140 a new message, 20142 a message status update.
 * The error message and tips are string resource ids shown as toasts.
 */
public class MessageEvent {
    private final int code;
    private final MsgsVo msgsVo;
    private int errorMessage;
    private int tips;

    public MessageEvent(int code, MsgsVo msgsVo) {
        this.code = code;
        this.msgsVo = msgsVo;
    }

    public int getCode() {
        return code;
    }

    public MsgsVo getMsg() {
        return msgsVo;
    }

    public MsgsVo getMsgsVo() {
        return msgsVo;
    }

    public int getErrorMessage() {
        return errorMessage;
    }

    public int getTips() {
        return tips;
    }
}
