/*
 * Gives every RecyclerView item the same fixed top, bottom, left and right insets. Two
 * neighbouring rows are therefore separated by bottomOffset plus the next row's topOffset.
 */
package com.jaltalin.linkus.message.item.hybrid;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class MyItemDecoration extends RecyclerView.ItemDecoration {

    private int topOffset;
    private int bottomOffset;
    private int leftOffset;
    private int rightOffset;

    /**
     * The values are used as pixels, the unit of outRect, and no density conversion is done here.
     */
    public MyItemDecoration(int topOffset,int bottomOffset,int leftOffset,int rightOffset){
        this.topOffset = topOffset;
        this.bottomOffset = bottomOffset;
        this.leftOffset = leftOffset;
        this.rightOffset = rightOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The base call resets outRect, and all four sides are then overwritten, so its result
        // never survives.
        super.getItemOffsets(outRect, view, parent, state);
        outRect.top = topOffset;
        outRect.bottom = bottomOffset;
        outRect.left = leftOffset;
        outRect.right = rightOffset;
    }

}
