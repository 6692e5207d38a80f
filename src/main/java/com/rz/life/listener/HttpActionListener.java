/*
 * Callbacks for an HTTP action's lifecycle, each keyed by a request type string; the overload at
 * the end adds an extra object to success.
 */
package com.rz.life.listener;

public interface HttpActionListener {
    /**开始处理回调*/
    public void handleActionStart(String httpType, Object uObject);

    /**请求成功回调*/
    public void handleActionSuccess(String httpType, Object uObject);

    /**请求失败回调*/
    public void handleActionError(String httpType, Object uObject);

    /**请求结束回调*/
    public void handleActionFinish(String httpType, Object uObject);

    public void handleActionSuccess(String httpType, Object uObject, Object extra);
}
