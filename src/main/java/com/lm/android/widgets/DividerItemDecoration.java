/*
 * Draws a solid divider after each item of a RecyclerView, below items when vertical and to the
 * right of them when horizontal. getItemOffsets reserves mItemSize pixels in that direction for
 * every item, and onDraw paints rectangles into exactly that gap. Both methods therefore depend on
 * the same size and orientation. Sizes and the inset are given in dp and converted to pixels once,
 * in init.
 */
package com.lm.android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lm.android.utils.ConvertUtils;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private int mOrientation = LinearLayoutManager.VERTICAL;//recyclerView 滚动方向
    private int mItemSize = 1;//自己的宽度
    private Paint mPaint;//自己的画笔
    private int offset = 0;//偏移量

    /**
     * Defaults to a vertical divider 1 dp thick, with no inset and gray paint.
     */
    public DividerItemDecoration(Context context) {
        init(context,1,offset,0);
    }

    //参数为dp
    public DividerItemDecoration(Context context,int itemSize) {
        init(context,itemSize,offset,0);
    }

    /**
     * Any orientation other than LinearLayoutManager.VERTICAL or HORIZONTAL throws
     * IllegalArgumentException. The one- and two-argument constructors skip this check and keep
     * VERTICAL. The offset passed on here is the field, which is still 0.
     */
    public DividerItemDecoration(Context context,int itemSize,int orientation) {
        mOrientation = orientation;
        if (orientation != LinearLayoutManager.VERTICAL
                && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("Please specify the orientation");
        }

        init(context,itemSize,offset,0);
    }

    public DividerItemDecoration(Context context,int itemSize,int orientation,int offset) {
        mOrientation = orientation;
        if (orientation != LinearLayoutManager.VERTICAL
                && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("Please specify the orientation");
        }
        init(context,itemSize,offset,0);
    }

    public DividerItemDecoration(Context context,int itemSize,int orientation,int offset,int dividerColorId) {
        mOrientation = orientation;
        if (orientation != LinearLayoutManager.VERTICAL
                && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("Please specify the orientation");
        }
        init(context,itemSize,offset,dividerColorId);
    }

    /**
     * Converts itemSize and offset from dp: 1 dp on a screen of density 3 gives a 3 px divider. A
     * dividerColorId of 0 selects gray; any other value is read as a color resource id.
     */
    private void init(Context context,int itemSize,int offset,int dividerColorId) {
        mItemSize = ConvertUtils.dp2px(context,itemSize);
        this.offset  = ConvertUtils.dp2px(context,offset);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (dividerColorId == 0) {
            mPaint.setColor(Color.GRAY);
        } else {
            mPaint.setColor(context.getResources().getColor(dividerColorId));
        }
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /**
     * Each divider runs from the left padding plus the offset to the right padding, and starts at
     * the child's bottom plus its bottom margin. Only children currently attached get a divider,
     * and the last one gets one too.
     */
    private void drawVertical(Canvas canvas, RecyclerView parent) {
        final int left = parent.getPaddingLeft() + offset;
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mItemSize;
            canvas.drawRect(left, top, right, bottom, mPaint);
        }
    }

    /**
     * Mirrors drawVertical across the axes: the offset insets the top edge, and each divider
     * starts at the child's right plus its right margin.
     */
    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        final int top = parent.getPaddingTop() + offset;
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mItemSize;
            canvas.drawRect(left, top, right, bottom, mPaint);
        }
    }

    /**
     * Every item gets the same gap, including the last.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, mItemSize);
        } else {
            outRect.set(0, 0, mItemSize, 0);
        }
    }
}
