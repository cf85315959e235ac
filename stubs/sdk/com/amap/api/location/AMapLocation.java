// Stand-in for AMap's location SDK (com.amap.api.location.AMapLocation).
package com.amap.api.location;

import android.location.Location;

/**
 * A fix from the phone's GPS provider (error code 0, location type GPS), or an error with its code and text.
 * A GPS fix carries no address, so country, city and address are empty, as AMap gives them for GPS fixes.
 */
public class AMapLocation extends Location {

	static final int LOCATION_SUCCESS = 0;
	/** No permission or the location service is off. */
	static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
	static final int LOCATION_TYPE_GPS = 1;

	private final int errorCode;
	private final String errorInfo;

	AMapLocation(Location fix) {
		super(fix);
		this.errorCode = LOCATION_SUCCESS;
		this.errorInfo = "success";
	}

	AMapLocation(String provider, int errorCode, String errorInfo) {
		super(provider);
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public int getLocationType() {
		return errorCode == LOCATION_SUCCESS ? LOCATION_TYPE_GPS : 0;
	}

	public String getCountry() {
		return "";
	}

	public String getCity() {
		return "";
	}

	public String getAddress() {
		return "";
	}
}
