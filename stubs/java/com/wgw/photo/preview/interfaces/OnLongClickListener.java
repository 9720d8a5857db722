package com.wgw.photo.preview.interfaces;

import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Stand-in for PhotoPreview's OnLongClickListener (com.wgw.photo.preview): a long press on a page,
 * with the page's root and image view; true when handled.
 */
public interface OnLongClickListener {
    boolean onLongClick(int position, FrameLayout customViewRoot, ImageView imageView);
}
