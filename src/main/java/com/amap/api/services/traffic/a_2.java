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
public class a_2 {
	public static int a = 1;
	public static int b = 2;
	public static int c = 3;
	public static int d = 4;
	public static int e = 5;
	public static int f = 6;
	private l g;

	public a_2(Context context) {
		try {
			// First tries to load the dynamic wrapper; a gd failure is only printed and leaves g
			// null.
			this.g = ((l) hs.a(context, ed.a(true),
					"com.amap.api.services.dynamic.TrafficSearchWrapper",
					ft.class,
					new Class[] { Context.class },
					new Object[] { context }));
		} catch (gd localGd) {
			localGd.printStackTrace();
		}
		// Falls back to the built-in ft implementation when loading produced nothing.
		if (this.g == null)
			try {
				this.g = new ft(context);
			} catch (Exception localException) {
				localException.printStackTrace();
			}
	}

	/**
	 * 设置查询结果回调函数
	 * 
	 * @param listener
	 *            结果回调函数
	 */
	public void a(
			a_2.a_3 listener) {
		// When no implementation could be created, the listener is dropped without notice.
		if (this.g != null)
			this.g.a(listener);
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
	public TrafficStatusResult a(RoadTrafficQuery query)
			throws com.amap.api.services.core.AMapException {
		// If both attempts failed, the blocking query returns null rather than throwing, so
		// callers must check for null.
		if (this.g != null) {
			return this.g.a(query);
		}
		return null;
	}

	/**
	 * 异步式查询当前线路的路况信息，通过a(a_3)设置的回调函数返回结果
	 * 
	 * @param query
	 *            查询的线路路况信息
	 */
	public void b(RoadTrafficQuery query) {
		// With no implementation the async query sends no callback at all.
		if (this.g != null)
			this.g.b(query);
	}

	/**
	 * 路况异步查询回调接口。
	 */
	public static abstract interface a_3 {
		/**
		 * 路况异步查询回调函数
		 * 
		 * @param result
		 *            查询到的线路路况结果
		 * @param rCode
		 *            返回的错误码。
		 */
		public abstract void a(
				TrafficStatusResult result, int rCode);
	}
}
