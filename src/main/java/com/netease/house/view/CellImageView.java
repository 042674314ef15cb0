package com.netease.house.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.netease.house.R;

/**
 * One picture cell of PictureGridLayoutView.
 */
public class CellImageView extends FrameLayout {

    private ImageView image;

    public CellImageView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.cell_imageview, this);
        image = (ImageView) findViewById(R.id.cell_image);
    }

    public void setImage(Bitmap bitmap) {
        // A null bitmap clears the cell.
        image.setImageBitmap(bitmap);
    }

    /**
     * The grid measures its cells without limits and then places them as squares of its own size,
     * so the content is fitted to the bounds given here.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are placed at 0,0 to fill the whole cell, so FrameLayout gravity and
            // margins are not applied.
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            child.layout(0, 0, width, height);
        }
    }
}
