// Stand-in for the AMap search SDK's route POI search (com.amap.api.services.routepoisearch.RoutePOISearch); only its type enum is used.
package com.amap.api.services.routepoisearch;

/** Holds the kind of place a route POI query (RoutePOISearchQuery) looks for. */
public class RoutePOISearch {
	/** Route POI search type; only the gas station kind is used here. */
	public enum RoutePOISearchType {
		/**
		 * AMap's enum has more kinds; only gas stations here.
		 */
		TypeGasStation
	}
}
