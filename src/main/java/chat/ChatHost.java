package chat;

import android.app.Activity;

import com.jaltalin.linkus.message.vo.CnvCacheVo;

/**
 * What the parts of a PBX chat screen (message list, input panel, actions) share: the screen's
 * activity, the conversation it shows, and the screen itself, which collapses the input panel
 * and sends the messages they make.
 */
public class ChatHost {
    public final Activity activity;
    public final CnvCacheVo cnvCache;
    public final ChatCallback inputPanel;
    public final ChatCallback sender;

    public ChatHost(Activity activity, CnvCacheVo cnvCache, ChatCallback callback) {
        this.activity = activity;
        this.cnvCache = cnvCache;
        this.inputPanel = callback;
        this.sender = callback;
    }
}
