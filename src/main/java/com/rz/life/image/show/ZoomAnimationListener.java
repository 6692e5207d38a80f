/*
 * Receives zoom steps with a scale and a focus point, then completion.
 */
package com.rz.life.image.show;

public interface ZoomAnimationListener {
    public void onZoom(float scale, float focusX, float focusY);

    public void onComplete();
}
