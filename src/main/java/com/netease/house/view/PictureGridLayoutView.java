/*
 * Lays its children out as a grid of square cells, with a gap before every column after the first
 * and above every row, the first row included. The column count comes from the grid_column XML
 * attribute (default 4) or setColumnCount; the cell side and gap come only from setWidth and
 * setSpace and stay 0 until those are called. onMeasure sizes the whole grid from those values and
 * the child count, and onLayout places each child by its index, filling rows left to right.
 */
package com.netease.house.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.netease.house.R;

public class PictureGridLayoutView extends ViewGroup {
	
	private int mColumnCount = 4;
	private int width;
	private int space;

	public PictureGridLayoutView(Context context) {
		super(context);
	}
	
	public PictureGridLayoutView(Context context,AttributeSet attrs) {
		super(context,attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PictureGridLayoutView);
		// Without the attribute the grid keeps 4 columns.
		mColumnCount = a.getInt(R.styleable.PictureGridLayoutView_grid_column, 4);
		a.recycle();
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
        int childCount = getChildCount();
        int height = 0,tempWidth = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
			// Children are measured with unspecified specs, so each reports its own natural size;
			// the grid's own size below follows the set cell width and space instead.
			child.measure(0, 0);
            height = child.getMeasuredHeight();
			int wd = child.getMeasuredWidth();
			tempWidth = wd > tempWidth ? wd : tempWidth;
        }
        
        // Rows round up: 6 children in 4 columns give 1 + 1 = 2 rows. A column count of 0 makes
        // this divide by zero and throw.
        int row = (childCount/mColumnCount) + (childCount%mColumnCount != 0 ? 1 : 0);
        
        // The size onLayout gives the cells: squares of the set width, a space between columns
        // and above every row.
        height = (width + space) * row;
        // With 4 columns, width 100 and space 10 this gives 4 * 110 - 10 = 430, and for 2 rows the
        // height above is 110 * 2 = 220.
        int totalWidth = mColumnCount * (width + space) - space;
        
        setMeasuredDimension(totalWidth, height);
    }

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		int lengthX = 0;
		int lengthY = 0;
		int row = 0;
		for(int i=0;i<childCount;i++){
			View child = getChildAt(i);
			int oneWidth = width;
			int oneHeight = width;
			lengthX += oneWidth;
			// Every index that is a multiple of the column count starts a new row, so lengthX is
			// reset to the right edge of the first cell.
			if(i%mColumnCount == 0 && i>0){
				row++;
				lengthX = 0;
				lengthX += oneWidth;
			}
			// Columns after the first add one gap. With width 100 and space 10, index 1 ends at x
			// = 210 and starts at 110, and index 4 starts row 1 at x = 0.
			if(i%mColumnCount !=0){
				lengthX += space;
			}
			// Row r ends at (r + 1) * (width + space), so row 0 spans 10..110 and row 1 spans
			// 120..220.
			lengthY = (row+1)*oneHeight;
			lengthY += (row+1)*space;
			child.layout(lengthX - oneWidth, lengthY - oneHeight, lengthX , lengthY);
		}
	}
	
	public void setWidth(int width){
		this.width = width;		
	}
	
	public void setSpace(int space){
		this.space = space;
	}
	
    public void setColumnCount(int columnCount) {
    	mColumnCount = columnCount;
    }

	
}
