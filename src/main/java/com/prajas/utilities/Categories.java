/*
 * Pairs a category's caption, which is shown and matched in the spinners, with its sid.
 */
package com.prajas.utilities;

/** A category of the web service: its caption and its sid. */
public class Categories {
	private String caption;
	private String sid;

	public Categories(String caption, String sid) {
		this.caption = caption;
		this.sid = sid;
	}

	public String getCaption() {
		return caption;
	}

	public String getSid() {
		return sid;
	}
}
