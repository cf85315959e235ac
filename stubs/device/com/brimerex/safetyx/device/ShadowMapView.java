/*
 * Passes getMap through to MapView, also handing the view to ShadowAMap for projection size.
 */
package com.brimerex.safetyx.device;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Ties the map's camera stand-in (ShadowAMap) to the MapView it draws in, whose size the projection uses. */
@Implements(value = MapView.class, isInAndroidSdk = false)
public class ShadowMapView extends ShadowViewGroup {
	@RealObject
	private MapView real;

	@Implementation
	protected AMap getMap() {
		AMap map = reflector(MapViewReflector.class, real).getMap();
		((ShadowAMap) Shadow.extract(map)).view = real;
		return map;
	}

	@ForType(MapView.class)
	interface MapViewReflector {
		@Direct
		AMap getMap();
	}
}
