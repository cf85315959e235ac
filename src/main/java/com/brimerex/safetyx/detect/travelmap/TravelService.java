/*
 * Records a trip from the phone's AMap location fixes, controlled by start, pause, keep and over
 * commands broadcast to it. recording gates fixes and timing: resume and pause open and close
 * timed segments, and onLocationChanged adds distance only while recording. On over, saveRecord
 * turns the collected points into text columns, inserts a row and broadcasts the record.
 */
package com.brimerex.safetyx.detect.travelmap;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.IBinder;
import android.os.SystemClock;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.brimerex.safetyx.database.DbManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 旅途记录服务 (OrbitShow 启动)。接收 OrbitShow 的广播 ACTION_TRAVEL_SERVICE (button_status
 * start/pause/keep/over): start 到 over 之间(暂停时除外)收集手机的定位点, 每收到一个点广播
 * ACTION_TRAVEL_LOCATION_CHANGE; over 时把旅途存入 travel_record 表, 并广播 ACTION_TRAVEL_LINE_HISTORY
 * (extra record, 一个 PathRecord; 没有定位点时不保存, pathline 为空)。
 */
public class TravelService extends Service implements AMapLocationListener {
	private AMapLocationClient locationClient;
	private ArrayList<LatLng> points = new ArrayList<LatLng>();
	private float distance;		// 米
	private long duration;		// 已记录的毫秒数, 不含暂停
	private long resumeTime;	// 本段记录开始的时间 (elapsedRealtime)
	/**
	 * True only between resume and pause; both location fixes and duration depend on it.
	 */
	private boolean recording;
	private String date;
	private String city;

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(receiver, new IntentFilter("ACTION_TRAVEL_SERVICE"));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Stops the location client if one was created, so updates end with the service.
		super.onDestroy();
		unregisterReceiver(receiver);
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String status = intent.getStringExtra("button_status");
			if ("start".equals(status)) {
				points.clear();
				distance = 0;
				duration = 0;
				city = null;
				date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
				// Cleared before resume so a new trip always begins a new segment, even if the
				// previous trip was still recording.
				recording = false;
				resume();
				startLocation();
			} else if ("keep".equals(status)) {
				resume();
			} else if ("pause".equals(status)) {
				pause();
			} else if ("over".equals(status)) {
				// Pausing first adds the final segment's time to duration before it is saved.
				pause();
				if (locationClient != null) {
					locationClient.stopLocation();
				}
				saveRecord();
			}
		}
	};

	private void startLocation() {
		// The client is created once and reused for later trips; start only restarts its updates.
		if (locationClient == null) {
			locationClient = new AMapLocationClient(this);
			AMapLocationClientOption option = new AMapLocationClientOption();
			option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// Asks for a fix every 2000 ms in high-accuracy mode.
			option.setInterval(2000);
			locationClient.setLocationOption(option);
			locationClient.setLocationListener(this);
		}
		locationClient.startLocation();
	}

	/**
	 * 开始或继续记录; 暂停时定位照常进行, 但定位点不记录
	 */
	private void resume() {
		// A repeated keep does nothing, so the start time of the running segment is not reset.
		if (!recording) {
			recording = true;
			resumeTime = SystemClock.elapsedRealtime();
		}
	}

	private void pause() {
		// A pause while already paused adds no time, so nothing is counted twice.
		if (recording) {
			recording = false;
			duration += SystemClock.elapsedRealtime() - resumeTime;
		}
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Fixes are dropped while paused and when AMap reports a non-zero error code.
		if (!recording || location == null || location.getErrorCode() != 0) {
			return;
		}
		LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
		// The first point adds no distance; each later one adds the straight-line metres from the
		// previous point.
		if (!points.isEmpty()) {
			LatLng last = points.get(points.size() - 1);
			float[] results = new float[1];
			Location.distanceBetween(last.latitude, last.longitude, point.latitude, point.longitude, results);
			distance += results[0];
		}
		points.add(point);
		// The city of the latest fix is the one saved with the trip.
		city = location.getCity();
		sendBroadcast(new Intent("ACTION_TRAVEL_LOCATION_CHANGE"));
	}

	/**
	 * 保存旅途并把它广播给 OrbitShow
	 */
	private void saveRecord() {
		PathRecord record = new PathRecord();
		if (!points.isEmpty()) {
			StringBuilder pathline = new StringBuilder();
			for (LatLng point : points) {
				// Points are joined with ";". For example, two points give
				// "30.1,120.2;30.3,120.4".
				pathline.append(pathline.length() == 0 ? "" : ";").append(toText(point));
			}
			// Whole seconds only, so a trip of 999 ms saves duration "0".
			long seconds = duration / 1000;
			record.stratpoint = toText(points.get(0));
			record.endpoint = toText(points.get(points.size() - 1));
			record.pathline = pathline.toString();
			record.distance = String.valueOf(Math.round(distance));
			record.duration = String.valueOf(seconds);
			// For example, 1500 m in 600 s gives "2.50". With zero seconds the speed is 0 rather
			// than a division by zero.
			record.averagespeed = String.format(Locale.US, "%.2f", seconds > 0 ? distance / seconds : 0f);
			record.city = city;
			record.date = date;

			ContentValues values = new ContentValues();
			values.put("stratpoint", record.stratpoint);
			values.put("endpoint", record.endpoint);
			values.put("pathline", record.pathline);
			values.put("distance", record.distance);
			values.put("duration", record.duration);
			values.put("averagespeed", record.averagespeed);
			values.put("city", record.city);
			values.put("date", record.date);
			// The returned row id is cast to int and becomes the record's id.
			record.id = (int) DbManager.createSkull(this).insert("travel_record",
					"stratpoint,endpoint,pathline,distance,duration,averagespeed,city,date", values);
			record.setStartpoint(points.get(0));
			record.setEndpoint(points.get(points.size() - 1));
		}
		// A copy is attached because points is cleared on the next line. With no points, only this
		// empty list is set: nothing is inserted, and id stays 0.
		record.setPathline(new ArrayList<LatLng>(points));
		points.clear();

		Intent intent = new Intent("ACTION_TRAVEL_LINE_HISTORY");
		intent.putExtra("record", record);
		sendBroadcast(intent);
	}

	private static String toText(LatLng point) {
		return point.latitude + "," + point.longitude;
	}
}
