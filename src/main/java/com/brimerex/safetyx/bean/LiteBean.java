package com.brimerex.safetyx.bean;

/**
 * A nearby device as MyEquipmentLiteAdapter lists it: its name and signal strength (RSSI, dBm).
 */
public class LiteBean {

	private String name;
	/**
	 * RSSI in dBm is negative, and closer to 0 is stronger: -40 beats -90.
	 */
	private int rssi;

	public String getName() {
		return name;
	}

	public int getRssi() {
		return rssi;
	}
}
