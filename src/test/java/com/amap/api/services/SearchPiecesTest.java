/*
 * Runs the route-POI query and traffic search classes under Robolectric. One test checks how a
 * query clamps its radius and what clone keeps. The other drives a traffic search both through its
 * listener and synchronously, including the exception thrown for a query with an empty adcode.
 */
package com.amap.api.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.routepoisearch.RoutePOISearch;
import com.amap.api.services.routepoisearch.RoutePOISearchQuery;
import com.amap.api.services.traffic.RoadTrafficQuery;
import com.amap.api.services.traffic.TrafficSearch;
import com.amap.api.services.traffic.TrafficStatusResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The three given pieces of AMap's search SDK, working through the stand-in (stubs/sdk); also runs the README example. */
@RunWith(RobolectricTestRunner.class)
public class SearchPiecesTest {

	@Test
	public void routePoiQueryKeepsItsRadiusIn1To500AndCopiesItself() throws Exception {
		// README example: a route-POI query
		RoutePOISearchQuery query = new RoutePOISearchQuery(new LatLonPoint(39.90, 116.40), new LatLonPoint(39.98, 116.35), 0, RoutePOISearch.RoutePOISearchType.TypeGasStation, 800);
		// The requested 800 is above the cap, so it comes back as 500.
		int radius = query.getRange();            // 500
		RoutePOISearchQuery copy = query.clone(); // the same start, end, type and radius
		assertEquals(500, radius);
		assertNotSame(query, copy);
		// assertSame shows that clone shares the start and end point objects rather than copying
		// them.
		assertSame(query.getFrom(), copy.getFrom());
		assertSame(query.getTo(), copy.getTo());
		assertEquals(500, copy.getRange());

		// Pairs of requested and expected radius: 0 or below falls back to 250, values from 1 to
		// 500 are kept, and 501 is cut to 500.
		int[][] given = {{0, 250}, {-3, 250}, {1, 1}, {120, 120}, {500, 500}, {501, 500}};
		for (int[] g : given) {
			assertEquals(g[1], new RoutePOISearchQuery(query.getFrom(), query.getTo(), 0, RoutePOISearch.RoutePOISearchType.TypeGasStation, g[0]).getRange());
		}
		List<LatLonPoint> points = Arrays.asList(query.getFrom(), query.getTo());
		// This query is built from a point list with radius 0, so the clone must keep the polyline
		// and report the fallback 250.
		RoutePOISearchQuery along = new RoutePOISearchQuery(points, RoutePOISearch.RoutePOISearchType.TypeGasStation, 0).clone();
		assertEquals(points, along.getPolylines());
		assertEquals(250, along.getRange());
	}

	@Test
	public void trafficSearchFallsBackToTheBuiltInSearchAndAnswersTheListener() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		List<String> heard = new ArrayList<>();
		// README example: a traffic search (no dynamic wrapper here, so the built-in ft answers)
		TrafficSearch traffic = new TrafficSearch(context);
		traffic.setTrafficSearchListener((result, rCode) -> heard.add(rCode + " " + (result == null ? null : result.getDescription())));
		traffic.loadTrafficByRoadAsyn(new RoadTrafficQuery("长安街", "110000"));   // heard: "1000 长安街：全程畅通"
		traffic.loadTrafficByRoadAsyn(new RoadTrafficQuery("无名路", "110000"));   // heard: "1902 null"

		// Waits up to about 2 seconds (200 rounds of 10 ms), running queued main-looper work each
		// round so that callbacks posted there get delivered.
		for (int i = 0; i < 200 && heard.size() < 2; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Collections.sort(heard);   // the two searches run side by side
		assertEquals(Arrays.asList("1000 长安街：全程畅通", "1902 null"), heard);

		TrafficStatusResult ring = traffic.loadTrafficByRoad(new RoadTrafficQuery("二环路", "110000"));
		assertEquals(4, ring.getStatus());
		try {
			// An empty adcode makes the synchronous call throw instead of returning; if it
			// returns, the test fails.
			traffic.loadTrafficByRoad(new RoadTrafficQuery("二环路", ""));
			throw new AssertionError("a query without adcode was answered");
		} catch (com.amap.api.services.core.AMapException e) {
			assertEquals(1901, e.getErrorCode());
		}
	}
}
