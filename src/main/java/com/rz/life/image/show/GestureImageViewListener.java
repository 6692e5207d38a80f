/*
 * Observer contract through which a GestureImageView reports its position, scale and touch-point
 * changes, each delivered as plain float values. There is no completion callback; implementers
 * only receive the latest values.
 */
package com.rz.life.image.show;

public interface GestureImageViewListener {
    /**
     * Callback invoked when position changes
     * @param x GestureImageView position by X axis
     * @param y GestureImageView position by Y axis
     */
    void onPosition(float x, float y);

    /**
     * Callback invoked when scale changes
     * @param scale  Current scale value
     */
    void onScale(float scale);

    /**
     * Callback invoked when touch point changes
     * @param x Current touch point by X axis
     * @param y Current touch point by Y axis
     */
    void onTouch(float x, float y);
}
