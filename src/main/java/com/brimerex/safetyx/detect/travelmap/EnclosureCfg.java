/*
 * Lets the user set a circular geofence for one device on an AMap map and submit it to a server.
 * onCreate reads the device id, any stored enclosure centre, the device position and the radius
 * from the Intent. When the map loads, a stored enclosure is drawn; otherwise the LocationSource
 * callbacks take one location fix and draw the circle around it. The marker is pinned to a fixed
 * screen pixel (localPoint), so panning the map or moving the seek bar recomputes the centre from
 * that pixel and redraws mCircle with radius rdlen. Saving or clearing posts signed parameters,
 * and the reply reaches the UI as a toast through mHandler.
 */
package com.brimerex.safetyx.detect.travelmap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brimerex.safetyx.MyApplication;
import com.brimerex.safetyx.R;
import com.brimerex.safetyx.bean.account.OrderDetail;
import com.brimerex.safetyx.usercenter.SetNickName;
import com.brimerex.safetyx.util.JsonUtils;
import com.brimerex.safetyx.util.ToastUtil;
import com.brimerex.safetyx.util.LogUtil;
import com.brimerex.safetyx.util.SignedParamBuilder;
import com.elrator.core.HttpConnect;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EnclosureCfg extends Activity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener,
		AMapLocationListener, AMap.OnCameraChangeListener,AMap.OnMapClickListener,AMap.OnMapLoadedListener,
		AMap.OnMapLongClickListener,AMap.OnMapTouchListener,AMap.OnMarkerDragListener,LocationSource {

	/**
	 * Its lifecycle is forwarded from onCreate, onResume, onPause, onSaveInstanceState and
	 * onDestroy.
	 */
	private MapView mapView = null;
	private AMap aMap = null;
	private ImageButton top_bar_operator_btn;
	private TextView lable;
	/**
	 * The tracked enclosure circle; most redraws remove it before assigning a new one.
	 */
	private Circle mCircle = null;
	/**
	 * Set by addLocalMarker; several paths call getPosition on it right after addLocalMarker, so
	 * it must be non-null there.
	 */
	private Marker mMarker;
	/**
	 * Circle radius in metres; onCreate overwrites it from the Intent, and the seek bar keeps it
	 * within 0..20000.
	 */
	private long rdlen = 5000;
	/**
	 * Zoom level used by every camera move in this class.
	 */
	private int zoomValue = 14;
	private double lng;
	private double lat;
	private SeekBar seekBar;
	private TextView tvRd;
	/**
	 * Screen pixel the marker is pinned to, computed in addLocalMarker; null until the first
	 * marker is placed.
	 */
	private Point localPoint;
	/**
	 * Map coordinate under localPoint, refreshed in onCameraChangeFinish and onProgressChanged and
	 * sent as the enclosure centre.
	 */
	private LatLng localGps;
	private ImageView imgLocalDevice,imgClearEnclosure;
	public AMapLocationClientOption mLocationOption = null;
	public AMapLocationClient mlocationClient = null;
	private LocationSource.OnLocationChangedListener mListener = null;
	/**
	 * Message codes handled by mHandler.
	 */
	public static final int NOTIFY_USER_LOGIN = 0x111;
	public static final int NOTIFY_SET_ENCLOSURE_OK = 0x112;
	public static final int NOTIFY_SET_ENCLOSURE_ERROR = 0x113;
	private String deviceId = "";
	private String enclosure_lat = "",enclosure_lng="";
	private String device_lat = "",device_lng="";
	private OrderDetail userInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enclosure_cfg);
		mapView = (MapView) findViewById(R.id.map);
		// Must run before init, because init calls mapView.getMap.
		mapView.onCreate(savedInstanceState);
		deviceId = getIntent().getStringExtra("deviceid");
		enclosure_lat = getIntent().getStringExtra("enclosure_lat");
		enclosure_lng = getIntent().getStringExtra("enclosure_lng");
		device_lat = getIntent().getStringExtra("device_lat");
		device_lng = getIntent().getStringExtra("device_lng");
		// Defaults to 0 when the extra is absent, which disables the stored-enclosure paths in
		// onMapLoaded and activate.
		rdlen = getIntent().getIntExtra("rdlen",0);
		// findview must come first, since init uses lable and top_bar_operator_btn.
		findview();
		init();
	}
	
	
	private void findview() {
		lable = (TextView) findViewById(R.id.top_bar_title);
		findViewById(R.id.top_bar_backBtn).setOnClickListener(this);
		top_bar_operator_btn = (ImageButton) findViewById(R.id.top_bar_operator_btn);
		top_bar_operator_btn.setBackgroundResource(R.drawable.save2);
		imgClearEnclosure = (ImageView)findViewById(R.id.imgClearEnclosure);
		imgClearEnclosure.setOnClickListener(this);
		imgLocalDevice = (ImageView)findViewById(R.id.imgLocalDevice);
		imgLocalDevice.setOnClickListener(this);
		// The save button stays hidden until the centre or radius changes.
		top_bar_operator_btn.setVisibility(View.GONE);
		tvRd = (TextView)findViewById(R.id.tvRd);
		tvRd.setText("范围:"+rdlen+"米");
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar.setMax(20000);
		// The setProgress call here can already fire onProgressChanged; it returns early because
		// no marker exists yet.
		seekBar.setProgress((int)rdlen);
		seekBar.setOnSeekBarChangeListener(this);
		userInfo = ((MyApplication)getApplication()).user;
	}

	private void init() {
		lable.setText("电子围栏");
		top_bar_operator_btn.setOnClickListener(this);
		// The guard registers the listeners only once per map instance.
		if (aMap == null) {
			aMap = mapView.getMap();
			// Registering this activity as LocationSource makes the map call activate when the
			// location layer is enabled on the next line.
			aMap.setLocationSource(this);// 设置定位监听
			aMap.setMyLocationEnabled(true);// 显示定位层并可触发定位
			aMap.setOnMapLoadedListener(this);
			aMap.setOnMapClickListener(this);
			aMap.setOnMapLongClickListener(this);
			aMap.setOnCameraChangeListener(this);
			aMap.setOnMapTouchListener(this);
			aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		}
	}

	@Override
	public void onMapLoaded() {
		LogUtil.logInfo("====onMapLoaded=====");
		try {
			// Needs a positive radius and positive stored coordinates; a null or non-numeric
			// string makes Double.valueOf throw, which the catch absorbs and leaves the map
			// untouched.
			if (rdlen > 0 && Double.valueOf(enclosure_lng)> 0 && Double.valueOf(enclosure_lat)> 0) {
				// Clearing removes earlier overlays before the stored centre is drawn.
				aMap.clear();
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(enclosure_lat), Double.valueOf(enclosure_lng)), zoomValue));
				addLocalMarker(Double.valueOf(enclosure_lat), Double.valueOf(enclosure_lng));
				if(mCircle != null){
					mCircle.remove();
				}
				mCircle = aMap.addCircle(new CircleOptions().center (mMarker.getPosition()).radius(rdlen).fillColor(Color.argb (50, 1, 1, 1)));
			}
		}catch (Exception exception){
			exception.printStackTrace();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar arg0) {

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2) {
		// Runs for user drags and for programmatic setProgress calls, such as the clear button.
		rdlen = progress;
		tvRd.setText("范围:"+rdlen+"米");
		if(mMarker == null){	//还没有定位点, 定位后按这个范围画
			return;
		}
		// The marker is rebuilt at the map point under the pinned pixel, so the circle follows
		// what the user sees at that pixel.
		mMarker.remove();
		mMarker = null;
		if(mMarker == null){
			localGps = aMap.getProjection().fromScreenLocation(localPoint);
			addLocalMarker(localGps.latitude,localGps.longitude);
		}
		if(mCircle != null){
			mCircle.remove();
		}
		mCircle = aMap.addCircle(new CircleOptions().center (mMarker.getPosition()).radius(rdlen).fillColor(Color.argb (50, 1, 1, 1)));
		// Any radius change makes the save button available.
		top_bar_operator_btn.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {
			if (amapLocation.getErrorCode() == 0) {
				int locationType = amapLocation.getLocationType();
				lat = amapLocation.getLatitude();
				lng = amapLocation.getLongitude();
				double locationAccuracy = amapLocation.getAccuracy();
				String timeStr = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date(amapLocation.getTime()));
				// mListener was stored in activate and feeds the map's own location layer.
				mListener.onLocationChanged(amapLocation);
				if (null != mlocationClient) {
					// Stopping after the first good fix makes location one-shot, even though the
					// client asks for a 2000 ms interval.
					mlocationClient.stopLocation();
				}
				aMap.clear();
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat,lng), zoomValue));
				addLocalMarker(lat,lng);

				if(mCircle != null){
					mCircle.remove();
				}
				mCircle = aMap.addCircle(new CircleOptions().center (mMarker.getPosition()).radius(rdlen).fillColor(Color.argb (50, 1, 1, 1)));
			} else {
				String errText = amapLocation.getErrorInfo();
				ToastUtil.showToast(this, errText);
				Log.e("AmapError", "location Error, ErrCode:" + amapLocation.getErrorCode()
						+ ", errInfo:" + amapLocation.getErrorInfo());
				// On error the map is cleared and a fixed fallback coordinate is used; the circle
				// drawn here is not kept in mCircle.
				aMap.clear();
				// 定位失败时使用默认位置
				addLocalMarker(39.986919,116.353369);
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mMarker.getPosition(), zoomValue));
				aMap.addCircle(new CircleOptions().center (mMarker.getPosition()).radius(rdlen).fillColor(Color.argb (50, 1, 1, 1)));
			}
		}
	}

	/**
	 * Posts the current radius and localGps as the enclosure, signed by SignedParamBuilder; the
	 * callback turns server code "2000" into NOTIFY_SET_ENCLOSURE_OK, and any other code or an
	 * unparsable reply into NOTIFY_SET_ENCLOSURE_ERROR, both delivered through mHandler.
	 */
	private void requestLocalDeviceEnclosure(int userId) {
		HttpConnect.HttpCallBack callBack = new HttpConnect.HttpCallBack() {
			@Override
			public void result(String value) {
				if (JsonUtils.parseJsonObject(value) != null) {
					Gson gson = new Gson();
					SetNickName.ResponseResult responseResult = gson.fromJson(value,
							new TypeToken<SetNickName.ResponseResult>() {}.getType());
					String status = responseResult.getCode();
					if (status.equals("2000")) {
						Message message = new Message();
						message.what = NOTIFY_SET_ENCLOSURE_OK;
						mHandler.sendMessage(message);
					} else {
						Message message = new Message();
						message.what = NOTIFY_SET_ENCLOSURE_ERROR;
						mHandler.sendMessage(message);
					}
				} else {
					Message message = new Message();
					message.what = NOTIFY_SET_ENCLOSURE_ERROR;
					mHandler.sendMessage(message);
				}
			}
		};
		long time = System.currentTimeMillis();
		SignedParamBuilder builder = new SignedParamBuilder();
		builder.put("reqTime", String.valueOf(time));
		builder.put("userId", String.valueOf(userId));
		builder.put("deviceId", deviceId);
		builder.put("rdLen", String.valueOf(rdlen));
		// Requires localGps to have been set by onCameraChangeFinish or onProgressChanged.
		builder.put("enclosure_lat", String.valueOf(localGps.latitude));
		builder.put("enclosure_lng", String.valueOf(localGps.longitude));
		HttpConnect.apacheConPost("http://203.0.113.10:8090/cztsrv/api/user/localdevice/setenclosure", EnclosureCfg.this,
				builder.toSignedPairs(), "修改", "修改提交中!", callBack, "utf-8");
	}

	@Override
	public void onMarkerDragStart(Marker marker) {

	}

	@Override
	public void onMarkerDrag(Marker marker) {

	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
		// The drop position becomes the new centre: overlays are cleared, the marker is rebuilt
		// and the camera recentres there; this circle is not stored in mCircle.
		lat = marker.getPosition().latitude;
		lng = marker.getPosition().longitude;
		aMap.clear();
		addLocalMarker(lat,lng);
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat,lng), zoomValue));
		aMap.addCircle(new CircleOptions().center (mMarker.getPosition()).radius(rdlen).fillColor(Color.argb (50, 1, 1, 1)));
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	public void addLocalMarkerByPixels(int x,int y) {
		MarkerOptions markOptions = new MarkerOptions();
		markOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.poi_marker_pressed)));
		markOptions.draggable(true);
		mMarker = aMap.addMarker(markOptions);
	}

	/**
	 * 添加一个定位点
	 *
	 * @param latitude
	 * @param longitude
	 */
	public void addLocalMarker(double latitude, double longitude) {

		// Places a draggable marker at the given coordinate, then pins it to a screen pixel;
		// localPoint is recomputed on every call.
		MarkerOptions markOptions = new MarkerOptions();
		markOptions.position(new LatLng(latitude, longitude));
		markOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.poi_marker_pressed)));
		markOptions.draggable(true);

		markOptions.title("范围："+rdlen+"米").snippet("范围："+rdlen+"米");
		mMarker = aMap.addMarker(markOptions);
		localPoint = new Point();
		getWindowManager().getDefaultDisplay().getSize(localPoint);
		// Example: a 1080x1920 display gives localPoint (540, 910), 50 pixels above the screen
		// centre.
		localPoint.x = localPoint.x / 2;
		localPoint.y = localPoint.y / 2 - 50;
		// Pixel positioning keeps the marker fixed on screen while the map pans underneath, so the
		// coordinate under it changes with the camera.
		mMarker.setPositionByPixels(localPoint.x, localPoint.y);

		// Re-registered on every call; each registration replaces the previous one.
		aMap.setOnMarkerDragListener(this);
	}

	/**
	 * Removes the on-screen marker equal to mMarker; the field itself is not cleared.
	 */
	public void removeLocalMarker(){
		List<Marker> markerList = aMap.getMapScreenMarkers();
		if (markerList != null && markerList.size() > 0) {
			for (Marker ma : markerList) {
				if (ma.equals(mMarker)) {
					ma.remove();
				}
			}
		}
	}
	

	@Override
	public void onMapClick(LatLng latLng) {
	}

	@Override
	public void onMapLongClick(LatLng latLng) {
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {

		LatLngBounds bounds = aMap.getProjection().getVisibleRegion().latLngBounds;

		// localPoint is set only by addLocalMarker, so until then there is no centre to draw.
		if(localPoint == null){	//还没有定位点
			return;
		}
		// Converts the pinned pixel into the map coordinate now under it after the pan or zoom.
		localGps = aMap.getProjection().fromScreenLocation(localPoint);
		//添加本地位置显示
		ToastUtil.showToast(this, "onCameraChangeFinish:lat="+localGps.latitude+" lng="+localGps.longitude);
		if(mCircle != null){
			mCircle.remove();
		}
		// Normally mMarker exists once localPoint is set; the guard rebuilds it otherwise.
		if(mMarker == null){
			addLocalMarker(localGps.latitude,localGps.longitude);
		}
		mCircle = aMap.addCircle(new CircleOptions().center (mMarker.getPosition()).radius(rdlen).fillColor(Color.argb (50, 1, 1, 1)));
		top_bar_operator_btn.setVisibility(View.VISIBLE);
	}

	@Override
	public void onTouch(MotionEvent motionEvent) {

	}

	/**
	 * Created with the default constructor, so it handles messages on the thread that built the
	 * activity and shows one toast for each of the three codes.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case NOTIFY_USER_LOGIN:
					ToastUtil.showToast(EnclosureCfg.this, getString(R.string.login_notify));
					break;
				case NOTIFY_SET_ENCLOSURE_OK:
					ToastUtil.showToast(EnclosureCfg.this, "设置成功");
					break;
				case NOTIFY_SET_ENCLOSURE_ERROR:
					ToastUtil.showToast(EnclosureCfg.this, "设置失败");
					break;
				default:
					break;
			}
		};
	};

	@Override
	public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
		// A stored enclosure (positive radius, non-empty and nonzero coordinates) skips location,
		// because onMapLoaded draws it instead.
		if(rdlen > 0 && !enclosure_lat.isEmpty() && !enclosure_lng.isEmpty()
				&& Double.valueOf(enclosure_lat) != 0.0 && Double.valueOf(enclosure_lng) != 0.0){
			return;
		}
		LogUtil.logInfo("=====orbit====activate===");
		// Kept so onLocationChanged can forward fixes to the map.
		mListener = onLocationChangedListener;
		this.startlocation();
	}

	public void startlocation(){
		// The client is built only once; deactivate nulls it so a later activate can build a fresh
		// one.
		if (mlocationClient == null) {
			//定位回调
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			mlocationClient.setLocationListener(this);
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			mLocationOption.setInterval(2000);//设置定位间隔,单位毫秒
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();
		}
	}

	@Override
	public void deactivate() {
		LogUtil.logInfo("=====orbit====deactivate===");
		mListener = null;
		// Stops and destroys the client so no further fixes arrive after the map turns off its
		// location layer.
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Recentres the marker and circle on the device position from the Intent; a null or
			// non-numeric coordinate makes Double.valueOf throw.
			case R.id.imgLocalDevice:

				if(mCircle != null){
					mCircle.remove();
				}
				if(mMarker != null){
					mMarker.remove();
				}
				addLocalMarker(Double.valueOf(device_lat),Double.valueOf(device_lng));
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(device_lat),Double.valueOf(device_lng)), zoomValue));
				mCircle = aMap.addCircle(new CircleOptions().center (mMarker.getPosition()).radius(rdlen).fillColor(Color.argb (50, 1, 1, 1)));
				break;
			case R.id.imgClearEnclosure:
				// Radius 0 is then sent as the enclosure, and setProgress(0) also triggers
				// onProgressChanged when the progress changed.
				rdlen = 0;
				seekBar.setProgress((int)rdlen);
				// userInfo.getKind() is what gets sent as userId.
				requestLocalDeviceEnclosure(userInfo.getKind());
				top_bar_operator_btn.setVisibility(View.GONE);
				if(mCircle != null){
					mCircle.remove();
				}
				tvRd.setText("范围:"+rdlen+"米");
				if(mMarker != null){
					mMarker.remove();
				}
				// After clearing, only the marker is redrawn at the device position, with no
				// circle.
				addLocalMarker(Double.valueOf(device_lat),Double.valueOf(device_lng));
				break;
			case R.id.top_bar_backBtn:
				finish();
				break;
			case R.id.top_bar_operator_btn:
				// Sends the current rdlen and localGps, then hides the button until the next
				// change.
				requestLocalDeviceEnclosure(userInfo.getKind());
				top_bar_operator_btn.setVisibility(View.GONE);
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The location client is destroyed here as well, in case deactivate never ran.
		if (mlocationClient != null) {
			mlocationClient.onDestroy();
		}
		mapView.onDestroy();
	}	
	

}
