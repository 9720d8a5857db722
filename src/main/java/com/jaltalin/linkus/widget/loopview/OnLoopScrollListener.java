package com.jaltalin.linkus.widget.loopview;

/**
 * Hears a LoopView wheel scroll and stop on an item.
 */
public interface OnLoopScrollListener {

    /**
     * @param totalScrollY   scroll offset in pixels
     * @param outTotalY      scroll offset within one item height
     * @param firstItemIndex index of the item at the top of the wheel
     */
    void onScroll(LoopView view, int totalScrollY, int outTotalY, int firstItemIndex);

    /**
     * The wheel came to rest with the item at index in its centre.
     */
    void onScrollFinished(LoopView view, int index, int totalScrollY, int outTotalY, int firstItemIndex);
}
