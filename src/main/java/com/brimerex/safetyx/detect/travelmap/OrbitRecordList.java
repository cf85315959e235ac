/*
 * Shows saved trips read from the local travel_record table and opens one for display when it is
 * tapped. addRecorddata runs one SQL query through the Skull database object, converts each row's
 * stored point strings into LatLng values with parseLocations and parseLocation, and reverses the
 * list before OrbitRecordListAdapter shows it. A tap passes the chosen PathRecord to
 * OrbitRecordShow as the "recorditem" extra.
 */
package com.brimerex.safetyx.detect.travelmap;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.brimerex.safetyx.R;
import com.brimerex.safetyx.database.DbManager;
import com.brimerex.safetyx.util.LogUtil;
import com.elrator.core.Skull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrbitRecordList extends Activity implements View.OnClickListener {
	private TextView lable;
	private ListView recordlist;
	private Skull skullDB;
	private Cursor mCursor;
	private List<PathRecord> listdata = new ArrayList<PathRecord>();
	private OrbitRecordListAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orbit_record_activity);
		findView();
		initData();
	}
	
	private void findView() {
		lable = (TextView) findViewById(R.id.top_bar_title);
		findViewById(R.id.top_bar_backBtn).setOnClickListener(this);
	}
	
	private void initData() {
		lable.setText("旅途列表");
		// Must be created before addRecorddata, which queries it.
		skullDB = DbManager.createSkull(this);
		recordlist=(ListView)findViewById(R.id.recordlist);
		addRecorddata();
		mAdapter = new OrbitRecordListAdapter(OrbitRecordList.this, listdata);
		recordlist.setAdapter(mAdapter);
		recordlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				PathRecord listitem = (PathRecord) adapterView.getAdapter()
						.getItem(i);

				// 可以在这里通过intent传递参数
				Intent intent = new Intent();
				intent.setClass(OrbitRecordList.this,
						OrbitRecordShow.class);
				// PathRecord is passed whole as an extra, so it must match one of putExtra's
				// object types, such as Serializable or Parcelable.
				intent.putExtra("recorditem", listitem);
				startActivity(intent);
			}
		});
	}

	private void addRecorddata() {
		String sql = "select id,"
				+ "stratpoint,endpoint,pathline,distance,duration,averagespeed,city,date"
				+ " from travel_record";
		// A raw List is returned, and each item is cast to PathRecord below.
		List list = skullDB.findAllBySql(PathRecord.class, sql);
		for (int i = 0; i < list.size(); i++) {
			PathRecord recorditem = (PathRecord) list.get(i);
			ArrayList<LatLng> pathline = parseLocations(recorditem
					.getPathlineString());
			recorditem.setPathline(pathline);
			LogUtil.logInfo("=====addRecorddata===" + recorditem.getPathline().size());
			LatLng item = parseLocation(recorditem.getStartpointString());
			recorditem.setStartpoint(item);
			item = parseLocation(recorditem.getEndpointString());
			recorditem.setEndpoint(item);

			listdata.add(recorditem);

		}

		// Reversing shows the rows in the opposite order to how the query returned them; the query
		// has no ORDER BY.
		Collections.reverse(listdata);
	}

	/**
	 * Splits on ';' and parses each part as "lat,lng"; for example "30.1,120.2;30.3,120.4" yields
	 * two points, and parts that don't parse add null entries.
	 */
	private static ArrayList<LatLng> parseLocations(String str) {
		ArrayList<LatLng> pointList = new ArrayList<LatLng>();
		String[] strList = str.split(";");
		for (int i = 0; i < strList.length; i++) {
			pointList.add(parseLocation(strList[i]));
		}
		return pointList;
	}

	/**
	 * Returns null for null, "", "[]" or anything that doesn't split into exactly two parts;
	 * non-numeric parts make parseDouble throw NumberFormatException.
	 */
	private static LatLng parseLocation(String str) {
		LatLng location = null;
		if (str != null && str.equals("") == false
				&& str.equals("[]") == false) {
			String[] cood = str.split(",");
			if (cood.length == 2) {
				double lat = Double.parseDouble(cood[0]);
				double log = Double.parseDouble(cood[1]);
				location = new LatLng(lat, log);
			}
		}
		return location;
	}

		  

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_backBtn:
			finish();
			break;

		default:
			break;
		}
	}
	

}
