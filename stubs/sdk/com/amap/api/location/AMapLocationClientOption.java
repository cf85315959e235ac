// Stand-in for AMap's location SDK (com.amap.api.location.AMapLocationClientOption).
package com.amap.api.location;

/** Settings of an AMapLocationClient: the mode and the interval between fixes. */
public class AMapLocationClientOption {

	/** Location mode; the stand-in reads the phone's GPS provider in every mode. */
	public enum AMapLocationMode {
		/**
		 * One mode only here; AMap's enum also has Battery_Saving and Device_Sensors.
		 */
		Hight_Accuracy
	}

	private long interval = 2000;

	/** Every mode reads the GPS provider here, so the mode changes nothing. */
	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		return this;
	}

	/** Milliseconds between fixes. */
	public AMapLocationClientOption setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	long getInterval() {
		return interval;
	}
}
