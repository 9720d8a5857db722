package com.jaltalin.linkus.im.api;

/** Options of the IM screens. */
public class UIKitOptions {
    /** Folder of the IM cache (images, audio, logs). */
    public String appCacheDir;
    /** Whether @mentions are offered in the input. */
    public boolean aitEnable = true;
    /** Whether team members can be @mentioned. */
    public boolean aitTeamMember = true;
    /** Whether robots can be @mentioned. */
    public boolean aitIMRobot = true;
    /** Whether P2P read receipts are sent and shown. */
    public boolean shouldHandleReceipt = true;
    /** Push texts longer than this are cut. */
    public int maxPushContentLength = 150;
}
