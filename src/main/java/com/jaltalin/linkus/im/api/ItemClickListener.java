/*
 * A callback pair for click and long-click events on an AlphaListItem.
 */
package com.jaltalin.linkus.im.api;

import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

/**
 * item 点击回调接口
 */
public interface ItemClickListener {
    void onItemClick(AlphaListItem alphaListItem);

    void onItemLongClick(AlphaListItem alphaListItem);
}
