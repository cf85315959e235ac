// Stand-in for the AMap search SDK's built-in traffic search (com.amap.api.col.ft), answering from the local search data.
package com.amap.api.col;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.a.l;
import com.amap.api.services.core.SearchData;
import com.amap.api.services.traffic.RoadTrafficQuery;
import com.amap.api.services.traffic.TrafficStatusResult;
import com.amap.api.services.traffic.TrafficSearch;

/**
 * Looks a road up by name and adcode in the search data. Codes (the listener's rCode, or the exception's):
 * 1000 found, 1901 no query / road name / adcode, 1902 no traffic data for that road.
 */
public class ft implements l {

	public static final int CODE_SUCCESS = 1000;
	public static final int CODE_INVALID_QUERY = 1901;
	public static final int CODE_NO_DATA = 1902;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private TrafficSearch.OnTrafficSearchListener listener;

	public ft(Context context) {
	}

	@Override
	public void a(TrafficSearch.OnTrafficSearchListener listener) {
		this.listener = listener;
	}

	@Override
	public TrafficStatusResult a(RoadTrafficQuery query) throws com.amap.api.services.core.AMapException {
		if (query == null || isEmpty(query.getRoadName()) || isEmpty(query.getAdCode())) {
			throw new com.amap.api.services.core.AMapException("无效的参数：需要道路名和城市编码", CODE_INVALID_QUERY);
		}
		for (SearchData.Road road : SearchData.get().roads) {
			if (road.name.equals(query.getRoadName()) && road.adcode.equals(query.getAdCode())) {
				return new TrafficStatusResult(road.status, road.description);
			}
		}
		throw new com.amap.api.services.core.AMapException("没有该道路的路况：" + query.getRoadName(), CODE_NO_DATA);
	}

	@Override
	public void b(final RoadTrafficQuery query) {
		final TrafficSearch.OnTrafficSearchListener target = listener;
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				TrafficStatusResult result = null;
				int code = CODE_SUCCESS;
				try {
					result = a(query);
				} catch (com.amap.api.services.core.AMapException e) {
					code = e.getErrorCode();
				}
				final TrafficStatusResult answer = result;
				final int rCode = code;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (target != null) {
							target.onRoadTrafficSearched(answer, rCode);
						}
					}
				});
			}
		});
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
