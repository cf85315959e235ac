/*
 * Shows one global data offer and turns the user's choices into an order for online payment. The
 * screen reads the offer id and title from the launching Intent, wires its views and posts a
 * signed request for the offer's details. The reply is parsed on an OkHttp worker thread into
 * taocanBean and handed to mHandler, which fills the views on the main thread. The user picks a
 * day count and an activation time in slide dialogs, which write straight into tvBuyDay and
 * tvActivationTime. The buy button reads those texts back in createOrder, and a successful reply
 * launches OnLinePay with the order number and amount.
 */
package com.brimerex.safetyx.detect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimerex.safetyx.MyApplication;
import com.brimerex.safetyx.R;
import com.brimerex.safetyx.bean.GlobalTaocanBean;
import com.brimerex.safetyx.bean.account.OrderDetail;
import com.brimerex.safetyx.bean.account.SettingsItem;
import com.brimerex.safetyx.util.HttpClientUtil;
import com.brimerex.safetyx.util.LogUtil;
import com.brimerex.safetyx.util.SignedParamBuilder;
import com.brimerex.safetyx.util.ToastUtil;
import com.brimerex.safetyx.widget.SlideSelectDialog;
import com.brimerex.safetyx.widget.SlideTimeDialog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 环球流量 提交订单
 * 
 */
public class GlobalFlowSubmit  extends Activity implements View.OnClickListener{

	/**
	 * Values for Message.what, posted by the network callbacks and the buy button and dispatched
	 * in mHandler.
	 */
	private static final int LOADING_DATA_DONE = 1;
	private static final int LOADING_DATA_FAIL = 3;
	private static final int FLOW_BUY_DONE = 4;
	private static final int FLOW_BUY_FAIL = 5;
	/**
	 * Placed in the payment extras under the key from when an order succeeds.
	 */
	public static final String FROM_VALUE = "GLOBAL_FROM_BUY";
	
	
	private LinearLayout llBuyDay; 
	private LinearLayout llActivationTime;
	private TextView tvArea;
	private TextView tvServerWay;
	private TextView tvFree;
	private TextView tvBuyDay;
	private TextView tvActivationTime;
	private TextView tvOrderTipDay;
	private TextView tvAttention;
	private Button btnTaocanBuy;
	/**
	 * Filled on the worker thread by the details request and null until a code 2000 reply is
	 * parsed; the buy button refuses to order while it is null.
	 */
	private GlobalTaocanBean taocanBean;
	private OrderDetail userInfo;
	/**
	 * Read from the application only when user is non-null, so a non-null userDevice also means
	 * userInfo was present when the screen opened; createOrder relies on that.
	 */
	private SettingsItem userDevice;
	private String offerId;
	private TextView tvFlowPackage;
	
	/**
	 * Built during field initialisation on the main thread, so the Handler binds to the main
	 * looper and every case below runs there; the OkHttp callbacks post here instead of touching
	 * views themselves.
	 */
	private  Handler mHandler =  new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case LOADING_DATA_DONE:
					if(taocanBean != null){
						tvArea.setText(taocanBean.getCountryName());
						tvServerWay.setText(taocanBean.getName());
						tvFree.setText(taocanBean.getCost()+"元/天");
						// Html.fromHtml collapses plain line breaks, so each CRLF is swapped for
						// <br/> to keep the description's line breaks.
						tvAttention.setText(Html.fromHtml(taocanBean.getDesc().replaceAll("\r\n", "<br/>")));
					}
					break;
				case LOADING_DATA_FAIL:
					ToastUtil.showToast(GlobalFlowSubmit.this, GlobalFlowSubmit.this.getString(R.string.loading_faile));
					break;
				case FLOW_BUY_DONE:
					Bundle orderData = msg.getData();
					Intent intent=new Intent(GlobalFlowSubmit.this, OnLinePay.class);
					intent.putExtras(orderData);
					startActivity(intent);
					break;
				case FLOW_BUY_FAIL:
					//提交订单购买失败信息处理
					String defaultMsg = GlobalFlowSubmit.this.getString(R.string.buy_fail);
					// Message.getData creates an empty Bundle when none was set, as with the empty
					// messages from the buy button or onFailure, so showMsg is then null and the
					// default text is shown.
					Bundle b = msg.getData();
					String showMsg = b.getString("msg");
					showMsg = TextUtils.isEmpty(showMsg) ? defaultMsg : showMsg;
					ToastUtil.showToast(GlobalFlowSubmit.this, showMsg);
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.global_flow_submit);
		
		initView();
		initData();
	}
	
	private void initView(){
		String name = getIntent().getStringExtra("name");
		((ImageButton)findViewById(R.id.top_bar_backBtn)).setOnClickListener(this);
		((TextView)findViewById(R.id.top_bar_title)).setText(name);
		
		llBuyDay = (LinearLayout)findViewById(R.id.llBuyDay);
		llActivationTime = (LinearLayout)findViewById(R.id.llActivationTime);
		tvArea = (TextView)findViewById(R.id.tvArea);
		tvServerWay = (TextView)findViewById(R.id.tvServerWay);
		tvFree = (TextView)findViewById(R.id.tvFree);
		tvBuyDay = (TextView)findViewById(R.id.tvBuyDay);
		tvActivationTime = (TextView)findViewById(R.id.tvActivationTime);
		tvOrderTipDay = (TextView)findViewById(R.id.tvOrderTipDay);
		tvAttention = (TextView)findViewById(R.id.tvAttention);
		btnTaocanBuy = (Button)findViewById(R.id.btnTaocanBuy);
		tvFlowPackage = (TextView)findViewById(R.id.tvFlowPackage);
		
		// When no user is in the application only a toast is shown; userDevice stays null, so the
		// buy button later reports failure instead of ordering.
		userInfo = ((MyApplication)getApplication()).user;
		if(userInfo == null){
			ToastUtil.showToast(this, getString(R.string.submit_modify_password_network));
		}else{
			userDevice = ((MyApplication)getApplication()).walletInfo;
		}
	}
	
	private void initData(){
		llActivationTime.setOnClickListener(this);
		llBuyDay.setOnClickListener(this);
		btnTaocanBuy.setOnClickListener(this);
		offerId = getIntent().getStringExtra("offerId");
		LogUtil.logInfo("=====================offerId==================="+offerId);
		// The request runs asynchronously, so taocanBean may still be null when the user first
		// taps buy.
		requesttaocanDetailOkHttp();
	}
	
	private void requesttaocanDetailOkHttp() {	
		long time = System.currentTimeMillis();
		
		SignedParamBuilder spb = new SignedParamBuilder();
		spb.put("reqTime", String.valueOf(time));
		spb.put("offerId",offerId);
		
		FormBody.Builder builder = spb.toFormBody();
		FormBody body = builder.build();
		
		String urlpath = "http://203.0.113.10:8090/cztsrv/api/cz/flow/global/offers/get";

		Request request = new Request.Builder().url(urlpath).post(body).build();
		
		HttpClientUtil.enqueue(request, new Callback() {

			@Override
			public void onResponse(Call arg0, Response response)
					throws IOException {
				//此方法为子线程回调，需要主线程回调用mHandler
				String result = "";
				try {
					result = response.body().string();
					LogUtil.logInfo("============================result:"+result);
					// An empty body posts no message and a JSONException is only logged, so in
					// those cases the views keep their layout defaults and no toast appears.
					if(result!= null && !result.equals("")){
						JSONObject jo = new JSONObject(result);									
						// Any code other than 2000 is reported as a load failure; getString throws
						// JSONException if code is absent, which lands in the catch below.
						if(jo.getString("code").equals("2000")){
							taocanBean = new GlobalTaocanBean();
							JSONObject json = jo.getJSONObject("rst");
							taocanBean.setCountryId(json.getInt("countryId"));
							taocanBean.setCountryName(json.getString("countryName"));
							taocanBean.setDesc(json.getString("desc"));
							taocanBean.setDays(json.getInt("days"));
							taocanBean.setName(json.getString("name"));
							// cost arrives as a JSON number and is narrowed to float; mHandler
							// shows it with the per-day suffix.
							taocanBean.setCost(((float)json.getDouble("cost")));
							taocanBean.setOfferId(json.getInt("offerId"));
							// The view update is posted only after all seven fields have been set.
							mHandler.sendEmptyMessage(LOADING_DATA_DONE);
						}else{
							mHandler.sendEmptyMessage(LOADING_DATA_FAIL);
						}
					}					
				} catch (IOException e) {
					e.printStackTrace();
					LogUtil.logError(e);
				} catch(JSONException je){
					je.printStackTrace();  
					LogUtil.logError(je);
				}
			}
			
			@Override
			public void onFailure(Call arg0, IOException arg1) {
				//此方法为子线程回调，需要主线程回调用mHandler
				mHandler.sendEmptyMessage(LOADING_DATA_FAIL);
			}
		});
		
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_bar_backBtn:
				finish();
				break;
			case R.id.llBuyDay://选购包天
				showBuyDayList("baotian");
				break;
			case R.id.llActivationTime://设置启用时间
				SlideTimeDialog slideTimeDialog = new SlideTimeDialog(GlobalFlowSubmit.this, R.style.slide_time_dialog_theme);
				slideTimeDialog.setTitle("设置激活时间");
				slideTimeDialog.setOnTimeSelectListener(new SlideTimeDialog.OnTimeSelectListener() {
					
					@Override
					public void onSelectTime(int year, int monthOfYear, int day, int hour, int minute) {
						// Builds the text later sent as startTime: %02d pads month, day, hour and
						// minute to two digits and seconds are fixed at 00, so hour 9 and minute 5
						// give 09:05:00; monthOfYear is written as received, with no offset added.
						tvActivationTime.setText(year+"-"+String.format("%02d", monthOfYear)+"-"+String.format("%02d", day)+" "+String.format("%02d", hour)+":"+String.format("%02d", minute) + ":00");
					}
				});
				slideTimeDialog.show();
				break;
			case R.id.btnTaocanBuy://确认选购
				// Either value missing sends an empty FLOW_BUY_FAIL message, which shows the
				// default buy-failure text.
				if(userDevice == null || taocanBean == null){
					LogUtil.logInfo("=====btnTaocanBuy====userDevice:"+userDevice+"===taocanBean:"+taocanBean);
					mHandler.sendEmptyMessage(FLOW_BUY_FAIL);
				}else{
					createOrder();
				}
				break;
		}
		
	}
	/**
	 * Returns the choices for a slide dialog: for baotian, 99 strings from 1天 to 99天, with entry
	 * i-1 holding day i; the other two types return the same fixed list, and any other type
	 * returns null.
	 */
	private String[] getTaocanArr(String taocanType){
		String[] strArr = null;
		if(taocanType.equals("baotian")){
			strArr = new String[99];
			for (int i = 1; i < 100; i++) {
				strArr[i-1] = i+"天";
			}
		}else if(taocanType.equals("baizhao")){
			strArr = new String[]{"5M/1元","50M/5元","100M/10元","500M/40元","2000M/100元"};
		}else if(taocanType.equals("chuxiao")){
			strArr = new String[]{"5M/1元","50M/5元","100M/10元","500M/40元","2000M/100元"};
		}
		return strArr;
	}
	
	private void showBuyDayList(final String taocanType){
		SlideSelectDialog slideSelectDialog = new SlideSelectDialog(GlobalFlowSubmit.this, R.style.slide_time_dialog_theme,getTaocanArr(taocanType));
		slideSelectDialog.setTitle("时效选择");
		slideSelectDialog.setOnSelectListener(new SlideSelectDialog.OnSelectListener() {
			@Override
			public void onSelectTime(int index, String item) {
				// Any type other than baotian writes into tvFlowPackage.
				if(taocanType.equals("baotian")){
					tvBuyDay.setText(item);
				}else{
					tvFlowPackage.setText(item);
				}
			}
		});
		slideSelectDialog.show();
	}
	
	
	/**
	 * The caller has checked that userDevice and taocanBean are non-null; userInfo is non-null
	 * because userDevice is only set alongside it.
	 */
	private void createOrder(){
		long time = System.currentTimeMillis();
		
		SignedParamBuilder spb = new SignedParamBuilder();
		spb.put("reqTime", String.valueOf(time));
		spb.put("userId",""+userInfo.getKind());
		spb.put("userName",""+userInfo.getLabel());
		spb.put("mobile",userInfo.getValue());
		String day = tvBuyDay.getText().toString();
		// face is the day text without its last character, so 15天 is sent as 15; this expects
		// tvBuyDay to hold a dialog choice ending in 天.
		spb.put("face",day.substring(0, day.length()-1));
		spb.put("pkgId",""+taocanBean.getOfferId());
		spb.put("pkgName", taocanBean.getName());
		// startTime is sent exactly as displayed, in the format set by the time dialog.
		spb.put("startTime",tvActivationTime.getText().toString());
		spb.put("deviceSn",userDevice.getName());
		spb.put("puk",userDevice.getCode());
		
		FormBody.Builder builder = spb.toFormBody();
		FormBody body = builder.build();
		
		String urlpath = "http://203.0.113.10:8090/cztsrv/api/cz/mobile/globalflow/add";

		Request request = new Request.Builder().url(urlpath).post(body).build();
		
		HttpClientUtil.enqueue(request, new Callback() {

			@Override
			public void onResponse(Call arg0, Response response)
					throws IOException {
				//此方法为子线程回调，需要主线程回调用mHandler
				String result = "";
				try {
					result = response.body().string();
					LogUtil.logInfo("===createOrder====result:"+result);
					if(result!= null && !result.equals("")){
						JSONObject jo = new JSONObject(result);	
						Message msg;
						if(jo.getString("code").equals("2000")){//success
							// On success rst holds the order number and amount the sum to pay,
							// both read as strings.
							String orderNumber = jo.getString("rst");
							String payMoney = jo.getString("amount");
							LogUtil.logInfo("======amount:"+payMoney);
							msg = new Message();
							Bundle b = new Bundle();
							b.putString("orderNumber", orderNumber);
							b.putString("payMoney", payMoney);
							b.putString("from", FROM_VALUE);
							// The device name goes to the payment screen under iccid, the same
							// value sent as deviceSn in the request.
							b.putString("iccid", userDevice.getName());
							msg.setData(b);
							msg.what = FLOW_BUY_DONE;
							mHandler.sendMessage(msg);
						}else{//buy fail
							msg = new Message();
							msg.what = FLOW_BUY_FAIL;
							Bundle b = new Bundle();
							// The server's msg is forwarded for the toast; if it is empty,
							// mHandler falls back to the default text.
							b.putString("msg", jo.getString("msg"));
							msg.setData(b);
							mHandler.sendMessage(msg);
						}
					}					
				} catch (IOException e) {
					e.printStackTrace();
					LogUtil.logError(e);
				} catch(JSONException je){
					je.printStackTrace();  
					LogUtil.logError(je);
				}
			}
			
			@Override
			public void onFailure(Call arg0, IOException arg1) {
				//此方法为子线程回调，需要主线程回调用mHandler
				mHandler.sendEmptyMessage(FLOW_BUY_FAIL);
			}
		});
		
	}
}
