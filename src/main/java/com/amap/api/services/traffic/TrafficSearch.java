package com.amap.api.services.traffic;

import android.content.Context;

import com.amap.api.col.ed;
import com.amap.api.col.ft;
import com.amap.api.col.gd;
import com.amap.api.col.hs;
import com.amap.api.services.a.l;

/**
 * 路况查询主类。
 * 
 */
public class TrafficSearch {
	/**
	 * Road level codes, numbered 1 to 6. The fields are static but not final.
	 */
	public static int ROAD_LEVEL_HIGH_WAY = 1;
	public static int ROAD_LEVEL_CITY_QUICK_WAY = 2;
	public static int ROAD_LEVEL_HIGH_WAY_BYROAD = 3;
	public static int ROAD_LEVEL_MAIN_WAY = 4;
	public static int ROAD_LEVEL_NORMAL_WAY = 5;
	public static int ROAD_LEVEL_NONAME_WAY = 6;
	/**
	 * This is null only when both the loaded wrapper and the ft fallback failed. Every public
	 * method checks for that before delegating.
	 */
	private l searchImpl;

	public TrafficSearch(Context context) {
		try {
			// First tries to load the dynamic wrapper; a gd failure is only printed and leaves
			// searchImpl null.
			this.searchImpl = (l) hs.a(context, ed.a(true),
					"com.amap.api.services.dynamic.TrafficSearchWrapper",
					ft.class,
					new Class[] { Context.class },
					new Object[] { context });
		} catch (gd e) {
			e.printStackTrace();
		}
		// Falls back to the built-in ft implementation when loading produced nothing.
		if (this.searchImpl == null)
			try {
				// Any exception here is only printed. searchImpl then stays null, and every call
				// below becomes a no-op or returns null.
				this.searchImpl = new ft(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * 设置查询结果回调函数
	 * 
	 * @param listener
	 *            结果回调函数
	 */
	public void setTrafficSearchListener(
			TrafficSearch.OnTrafficSearchListener listener) {
		// When no implementation could be created, the listener is dropped without notice.
		if (this.searchImpl != null)
			this.searchImpl.a(listener);
	}

	/**
	 * 阻塞式查询当前线路的路况情况
	 * 
	 * @param query
	 *            查询的线路路况信息
	 * @return 查询的线路路况结果
	 * @throws com.amap.api.services.core.AMapException
	 *             查询的异常信息
	 */
	public TrafficStatusResult loadTrafficByRoad(RoadTrafficQuery query)
			throws com.amap.api.services.core.AMapException {
		// If both attempts failed, the blocking query returns null rather than throwing, so
		// callers must check for null.
		if (this.searchImpl != null) {
			return this.searchImpl.a(query);
		}
		return null;
	}

	/**
	 * 异步式查询当前线路的路况信息，通过setTrafficSearchListener(OnTrafficSearchListener)设置的回调函数返回结果
	 * 
	 * @param query
	 *            查询的线路路况信息
	 */
	public void loadTrafficByRoadAsyn(RoadTrafficQuery query) {
		// With no implementation the async query sends no callback at all.
		if (this.searchImpl != null)
			this.searchImpl.b(query);
	}

	/**
	 * 路况异步查询回调接口。
	 */
	public interface OnTrafficSearchListener {
		/**
		 * 路况异步查询回调函数
		 * 
		 * @param result
		 *            查询到的线路路况结果
		 * @param rCode
		 *            返回的错误码。
		 */
		void onRoadTrafficSearched(
				TrafficStatusResult result, int rCode);
	}
}
