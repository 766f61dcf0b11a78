package com.calvemex.smarthome.widget.numberprogressbar;

/**
 * Receives each progress update with its current value and maximum.
 */
public interface OnProgressBarListener {
    /**
     * progress change
     *
     * @param current current
     * @param max max
     */
    void onProgressChange(int current, int max);
}
