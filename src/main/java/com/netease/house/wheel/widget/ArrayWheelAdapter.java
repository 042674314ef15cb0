package com.netease.house.wheel.widget;

/**
 * Wheel adapter over an array; each row is the item's toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

    /** Length that means "as long as the longest item". */
    public static final int DEFAULT_LENGTH = -1;

    private T[] items;
    private int length;

    /**
     * @param items the rows
     * @param length the widest row in characters
     */
    public ArrayWheelAdapter(T[] items, int length) {
        this.items = items;
        this.length = length;
    }

    public ArrayWheelAdapter(T[] items) {
        this(items, DEFAULT_LENGTH);
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public String getItem(int index) {
        return items[index].toString();
    }

    @Override
    public int getMaximumLength() {
        // Any value other than -1 is returned as given, even if it is shorter than some items.
        if (length != DEFAULT_LENGTH) {
            return length;
        }
        int max = 0;
        for (T item : items) {
            // Each item's toString is measured. A null item throws NullPointerException.
            max = Math.max(max, item.toString().length());
        }
        return max;
    }
}
