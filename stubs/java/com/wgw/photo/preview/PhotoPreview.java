/*
 * Shows the sources in a ViewPager inside a full-window black Dialog, fading the pager in over
 * animDuration. Each page is a FrameLayout holding an ImageView, which the caller's ImageLoader
 * fills, and a centred ProgressBar. The progress bar is made visible after delayShowProgressTime
 * only if the image view still has no drawable, and the next layout change that finds a drawable
 * hides it again. A tap fades the pager out and dismisses the dialog when the fade ends. A long
 * press returns the listener's answer, or false when there is no listener. defaultShowPosition is
 * applied only when it lies in 1..size-1.
 */
package com.wgw.photo.preview;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.wgw.photo.preview.interfaces.ImageLoader;
import com.wgw.photo.preview.interfaces.OnLongClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for PhotoPreview (com.wgw.photo.preview): a full-window, swipeable preview of a list of
 * images over the activity. Each page's image is loaded by the caller's ImageLoader; a progress
 * indicator shows on a page until it has an image, but only after the delay; a tap closes the
 * preview (fading out over the animation duration); a long press goes to the caller's listener.
 */
public class PhotoPreview {
    private final Builder config;
    private Dialog dialog;

    private PhotoPreview(Builder config) {
        this.config = config;
    }

    public static Builder with(FragmentActivity activity) {
        return new Builder(activity);
    }

    /** Opens the preview on the default position. */
    public void show() {
        FragmentActivity activity = config.activity;
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar);
        ViewPager pager = new ViewPager(activity);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PreviewAdapter());
        dialog.setContentView(pager);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (config.fullScreen) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        if (config.defaultShowPosition > 0 && config.defaultShowPosition < config.sources.size()) {
            pager.setCurrentItem(config.defaultShowPosition, false);
        }
        dialog.show();
        pager.setAlpha(0f);
        pager.animate().alpha(1f).setDuration(config.animDuration).start();
    }

    private void dismiss(View pager) {
        pager.animate().alpha(0f).setDuration(config.animDuration).withEndAction(() -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }).start();
    }

    private final class PreviewAdapter extends PagerAdapter {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public int getCount() {
            return config.sources.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            FrameLayout root = new FrameLayout(container.getContext());
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ProgressBar progress = new ProgressBar(container.getContext());
            progress.setVisibility(View.GONE);
            FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            progressParams.gravity = android.view.Gravity.CENTER;
            root.addView(progress, progressParams);
            handler.postDelayed(() -> {
                if (imageView.getDrawable() == null) {
                    progress.setVisibility(View.VISIBLE);
                }
            }, config.delayShowProgressTime);
            imageView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
                if (imageView.getDrawable() != null) {
                    progress.setVisibility(View.GONE);
                }
            });
            imageView.setOnClickListener(v -> dismiss(container));
            imageView.setOnLongClickListener(v -> config.longClickListener != null
                    && config.longClickListener.onLongClick(position, root, imageView));
            container.addView(root);
            if (config.imageLoader != null) {
                config.imageLoader.onLoadImage(position, config.sources.get(position), imageView);
            }
            return root;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    /** The preview's settings. */
    public static class Builder {
        private final FragmentActivity activity;
        private final List<Object> sources = new ArrayList<>();
        private ImageLoader imageLoader;
        private OnLongClickListener longClickListener;
        private int defaultShowPosition;
        private long animDuration = 300L;
        private long delayShowProgressTime = 100L;
        private boolean fullScreen = true;

        private Builder(FragmentActivity activity) {
            this.activity = activity;
        }

        public Builder delayShowProgressTime(long delay) {
            this.delayShowProgressTime = delay;
            return this;
        }

        public Builder imageLoader(ImageLoader imageLoader) {
            this.imageLoader = imageLoader;
            return this;
        }

        public Builder sources(List<?> sources) {
            this.sources.clear();
            this.sources.addAll(sources);
            return this;
        }

        public Builder defaultShowPosition(int position) {
            this.defaultShowPosition = position;
            return this;
        }

        public Builder animDuration(long duration) {
            this.animDuration = duration;
            return this;
        }

        public Builder onLongClickListener(OnLongClickListener listener) {
            this.longClickListener = listener;
            return this;
        }

        public Builder fullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }

        public PhotoPreview build() {
            return new PhotoPreview(this);
        }
    }
}
