package com.netease.house.wheel.widget;

/**
 * Wheel adapter over the whole numbers from min to max, both included.
 */
public class NumericWheelAdapter implements WheelAdapter {

    private int minValue;
    private int maxValue;
    private String format;

    /**
     * @param format a String.format pattern for each number, or null for plain digits
     */
    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        // min 1 and max 12 give 12 rows.
        return maxValue - minValue + 1;
    }

    @Override
    public String getItem(int index) {
        int value = minValue + index;
        // For example, the format "%02d" with 5 gives "05".
        return format != null ? String.format(format, value) : Integer.toString(value);
    }

    @Override
    public int getMaximumLength() {
        // The ends are the longest rows: the most digits, or the minus sign.
        return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
    }
}
