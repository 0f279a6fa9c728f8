/*
 * Holds one message text, its time, and which side it appears on.
 */
package com.obletra.findplus;

public class OneComment {

	public OneComment(boolean left, String comment,String time) {
		super();
		this.left = left;
		this.comment = comment;
		this.time = time;
	}

	public boolean left;
	public String comment,time;

}
