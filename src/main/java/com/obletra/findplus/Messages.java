/*
 * Holds one chat message as the store gives it: the sender and receiver sids, time stamp, text,
 * direction and read state as strings, plus a numeric id. Getters expose the sender, time stamp,
 * text, direction and id only.
 */
package com.obletra.findplus;

/** One stored message; direction "true" is one received. */
public class Messages {
	private String from_sid, to_sid, time_stamp, message, direction, readunread;
	private int id;

	public Messages(String from_sid, String to_sid, String time_stamp, String message, String direction, String readunread, int id) {
		this.from_sid = from_sid;
		this.to_sid = to_sid;
		this.time_stamp = time_stamp;
		this.message = message;
		this.direction = direction;
		this.readunread = readunread;
		this.id = id;
	}

	public String getFrom_sid() {
		return from_sid;
	}

	public String getTime_stamp() {
		return time_stamp;
	}

	public String getMessage() {
		return message;
	}

	public String getDirection() {
		return direction;
	}

	public int getId() {
		return id;
	}
}
