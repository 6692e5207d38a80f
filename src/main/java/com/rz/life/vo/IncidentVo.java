/*
 * Holds the timing of one incident's rating countdown. It is stored locally and looked up by
 * incident_id.
 */
package com.rz.life.vo;

import java.io.Serializable;

/**
 * Local countdown of an incident waiting for a rating, saved in incident.db.
 */
public class IncidentVo implements Serializable {
	private static final long serialVersionUID = 1L;
	/** local db key */
	private int id;
	/** query column */
	private int incident_id;
	/** ms */
	private long start_time;
	/** ms */
	private long max_answer_satisfy_minute;
	/** ms */
	private long end_time;

	/**
	 * Defaults to 0 until the database assigns it.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIncident_id() {
		return incident_id;
	}

	public void setIncident_id(int incident_id) {
		this.incident_id = incident_id;
	}

	public long getStart_time() {
		return start_time;
	}

	public void setStart_time(long start_time) {
		this.start_time = start_time;
	}

	public long getMax_answer_satisfy_minute() {
		return max_answer_satisfy_minute;
	}

	public void setMax_answer_satisfy_minute(long max_answer_satisfy_minute) {
		this.max_answer_satisfy_minute = max_answer_satisfy_minute;
	}

	public long getEnd_time() {
		return end_time;
	}

	public void setEnd_time(long end_time) {
		this.end_time = end_time;
	}
}
