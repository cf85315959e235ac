/*
 * Shows one purchased order. The country title, image and order id come straight from the intent
 * extras, while the start time, end time and access flag are fetched by posting the order id to
 * the order endpoint. The OkHttp callback stores those three strings in fields before sending
 * NOTIFY_LOAD_DATA, so mHandler reads them on the main thread only after they are set. The handler
 * fills in the time fields and works out the status label and the days left from the current time.
 */
package com.brimerex.safetyx.detect;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimerex.safetyx.R;
import com.brimerex.safetyx.util.HttpClientUtil;
import com.brimerex.safetyx.util.ImageLoader2;
import com.brimerex.safetyx.util.LogUtil;
import com.brimerex.safetyx.util.SignedParamBuilder;
import com.brimerex.safetyx.util.ToastUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalFlowBuyedDetail extends Activity implements View.OnClickListener{


	private static final int NOTIFY_LOAD_DATA = 0x33;
	private ImageView ivCountry;
	private TextView  tvCountry,tvActivation,tvOrderNumber,tvActivationTime,tvFinishTime,tvSurplus;
	/**
	 * Raw strings from the order object, written by the network callback and read by mHandler.
	 */
	private String beginTime,endTime,isActivation;
	ImageButton backBtn,operatorBtn;
	private TextView lable;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.global_flow_buyed_detail);
		
		findView();
		initData();
		
	}
	
	/**
	 * 绑定控件
	 */
	public void findView(){
		lable = (TextView) findViewById(R.id.top_bar_title);
		lable.setText(getString(R.string.title_global_buyed));
		
		operatorBtn = (ImageButton) findViewById(R.id.top_bar_operator_btn);
		operatorBtn.setVisibility(View.GONE);
				
		backBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		
		ivCountry = (ImageView)findViewById(R.id.ivCountry);
		tvCountry = (TextView)findViewById(R.id.tvCountry);
		tvActivation = (TextView)findViewById(R.id.tvActivation);
		tvOrderNumber = (TextView)findViewById(R.id.tvOrderNumber);
		tvActivationTime = (TextView)findViewById(R.id.tvActivationTime);
		tvFinishTime = (TextView)findViewById(R.id.tvFinishTime);
		tvSurplus = (TextView)findViewById(R.id.tvSurplus);
		
	}
	
	
	/**
	 * 初始化 数据
	 */
	public void initData(){
		// Extras put by the purchased list; when orderId is empty no request is made and only
		// these intent values are shown.
		String orderId = this.getIntent().getStringExtra("orderId");
		String countryName = this.getIntent().getStringExtra("countryName");
		tvCountry.setText(countryName);
		tvOrderNumber.setText(orderId);
		
		//异步加载国家图片
		String imgUrl= getIntent().getStringExtra("imgUrl");
		ImageLoader2 asyncImageLoader= new ImageLoader2();
		// The listener writes straight to ivCountry because this screen has one image; a cached
		// Uri comes back at once and is set below.
		Uri cachedImage = asyncImageLoader.load(imgUrl, new ImageLoader2.ImageLoadListener() {
					@Override
					public void imageLoaded(Uri imgUri, String imgUrl) {
						ivCountry.setImageURI(imgUri);
					}
				});
		// 如果缓存中已存在该Uri，则直接设置给imageview
		if (cachedImage != null) {
			ivCountry.setImageURI(cachedImage);
		}
		LogUtil.logInfo("===initData===orderId:"+orderId);
		if(!TextUtils.isEmpty(orderId))
			requestGlobalOrderInfo(orderId);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/**
	 * 点击返回按钮时，关闭当前页面
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.top_bar_backBtn:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	public void requestGlobalOrderInfo(String orderId){
		SignedParamBuilder params = new SignedParamBuilder();
		params.put("reqTime", "" + System.currentTimeMillis());
		params.put("orderId", orderId);

		FormBody.Builder formBody = params.toFormBody();
		
		final Request request = new Request.Builder()
		.url("http://203.0.113.10:8090/cztsrv/api/cz/flow/global/263/order/get")
		.post(formBody.build())
		.build();
		HttpClientUtil.enqueue(request, new okhttp3.Callback() {

			@Override
			public void onFailure(Call arg0, IOException e) {
				// A failed request is only logged, so the screen keeps showing the intent values.
				LogUtil.logError("requestGlobalOrderInfo failed");
			}

			@Override
			public void onResponse(Call arg0, Response response) throws IOException {
				String result = "";
				result = response.body().string();
				LogUtil.logInfo("========requestGlobalOrderInfo========result:"+result);
				if(result ==null)return;
				if(result.equals("")) return;
				
				try {
					// getString and getJSONObject throw JSONException when a key is missing, so a
					// reply without code, rst or order ends in the catch and sends no message.
					JSONObject json =new JSONObject(result);
					String code = json.getString("code");
					JSONObject rst = json.getJSONObject("rst");

					if(code.equals("2000") && rst!=null){
						 
						JSONObject order = rst.getJSONObject("order");
						if(order != null){
							beginTime = order.getString("beginTime");
							endTime = order.getString("endTime");
							isActivation = order.getString("isAccess");
							// The fields are all set before the message is sent, so the handler
							// always sees a complete order.
							mHandler.sendEmptyMessage(NOTIFY_LOAD_DATA);
						}
						
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
			}
		});
		
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
				case NOTIFY_LOAD_DATA:
					tvActivationTime.setText(beginTime);
					tvFinishTime.setText(endTime);
					// day stays 0 when the order has ended or the dates fail to parse.
					int day = 0;
					String now = ToastUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
					try {
						int compareEnd = ToastUtil.compareTime(now,endTime);
						LogUtil.logInfo("===NOTIFY_LOAD_DATA====="+now+" "+beginTime+" "+endTime+" "+compareEnd);
						if(compareEnd < 0){//当前时间早于结束时间
							// Once the start time has passed, days count from now to the end;
							// before that, the whole span from start to end is shown, e.g. a plan
							// starting later whose dates are 7 days apart shows 7.
							day = ToastUtil.compareTime(now,beginTime)>=0?ToastUtil.daysBetween(now,endTime):ToastUtil.daysBetween(beginTime,endTime);
							if(isActivation.equals("1")){
								tvActivation.setText("已激活");
							}else{
								tvActivation.setText("未激活");
							}
						}else{
							
							// When now is not before the end time the order is shown as used, with
							// 0 days left.
							tvActivation.setText("已使用");
						}
						tvSurplus.setText(day+"天");
					} catch (ParseException e) {
						// A parse failure leaves the status and days-left fields untouched, though
						// both times are already shown.
						e.printStackTrace();
					}
					
					break;
			default:
				break;
			}
		}
	};
}
