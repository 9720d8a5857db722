package com.jaltalin.linkus.im.api.model.main;

import java.util.Set;

/** Told when the online state of accounts changes. */
public interface OnlineStateChangeObserver {
    void onlineStateChange(Set<String> accounts);
}
