/*
 * Controls trip recording and shows the user's live position on an AMap map. onCreate starts
 * TravelService, registers a receiver for location and history broadcasts, and restores the start,
 * pause and keep buttons from the saved trip status. The four trip buttons store the new status
 * through ToastUtil and broadcast "ACTION_TRAVEL_SERVICE" with a "button_status" extra. Position
 * comes from the map calling activate and deactivate on this LocationSource, which runs an
 * AMapLocationClient. A history broadcast carrying a non-empty path opens OrbitRecordShow and
 * closes this screen.
 */
package com.brimerex.safetyx.detect.travelmap;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.brimerex.safetyx.R;
import com.brimerex.safetyx.database.DbManager;
import com.brimerex.safetyx.util.ToastUtil;
import com.brimerex.safetyx.util.LogUtil;
import com.elrator.core.Skull;

public class OrbitShow extends Activity implements View.OnClickListener, AMapLocationListener, LocationSource {
	private TextView lable;
	private ImageButton top_bar_operator_btn;
	private MapView mMapView = null;
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClient aMapLocationClient = null;
	private AMapLocationClientOption mAMapLocationOption = null;
	private AMap aMap;

	/**
	 * Static, so other classes can read it: "onCreate" while an instance exists and "onDestroy"
	 * after it is destroyed.
	 */
	public static String activityStatus = "onDestroy";
	private LinearLayout tglBegin;
	private LinearLayout llBegined;
	private LinearLayout llPause;
	private LinearLayout llKeep;
	private LinearLayout llOver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orbit_show);
		activityStatus = "onCreate";
		// Started on every creation, before any trip button is pressed.
		startService(new Intent(this, TravelService.class));
		findView();
		mMapView.onCreate(savedInstanceState);
		initData();
	}

	private void findView() {
		lable = (TextView) findViewById(R.id.top_bar_title);
		top_bar_operator_btn = (ImageButton) findViewById(R.id.top_bar_operator_btn);
		top_bar_operator_btn.setBackgroundResource(R.drawable.btn_listing);
		top_bar_operator_btn.setVisibility(View.VISIBLE);
		mMapView = (MapView) findViewById(R.id.map);

		tglBegin=(LinearLayout)findViewById(R.id.tglBegin);
		llBegined=(LinearLayout)findViewById(R.id.llBegined);

		llPause=(LinearLayout)findViewById(R.id.llPause);
		llKeep=(LinearLayout)findViewById(R.id.llKeep);
		llOver=(LinearLayout)findViewById(R.id.llOver);

	}
	private Skull skullDB;

	private void initData() {
		lable.setText("我的旅途");
		findViewById(R.id.top_bar_backBtn).setOnClickListener(this);
		top_bar_operator_btn.setOnClickListener(this);

		tglBegin.setOnClickListener(this);
		llBegined.setOnClickListener(this);
		llPause.setOnClickListener(this);
		llKeep.setOnClickListener(this);
		llOver.setOnClickListener(this);

		skullDB = DbManager.createSkull(this);
		IntentFilter filter;
		filter = new IntentFilter();
		filter.addAction("ACTION_TRAVEL_LOCATION_CHANGE");
		filter.addAction("ACTION_TRAVEL_LINE_HISTORY");
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(receiverBroadcast, filter);


		if (aMap == null) {
			aMap = mMapView.getMap();
		}
		setUpMap();
		initTravelStatus();
	}

	private void initTravelStatus() {
		// "start", "pause" and "keep" mean a trip is in progress and show the running controls;
		// any other saved value leaves the layout's default start button. For "start" the pause
		// and keep views keep their layout visibility.
		String btnStatus =ToastUtil.getTravelStatus(this);
		if(btnStatus.equals("start")||btnStatus.equals("pause")||btnStatus.equals("keep")){
			tglBegin.setVisibility(View.GONE);
			llBegined.setVisibility(View.VISIBLE);
			if(btnStatus.equals("pause")){
				llPause.setVisibility(View.GONE);
				llKeep.setVisibility(View.VISIBLE);
			}else if(btnStatus.equals("keep")){
				llPause.setVisibility(View.VISIBLE);
				llKeep.setVisibility(View.GONE);
			}

		}
	}

	private void setUpMap() {
		// Setting this makes the map call activate and deactivate, which drive the location client
		// below.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
	}


	@Override
	public void onClick(View v) {
		// Built for every click, but only the four trip buttons send it.
		Intent intent=new Intent();
		intent.setAction("ACTION_TRAVEL_SERVICE");
		switch (v.getId()) {
		case R.id.top_bar_backBtn:
			finish();
			break;
		case R.id.top_bar_operator_btn:	//历史轨迹

			startActivity(new Intent(OrbitShow.this,OrbitRecordList.class));
			break;

		case R.id.tglBegin:
			// The status is saved before broadcasting, so a recreated activity restores the same
			// buttons through initTravelStatus.
			ToastUtil.setTravelStatus(OrbitShow.this,"start");
			// Clears earlier drawings from the map when a new trip begins.
			aMap.clear(true);
			tglBegin.setVisibility(View.GONE);
			llBegined.setVisibility(View.VISIBLE);
			intent.putExtra("button_status","start");
			sendBroadcast(intent);
			break;
		case R.id.llPause:
			ToastUtil.setTravelStatus(OrbitShow.this,"pause");
			llPause.setVisibility(View.GONE);
			llKeep.setVisibility(View.VISIBLE);

			intent.putExtra("button_status","pause");
			sendBroadcast(intent);
			break;
		case R.id.llKeep:
			ToastUtil.setTravelStatus(OrbitShow.this,"keep");
			llPause.setVisibility(View.VISIBLE);
			llKeep.setVisibility(View.GONE);

			intent.putExtra("button_status","keep");
			sendBroadcast(intent);
			break;

		case R.id.llOver:
			// Ending a trip hides the running controls and shows the start button again.
			ToastUtil.setTravelStatus(OrbitShow.this,"over");
			tglBegin.setVisibility(View.VISIBLE);
			llBegined.setVisibility(View.GONE);

			intent.putExtra("button_status","over");
			sendBroadcast(intent);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityStatus = "onDestroy";
		mMapView.onDestroy();
		unregisterReceiver(receiverBroadcast);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		LogUtil.logInfo("=====orbit====activate===");
		// Location updates reach the map only while this listener is non-null.
		mListener = listener;
		startlocation();
	}

	private void startlocation() {
		// The client is built only when none exists, so repeated activate calls don't start a
		// second one.
		if (aMapLocationClient == null) {
			aMapLocationClient = new AMapLocationClient(this);
			mAMapLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			aMapLocationClient.setLocationListener(this);
			// 设置为高精度定位模式
			mAMapLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 定位间隔5分钟
			mAMapLocationOption.setInterval(5*60*1000);
			aMapLocationClient.setLocationOption(mAMapLocationOption);
			aMapLocationClient.startLocation();
		}
	}
	@Override
	public void deactivate() {
		LogUtil.logInfo("=====orbit====deactivate===");
		mListener = null;
		if (aMapLocationClient != null) {
			aMapLocationClient.stopLocation();
			aMapLocationClient.onDestroy();
		}
		// Cleared so the next activate builds a fresh client.
		aMapLocationClient = null;
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		LogUtil.logInfo("=====orbit====onLocationChanged===");
		if (mListener != null) {
			
			// An error code of 0 means success and moves the map's location marker; failures are
			// only logged.
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);
				LogUtil.logInfo("==onLocationChanged==="+amapLocation.getCountry() + " ==" + amapLocation.getCity() + "===" + amapLocation.getAddress());
			} else if (amapLocation != null) {
				String errText = "定位失败," + amapLocation.getErrorCode()+ ": " + amapLocation.getErrorInfo();
				LogUtil.logInfo("===onLocationChanged====="+errText);
			}
		}
	}

	private BroadcastReceiver receiverBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			LogUtil.logInfo("===="+action);
			if ("ACTION_TRAVEL_LOCATION_CHANGE".equals(action)) {
				redrawline();
			}else if("ACTION_TRAVEL_LINE_HISTORY".equals(action)){
				// The record's path must have points before it is forwarded under "recorditem",
				// the key OrbitRecordShow reads. An empty path only shows a toast.
				PathRecord record= intent.getParcelableExtra("record");
				if(null !=record){ //显示历史记录
					if(record.getPathline().size()>0){
						Intent recordIntent=new Intent(OrbitShow.this,OrbitRecordShow.class);
						recordIntent.putExtra("recorditem", record);
						startActivity(recordIntent);
						finish();
					}else{
						ToastUtil.showToast(OrbitShow.this,getString(R.string.no_travel_record));
					}
			    }
			}
		}
	};

	private void redrawline() {

	}


}
