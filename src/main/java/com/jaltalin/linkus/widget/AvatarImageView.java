/*
 * Contact-avatar view that loads a URL with Glide. Each load method uses the drawable already
 * shown as its placeholder, or the default contact avatar if there is none. It then builds a
 * request that skips the disk cache and carries a UrlKey signature built from the URL. loadPhoto
 * delegates to loadAvatar. The variants differ only in Glide's lifecycle owner and the option
 * chain.
 */
package com.jaltalin.linkus.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.daren.ring.R;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import urlkey.UrlKey;

public class AvatarImageView extends AppCompatImageView {

    public AvatarImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void loadAvatar(String url) {
        // The drawable already shown becomes the placeholder, so the previous avatar stays visible
        // while the new URL loads. Only an empty view falls back to the default avatar.
        Drawable drawable = getDrawable();
        if (drawable == null) {
            drawable = getResources().getDrawable(R.drawable.default_contact_avatar);
        }
        // Binding to this view ties the request to the view's host lifecycle. The disk cache is
        // off but the memory cache is still used, and the signature becomes part of the cache key.
        Glide.with(this)
                .load(url)
                .apply(new RequestOptions().optionalCircleCrop()
                        .signature(new UrlKey(url))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(false)
                        .dontAnimate()
                        .placeholder(drawable)
                        .error(R.drawable.default_contact_avatar))
                .into(this);
    }

    public void loadAvatarFromContext(Context context, String url) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            drawable = getResources().getDrawable(R.drawable.default_contact_avatar);
        }
        // Same request as loadAvatar, but the request's lifecycle follows the supplied context
        // instead of this view.
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions().optionalCircleCrop()
                        .signature(new UrlKey(url))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(false)
                        .dontAnimate()
                        .placeholder(drawable)
                        .error(R.drawable.default_contact_avatar))
                .into(this);

    }
    /**
     * Reuses the placeholder logic above, but the option chain leaves out optionalCircleCrop(),
     * skipMemoryCache(false), dontAnimate() and the error(default avatar) call used in loadAvatar.
     */
    public void loadAvatarWithoutErrorImage(String url) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            drawable = getResources().getDrawable(R.drawable.default_contact_avatar);
        }
        // No error drawable is set here, so on failure Glide falls back to the placeholder, and
        // the old or default image stays shown.
        Glide.with(this)
                .load(url)
                .apply(new RequestOptions()
                        .signature(new UrlKey(url))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(drawable))
                .into(this);
    }

    /**
     * Loads a photo given as a path, URL or photo JSON (a PhotoModel as AppManager writes it), the
     * same way loadAvatar does.
     */
    public void loadPhoto(String photo) {
        loadAvatar(photo);
    }
}
