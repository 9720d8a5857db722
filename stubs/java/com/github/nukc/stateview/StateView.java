// Stand-in for StateView (com.github.nukc:stateview), class com.github.nukc.stateview.StateView:
// a layer laid over a content view that shows an empty, retry or loading page in its place.
// Each page is inflated once, when first shown, and handed to the OnInflateListener; showContent
// hides the layer again.
package com.github.nukc.stateview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.daren.ring.R;

public class StateView extends FrameLayout {
    /** OnInflateListener view types. */
    public static final int EMPTY = 0;
    public static final int RETRY = 1;
    public static final int LOADING = 2;

    public interface OnRetryClickListener {
        void onRetryClick();
    }

    public interface OnInflateListener {
        /** A state page (EMPTY, RETRY or LOADING) was just inflated. */
        void onInflate(int viewType, View view);
    }

    private int emptyResource = R.layout.base_empty;
    private int retryResource = R.layout.base_retry;
    private int loadingResource = R.layout.base_loading;
    private View emptyView;
    private View retryView;
    private View loadingView;
    private OnRetryClickListener retryClickListener;
    private OnInflateListener inflateListener;
    /** Siblings hidden while a page shows (when the layer sits in a LinearLayout), with their visibility. */
    private final SparseIntArray hiddenSiblings = new SparseIntArray();

    public StateView(@NonNull Context context) {
        super(context);
        setVisibility(GONE);
    }

    /** A layer over the activity's content, below the action bar when hasActionBar. */
    @NonNull
    public static StateView inject(@NonNull Activity activity, boolean hasActionBar) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        StateView stateView = new StateView(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        if (hasActionBar) {
            TypedArray a = activity.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
            params.topMargin = a.getDimensionPixelSize(0, 0);
            a.recycle();
        }
        content.addView(stateView, params);
        return stateView;
    }

    /**
     * A layer over view. A layout that can stack children (FrameLayout, RelativeLayout,
     * ConstraintLayout) gets the layer as a child covering it; any other view is first put in a
     * FrameLayout in its place, and the layer covers it there. A root with no parent yet (a
     * fragment's freshly inflated layout): a scroll view's one child is wrapped in a FrameLayout
     * with the layer; a LinearLayout takes the layer as its last child; a list is refused.
     */
    @NonNull
    public static StateView inject(@NonNull View view) {
        Context context = view.getContext();
        StateView stateView = new StateView(context);
        ViewGroup.LayoutParams match = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        if (view instanceof ViewGroup && canStack((ViewGroup) view)) {
            ((ViewGroup) view).addView(stateView, match);
            return stateView;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup parentGroup = (ViewGroup) parent;
            int index = parentGroup.indexOfChild(view);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            parentGroup.removeView(view);
            FrameLayout wrapper = new FrameLayout(context);
            parentGroup.addView(wrapper, index, params);
            wrapper.addView(view, match);
            wrapper.addView(stateView, match);
            return stateView;
        }
        if (view instanceof ScrollView || view instanceof NestedScrollView) {
            // a root scroll view (no parent yet) holds one child: that child moves into a
            // FrameLayout that becomes the scroll view's child, and the layer covers it there
            ViewGroup scroll = (ViewGroup) view;
            if (scroll.getChildCount() != 1) {
                throw new IllegalStateException("the ScrollView does not have one direct child");
            }
            View child = scroll.getChildAt(0);
            scroll.removeView(child);
            FrameLayout wrapper = new FrameLayout(context);
            wrapper.addView(child);
            wrapper.addView(stateView, match);
            scroll.addView(wrapper, match);
            return stateView;
        }
        if (view instanceof RecyclerView || view instanceof AbsListView) {
            // as the library: a list that is the root of its layout has no place for the layer
            throw new IllegalStateException("the view does not have parent, view = " + view);
        }
        if (view instanceof ViewGroup) {
            // a root LinearLayout (no parent yet): the layer is its last child, and its other
            // children are hidden while a page shows
            ((ViewGroup) view).addView(stateView, match);
            return stateView;
        }
        throw new IllegalStateException("view must have a parent or be a ViewGroup");
    }

    private static boolean canStack(ViewGroup group) {
        if (group instanceof RecyclerView || group instanceof AbsListView || group instanceof ScrollView
                || group instanceof NestedScrollView || group instanceof LinearLayout) {
            return false;
        }
        return group instanceof FrameLayout || group instanceof RelativeLayout || group instanceof ConstraintLayout;
    }

    public void setEmptyResource(int emptyResource) {
        this.emptyResource = emptyResource;
    }

    public void setRetryResource(int retryResource) {
        this.retryResource = retryResource;
    }

    public void setOnRetryClickListener(OnRetryClickListener listener) {
        this.retryClickListener = listener;
    }

    public void setOnInflateListener(OnInflateListener listener) {
        this.inflateListener = listener;
    }

    /** Hides the layer: the content shows. */
    public void showContent() {
        setVisibility(GONE);
        restoreSiblings();
    }

    @NonNull
    public View showEmpty() {
        if (emptyView == null) {
            emptyView = inflatePage(emptyResource, EMPTY);
        }
        showPage(emptyView);
        return emptyView;
    }

    @NonNull
    public View showRetry() {
        if (retryView == null) {
            retryView = inflatePage(retryResource, RETRY);
            retryView.setOnClickListener(v -> {
                if (retryClickListener != null) {
                    retryClickListener.onRetryClick();
                }
            });
        }
        showPage(retryView);
        return retryView;
    }

    @NonNull
    public View showLoading() {
        if (loadingView == null) {
            loadingView = inflatePage(loadingResource, LOADING);
        }
        showPage(loadingView);
        return loadingView;
    }

    private View inflatePage(int layoutResource, int viewType) {
        View page = LayoutInflater.from(getContext()).inflate(layoutResource, this, false);
        addView(page);
        if (inflateListener != null) {
            inflateListener.onInflate(viewType, page);
        }
        return page;
    }

    private void showPage(View page) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(child == page ? VISIBLE : GONE);
        }
        setVisibility(VISIBLE);
        bringToFront();
        hideSiblings();
    }

    private void hideSiblings() {
        if (!(getParent() instanceof LinearLayout)) {
            return;
        }
        ViewGroup parent = (ViewGroup) getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child != this && hiddenSiblings.indexOfKey(System.identityHashCode(child)) < 0) {
                hiddenSiblings.put(System.identityHashCode(child), child.getVisibility());
                child.setVisibility(GONE);
            }
        }
    }

    private void restoreSiblings() {
        if (hiddenSiblings.size() == 0 || !(getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int key = System.identityHashCode(child);
            int index = hiddenSiblings.indexOfKey(key);
            if (child != this && index >= 0) {
                child.setVisibility(hiddenSiblings.valueAt(index));
            }
        }
        hiddenSiblings.clear();
    }
}
