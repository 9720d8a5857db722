package com.jaltalin.linkus.im.business.session.viewholder;

import com.jaltalin.linkus.im.common.util.sys.ScreenUtil;

/** Sizes of image and video thumbnails in the message list. */
public class MsgViewHolderThumbBase {

    /** The longest edge of a thumbnail: about half the screen width. */
    public static int getImageMaxEdge() {
        return (int) (165.0 / 320.0 * ScreenUtil.getDisplayWidth());
    }
}
