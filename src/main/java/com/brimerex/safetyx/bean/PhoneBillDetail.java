package com.brimerex.safetyx.bean;

/**
 * One call of a month's phone bill, an item of cz/mobile/im/detaillist: direction ("inbound" or
 * another value for outbound), the two numbers, the other party's name if known, the start time as
 * "yyyy-MM-dd HH:mm:ss", the billed length in seconds and the charge (a JSON number or text).
 */
public class PhoneBillDetail {

	private String direction;
	private String caller;
	private String called;
	private String userName;
	private String starttimeback;
	/**
	 * Whole seconds: 125 means 2 min 5 s.
	 */
	private int billtime;
	/**
	 * A String field lets Gson accept the charge as either a JSON number or text.
	 */
	private String charge;

	public String getDirection() {
		return direction;
	}

	public String getCaller() {
		return caller;
	}

	public String getCalled() {
		return called;
	}

	public String getUserName() {
		return userName;
	}

	public String getStarttimeback() {
		return starttimeback;
	}

	public int getBilltime() {
		return billtime;
	}

	public String getCharge() {
		return charge;
	}
}
