/*
 * Single callback reporting the position to jump to; ListenerManager holds one.
 */
package com.rz.life.listener;

public interface JumpListener {
    /**跳转监听*/
    public void onJump(int position);
}
