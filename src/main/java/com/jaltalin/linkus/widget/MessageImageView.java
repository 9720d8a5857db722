/*
 * Chat-message image view that loads a FileVo through Glide and then resizes itself to the
 * picture. loadFileImage asks for the image fit-centered with 4dp rounded corners. When the
 * drawable arrives, the listener asks ImageUtil for a display size bounded by getImageMaxEdge and
 * getImageMinEdge, both fractions of the screen width. setViewSize then writes that size into the
 * view's layout params.
 */
package com.jaltalin.linkus.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.daren.ring.R;
import com.jaltalin.linkus.im.common.util.media.ImageUtil;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.message.vo.FileVo;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.request.target.Target;

import filekey.FileVoKey;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * 自动加载图片到ImageView，并缩放成合适的大小
 */
public class MessageImageView extends AppCompatImageView {
    public MessageImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void loadFileImage(FileVo fileVo) {
        // The drawable already shown acts as the placeholder, so a reused view keeps its old
        // picture until the new one is ready. An empty view shows icon_msg_image_default instead.
        Drawable drawable = getDrawable();
        if(drawable==null) {
            drawable = getResources().getDrawable(R.mipmap.icon_msg_image_default);
        }
        Glide.with(this)
                .load(fileVo)
                .apply(
                        new RequestOptions()
                                .optionalFitCenter()
                                .optionalTransform(new RoundedCorners(ScreenUtils.dp2px(getContext(),4)))
                                .signature(new FileVoKey(fileVo))
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(false)
                                .dontAnimate()
                                .placeholder(drawable)
                                .error(R.mipmap.icon_msg_image_error))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false leaves failure handling to Glide, which then shows
                        // icon_msg_image_error.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The size comes from the decoded drawable's intrinsic width and height,
                        // so the view is resized only after a successful load.
                        ImageUtil.ImageSize thumbnailSize = ImageUtil.getThumbnailDisplaySize(
                                resource.getIntrinsicWidth(),
                                resource.getIntrinsicHeight(),
                                getImageMaxEdge(),
                                getImageMinEdge());
                        setViewSize(thumbnailSize.width, thumbnailSize.height, MessageImageView.this);
                        // Returning false marks the event as not consumed, so Glide still puts the
                        // drawable into this view after the resize.
                        return false;
                    }
                }).into(this);
    }

    /**
     * Each view must already have layout params, for example by being inflated into a parent,
     * because they are changed in place. Setting them back asks for a new layout pass with the new
     * width and height.
     */
    protected void setViewSize(int width, int height, View... views) {
        for (View view : views) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
        }
    }

    public int getImageMaxEdge() {
        // The cast truncates. On a 1080px-wide screen, 1080 × 0.515625 = 556.875, which gives
        // 556px.
        return (int) (ScreenUtils.getScreenWidth(getContext()) * 0.515625);
    }

    public int getImageMinEdge() {
        // On a 1080px-wide screen, 1080 × 0.2375 = 256.5, which truncates to 256px. With the 556px
        // maximum above, this gives the bounds ImageUtil receives.
        return (int) (ScreenUtils.getScreenWidth(getContext()) * 0.2375);
    }
}
