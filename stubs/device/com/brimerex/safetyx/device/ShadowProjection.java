/*
 * Projects through ShadowAMap's Web Mercator camera, ignoring tilt and bearing; map is null until
 * ShadowAMap.getProjection sets it.
 */
package com.brimerex.safetyx.device;

import android.graphics.Point;

import com.amap.api.maps.Projection;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The map renderer's projection, for the camera that ShadowAMap keeps: the MapView's pixels to coordinates and back. */
@Implements(value = Projection.class, isInAndroidSdk = false)
public class ShadowProjection {
	ShadowAMap map;

	@Implementation
	protected LatLng fromScreenLocation(Point point) {
		return map.fromScreen(point);
	}

	@Implementation
	protected Point toScreenLocation(LatLng latLng) {
		return map.toScreen(latLng);
	}

	@Implementation
	protected VisibleRegion getVisibleRegion() {
		LatLng nearLeft = map.fromScreen(new Point(0, map.height()));
		LatLng nearRight = map.fromScreen(new Point(map.width(), map.height()));
		LatLng farLeft = map.fromScreen(new Point(0, 0));
		LatLng farRight = map.fromScreen(new Point(map.width(), 0));
		return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
	}
}
