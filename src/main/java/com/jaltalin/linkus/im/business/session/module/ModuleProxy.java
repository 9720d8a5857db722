package com.jaltalin.linkus.im.business.session.module;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/** What the panels of a chat screen ask of the screen. */
public interface ModuleProxy {
    /** Sends the message; false when sending is not allowed. */
    boolean sendMessage(IMMessage message);

    /** The input panel opened (e.g. the keyboard or the actions). */
    void onInputPanelExpand();

    /** The input panel should close (e.g. the list was touched). */
    void shouldCollapseInputPanel();

    boolean isLongClickEnabled();

    void onItemFooterClick(IMMessage message);
}
