package com.jaltalin.linkus.im.api.model.user;

import java.util.List;

/** Told when the names or avatars of accounts change. */
public interface UserInfoObserver {
    void onUserInfoChanged(List<String> accounts);
}
