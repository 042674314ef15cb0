package com.netease.house.wheel.widget;

/**
 * Source of the rows shown by a WheelView.
 */
public interface WheelAdapter {
    /**
     * @return the number of rows
     */
    int getItemsCount();

    /**
     * @return the text of the row at index
     */
    String getItem(int index);

    /**
     * @return the widest row in characters, used to size the wheel
     */
    int getMaximumLength();
}
