package com.netease.house.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * A vertical wheel of rows from a WheelAdapter. The row in the middle band is the current item,
 * with the label drawn after it; dragging the rows up or down changes the current item.
 */
public class WheelView extends View {

    /** Rows shown when setVisibleItems is not called. */
    private static final int DEF_VISIBLE_ITEMS = 5;
    private static final int TEXT_SIZE_SP = 18;
    /** Space above and below the text of each row. */
    private static final int ROW_PADDING_DP = 8;
    /** Space between the current value and the label. */
    private static final int LABEL_GAP_DP = 6;
    private static final int VALUE_COLOR = Color.BLACK;
    private static final int ITEM_COLOR = Color.GRAY;
    private static final int LINE_COLOR = Color.LTGRAY;

    private WheelAdapter adapter;
    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    private String label;
    private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

    private Paint itemPaint;
    private Paint valuePaint;
    private Paint linePaint;
    private int itemHeight;
    private int labelGap;
    /** Width of the widest row, set in onMeasure; the label goes after it. */
    private float valuesWidth;

    /** Last y of the finger while dragging. */
    private float lastTouchY;
    /** How far the rows are dragged away from rest, in pixels; positive is downwards. */
    private int scrollingOffset = 0;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        itemPaint.setTextSize(textSize);
        itemPaint.setColor(ITEM_COLOR);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        valuePaint = new Paint(itemPaint);
        valuePaint.setColor(VALUE_COLOR);
        linePaint = new Paint();
        linePaint.setColor(LINE_COLOR);
        linePaint.setStrokeWidth(1);

        Paint.FontMetricsInt fm = itemPaint.getFontMetricsInt();
        // Row height is the font's full height plus the padding above and below.
        itemHeight = fm.bottom - fm.top + 2 * dip(ROW_PADDING_DP);
        labelGap = dip(LABEL_GAP_DP);
    }

    private int dip(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Sets the rows. The current item is kept where the new adapter has it, otherwise it moves
     * to the new last row.
     */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = adapter.getItemsCount();
        if (currentItem >= count) {
            // An empty adapter leaves the current item at 0.
            currentItem = Math.max(count - 1, 0);
        }
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public String getLabel() {
        return label;
    }

    /**
     * Sets the text drawn after the current value, e.g. a unit.
     */
    public void setLabel(String newLabel) {
        label = newLabel;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    private float getLabelWidth() {
        if (label == null || label.length() == 0) {
            return 0;
        }
        return labelGap + valuePaint.measureText(label);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        // setAdapter must be called before the wheel is measured.
        for (int i = 0; i < adapter.getItemsCount(); i++) {
            widest = Math.max(widest, valuePaint.measureText(adapter.getItem(i)));
        }
        // A row's width in "0" characters can widen the wheel beyond its measured rows but never
        // narrow it.
        widest = Math.max(widest, adapter.getMaximumLength() * valuePaint.measureText("0"));
        valuesWidth = widest;
        // Rounded up so that a fractional text width is not cut off.
        int width = (int) Math.ceil(widest + getLabelWidth()) + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        float centerY = (top + bottom) / 2f;

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        // The band that holds the current item.
        canvas.drawLine(left, centerY - itemHeight / 2f, right, centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(left, centerY + itemHeight / 2f, right, centerY + itemHeight / 2f, linePaint);

        // Values and label are centred together.
        float labelWidth = getLabelWidth();
        // valueX is the centre of the values column. With a 200 px width, a 40 px label and 60 px
        // values, valueX is 80. The values span 50 to 110 and the label ends at 150, so the group
        // is centred on 100.
        float valueX = (left + right - labelWidth) / 2f;
        int count = adapter.getItemsCount();
        // One extra row on each side keeps rows visible as they slide in while dragging. With 5
        // visible, half is 3 and 7 rows are drawn, clipped to the view.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count) {
                continue;
            }
            Paint paint = i == 0 ? valuePaint : itemPaint;
            float rowCenter = centerY + i * itemHeight + scrollingOffset;
            // Half of ascent + descent shifts the text so its middle sits on the row centre.
            float baseline = rowCenter - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(adapter.getItem(index), valueX, baseline, paint);
        }
        if (labelWidth > 0) {
            float baseline = centerY - (valuePaint.descent() + valuePaint.ascent()) / 2;
            // The label's left edge is labelGap past the right edge of the values column; the
            // centred text is drawn half its width further on.
            float labelX = valueX + valuesWidth / 2 + labelGap + valuePaint.measureText(label) / 2;
            canvas.drawText(label, labelX, baseline, valuePaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastTouchY = event.getY();
            // Stops a scrolling parent from taking the drag away from the wheel.
            getParent().requestDisallowInterceptTouchEvent(true);
            break;
        case MotionEvent.ACTION_MOVE:
            float y = event.getY();
            scrollBy((int) (y - lastTouchY));
            lastTouchY = y;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // The row nearest the band is already current; snap it into the band.
            scrollingOffset = 0;
            invalidate();
            break;
        }
        // Returns true so that the rest of the gesture comes to the wheel.
        return true;
    }

    /**
     * Moves the rows by dy pixels. Each half row dragged past the band makes the next row current;
     * dragging down brings earlier rows into the band.
     */
    private void scrollBy(int dy) {
        int count = adapter.getItemsCount();
        scrollingOffset += dy;
        // Example with 40 px rows: an offset of 25 rounds 0.625 to 1, so the previous row becomes
        // current, and the offset becomes 25 - 40 = -15, keeping the rows where they were drawn.
        int newItem = currentItem - Math.round((float) scrollingOffset / itemHeight);
        // Kept within the rows. With no rows this gives 0, the same as the current item, so
        // nothing changes.
        newItem = Math.max(0, Math.min(count - 1, newItem));
        if (newItem != currentItem) {
            scrollingOffset -= (currentItem - newItem) * itemHeight;
            int old = currentItem;
            currentItem = newItem;
            for (OnWheelChangedListener listener : changingListeners) {
                // A fast move across several rows gives a single call with the whole jump.
                listener.onChanged(this, old, newItem);
            }
        }
        // The first and last rows go no further than half a row past the band.
        if (currentItem == 0 && scrollingOffset > itemHeight / 2) {
            scrollingOffset = itemHeight / 2;
        }
        if (currentItem == count - 1 && scrollingOffset < -itemHeight / 2) {
            scrollingOffset = -itemHeight / 2;
        }
        invalidate();
    }
}
