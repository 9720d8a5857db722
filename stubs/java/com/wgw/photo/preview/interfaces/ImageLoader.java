package com.wgw.photo.preview.interfaces;

import android.widget.ImageView;

/**
 * Stand-in for PhotoPreview's ImageLoader (com.wgw.photo.preview): loads one source into a page's
 * image view.
 */
public interface ImageLoader {
    void onLoadImage(int position, Object source, ImageView imageView);
}
