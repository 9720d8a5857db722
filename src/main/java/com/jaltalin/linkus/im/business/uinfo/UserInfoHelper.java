package com.jaltalin.linkus.im.business.uinfo;

import android.text.TextUtils;

import com.daren.ring.R;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.im.api.NimUIKit;
import com.jaltalin.linkus.im.api.wrapper.NimUserInfoProvider;
import com.jaltalin.linkus.im.business.team.helper.TeamHelper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

/** Names of IM accounts and sessions. */
public class UserInfoHelper {

    /** The account's name, or the account itself when it has none. */
    public static String getUserName(String account) {
        UserInfo info = new NimUserInfoProvider(NimUIKit.getContext()).getUserInfo(account);
        return info != null && !TextUtils.isEmpty(info.getName()) ? info.getName() : account;
    }

    /** The name shown for an account: "Me" for the logged-in account, else its nick name. */
    public static String getUserDisplayName(String account) {
        if (account != null && account.equals(NimUIKit.getAccount()) && NimUIKit.getContext() != null) {
            return NimUIKit.getContext().getString(R.string.im_me);
        }
        return ImCache.getNickNameByImId(account);
    }

    /** The title of a session: the other user's name (P2P) or the team name. */
    public static String getUserTitleName(String id, SessionTypeEnum sessionType) {
        if (sessionType == SessionTypeEnum.Team) {
            return TeamHelper.getTeamName(id);
        }
        return ImCache.getNickNameByImId(id);
    }
}
