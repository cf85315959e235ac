package com.brimerex.safetyx.bean;

/**
 * One tracked device of the user, an item of user/localdevice/list (Gson maps the JSON keys to these
 * field names). lat/lng are GPS coordinates as text; state "0" offline, "1" driving, "2" parked;
 * rdlen is the geofence radius in metres (0: no fence) around enclosure_lat/enclosure_lng.
 */
public class LocalDevice {

	private String deviceId;
	private String deviceType;
	private String name;
	private String modul;
	private String kind;
	private String number;
	private String imei;
	private String iccid;
	private String imsi;
	/**
	 * Kept as text, so callers parse them to double before building a map point.
	 */
	private String lat;
	private String lng;
	/**
	 * Compared as text: "1", not the number 1.
	 */
	private String state;
	private String enclosure_lat;
	private String enclosure_lng;
	/**
	 * This is a number while the fence centre is text. At 0 there is no fence, and enclosure_lat
	 * and enclosure_lng are not meaningful.
	 */
	private int rdlen;

	public String getDeviceId() {
		return deviceId;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getName() {
		return name;
	}

	public String getModul() {
		return modul;
	}

	public String getKind() {
		return kind;
	}

	public String getNumber() {
		return number;
	}

	public String getImei() {
		return imei;
	}

	public String getIccid() {
		return iccid;
	}

	public String getImsi() {
		return imsi;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getState() {
		return state;
	}

	public String getEnclosure_lat() {
		return enclosure_lat;
	}

	public String getEnclosure_lng() {
		return enclosure_lng;
	}

	public int getRdlen() {
		return rdlen;
	}
}
