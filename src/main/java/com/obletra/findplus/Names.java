/*
 * Pairs a conversation partner's display name with their sid.
 */
package com.obletra.findplus;

/** The display name of a conversation partner, by sid. */
public class Names {
	private String name;
	private String sid;

	public Names(String name, String sid) {
		this.name = name;
		this.sid = sid;
	}

	public String getName() {
		return name;
	}

	public String getSid() {
		return sid;
	}
}
