/*
 * Contract for a step-wise animation; update receives elapsed milliseconds, as FlingAnimation
 * divides by 1000.
 */
package com.rz.life.image.show;

public interface Animation {
    public boolean update(GestureImageView view, long deltaTime);
}
