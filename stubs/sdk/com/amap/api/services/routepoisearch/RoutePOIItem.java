// Stand-in for the AMap search SDK's route POI item (com.amap.api.services.routepoisearch.RoutePOIItem).
package com.amap.api.services.routepoisearch;

/** One place along a route in a route POI result (RoutePOISearchResult); nothing reads its members here. */
public class RoutePOIItem {
}
