/*
 * Reports a dialog item click with dialog id, position, request type and result code.
 */
package com.rz.life.listener;

public interface DialogItemListener {
    public void onclick(int dialog_id, int position, String http_type, int resultCode);
}
