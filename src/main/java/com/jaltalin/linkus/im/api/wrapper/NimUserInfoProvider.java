/*
 * Answers the IM SDK's requests for a user's display info by looking the account up among
 * ImCache's extension models. The name and photo found there are wrapped in a UserInfo.
 */
package com.jaltalin.linkus.im.api.wrapper;

import android.content.Context;
import android.text.TextUtils;

import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.model.ExtensionModel;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

/** Names and avatars of IM accounts, from the extension each account belongs to; null for an unknown account. */
public class NimUserInfoProvider implements UserInfoProvider {
    private final Context context;

    public NimUserInfoProvider(Context context) {
        this.context = context;
    }

    @Override
    public UserInfo getUserInfo(String account) {
        final ExtensionModel extension = ImCache.getExtensionModelByImId(account);
        if (extension == null) {
            return null;
        }
        // An empty name falls back to the extension string, so a blank name on extension 1001
        // shows as 1001.
        final String name = TextUtils.isEmpty(extension.getName()) ? extension.getExtension() : extension.getName();
        final String avatar = extension.getPhotoUri();
        // Name and avatar are read once here, so the returned UserInfo does not follow later
        // changes to the extension.
        return new UserInfo() {
            @Override
            public String getAccount() {
                return account;
            }

            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getAvatar() {
                return avatar;
            }
        };
    }
}
