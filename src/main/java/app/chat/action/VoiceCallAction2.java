/*
 * Starts an audio call to the conversation's target with that user's display name, and does
 * nothing when the target is empty.
 */
package app.chat.action;

import android.text.TextUtils;

import com.daren.ring.R;

import app.login.CallManager;
import app.support.AppManager;

public class VoiceCallAction2 extends BaseAction2 {

    public VoiceCallAction2() {
        super(R.mipmap.icon_im_voice_call, R.string.im_audio);
    }

    @Override
    public void onClick() {
        String callee = getHost().cnvCache.getTo();
        if (!TextUtils.isEmpty(callee)) {
            CallManager.getInstance().dialAudio(getActivity(), callee, AppManager.getDisplayName(callee));
        }
    }
}
