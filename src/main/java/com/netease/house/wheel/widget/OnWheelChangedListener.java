package com.netease.house.wheel.widget;

/**
 * Told each time the current item of a WheelView changes.
 */
public interface OnWheelChangedListener {
    /**
     * @param wheel the wheel that changed
     * @param oldValue the previous current item
     * @param newValue the new current item
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
