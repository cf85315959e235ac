// Stand-in for AMap's POI search (com.amap.api.services.poisearch.PoiSearch), answering from the local search data.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SearchData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Searches the places of the search data (resource /com/amap/api/services/search-data.json). Use:
 * <pre>
 * PoiSearch.Query query = new PoiSearch.Query("加油站", "", "");   // keyword, type, city
 * query.setPageSize(20);                                          // default 20
 * query.setPageNum(1);                                            // 1-based, default 1
 * PoiSearch search = new PoiSearch(context, query);
 * search.setBound(new PoiSearch.SearchBound(new LatLonPoint(lat, lng), 5000)); // centre, radius in metres
 * search.setOnPoiSearchListener(listener);
 * search.searchPOIAsyn();
 * </pre>
 * A place matches when its name or type contains the keyword (an empty keyword matches all), its type contains
 * the query's type (if given) and it lies within the bound; without a bound the city (if given) narrows the
 * places instead and distances are -1. Matches come nearest first, one page of them, in
 * {@link OnPoiSearchListener#onPoiSearched} with rCode 1000, on the main thread, after a background search.
 * Each result is a {@link PoiItem} (package core, as in AMap's SDK): getTitle, getSnippet (address),
 * getLatLonPoint, getDistance (metres from the centre).
 */
public class PoiSearch {

	public static final int CODE_SUCCESS = 1000;
	private static final double EARTH_RADIUS_M = 6371000.0;

	private final Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	/** Searches on a background thread and reports to the listener on the main thread. */
	public void searchPOIAsyn() {
		final OnPoiSearchListener target = listener;
		final Query q = query;
		final SearchBound b = bound;
		// Answers from the local search data, never AMap's servers, so rCode is always 1000 and
		// the listener never gets an error code, unlike AMap's search.
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final PoiResult result = new PoiResult(search(q, b));
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (target != null) {
							target.onPoiSearched(result, CODE_SUCCESS);
						}
					}
				});
			}
		});
	}

	private static ArrayList<PoiItem> search(Query q, SearchBound b) {
		List<PoiItem> found = new ArrayList<PoiItem>();
		for (SearchData.Place place : SearchData.get().places) {
			if (!isEmpty(q.keyword) && !place.name.contains(q.keyword) && !place.type.contains(q.keyword)) {
				continue;
			}
			if (!isEmpty(q.type) && !place.type.contains(q.type)) {
				continue;
			}
			int distance = -1;
			if (b != null) {
				distance = (int) Math.round(distance(b.center.getLatitude(), b.center.getLongitude(), place.lat, place.lng));
				if (distance > b.radius) {
					continue;
				}
			} else if (!isEmpty(q.city) && !place.city.startsWith(q.city)) {
				continue;
			}
			found.add(new PoiItem(place.name, place.address, new LatLonPoint(place.lat, place.lng), distance));
		}
		Collections.sort(found, new Comparator<PoiItem>() {
			@Override
			public int compare(PoiItem x, PoiItem y) {
				return Integer.compare(x.getDistance(), y.getDistance());
			}
		});
		int from = Math.min(found.size(), (q.pageNum - 1) * q.pageSize);
		int to = Math.min(found.size(), from + q.pageSize);
		return new ArrayList<PoiItem>(found.subList(from, to));
	}

	/** Great-circle distance in metres. */
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h));
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** What to search for: keyword, type and city, and which page of how many results. */
	public static class Query {
		private final String keyword;
		private final String type;
		private final String city;
		private int pageSize = 20;
		private int pageNum = 1;

		public Query(String keyword, String type, String city) {
			this.keyword = keyword;
			this.type = type;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = Math.max(1, pageSize);
		}

		/** 1-based page number. */
		public void setPageNum(int pageNum) {
			this.pageNum = Math.max(1, pageNum);
		}
	}

	/** A circle to search in: centre and radius in metres. */
	public static class SearchBound {
		private final LatLonPoint center;
		private final int radius;

		public SearchBound(LatLonPoint center, int radiusInMeters) {
			this.center = center;
			this.radius = radiusInMeters;
		}
	}

	/** Receives search results on the main thread; rCode 1000 is success. */
	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		/**
		 * AMap calls this for searches by POI id; this stub has no such search, so it is never
		 * called.
		 */
		void onPoiItemSearched(PoiItem item, int rCode);
	}
}
