// Stand-in for AMap's POI item (com.amap.api.services.core.PoiItem).
package com.amap.api.services.core;

/** A place found by a PoiSearch: name (title), address (snippet), position and distance from the search centre. */
public class PoiItem {
	private final String title;
	private final String snippet;
	private final LatLonPoint latLonPoint;
	private final int distance;

	/**
	 * Unlike AMap's PoiItem, this stub has no POI id.
	 */
	public PoiItem(String title, String snippet, LatLonPoint latLonPoint, int distance) {
		this.title = title;
		this.snippet = snippet;
		this.latLonPoint = latLonPoint;
		this.distance = distance;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}

	/** Metres from the search bound's centre; -1 when the search had no bound. */
	public int getDistance() {
		return distance;
	}
}
