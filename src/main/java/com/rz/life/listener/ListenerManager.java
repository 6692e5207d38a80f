/*
 * Process-wide registry, created on the first getInstance call, holding the incident id currently
 * of interest and one listener of each kind. PushService reads these values to decide whether a
 * push updates an open incident or raises a notification. Each setter replaces the previous value,
 * and passing null clears it.
 */
package com.rz.life.listener;

public class ListenerManager {
	/**
	 * The default -100 fails PushService's greater-than-zero check, so no push matches an incident
	 * until one is set.
	 */
	private int incident_id = -100;
	private static ListenerManager instance = null;
	private JumpListener jumpListener = null;
	private UpdateNNDotaskCountListener updateNNDotaskCountListener = null;
	private UpdateNotificationListener updateNotificationListener = null;

	private ListenerManager() {

	}

	public static ListenerManager getInstance() {
		if (null == instance) {
			instance = new ListenerManager();
		}
		return instance;
	}

	public int getIncident_id() {
		return incident_id;
	}

	public void setIncident_id(int incident_id) {
		this.incident_id = incident_id;
	}

	public JumpListener getJumpListener() {
		return jumpListener;
	}

	public void setJumpListener(JumpListener jumpListener) {
		this.jumpListener = jumpListener;
	}

	public UpdateNNDotaskCountListener getUpdateNNDotaskCountListener() {
		return updateNNDotaskCountListener;
	}

	public void setUpdateNNDotaskCountListener(UpdateNNDotaskCountListener updateNNDotaskCountListener) {
		this.updateNNDotaskCountListener = updateNNDotaskCountListener;
	}

	public UpdateNotificationListener getUpdateNotificationListener() {
		return updateNotificationListener;
	}

	public void setUpdateNotificationListener(UpdateNotificationListener updateNotificationListener) {
		this.updateNotificationListener = updateNotificationListener;
	}
}
