/*
 * Adds a divider to a RecyclerView list. getItemOffsets reserves a gap the size of the drawable
 * after every item, on the bottom in vertical lists and on the right otherwise. onDraw paints the
 * drawable into those gaps.
 */
package com.ixtavex.ycxf.audio.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixtavex.ycxf.R;

/**
 * Draws mp3_divider_shape between the rows of a list laid out in the given orientation.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    /**
     * Only LinearLayoutManager.VERTICAL counts as vertical; any other value is treated as
     * horizontal.
     */
    private final int mOrientation;

    public DividerItemDecoration(Context context, int orientation) {
        mDivider = ContextCompat.getDrawable(context, R.drawable.mp3_divider_shape);
        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Stops one child before the last, so no divider is drawn after the last visible child
        // even though its gap is reserved.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                int top = child.getBottom();
                // The divider runs across the list inside its left and right padding, from the
                // child's bottom down by the drawable's intrinsic height.
                mDivider.setBounds(parent.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight(), top + mDivider.getIntrinsicHeight());
            } else {
                int left = child.getRight();
                // In horizontal lists it spans the height inside the top and bottom padding, from
                // the child's right edge across the intrinsic width.
                mDivider.setBounds(left, parent.getPaddingTop(),
                        left + mDivider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
            }
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // Every item, including the last, gets a bottom gap equal to the divider height, which
            // is where onDraw paints it.
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
