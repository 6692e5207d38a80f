/*
 * PushService calls onUpdate with the incident id, the raw undotask_count string and the parsed
 * status.
 */
package com.rz.life.listener;

public interface UpdateNNDotaskCountListener {
	public void onUpdate(int incidentId, String unDotaskCount, int status);
}
