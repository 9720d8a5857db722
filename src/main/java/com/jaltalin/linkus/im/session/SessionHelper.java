package com.jaltalin.linkus.im.session;

import android.content.Context;

import com.jaltalin.linkus.im.api.model.session.SessionCustomization;
import com.jaltalin.linkus.im.business.session.activity.P2PImActivity;

/** Opens chat screens and gives their customization. */
public class SessionHelper {
    private static SessionCustomization p2pCustomization;
    private static SessionCustomization teamCustomization;

    /** Builds the customizations of P2P and team chats (the default look). */
    public static void init() {
        p2pCustomization = new SessionCustomization();
        teamCustomization = new SessionCustomization();
    }

    public static SessionCustomization getMyP2pCustomization() {
        if (p2pCustomization == null) {
            init();
        }
        return p2pCustomization;
    }

    public static SessionCustomization getTeamCustomization() {
        if (teamCustomization == null) {
            init();
        }
        return teamCustomization;
    }

    /** Opens the chat with the account. */
    public static void startP2PSession(Context context, String account) {
        P2PImActivity.start(context, account, getMyP2pCustomization(), null);
    }
}
