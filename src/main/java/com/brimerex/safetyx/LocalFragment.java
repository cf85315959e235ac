/*
 * Shows the user's tracked devices on an AMap map, with one selected device drawn as a marker and
 * an info window, and offers actions for it: a theft report, an enclosure screen and a track
 * screen. requestLocalDeviceList fetches the device list over HTTP and posts it to handler. The
 * handler replaces devices, picks currentDevice, rebuilds the title popup and redraws the marker.
 * Broadcasts, the fragment being shown again and the title popup all feed back into that same
 * fetch-and-redraw path. The fields devices, currentDevice, selectedIndex, marker and
 * infoWindowView are shared state between these callbacks.
 */
package com.brimerex.safetyx;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.brimerex.safetyx.bean.LocalDevice;
import com.brimerex.safetyx.bean.account.OrderDetail;
import com.brimerex.safetyx.detect.travelmap.EnclosureCfg;
import com.brimerex.safetyx.detect.travelmap.OrbitRecordShow;
import com.brimerex.safetyx.usercenter.MyEquipment;
import com.brimerex.safetyx.util.HttpClientUtil;
import com.brimerex.safetyx.util.IconText;
import com.brimerex.safetyx.util.LogUtil;
import com.brimerex.safetyx.util.SignedParamBuilder;
import com.brimerex.safetyx.util.ToastUtil;
import com.brimerex.safetyx.util.TitlePopupWindow;
import com.brimerex.safetyx.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.elrator.core.HttpConnect;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as its own click, info-window, camera, map-loaded, location and popup-selection listener,
 * so all of these callbacks read and write the same fields.
 */
@SuppressLint("NewApi")
public class LocalFragment extends Fragment implements View.OnClickListener, AMap.InfoWindowAdapter,
		AMap.OnCameraChangeListener, AMap.OnMapLoadedListener, AMap.OnMyLocationChangeListener, TitlePopupWindow.OnTitleSelectedListener{
	Context context;
	private AMap aMap;
	private MapView mapView = null; // 地图

	TextView titleView;//标题
	TextView msgCountView;//设备数量
	ImageButton operatorButton;//设备管理按钮
	ImageButton backButton;//返回按钮

	private CircleImageView avatarView; //用户头像
	private DisplayImageOptions imageOptions;
	private OrderDetail user;
	/**
	 * Created once in initData and then cleared and refilled in place on each update. Popup item
	 * indexes match positions in this list.
	 */
	private List<LocalDevice> devices; // 当前设备列表
	/**
	 * Only set by showCurrentDeviceMarker and nulled before each redraw. The close button in the
	 * info window calls hideInfoWindow on it.
	 */
	private Marker marker = null; // 当前标记
	private LocalDevice currentDevice = null; // 当前设备
	/**
	 * Inflated lazily by getInfoWindow and reused until it is set to null. It is nulled on every
	 * device change so the next marker gets a fresh view.
	 */
	private View infoWindowView = null; //定位设备信息窗口
	/**
	 * Kept across list refreshes so the same position stays selected. A value of 0, or one at or
	 * past the new list size, falls back to the first device.
	 */
	private int selectedIndex = 0; //当前选中的设备索引
	/**
	 * Throttle stamp for ACTION_UPDATE_LAST_LOCAL broadcasts. It is set when the first fetch
	 * starts and again after each accepted broadcast.
	 */
	private long lastUpdateTime = 0L;//最后一次更新数据的时间

	private TitlePopupWindow devicePopup; //设备选项列表
	private HttpConnect.HttpCallBack callback;

	private static final int MSG_NONE = 1;
	private static final int MSG_UPDATE_DEVICES = 2; //更新设备列表
	private static final int MSG_REPORT_SUCCESS = 3;
	private static final int MSG_REPORT_FAILED = 4;
	/**
	 * The no-argument Handler uses the Looper of the thread that builds the fragment. Network
	 * callbacks post here instead of touching views themselves.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_DEVICES:
				// The incoming list is copied into the existing devices object rather than
				// replacing the reference.
				devices.clear();
				devices.addAll((List<LocalDevice>) msg.obj);
				// Example: with selectedIndex 3 and a new list of 2 devices, device 0 is shown,
				// but selectedIndex stays 3. An empty list leaves currentDevice and the title
				// unchanged.
				if(selectedIndex == 0 || devices.size()<=selectedIndex){
					if(devices.size() > 0){
						currentDevice = devices.get(0);
						titleView.setText(getDeviceLabel(currentDevice));
					}
				}else{
					if(devices.size() > 0){
						currentDevice = devices.get(selectedIndex);
						titleView.setText( getDeviceLabel(currentDevice) );
					}
				}
				// Rebuilds the popup from the new list so that item positions keep matching
				// devices.
				showDevicePopup();
				
				// Both references are cleared before the old markers are removed, so getInfoWindow
				// inflates a new view for the new marker.
				infoWindowView = null;
				marker = null;
				clearScreenMarkers();
				showCurrentDeviceMarker();
				break;
			case MSG_REPORT_SUCCESS:
				ToastUtil.showToast(context, "报失成功");
				break;
			case MSG_REPORT_FAILED:
				ToastUtil.showToast(context, "报失失败");
				break;
			}
		}
	};

	/**
	 * Sends a theft report for currentDevice and the current user. The reply turns into a
	 * MSG_REPORT_SUCCESS or MSG_REPORT_FAILED toast through handler. It reads currentDevice and
	 * user without null checks, so callers must ensure both are set. onClick checks currentDevice
	 * before showing the confirm dialog.
	 */
	private void requestCreateTheftOrder(){
		// 发起设备报失申请
		this.callback = new HttpConnect.HttpCallBack() {
			@Override
			public void result(String result) {
				LogUtil.logInfo("====requestcreateTheftOrder===result:" + result);
				// A null or empty reply counts as failure without any attempt to parse it.
				if(null == result || result.equals("")){
					Message m = new Message();
					m.what = LocalFragment.MSG_REPORT_FAILED;
					handler.sendMessage(m);
				}else{
					TheftOrderResult r = null;
					try {
						// On malformed JSON the exception is only logged and r stays null, which
						// then falls through to the failure branch.
						r = new Gson().fromJson(result, new TypeToken<TheftOrderResult>() {}.getType());
					} catch (JsonSyntaxException e) {
						LogUtil.logException("LocalFragment", e);
					}
					// Only the server code "2000" counts as success. A missing code, or any other
					// code, reports failure.
					if(r != null && "2000".equals(r.getCode())){
						Message m = new Message();
						m.what = LocalFragment.MSG_REPORT_SUCCESS;
						handler.sendMessage(m);
					}else{
						Message m = new Message();
						m.what = LocalFragment.MSG_REPORT_FAILED;
						handler.sendMessage(m);
					}
				}
			}
		};

		// The same now value is used for the signed map and for the posted reqTime, so both carry
		// an identical timestamp.
		long now = System.currentTimeMillis();
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("reqTime", String.valueOf(now));
		data.put("deviceId", currentDevice.getDeviceId());
		data.put("deviceType", currentDevice.getDeviceType());
		data.put("name", currentDevice.getName());
		// The userId and mobile fields are filled from user.getKind() and user.getValue() as they
		// stand; string concatenation turns a null value into the text "null".
		data.put("userId", user.getKind()+"");
		data.put("mobile", user.getValue()+"");
		data.put("modul", currentDevice.getModul());
		data.put("kind", currentDevice.getKind());
		data.put("number", currentDevice.getNumber());
		data.put("imei", currentDevice.getImei());
		data.put("iccid", currentDevice.getIccid());
		data.put("imsi", currentDevice.getImsi());
		data.put("last_lat", currentDevice.getLat());
		data.put("last_lng", currentDevice.getLng());
		// The signature is computed over this map. The posted pairs below repeat the same keys and
		// values, plus sign, so the two sets must be edited together.
		String sign = ToastUtil.createSign(data);

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("reqTime", now + ""));
		nvps.add(new BasicNameValuePair("deviceId", currentDevice.getDeviceId()));
		nvps.add(new BasicNameValuePair("deviceType", currentDevice.getDeviceType()));
		nvps.add(new BasicNameValuePair("name", currentDevice.getName()));
		nvps.add(new BasicNameValuePair("userId", user.getKind() + ""));
		nvps.add(new BasicNameValuePair("mobile", user.getValue() + ""));
		nvps.add(new BasicNameValuePair("modul", currentDevice.getModul()));
		nvps.add(new BasicNameValuePair("kind", currentDevice.getKind()));
		nvps.add(new BasicNameValuePair("number", currentDevice.getNumber()));
		nvps.add(new BasicNameValuePair("imei", currentDevice.getImei()));
		nvps.add(new BasicNameValuePair("iccid", currentDevice.getIccid()));
		nvps.add(new BasicNameValuePair("imsi", currentDevice.getImsi()));
		nvps.add(new BasicNameValuePair("last_lat", currentDevice.getLat()));
		nvps.add(new BasicNameValuePair("last_lng", currentDevice.getLng()));
		nvps.add(new BasicNameValuePair("sign", sign));

		String theftUrl = "http://203.0.113.10:8090/cztsrv/api/user/theftorder/add";
		HttpConnect.apacheConPost(theftUrl, context, nvps, "报失", "创建报失单", callback, "utf-8");
	}

	//显示报失设备确认对话框
	private void showReportConfirmDialog(){
		// A "确定" press sends the report first and then dismisses the dialog. "取消" only dismisses
		// it.
		ToastUtil.showDialog(context, 0, "报失", "是否确定设备丢失或失窃？", new String[]{"确定","取消"},
				new ToastUtil.ButtonCallback() {
					@Override
					public void buttonTrue(Dialog d, View v) {
						LogUtil.logInfo("===ShowNewDialog true=======");
						requestCreateTheftOrder();
						d.dismiss();
					}
					@Override
					public void buttonFalse(Dialog d, View v) {
						LogUtil.logInfo("===ShowNewDialog false=======");
						d.dismiss();
					}
				}
		);
	}

	private void showDevicePopup(){
		// The count badge is shown only for two or more devices. For example, 3 devices shows "3",
		// while 1 device hides the badge.
		if (devices.size() > 1){
			msgCountView.setVisibility(View.VISIBLE);
			msgCountView.setText("" + devices.size());
		}else{
			msgCountView.setVisibility(View.GONE);
		}

		//显示设备选项列表
		if (devicePopup != null) {
			devicePopup = null;
		}
		// A new popup is built on every call, and this fragment is registered as its selection
		// listener.
		devicePopup = new TitlePopupWindow(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		devicePopup.setOnTitleSelectedListener(this);
		// Items are added in list order, so the index passed to onItemSelected equals the position
		// in devices.
		for(LocalDevice d : devices){
			devicePopup.addItem(new IconText(context, getDeviceLabel(d), R.drawable.amap_ride));
		}
	}

	private LatLngBounds buildDeviceBounds(){
		LatLngBounds.Builder b = LatLngBounds.builder();
		for(int i=0;i<devices.size();i++){
			// A device whose latitude or longitude parses as zero or negative is left out of the
			// bounds.
			if(Double.valueOf(devices.get(i).getLat()) <=0 || Double.valueOf(devices.get(i).getLng()) <=0 ){
				continue;
			}
			b.include(new LatLng(Double.valueOf(devices.get(i).getLat()), Double.valueOf(devices.get(i).getLng())));
		}
		return b.build();
	}

	/**
	 * Draws a marker for currentDevice, opens its info window and centres the camera on it at zoom
	 * 14. It does nothing when there is no device or when either coordinate is zero or below.
	 */
	public void showCurrentDeviceMarker() {
		if(null == currentDevice){
			return;
		}else if(Double.valueOf(currentDevice.getLat()) <=0 || Double.valueOf(currentDevice.getLng()) <=0 ){
			return;
		}
		MarkerOptions options = new MarkerOptions();

		//地图坐标转换
		CoordinateConverter converter  = new CoordinateConverter(context);
		converter.from(CoordinateConverter.CoordType.GPS);
		converter.coord(new LatLng(Double.valueOf(currentDevice.getLat()), Double.valueOf(currentDevice.getLng())));
		LatLng targetLatlng = converter.convert();

		options.position(targetLatlng);
		options.title(currentDevice.getName());
		BitmapDescriptor bmp = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.poi_marker_pressed));
		options.icon(bmp);
		marker = aMap.addMarker(options);
		// Opening the info window makes the map call getInfoWindow, which fills the window from
		// currentDevice.
		marker.showInfoWindow();
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 14));
	}

	public void clearScreenMarkers(){
		// Removes every marker the map reports as on screen, including the previous device marker.
		List<Marker> mr = aMap.getMapScreenMarkers();
		if (mr!=null && mr.size()>0) {
			for (Marker m : mr) {
				m.remove();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// context is taken from the host activity before initData runs, because initData registers
		// the receiver through it.
		View v = inflater.inflate(R.layout.orbit_local_layout, container, false);
		context = this.getActivity();

		v.findViewById(R.id.imgCall110).setOnClickListener(this);
		v.findViewById(R.id.imgEnclosure).setOnClickListener(this);
		v.findViewById(R.id.imgSIMCharge).setOnClickListener(this);
		v.findViewById(R.id.imgOrbit).setOnClickListener(this);

		// titleView
		titleView = (TextView) v.findViewById(R.id.top_bar_title);
		titleView.setText("定位");
		titleView.setOnClickListener(this);

		// The badge container starts out hidden. Only msgCountView itself is toggled later, by
		// showDevicePopup.
		v.findViewById(R.id.ll_top_msg_number).setVisibility(View.GONE);
		msgCountView = (TextView) v.findViewById(R.id.tv_top_msg_number);
		msgCountView.setText("1");

		//操作图标
		operatorButton = (ImageButton) v.findViewById(R.id.top_bar_operator_btn);
		operatorButton.setBackgroundResource(R.drawable.contact_plus_nor);
		operatorButton.setVisibility(View.VISIBLE);
		operatorButton.setOnClickListener(this);

		// 定位地图
		mapView = (MapView) v.findViewById(R.id.map);
		// The MapView must receive onCreate before initData asks it for the AMap instance.
		mapView.onCreate(savedInstanceState);

		//隐藏返回按钮
		backButton = (ImageButton) v.findViewById(R.id.top_bar_backBtn);
		backButton.setVisibility(View.GONE);

		// Runs after all views are found, because a device update can use titleView and
		// msgCountView.
		initData();

		return v;
	}

	/**
	 * Prepares image options, registers the broadcast receiver and creates the device list. Then,
	 * only when the application holds a user, it wires the map and starts the first device fetch.
	 * Without a user it shows a toast, and neither the map listeners nor a fetch are set up.
	 */
	private void initData() {
		imageOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.wallet_user_ic).cacheInMemory(false)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		IntentFilter filter = new IntentFilter();
		// 行程数据
		filter.addAction("ACTION_UPDATE_LAST_LOCAL");
		// 修改头像成功广播
		filter.addAction("BROAD_ACTION_UPDATE_HEAD");
		// This registration is undone in onDestroy.
		context.registerReceiver(receiver, filter);

		devices = new ArrayList<LocalDevice>();
		MyApplication myApp = (MyApplication)getActivity().getApplication();
		user = myApp.user;
		if (user == null) {
			ToastUtil.showToast(context, getString(R.string.submit_modify_password_network));
		}else {
			if (aMap == null) {
				aMap = mapView.getMap();
			}
			setupMapListeners();

			//获取设备列表
			requestLocalDeviceList(user.getKind());
			// Setting the stamp here makes a location broadcast within 5 s of the first fetch be
			// ignored.
			lastUpdateTime = System.currentTimeMillis();
		}
	}

	/**
	 * 监听amap地图加载成功事件回调
	 * */
	@Override
	public void onMapLoaded() {
		LogUtil.logInfo("====onMapLoaded=====");
	}


	/**
	 * Supplies a custom view for the marker's window. The inflated view is reused while
	 * infoWindowView is non-null and is refilled from currentDevice on every call.
	 */
	@Override
	public View getInfoWindow(final Marker marker) {
		if(infoWindowView==null){
			infoWindowView = LayoutInflater.from(context).inflate(R.layout.custom_info_window, null);
		}
		updateInfoWindow();
		return infoWindowView;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	private String getEmptyText(){
		return "无";
	}

	private String getNormalText(){
		return "正常";
	}

	/**
	 * Maps the device state code to a label: "0" gives 离线, "1" gives 行驶, "2" gives 停车, and any
	 * other value gives 未知. With no current device the result is 离线.
	 */
	private String getStateText(){
		if(null == currentDevice){
			return "离线";
		}else{
			if(currentDevice.getState().equalsIgnoreCase("0")){
				return "离线";
			}else if(currentDevice.getState().equalsIgnoreCase("1")){
				return "行驶";
			}else if(currentDevice.getState().equalsIgnoreCase("2")){
				return  "停车";
			}else{
				return "未知";
			}
		}
	}

	/**
	 * Fills the window's text fields from currentDevice and hooks the close icon to onClick. It
	 * needs infoWindowView inflated and currentDevice non-null; the only marker added here is
	 * created when currentDevice is non-null.
	 */
	public void updateInfoWindow() {
		((TextView) infoWindowView.findViewById(R.id.title)).setText("名称:" + currentDevice.getName());
		((TextView) infoWindowView.findViewById(R.id.number)).setText("车牌:" + currentDevice.getNumber());
		((TextView) infoWindowView.findViewById(R.id.status)).setText("状态:" + getStateText()+" IMEI:"+currentDevice.getImei());
		((TextView) infoWindowView.findViewById(R.id.worn)).setText("告警:"+getEmptyText());
		((TextView) infoWindowView.findViewById(R.id.battery)).setText("电池:" + getNormalText());
		((TextView) infoWindowView.findViewById(R.id.address)).setVisibility(View.GONE);
		((ImageView) infoWindowView.findViewById(R.id.close)).setOnClickListener(this);
	}

	/**
	 * Registers this fragment and the two listener fields with the map, styles the location dot
	 * and starts the map's own location display.
	 */
	private void setupMapListeners(){
		/**
		 * 监听amap地图加载成功事件
		 * */
		aMap.setOnMapLoadedListener(this);

		aMap.setInfoWindowAdapter(this);
		aMap.setOnInfoWindowClickListener(infoWindowClickListener);
		aMap.setOnMarkerClickListener(markerClickListener);

		MyLocationStyle myLocationStyle = new MyLocationStyle();// 初始化定位蓝点样式类
		// A zero alpha makes both the accuracy circle's stroke and its fill fully transparent.
		myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
		myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
		myLocationStyle.myLocationType(0);
		aMap.setMyLocationStyle(myLocationStyle);// 设置定位蓝点的Style
		aMap.setOnCameraChangeListener(this);
		aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
	}

	/**
	 * 对marker标注点点击响应事件
	 */
	AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(Marker arg0) {
			// Toggles the clicked marker's info window. Returning false leaves the click
			// unconsumed.
			if (arg0.isInfoWindowShown()) {
				arg0.hideInfoWindow();
			} else {
				arg0.showInfoWindow();
			}
			return false;
		}
	};

	/**
	 * 监听点击infowindow窗口事件回调
	 */
	AMap.OnInfoWindowClickListener infoWindowClickListener = new AMap.OnInfoWindowClickListener() {

		@Override
		public void onInfoWindowClick(Marker arg0) {
			// A click on the window overwrites the marker's title with a fixed text.
			arg0.setTitle("infowindow clicked");
		}
	};

	/**
	 * Refetches the device list on location-update and avatar-update broadcasts.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.logInfo("========meFragmentBroadcast=======action:"+action);
			if (action.equals("ACTION_UPDATE_LAST_LOCAL")) {
				// Example: a broadcast 3000 ms after the last accepted one is ignored and leaves
				// the stamp unchanged. One at 6000 ms triggers a fetch and resets the stamp.
				long timePass = System.currentTimeMillis() - lastUpdateTime;
				if(timePass > 5000L){
					if(user != null){
						requestLocalDeviceList(user.getKind());
					}

					// The stamp moves forward even when there is no user, so the throttle still
					// applies.
					lastUpdateTime = System.currentTimeMillis();
				}
			}else if (action.equals("BROAD_ACTION_UPDATE_HEAD")) {
				// Avatar broadcasts refetch without the 5 s throttle.
				if(user != null) requestLocalDeviceList(user.getKind());
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		MyApplication myApp = (MyApplication)getActivity().getApplication();
		// The user is re-read on every resume, so later fetches and reports use whatever user the
		// application currently holds.
		user = myApp.user; // 设置当前用户
		mapView.onResume();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Refreshes the list each time the fragment becomes visible, as long as a user is known.
		if (!hidden && user != null) {
			requestLocalDeviceList(user.getKind());
		}
	}

	/**
	 * Posts a request for the first page of up to 100 devices for userId. The parsed list goes to
	 * handler only when the code is "2000" and the list is non-empty. A failure, an empty body,
	 * another code or an empty list leaves the shown devices untouched.
	 */
	private void requestLocalDeviceList(int userId){
		long now = System.currentTimeMillis();
		// The request parameters, including reqTime, are passed through SignedParamBuilder to
		// build the form body.
		SignedParamBuilder data = new SignedParamBuilder();
		data.put("reqTime", String.valueOf(now));
		data.put("userId", userId + "");
		data.put("p", "1");
		data.put("each", "100");

		FormBody body = data.toFormBody().build();
		Request request = new Request.Builder().url("http://203.0.113.10:8090/cztsrv/api/user/localdevice/list").post(body).build();
		HttpClientUtil.enqueue(request, new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				LogUtil.logInfo("====requestUserLastLocal==failure===");
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String result = response.body().string();
				LogUtil.logInfo("===requestUserLastLocal====result:" + result);
				if(result == null || result.equals("")){
				}else {
					try {
						// Any exception during parsing, such as bad JSON, a missing code or a
						// missing rst, is caught below and only logged.
						ResponseResult r = new Gson().fromJson(result, new TypeToken<ResponseResult>() {}.getType());
						if (r.getCode().equals("2000")) {
							List<LocalDevice> list = r.getRst().getRstDeviceList();
							if(list.size() > 0 ){
								Message m = new Message();
								m.what = LocalFragment.MSG_UPDATE_DEVICES;
								m.obj = list;
								handler.sendMessage(m);
							}
						}else{
							LogUtil.logInfo("===requestUserLocalDeviceList==msg:" + r.getMsg());
						}
					}catch (Exception e){
						LogUtil.logException("MeFragment", e);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.close:
				// The close icon exists only inside the info window, which is shown for marker.
				marker.hideInfoWindow();
				break;

			case R.id.top_bar_operator_btn: //进入设备管理
				startActivity(new Intent(context, MyEquipment.class));
				break;
			case R.id.top_bar_title: //显示设备选项列表
				// The popup exists only after the first list update, so a title tap before then
				// does nothing.
				if (devicePopup != null) devicePopup.show(v);
				break;
			case R.id.imgCall110:
				// The report, enclosure and track actions all do nothing while no device is
				// selected.
				if(currentDevice == null){
				}else{
					showReportConfirmDialog();
				}
				break;

			case R.id.imgEnclosure://电子栅栏
				if(currentDevice == null){
				}else{
					Intent intent = new Intent(context, EnclosureCfg.class);
					intent.putExtra("deviceid", currentDevice.getDeviceId());
					intent.putExtra("device_lat", currentDevice.getLat());
					intent.putExtra("device_lng", currentDevice.getLng());
					// When getRdlen() is 0, the enclosure screen gets 500 and the device's own
					// coordinates as the enclosure position. Otherwise it gets the stored rdlen
					// and enclosure coordinates.
					if(currentDevice.getRdlen() == 0){
						intent.putExtra("rdlen", 500);
						intent.putExtra("enclosure_lat", currentDevice.getLat());
						intent.putExtra("enclosure_lng", currentDevice.getLng());
					}else{
						intent.putExtra("rdlen", currentDevice.getRdlen());
						intent.putExtra("enclosure_lat", currentDevice.getEnclosure_lat());
						intent.putExtra("enclosure_lng", currentDevice.getEnclosure_lng());
					}
					startActivity(intent);
				}
				break;
			case R.id.imgOrbit://轨迹
				if(currentDevice == null){
				}else{
					Intent intent = new Intent(context, OrbitRecordShow.class);
					intent.putExtra("deviceid", currentDevice.getDeviceId());
					startActivity(intent);
				}
				break;
		}
	}

	//************** TitlePopupWindow.OnTitleSelectedListener
	@Override
	public void onItemSelected(IconText item, int index) {
		// An index outside the list changes nothing. A valid one is remembered in selectedIndex
		// and triggers the same redraw steps as a list update.
		if(index>=0 && index<devices.size()){
			currentDevice = devices.get(index);
			selectedIndex = index;
			titleView.setText(getDeviceLabel(currentDevice));
			infoWindowView = null;
			marker = null;
			clearScreenMarkers();
			showCurrentDeviceMarker();
		}

		switch (index){
			case 0:
				break;
		}
	}

	/**
	 * Uses the name, then the number, then "设备[imei]". For example, an empty name with number
	 * "A123" gives "A123", and an empty name and number with IMEI "8600" gives "设备[8600]".
	 */
	private String getDeviceLabel(LocalDevice device){
		return (device.getName().isEmpty() ? (device.getNumber().isEmpty() ? "设备["+device.getImei()+"]" : device.getNumber()) : device.getName());
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onPause() {
		Log.i("sys", "mf onPause");
		super.onPause();
		// MapView needs each of these lifecycle calls forwarded from the fragment.
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.i("sys", "mf onSaveInstanceState");
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Balances the registerReceiver call made in initData.
		context.unregisterReceiver(receiver);
	}

	/**
	 * 地图变化时回调
	 */
	@Override
	public void onCameraChange(CameraPosition arg0) {
	}

	/**
	 * 地图变化完成时回调
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition arg0) {
		LatLngBounds currentbBounds = aMap.getProjection().getVisibleRegion().latLngBounds;
	}

	@Override
	public void onMyLocationChange(Location location) {
        // 定位回调监听
        if(location != null) {
            // Only logs the new position and, when present, the error code, error text and
            // location type from the extras bundle.
            Log.e("amap", "onMyLocationChange 定位成功， lat: " + location.getLatitude() + " lon: " + location.getLongitude());
            Bundle bundle = location.getExtras();
            if(bundle != null) {
                int errorCode = bundle.getInt("errorCode");
                String errorInfo = bundle.getString("errorInfo");
                // 定位类型，可能为GPS WIFI等
                int locationType = bundle.getInt("locationType");

                Log.e("amap", "定位信息， code: " + errorCode + " errorInfo: " + errorInfo + " locationType: " + locationType);
            } else {
                Log.e("amap", "定位信息， bundle is null ");
            }

        } else {
            Log.e("amap", "定位失败");
        }
	}


	/**
	 * Gson target for the device-list reply. Fields are filled by name from "code", "msg" and
	 * "rst".
	 */
	class ResponseResult {
		String code;
		String msg;
		Rstpackage rst;

		public Rstpackage getRst() {
			return rst;
		}

		public void setRst(Rstpackage rst) {
			this.rst = rst;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}
	}

	class Rstpackage {
		/**
		 * Filled from the "list" key inside rst. getRstDeviceList returns null when that key is
		 * absent.
		 */
		List<LocalDevice> list;

		public List<LocalDevice> getRstDeviceList() {
			return list;
		}

		public void setRstDeviceList(List<LocalDevice> list) {
			this.list = list;
		}
	}

	/**
	 * Gson target for the theft-report reply. Only code is checked, against "2000".
	 */
	public class TheftOrderResult {
		String code;
		String msg;

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}
	}
}
