/*
 * Shows one driving track on an AMap map, either a saved trip passed in the intent or the device's
 * points for a chosen day fetched from a server. With a "recorditem" PathRecord, drawRecord draws
 * it right away and onMapLoaded fits the camera to it. Without one, onMapLoaded requests today's
 * points. The network callback fills localDevicePoints and posts
 * NOFITY_UPDATE_LOCALDEVICE_POINTLIST to mHandler, which draws speed-coloured segments, start and
 * end markers, and fits the camera on the main thread. The top-bar button opens a date picker,
 * whose listener requests the chosen day and clears the map.
 */
package com.brimerex.safetyx.detect.travelmap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brimerex.safetyx.MyApplication;
import com.brimerex.safetyx.R;
import com.brimerex.safetyx.bean.LocalDevicePoint;
import com.brimerex.safetyx.bean.account.OrderDetail;
import com.brimerex.safetyx.util.FileManager;
import com.brimerex.safetyx.util.HttpClientUtil;
import com.brimerex.safetyx.util.LogUtil;
import com.brimerex.safetyx.util.SignedParamBuilder;
import com.brimerex.safetyx.util.ToastUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class OrbitRecordShow extends Activity implements View.OnClickListener, AMap.OnMapLoadedListener {
	private MapView mapView;
	private AMap aMap;
	private Marker mMarker;
	/**
	 * Filled by the network callback and read by the handler and the start and end point getters.
	 * It is created empty in onCreate, and its indices line up with the list getPathline returns.
	 */
	private List<LocalDevicePoint> localDevicePoints;
	private ImageButton top_bar_operator_btn;

    public static final int NOTIFY_USER_LOGIN = 0x0111;
    public static final int NOTIFY_UPLOAD_MAP_IMAGE = 0x0112;
    public static final int NOTIFY_CUT_SCREEN= 0x0113;
    public static final int NOFITY_UPDATE_LOCALDEVICE_POINTLIST=0x0114;

	/**
	 * A non-empty path here is deleted as a file in onDestroy.
	 */
	private String screenPath=null;
	private String targetUrl = null;
	private String deviceId;
	private PathRecord record;

	private TextView lable;
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case NOTIFY_USER_LOGIN:
					ToastUtil.showToast(OrbitRecordShow.this, getString(R.string.login_notify));
					break;
				case NOTIFY_UPLOAD_MAP_IMAGE:
					// Keeps the "url" string from the message bundle; other keys are ignored.
					targetUrl = msg.getData().getString("url");
					LogUtil.logInfo("======NOTIFY_UPLOAD_MAP_IMAGE====url:"+targetUrl);
					break;
				case NOFITY_UPDATE_LOCALDEVICE_POINTLIST:
			        Comparator c = new  PointComp();
					// An empty or null list shows the no-record toast instead of drawing, so
					// getStartpoint and getEndpoint are never reached with no points.
					if(localDevicePoints != null && localDevicePoints.size() >0){
						List<LatLng> lineList = getPathline();
						// Draws one two-point polyline per consecutive pair, so n points give n-1
						// segments. Each segment is coloured by the speed of its first point:
						// below 50 green, 50 to 99 blue, 100 to 199 yellow, 200 and up red. For
						// example, a point with speed 120 starts a yellow segment.
						for(int i=0;i<lineList.size()-1;i++){
							if(Integer.valueOf(localDevicePoints.get(i).getSpeed()) < 50 )
							{
								aMap.addPolyline(new PolylineOptions().color(Color.GREEN).width(20).add(lineList.get(i), lineList.get(i+1)));
							}
							else if(Integer.valueOf(localDevicePoints.get(i).getSpeed()) < 100 )
							{
								aMap.addPolyline(new PolylineOptions().color(Color.BLUE).width(20).add(lineList.get(i), lineList.get(i+1)));
							}
							else if(Integer.valueOf(localDevicePoints.get(i).getSpeed()) < 200 )
							{
								aMap.addPolyline(new PolylineOptions().color(Color.YELLOW).width(20).add(lineList.get(i), lineList.get(i+1)));
							}
							else if(Integer.valueOf(localDevicePoints.get(i).getSpeed()) < 500 )
							{
								aMap.addPolyline(new PolylineOptions().color(Color.RED).width(20).add(lineList.get(i), lineList.get(i+1)));
							}
							else
							{
								aMap.addPolyline(new PolylineOptions().color(Color.RED).width(20).add(lineList.get(i), lineList.get(i+1)));
							}

				       }

						// Both markers convert the first and last raw points from GPS again rather
						// than reusing lineList.
						Marker startMarker = aMap.addMarker(new MarkerOptions()
								.position(getStartpoint())
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.start)));
						Marker endMarker = aMap.addMarker(new MarkerOptions()
								.position(getEndpoint())
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.end)));

						try {
							// Fits all converted points with 12 pixels of padding; any exception
							// is printed and the camera stays where it was.
							aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getBounds(lineList), 12));
						} catch (Exception e) {
							e.printStackTrace();
						}
			    	}else{
						Log.i("MY", "mrecord == null");
						ToastUtil.showToast(OrbitRecordShow.this, getString(R.string.no_travel_record));
			    	}

				break;
				default:
					break;
			}
		}
	};
	/**
	 * mMonth holds 1 to 12, unlike Calendar's 0-based month; onCreateDialog subtracts one again
	 * before building the picker.
	 */
	int mYear;
	int mMonth;
	int mDay;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orbit_record_show);

		//初始化地图控制器对象
		mapView = (MapView) findViewById(R.id.map);
		// The MapView needs each lifecycle call forwarded, here and in onResume, onPause,
		// onSaveInstanceState and onDestroy.
		mapView.onCreate(savedInstanceState);
		findview();
		Intent intent = getIntent();
		deviceId= intent.getStringExtra("deviceid");
		record = intent.getParcelableExtra("recorditem");
		localDevicePoints =new ArrayList<>();
		init();
		// A saved record is drawn before the map finishes loading; only the camera move waits for
		// onMapLoaded.
		if(record != null){
			drawRecord();
		}
	}
	private void findview(){
		lable = (TextView) findViewById(R.id.top_bar_title);
		findViewById(R.id.top_bar_backBtn).setOnClickListener(this);

        top_bar_operator_btn = (ImageButton) findViewById(R.id.top_bar_operator_btn);
        top_bar_operator_btn.setBackgroundResource(R.drawable.btn_more);
        top_bar_operator_btn.setVisibility(View.VISIBLE);

	}

	private void init(){
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH)+1;
		mDay = c.get(Calendar.DAY_OF_MONTH);

		SimpleDateFormat dateFormate = new SimpleDateFormat("yyyy-MM-dd");
		String times = dateFormate.format(new Date());
		// The title starts with today's date; picking a date replaces it.
		lable.setText("行车轨迹["+times+"]");

        top_bar_operator_btn.setOnClickListener(this);
        // Registering the load listener here is what triggers the first server request once the
        // map is ready.
        if(aMap == null){
			aMap = mapView.getMap();
			aMap.setOnMapLoadedListener(this);

		}
	}
	public void clear_path(){
			aMap.clear();
	}

	/*
	 * 从服务端拉取指定日期的行车轨迹数据
	 */
	private void requestLocalDevicePointList(int kind,int y,int m,int d) {
		// Sends the user's kind as userId together with the device and the 1-based year, month and
		// day. With p fixed at 1 and each at 5000, only that single page of up to 5000 points is
		// ever asked for.
		long reqTime = System.currentTimeMillis();
		SignedParamBuilder params = new SignedParamBuilder();
		params.put("reqTime",String.valueOf(reqTime));
		params.put("userId", "" + kind);
		params.put("deviceId",deviceId);
		params.put("y",""+y);
		params.put("m",""+m);
		params.put("d",""+d);
		params.put("p","1");
		params.put("each","5000");
		FormBody.Builder body = params.toFormBody();

		Request request = new Request.Builder()
				.url("http://203.0.113.10:8090/cztsrv/api/user/localdevice/pointlist")
				.post(body.build())
				.build();
		HttpClientUtil.enqueue(request, new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				LogUtil.logInfo("====requestUserLastLocal==failure===");
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String result = response.body().string();
				LogUtil.logInfo("===requestUserLastLocal====result:"+result);
				// Empty or null bodies are ignored, leaving the current list and drawing
				// untouched.
				if (result != null && !result.equals("")) {
					try {
						Gson gson = new Gson();
						ResponseResult responseResult = gson.fromJson(result,new TypeToken<ResponseResult>(){}.getType());
						String code = responseResult.getCode();
						String msg = responseResult.getMsg();
						// Only code "2000" replaces the point list. Any other code is logged and
						// the old list is kept.
						if(code.equals("2000")){
							// The list is replaced on the network thread and then read on the main
							// thread once the message arrives.
							localDevicePoints.clear();
							localDevicePoints.addAll(responseResult.getRst().getRstDeviceList());
							Message message = new Message();
							message.what = NOFITY_UPDATE_LOCALDEVICE_POINTLIST;
							mHandler.sendMessage(message);
						}else{
							LogUtil.logInfo("===requestUserBalance==msg:"+msg);
						}
					} catch (Exception e) {
						LogUtil.logException("MeFragment", e);
					}
				}
			}
		});

	}
	private DatePickerDialog.OnDateSetListener mdateListener= new DatePickerDialog.OnDateSetListener() {

	    @Override
	    public void onDateSet(DatePicker dp, int year, int month,int dayOfMonth) {
	    	mYear=year;
	    	mMonth=month+1;
	    	mDay=dayOfMonth;
			lable.setText("行车轨迹["+mYear+"-"+mMonth+"-"+mDay+"]");
			OrderDetail orderDetail = ((MyApplication)getApplication()).user;
			requestLocalDevicePointList(orderDetail.getKind(),mYear,mMonth,mDay);
			// The map is cleared right after the request is issued. The new day's track appears
			// only when the handler receives the update message.
			clear_path();
		}

	};
	final int DATE_DIALOG = 1;
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog=null;
		switch (id) {
			case DATE_DIALOG:
				// Converts the stored 1-based month back to the 0-based value DatePickerDialog
				// expects.
				dialog = new DatePickerDialog(this,mdateListener,mYear, mMonth-1, mDay);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * 获取转换为高德坐标后的轨迹点列表
	 */
	public List<LatLng> getPathline() {
		List<LatLng> pointline = new ArrayList<LatLng>();
		for(LocalDevicePoint point:localDevicePoints){			
			//首先构造一个CoordinateConverter类
			CoordinateConverter converter  = new CoordinateConverter(this);
			// CoordType.GPS 待转换坐标类型
			converter.from(CoordinateConverter.CoordType.GPS);
			// 待转换坐标点 LatLng类型
			converter.coord(new LatLng(Double.valueOf(point.getLat()), Double.valueOf(point.getLng())));
			// 执行转换操作
			LatLng desLatLng = converter.convert();
			pointline.add(new LatLng(desLatLng.latitude,desLatLng.longitude));
		}
		
		return pointline;
	}

	/**
	 * Converts the last stored point. The handler only calls it when the list is non-empty.
	 */
	public LatLng getEndpoint() {
		int lastIndex=localDevicePoints.size()-1;
		if(lastIndex <0){lastIndex=0;}
		CoordinateConverter converter  = new CoordinateConverter(this);
		// CoordType.GPS 待转换坐标类型
		converter.from(CoordinateConverter.CoordType.GPS);
		// 待转换坐标点 LatLng类型
		converter.coord(new LatLng(Double.valueOf(localDevicePoints.get(lastIndex).getLat()), Double.valueOf(localDevicePoints.get(lastIndex).getLng())));
		// 执行转换操作
		LatLng desLatLng = converter.convert();
		return new LatLng(desLatLng.latitude,desLatLng.longitude);
	}
	/**
	 * Converts the first stored point; like getEndpoint, it is only reached after the handler's
	 * non-empty check.
	 */
	public LatLng getStartpoint() {
		CoordinateConverter converter  = new CoordinateConverter(this);
		// CoordType.GPS 待转换坐标类型
		converter.from(CoordinateConverter.CoordType.GPS);
		// 待转换坐标点 LatLng类型
		converter.coord(new LatLng(Double.valueOf(localDevicePoints.get(0).getLat()), Double.valueOf(localDevicePoints.get(0).getLng())));
		// 执行转换操作
		LatLng desLatLng = converter.convert();
		return new LatLng(desLatLng.latitude,desLatLng.longitude);
	}
	/**
	 * 显示保存的旅途(OrbitRecordList、OrbitShow 传入的 recorditem): 轨迹线、起点和终点
	 */
	private void drawRecord() {
		// The record's path is drawn as given, without GPS conversion, as one green line. The
		// top-bar button is hidden, so no other date can be chosen in this mode.
		List<LatLng> lineList = record.getPathline();
		lable.setText("旅途轨迹["+record.getDate()+"]");
		top_bar_operator_btn.setVisibility(View.GONE);
		aMap.addPolyline(new PolylineOptions().color(Color.GREEN).width(20).addAll(lineList));
		// Indexing the first and last points needs a non-empty path; OrbitShow only forwards
		// records whose path has at least one point.
		aMap.addMarker(new MarkerOptions().position(lineList.get(0)).icon(BitmapDescriptorFactory.fromResource(R.drawable.start)));
		aMap.addMarker(new MarkerOptions().position(lineList.get(lineList.size()-1)).icon(BitmapDescriptorFactory.fromResource(R.drawable.end)));
	}
	/**
	 * Includes every point, so the resulting bounds cover the whole track.
	 */
	private LatLngBounds getBounds(List<LatLng> pointList){
		LatLngBounds.Builder builder = LatLngBounds.builder();
		for (int i = 0; i < pointList.size(); i++) {			
			builder.include(pointList.get(i));
		}
		return builder.build();
	}

	/**
	 * Orders points by ascending id: the result is negative when the first id is smaller.
	 */
	public class PointComp implements Comparator{

		@Override
		public int compare(Object o1, Object o2) {
			LocalDevicePoint point1 = (LocalDevicePoint)o1;
			LocalDevicePoint point2 = (LocalDevicePoint)o2;
			return (int) (point1.getId() - point2.getId());
		}
    }
	@Override
	public void onMapLoaded() {
		LogUtil.logInfo("====onMapLoaded=====");
		// Returning here keeps record mode from ever issuing the server request.
		if(record != null){	//保存的旅途已画出, 地图加载后按轨迹范围移动镜头
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getBounds(record.getPathline()), 12));
			return;
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 600);
		OrderDetail orderDetail = ((MyApplication)getApplication()).user;

		requestLocalDevicePointList(orderDetail.getKind(),mYear,mMonth,mDay);

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.top_bar_backBtn:
				finish();
				break;
			case R.id.top_bar_operator_btn:
                showDialog(DATE_DIALOG);
				break;
			default:
				break;
		}
	}


	/**
	 * Gson target for the reply: code and msg are strings, and rst holds the point list.
	 */
	class ResponseResult{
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
	class Rstpackage{
		List<LocalDevicePoint> list;

		/**
		 * Gson fills the field named list, so the JSON key must be "list" whatever this accessor
		 * is called.
		 */
		public List<LocalDevicePoint> getRstDeviceList() {
			return list;
		}
		public void setRstDeviceList(List<LocalDevicePoint> rstDeviceList) {
			this.list = rstDeviceList;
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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a path that was actually set is removed before the map is destroyed.
		if(!TextUtils.isEmpty(screenPath)){
			FileManager.deleteFile(screenPath);
		}
		mapView.onDestroy();
	}


}
