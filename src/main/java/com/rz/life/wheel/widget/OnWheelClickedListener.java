package com.rz.life.wheel.widget;

/**
 * Wheel item click listener interface. <br>
 * <br>
 * The onItemClicked() method is called whenever a wheel item is clicked <br>
 * New Wheel position is set <br>
 * - Wheel view is scrolled <br>
 */
public interface OnWheelClickedListener {
    /**
     * Callback method to be invoked when current item clicked
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
