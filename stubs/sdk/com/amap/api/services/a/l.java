// Stand-in for the AMap search SDK's traffic search interface (com.amap.api.services.a.l).
package com.amap.api.services.a;

import com.amap.api.services.traffic.RoadTrafficQuery;
import com.amap.api.services.traffic.TrafficStatusResult;
import com.amap.api.services.traffic.TrafficSearch;

/** What TrafficSearch needs of a traffic search implementation. */
public interface l {
	/** Sets the listener b(query) reports to. */
	void a(TrafficSearch.OnTrafficSearchListener listener);

	/** Blocking search. */
	TrafficStatusResult a(RoadTrafficQuery query) throws com.amap.api.services.core.AMapException;

	/** Asynchronous search; the result or error code goes to the listener on the main thread. */
	void b(RoadTrafficQuery query);
}
