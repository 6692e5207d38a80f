/*
 * Receives each fling step's displacement and a single completion signal.
 */
package com.rz.life.image.show;

public interface FlingAnimationListener {
    public void onMove(float dx, float dy);

    public void onComplete();
}
