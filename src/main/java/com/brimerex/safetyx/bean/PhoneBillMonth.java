package com.brimerex.safetyx.bean;

/**
 * One month of the user's phone bill, an item of cz/mobile/im/list: month as "yyyyMM" and the month's
 * total charge (a JSON number or text; shown followed by "元").
 */
public class PhoneBillMonth {

	private String month;
	/**
	 * A String field lets Gson accept the total as either a JSON number or text.
	 */
	private String amount_total;

	public String getMonth() {
		return month;
	}

	public String getAmount_total() {
		return amount_total;
	}
}
