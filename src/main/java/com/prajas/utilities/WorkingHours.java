/*
 * Adds nothing to Categories, and its constructor passes caption and sid straight through.
 */
package com.prajas.utilities;

/** A working-hours choice of the web service: its caption and its sid, as a category has. */
public class WorkingHours extends Categories {

	public WorkingHours(String caption, String sid) {
		super(caption, sid);
	}
}
