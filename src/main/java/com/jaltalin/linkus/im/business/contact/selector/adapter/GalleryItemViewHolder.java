package com.jaltalin.linkus.im.business.contact.selector.adapter;

import com.jaltalin.linkus.im.common.ui.imageview.HeadImageView;

/**
 * 图库展示
 */
class GalleryItemViewHolder {
    /**
     * 图片
     */
    HeadImageView imageView;
}
