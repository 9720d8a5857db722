package chat;

import com.jaltalin.linkus.message.vo.MsgsVo;

/**
 * The chat screen as its list, input panel and actions see it.
 */
public interface ChatCallback {

    /** Sends a message the user made; false when sending is not allowed now. */
    boolean sendMessage(MsgsVo msg);

    /** The input panel opened; the list keeps its last message in view. */
    void onInputPanelExpand();

    /** The list was touched; the input panel closes. */
    void shouldCollapseInputPanel();
}
