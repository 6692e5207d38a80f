/*
 * Receives a movement as a displacement pair, dx and dy.
 */
package com.rz.life.image.show;

public interface MoveAnimationListener {
    public void onMove(float dx, float dy);
}
