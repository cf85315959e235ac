// Stand-in for the AMap search SDK's traffic result (com.amap.api.services.traffic.TrafficStatusResult).
package com.amap.api.services.traffic;

/** A road's traffic state: 0 unknown, 1 smooth, 2 slow, 3 congested, 4 badly congested; and its description. */
public class TrafficStatusResult {
	private final int status;
	private final String description;

	public TrafficStatusResult(int status, String description) {
		this.status = status;
		this.description = description;
	}

	public int getStatus() {
		return status;
	}

	public String getDescription() {
		return description;
	}
}
