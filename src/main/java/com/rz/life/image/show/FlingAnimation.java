/*
 * Turns a fling's starting velocity into a series of moves. Each update converts the current
 * velocity into a displacement for the elapsed time, reports it through FlingAnimationListener,
 * then decays the velocity. The velocity setters must be called before the first update.
 */
package com.rz.life.image.show;

public class FlingAnimation implements Animation {
    private float factor = 0.95f;
    private float threshold = 10f;

    private float velocityX;
    private float velocityY;

    private FlingAnimationListener listener;

    @Override
    public boolean update(GestureImageView view, long deltaTime) {
        // Displacement uses the velocity from before this step's decay, so 1000 units/s over 16 ms
        // moves 16.
        float deltaSeconds = (float) deltaTime / 1000f;
        float deltaX = velocityX * deltaSeconds;
        float deltaY = velocityY * deltaSeconds;

        velocityX *= factor;
        velocityY *= factor;

        // True while either axis still exceeds the threshold, so the caller keeps calling update.
        // Decay is applied per call, whatever the elapsed time: starting at 1000 with factor 0.95,
        // the velocity first drops to 10 or below on the 90th call. At that point onComplete fires
        // and false is returned.
        boolean endAnimation = Math.abs(velocityX) > threshold || Math.abs(velocityY) > threshold;

        if (listener != null) {
            listener.onMove(deltaX, deltaY);
            if (!endAnimation) {
                listener.onComplete();
            }
        }

        return endAnimation;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    public void setListener(FlingAnimationListener listener) {
        this.listener = listener;
    }
}
