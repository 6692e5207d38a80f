package com.rz.life.wheel.widget;

/**
 * Wheel scrolled listener interface. <br>
 * <br>
 * The onScrollingStarted() and onScrollingFinished() methods are called <br>
 * whenever the wheel-scroll-event starts or finishes (when user scrolls <br>
 * a wheel view). <br>
 *
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
