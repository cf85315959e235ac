/*
 * Runs one asynchronous AMap keyword search around a point passed in the intent and lists the
 * results. onCreate fires the search; onPoiSearched later fills the list or sets the empty view's
 * text to a failure message.
 */
package com.brimerex.safetyx.detect;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.brimerex.safetyx.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 周边搜索 (发现页的充电桩、停车场、加油站): 在 extras lat/lng 周围按关键字 key 搜索地点,
 * 由近到远列出名称、地址和距离。
 */
public class PoiAroundSearchActivity extends Activity implements View.OnClickListener, PoiSearch.OnPoiSearchListener {
	/**
	 * Used as the radius of the circular search bound around the given point.
	 */
	private static final int SEARCH_RADIUS = 5000;// 搜索半径, 米
	private ListView lvPoi;
	private TextView tvPoiEmpty;
	private String key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poi_around_search);
		// The keyword doubles as the screen title.
		key = getIntent().getStringExtra("key");
		((TextView) findViewById(R.id.top_bar_title)).setText(key);
		findViewById(R.id.top_bar_backBtn).setOnClickListener(this);
		lvPoi = (ListView) findViewById(R.id.lvPoi);
		tvPoiEmpty = (TextView) findViewById(R.id.tvPoiEmpty);
		tvPoiEmpty.setText("正在搜索...");
		// The empty view shows the "searching" text until the adapter is set with at least one
		// row.
		lvPoi.setEmptyView(tvPoiEmpty);

		// Only the keyword is given; the category and city arguments are empty strings.
		PoiSearch.Query query = new PoiSearch.Query(key, "", "");
		// Only the first page of up to 30 places is requested; no further pages are fetched.
		query.setPageSize(30);
		PoiSearch poiSearch = new PoiSearch(this, query);
		// A missing lat or lng extra defaults to 0, so the search would then centre on 0,0.
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(getIntent().getDoubleExtra("lat", 0),
				getIntent().getDoubleExtra("lng", 0)), SEARCH_RADIUS));
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// Only code 1000 with a non-null result is treated as success.
		if (rCode == 1000 && result != null) {
			for (PoiItem item : result.getPois()) {
				Map<String, String> row = new HashMap<String, String>();
				row.put("name", item.getTitle());
				// The distance is in metres from the search centre. For example, snippet "X Rd" at
				// 350 gives "X Rd  350米".
				row.put("info", item.getSnippet() + "  " + item.getDistance() + "米");
				rows.add(row);
			}
			// This text only shows when the search succeeded but found nothing.
			tvPoiEmpty.setText("附近没有找到" + key);
		} else {
			tvPoiEmpty.setText("搜索失败(" + rCode + ")");
		}
		// The adapter is set in both branches, so on failure an empty list makes the error text
		// visible.
		lvPoi.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "name", "info" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	@Override
	public void onPoiItemSearched(PoiItem item, int rCode) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_bar_backBtn) {
			finish();
		}
	}
}
