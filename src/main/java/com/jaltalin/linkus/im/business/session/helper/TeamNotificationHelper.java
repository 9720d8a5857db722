package com.jaltalin.linkus.im.business.session.helper;

import java.util.List;

/** Texts of team notification messages. */
public class TeamNotificationHelper {

    /** The accounts joined with "、", leaving out except (when given). */
    public static String buildMemberListAccount(List<String> members, String except) {
        StringBuilder sb = new StringBuilder();
        if (members != null) {
            for (String account : members) {
                if (except != null && except.equals(account)) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append("、");
                }
                sb.append(account);
            }
        }
        return sb.toString();
    }
}
