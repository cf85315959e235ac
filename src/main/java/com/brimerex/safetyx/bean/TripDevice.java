package com.brimerex.safetyx.bean;

/**
 * A tracked device as TripDeviceAdapter lists it: name, plate number, IMEI and state ("0" or none:
 * parked, otherwise driving), with checked kept on the client for the list's edit mode.
 */
public class TripDevice {

	private String name;
	private String number;
	private String imei;
	private String state;
	/**
	 * Not in the server JSON. It is false after parsing until the list's edit mode sets it.
	 */
	private boolean checked;

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public String getImei() {
		return imei;
	}

	public String getState() {
		return state;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
