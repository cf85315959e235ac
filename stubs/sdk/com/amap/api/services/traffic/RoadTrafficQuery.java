// Stand-in for the AMap search SDK's road traffic query (com.amap.api.services.traffic.RoadTrafficQuery).
package com.amap.api.services.traffic;

/** Asks for the traffic state of a road, named within an area code (adcode, e.g. "110000" for Beijing). */
public class RoadTrafficQuery {
	private final String roadName;
	private final String adCode;

	/**
	 * Unlike AMap's, takes no road level.
	 */
	public RoadTrafficQuery(String roadName, String adCode) {
		this.roadName = roadName;
		this.adCode = adCode;
	}

	public String getRoadName() {
		return roadName;
	}

	public String getAdCode() {
		return adCode;
	}
}
