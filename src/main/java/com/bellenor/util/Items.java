/*
 * Plain holder of a goal's nid, aim and days, all strings, so days must be parsed before any
 * counting.
 */
package com.bellenor.util;

/** A completed goal as TableDao stores it. */
public class Items {

	private String nid;
	private String aim;
	private String days;

	public String getNid() {
		return nid;
	}

	public void setNid(String nid) {
		this.nid = nid;
	}

	public String getAim() {
		return aim;
	}

	public void setAim(String aim) {
		this.aim = aim;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}
}
