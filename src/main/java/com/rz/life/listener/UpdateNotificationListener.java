/*
 * PushService calls this for positive-incident pushes whose type is neither 1 nor 2.
 */
package com.rz.life.listener;

public interface UpdateNotificationListener {
    public void onNotificationSuccess();
}
