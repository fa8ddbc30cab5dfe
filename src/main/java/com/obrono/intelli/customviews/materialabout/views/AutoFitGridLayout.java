package com.obrono.intelli.customviews.materialabout.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Grid of equal cells that fits as many columns as the width allows, each at least
 * MIN_COLUMN_WIDTH_DP wide; the spare width is shared out between the cells. Rows are as tall as
 * their tallest cell. Gone children take no cell. AboutView uses it for the link and action
 * buttons.
 */
public class AutoFitGridLayout extends ViewGroup {

    private static final int MIN_COLUMN_WIDTH_DP = 72;

    private final int mMinColumnWidth;
    private int mColumnCount = 1;

    public AutoFitGridLayout(Context context) {
        this(context, null);
    }

    public AutoFitGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMinColumnWidth = Math.round(MIN_COLUMN_WIDTH_DP * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int available = width - getPaddingLeft() - getPaddingRight();
        int visibleCount = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE) visibleCount++;
        }
        // Never more columns than cells, so a short row is centred rather than left-aligned.
        mColumnCount = Math.max(1, Math.min(available / mMinColumnWidth, visibleCount));
        int cellWidth = Math.max(0, available / mColumnCount);
        int cellSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);

        int height = getPaddingTop() + getPaddingBottom();
        int rowHeight = 0;
        int column = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            child.measure(cellSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            if (++column == mColumnCount) {
                height += rowHeight;
                rowHeight = 0;
                column = 0;
            }
        }
        height += rowHeight;
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int available = r - l - getPaddingLeft() - getPaddingRight();
        int cellWidth = available / mColumnCount;
        int visibleCount = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE) visibleCount++;
        }

        int top = getPaddingTop();
        int rowHeight = 0;
        int index = 0;
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int column = index % mColumnCount;
            if (column == 0) {
                top += rowHeight;
                rowHeight = 0;
                // The last, possibly shorter row is centred.
                int cellsInRow = Math.min(mColumnCount, visibleCount - index);
                left = getPaddingLeft() + (available - cellsInRow * cellWidth) / 2;
            }
            int x = left + column * cellWidth;
            child.layout(x, top, x + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            index++;
        }
    }
}
