// Stand-in for AMap's location SDK (com.amap.api.location.AMapLocationListener).
package com.amap.api.location;

/** Receives each fix (or error) of an AMapLocationClient on the main thread. */
public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
