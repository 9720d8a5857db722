package com.jaltalin.linkus.im.api.wrapper;

import android.content.Context;

import com.daren.ring.R;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.im.api.NimUIKit;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/** The tip that replaces a revoked message. */
public class MessageRevokeTip {

    /** "You recalled a message" for the own account, else "&lt;name&gt; recalled a message". */
    public static String getRevokeTipContent(IMMessage item, String revokeAccount) {
        Context context = ImCache.getContext();
        String account = revokeAccount != null ? revokeAccount : item.getFromAccount();
        if (account != null && account.equals(NimUIKit.getAccount())) {
            return context.getString(R.string.im_revoke_tip_self);
        }
        return context.getString(R.string.im_revoke_tip_other, ImCache.getNickNameByImId(account));
    }
}
