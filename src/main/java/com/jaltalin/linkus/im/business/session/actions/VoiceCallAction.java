/*
 * Looks up the extension behind this session's account. If there is one, it starts a voice call to
 * it with the contact's name; otherwise it shows a toast and calls no one.
 */
package com.jaltalin.linkus.im.business.session.actions;

import android.text.TextUtils;

import com.daren.ring.R;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.model.ExtensionModel;

import app.login.CallManager;

/** Places a voice call to the extension of the chat's other user. */
public class VoiceCallAction extends BaseAction {

    public VoiceCallAction() {
        super(R.mipmap.icon_im_voice_call, R.string.im_audio);
    }

    @Override
    public void onClick() {
        ExtensionModel model = ImCache.getExtensionModelByP2P(getAccount());
        // A missing model or an empty extension gets a toast instead of a call.
        if (model == null || TextUtils.isEmpty(model.getExtension())) {
            ToastUtils.showBottomMessage(R.string.im_tip_user_delete);
            return;
        }
        CallManager.getInstance().dialAudio(getActivity(), model.getExtension(), model.getName());
    }
}
