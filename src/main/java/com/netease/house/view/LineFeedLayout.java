package com.netease.house.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, starting a new line when the next child does not fit.
 */
public class LineFeedLayout extends ViewGroup {

    public LineFeedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured against the layout's own specs, so one child may take the whole
        // width.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width is always the spec's size. Under UNSPECIFIED that size may be 0, and then each
        // child goes on a line of its own.
        setMeasuredDimension(width, resolveSize(place(width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        place(r - l, true);
    }

    /**
     * Walks the children in lines that fit the width, laying them out when layout is true.
     *
     * @return the height the lines take, padding included
     */
    private int place(int width, boolean layout) {
        int maxWidth = width - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // The x > 0 check keeps a child wider than the line on its own line instead of leaving
            // an empty line before it.
            if (x > 0 && x + childWidth > maxWidth) {
                y += lineHeight;
                x = 0;
                lineHeight = 0;
            }
            if (layout) {
                int left = getPaddingLeft() + x;
                int top = getPaddingTop() + y;
                child.layout(left, top, left + childWidth, top + childHeight);
            }
            x += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        return y + lineHeight + getPaddingTop() + getPaddingBottom();
    }
}
