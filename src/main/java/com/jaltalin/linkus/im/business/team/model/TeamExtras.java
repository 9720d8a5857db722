/*
 * Intent extra keys for a team operation's returned data and its reason, plus reason values for
 * create, quit and dismiss.
 */
package com.jaltalin.linkus.im.business.team.model;

public interface TeamExtras {
    /**
     * 当前操作的返回数据
     */
    String RESULT_EXTRA_DATA = "RESULET_EXTRA_DATA";

    /**
     * 操作返回的附加理由，如群解散理由
     */
    String RESULT_EXTRA_REASON = "RESULT_EXTRA_REASON";
    String RESULT_EXTRA_REASON_CREATE = "RESULT_EXTRA_REASON_CREATE";
    String RESULT_EXTRA_REASON_QUIT = "RESULT_EXTRA_REASON_QUIT";
    String RESULT_EXTRA_REASON_DISMISS = "RESULT_EXTRA_REASON_DISMISS";
}
