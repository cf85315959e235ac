/*
 * Lets a user choose a phone number (saved, typed or picked from contacts) and a mobile data
 * package, then creates an order on a remote server and opens OnLinePay to pay for it. A valid
 * number triggers requestFlowList. Its callback fills the FlowPayListAdapter grid and, through
 * MYHandler, shows or hides the unsupported-number tip or reloads the generic list. The adapter
 * and this activity share the selection through static fields: a tapped cell writes payFlowID and
 * the prices, and inputMobileFlag decides whether cells are enabled. The charge button checks the
 * number, the selection and the login, then posts a signed order that callBackOrder's handler
 * turns into the payment screen.
 */
package com.brimerex.safetyx.detect;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brimerex.safetyx.BaseActivity;
import com.brimerex.safetyx.MyApplication;
import com.brimerex.safetyx.R;
import com.brimerex.safetyx.bean.account.OrderDetail;
import com.brimerex.safetyx.util.JsonUtils;
import com.brimerex.safetyx.util.LogUtil;
import com.brimerex.safetyx.util.SignedParamBuilder;
import com.brimerex.safetyx.util.ToastUtil;
import com.elrator.core.HttpConnect;
import com.elrator.core.HttpConnect.HttpCallBack;

import java.util.ArrayList;
import java.util.List;

public class FlowDataPayActivity extends BaseActivity implements View.OnClickListener{
	
	private static final int CLOSE_DIALOG = 2;
	
	/**
	 * What-values that the list callback posts to MYHandler to update the tip or to request the
	 * generic list.
	 */
	public static final int NOTIFY_NOT_FIND_PRODUCT = 52;
	public static final int NOTIFY_DEFAULT_NUMBER_LOAD_AGAIN = 53;
	public static final int NOTIFY_FIND_PRODUCT = 54;
	
	/**
	 * Request code that onActivityResult matches to recognise the contact picker's result.
	 */
	static final int PICK_CONTACT = 1008;
	static final int TAG_PRIVILEGE = 2;
	
	TextView 	phone_charge_tip,lable;
	Button 		phone_charge_btn;
	EditText 	mPhoneNumber;
	String 		chargePhone;
	Button  	mMoneyNumberBtn;
	
	TextView 	discountText;
	String 		productId;
	
	HttpCallBack 	callBackOrderResult;
	/**
	 * Static so FlowPayListAdapter can write the chosen package id and prices. They outlive any
	 * one instance of this activity, which is why initData clears payFlowID and inputMobileFlag.
	 */
	public static String payFlowID = "";
	public static String payMoneyPrice="";
	public static String realitePayMoney = "";
	/**
	 * Set only after a non-empty list has been loaded for a specific number. The adapter reads it
	 * to enable cells, and the charge button refuses to order without it.
	 */
	public static boolean inputMobileFlag = false;
	
	List<FlowBean> flowList;
	
	
	private List<FlowBean> rechargeListNum;
	private FlowPayListAdapter flowAdapter;
	
	private GridView gvFlow;
	
	/**
	 * Built when the activity is instantiated on the main thread, so it uses the main looper and
	 * handleMessage runs there.
	 */
	MYHandler mHandler = new MYHandler(); 	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flow_data_pay_main);
		findView();
		initData();
	}
	
	private void findView(){
		lable =(TextView)findViewById(R.id.top_bar_title);
		phone_charge_tip=(TextView)findViewById(R.id.phone_charge_tip);
		findViewById(R.id.phone_charge_contact_button).setOnClickListener(this);
		mPhoneNumber = (EditText) findViewById(R.id.phone_charge_edittext);
		phone_charge_btn=(Button)findViewById(R.id.phone_charge_btn);
		phone_charge_btn.setOnClickListener(this);
		
		gvFlow = (GridView)findViewById(R.id.gvFlow);
	}
	
	private void initData(){
		lable.setText("流量充值"); 
		// The grid stays disabled until a list for a number with packages arrives.
		gvFlow.setEnabled(false);
		findViewById(R.id.top_bar_backBtn).setOnClickListener(this);
		// The saved number is filled in before the watcher is attached, so the prefill does not
		// also fire afterTextChanged and send a second request.
		mPhoneNumber.setText(ToastUtil.getSavedPhone(FlowDataPayActivity.this));
		mPhoneNumber.addTextChangedListener(mTextWatcher);
		mPhoneNumber.setOnClickListener(this);
		// The adapter starts with a null list, so its getCount returns 0 until setflowList is
		// called.
		flowAdapter=new FlowPayListAdapter(FlowDataPayActivity.this, null,phone_charge_btn);
		gvFlow.setAdapter(flowAdapter);
		
		
		// Only dashes are stripped here, so a saved value written with dashes still validates as
		// plain digits.
		String sourcePhone=mPhoneNumber.getText().toString().trim().replaceAll("-", "");
		inputMobileFlag = false;
		payFlowID = "";
		// A valid saved number loads its own list and sets defaulPhoneAndFirstIn, so an empty
		// result falls back once to the generic list. Otherwise the generic list is shown with its
		// cells disabled.
		if(ToastUtil.isValidPhone(sourcePhone)){
			defaulPhoneAndFirstIn = true;
			requestFlowList(sourcePhone);
		}else{
			defaulPhoneAndFirstIn = false;
			requestFlowList("");
		}
		
	}
	
	/**
	 * With an empty mobile the request leaves out the mobile parameter. Its result then only fills
	 * the grid and leaves inputMobileFlag and the tip unchanged.
	 */
	private void requestFlowList(final String mobile) {
		if(!ToastUtil.isNetworkAvailable(this)){
			ToastUtil.showToast(FlowDataPayActivity.this, getString(R.string.submit_modify_password_network));
		}else{
			HttpCallBack callBack=new HttpCallBack(){
				@Override
				public void result(String result) {
					LogUtil.logInfo("==========result:"+result);
					if(JsonUtils.parseJsonObject(result)!=null){
						ResponseResult responseResult = new Gson().fromJson(result,new TypeToken<ResponseResult>(){}.getType());
						
						// Only code "2000" is read as a package list; any other code shows the
						// server's message. A null rst becomes an empty list so that size() can be
						// called.
						if (responseResult.getCode().equals("2000") )
						{
							rechargeListNum = responseResult.getRst() != null ? responseResult.getRst() : new ArrayList<FlowBean>();
							LogUtil.logInfo("==========rechargeListNum:"+String.valueOf(rechargeListNum)+"==rechargeListNum.size:"+rechargeListNum.size());
							
							// For a specific number, an empty list shows the unsupported tip and
							// returns before the grid is replaced, so the previous cells stay. On
							// the first load of the saved number it also queues a reload of the
							// generic list. A non-empty list enables the grid and sets
							// inputMobileFlag so the cells become selectable.
							if (!mobile.equals("")) {
								if (rechargeListNum.size() <= 0) {
									mHandler.sendEmptyMessage(NOTIFY_NOT_FIND_PRODUCT);
									if (defaulPhoneAndFirstIn) {
										defaulPhoneAndFirstIn = false;
										mHandler.sendEmptyMessage(NOTIFY_DEFAULT_NUMBER_LOAD_AGAIN);
									}
									return;
								}else {
									mHandler.sendEmptyMessage(NOTIFY_FIND_PRODUCT);
									gvFlow.setEnabled(true);
									inputMobileFlag = true;
								} 
							}
							
							// Cleared after any applied list, so a later empty result for a typed
							// number does not trigger the generic reload.
							defaulPhoneAndFirstIn = false;
							flowAdapter.setflowList(rechargeListNum);
							flowAdapter.notifyDataSetChanged();
						}else {
							ToastUtil.showToast(FlowDataPayActivity.this, responseResult.getMsg());
						}
						
					}else{
						ToastUtil.showToast(FlowDataPayActivity.this,"返回结果异常");
					}
				}
				
			};
			long reqTime=System.currentTimeMillis();

			SignedParamBuilder builder =new SignedParamBuilder();
			builder.put("reqTime", String.valueOf(reqTime));
			if (!mobile.equals("")) { 
				builder.put("mobile", mobile);
			}
			
			HttpConnect.apacheConPost("http://203.0.113.10:8090/cztsrv/api/cz/mobile/flow/selection",FlowDataPayActivity.this,builder.toSignedPairs(),"充值","正在正加载!",callBack,"utf-8");
		}
	}
	
	
	/**
	 * Only builds the response handler for the order request. onClick calls it before each post,
	 * so callBackOrderResult is set when it is passed to apacheConPost.
	 */
	public void callBackOrder(){
		
		callBackOrderResult = new HttpCallBack(){
			@Override
			public void result(String result) {
				if(JsonUtils.parseJsonObject(result)!=null){
					LogUtil.logInfo("========callBackOrderResult========result:"+result);
					ResponseResultOrder response = new Gson().fromJson(result, new TypeToken<ResponseResultOrder>(){}.getType());
					if(response.getCode().equals("2000")){
						// The order number comes from rst. The server's amount is preferred, and
						// realitePayMoney, which the adapter computed when a cell was tapped, is
						// used when that amount is null or empty.
						if(!payFlowID.equals("")){
							Intent it=new Intent(FlowDataPayActivity.this,OnLinePay.class);
							Bundle bundle=new Bundle();
							bundle.putString("orderNumber",response.getRst());
							if (response.getAmount() == null || response.getAmount().equals("")) {
								bundle.putString("payMoney",realitePayMoney);
							}else {
								bundle.putString("payMoney",response.getAmount());
							}
							bundle.putString("mobile", chargePhone);
							it.putExtras(bundle);
							startActivity(it);
							
						}else{
							System.out.println("===========payFlowID:"+payFlowID);
						}
						
					}else{
						ToastUtil.showToast(FlowDataPayActivity.this, response.getMsg());
					}
				}else{
					ToastUtil.showToast(FlowDataPayActivity.this,"返回结果异常");
				}
			}
			
		};
		
	}
 
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.phone_charge_contact_button:
			// Opens the contacts picker; its result comes back to onActivityResult under
			// PICK_CONTACT.
			Intent intent = new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);                                                                             
            startActivityForResult(intent,PICK_CONTACT);
			break;
		case R.id.phone_charge_btn:
			callBackOrder();
			chargePhone=mPhoneNumber.getText().toString().trim();
			// Removes both dashes and spaces, unlike initData, which strips only dashes.
			chargePhone=chargePhone.replaceAll("[- ]","");
			if(ToastUtil.isValidPhone(chargePhone)){
				// Both a chosen package and a list loaded for a number are required. Editing the
				// number after choosing a package clears inputMobileFlag, so ordering is blocked
				// until a new list loads.
				if(payFlowID.equals("")|| !inputMobileFlag){
					ToastUtil.showToast(FlowDataPayActivity.this,"请选择充值流量！");
				}else{		
					// The logged-in user comes from MyApplication.user. Its kind is sent as userId
					// and its label as userName.
					OrderDetail user=((MyApplication)getApplication()).user;
					if(user==null){
						ToastUtil.showToast(FlowDataPayActivity.this,"请先登录！！");
					}else{
						Log.i("dev_info","==phonePayActivity==="+user.getKind()+"=="+user.getValue());
						long reqTime=System.currentTimeMillis();
						
						SignedParamBuilder builder =new SignedParamBuilder();
						builder.put("reqTime", ""+reqTime);
						builder.put("userId", ""+user.getKind());
						String name = user.getLabel(); 
						// A null or empty label is replaced by a fixed placeholder name so that
						// userName is never blank.
						if (name == null || name.equals("")) {
							name = "nuknown";
						} 
						builder.put("userName", name);
						builder.put("mobile", ""+chargePhone);
						builder.put("amount", "1");
						builder.put("pkgId", payFlowID);
						HttpConnect.apacheConPost("http://203.0.113.10:8090/cztsrv/api/cz/mobile/flow/add",
								FlowDataPayActivity.this,builder.toSignedPairs(),"创建订单","正在购买流量",callBackOrderResult,"utf-8");
					}
					
				}
				
			}else{
				ToastUtil.showToast(FlowDataPayActivity.this,"手机号码有误,请重新输入！");
			}
			
			break;
		case R.id.top_bar_backBtn:
			finish();
			break;
		case R.id.phone_charge_edittext:
			// Tapping a field that already holds a full-length number clears it for re-entry.
			// inputMobileFlag is cleared before the refresh so the cells redraw as disabled.
			if (mPhoneNumber.getText().length() >= 11) {
				inputMobileFlag = false;
				mPhoneNumber.setText("");
				phone_charge_tip.setVisibility(View.GONE);
				flowAdapter.notifyDataSetChanged();  
			}
			break;
		}
	}
	 

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == PICK_CONTACT){
			if(resultCode == RESULT_OK){
				// Reads the picked contact's id, queries its phone rows by contact_id and puts the
				// first number into the field. The watcher then strips separators, so a number
				// stored as "NNN NNNN NNNN" becomes 11 digits and triggers a package request.
				Uri contactData = data.getData();
		        if(contactData != null) {
			        ContentResolver cr = getContentResolver();
			        Cursor cursor = cr.query(contactData, null, null, null, null);
			        while (cursor.moveToNext()) {
			        	String contactId = cursor.getString(cursor.getColumnIndex(Contacts.Data._ID));
			            Cursor phone = cr.query(Phone.CONTENT_URI, null, "contact_id="+ contactId, null, null);
			            if (phone.moveToNext()) {
			                String number = phone.getString(phone.getColumnIndex(Phone.NUMBER));
			                System.out.println("number=" + number);
			                mPhoneNumber.setText(number);
			                
			            }
			        }
			        cursor.close();
			    }
					
			}else{
				LogUtil.logInfo("===取联系人失败======");
				
			}
		}
		
	}
	
		/**
		 * Set only when initData requests the saved number's list. An empty result for that number
		 * then reloads the generic list once.
		 */
		private boolean defaulPhoneAndFirstIn = false;
	
	
		/**
		 * A request is sent each time the cleaned text is exactly 11 characters long. Any other
		 * length hides the tip, disables selection and repaints the grid.
		 */
		TextWatcher mTextWatcher = new TextWatcher() {
			private CharSequence tempPhone;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				tempPhone = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// tempPhone holds the text from onTextChanged, which runs before afterTextChanged
				// for the same edit.
				String iphone=tempPhone.toString().trim().replaceAll("[- ]", "");
			
				if(iphone.length() == 11){
			 
					if(!ToastUtil.isValidPhone(iphone)){
						productId = "";
						ToastUtil.showToast(FlowDataPayActivity.this, "手机号码有误,请重新输入！");
					}else{ 
						requestFlowList(iphone);
					}  
				}else{ 
					phone_charge_tip.setVisibility(View.GONE);
					inputMobileFlag = false;
					flowAdapter.notifyDataSetChanged();
				}
			}
		};

	/**
	 * Gson target for the order response: rst carries the order number, and amount, when present,
	 * the payable amount.
	 */
	class ResponseResultOrder{
	
		private String code;
		private String msg;
		private String rst;
		private String amount;
		
		public String getAmount() {
			return amount;
		}
		public void setAmount(String amount) {
			this.amount = amount;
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
		public String getRst() {
			return rst;
		}
		public void setRst(String rst) {
			this.rst = rst;
		}
		
		
	}
	
	/**
	 * One package from the list response. face is shown with an "M" suffix, while price and
	 * discount give the payable amount, and a discount above 0 also shows the discount badge.
	 */
	class FlowBean{
		
	   float price;
	   String id;
	   String face;
	   float discount;
	
		public float getPrice() {
			return price;
		}
		public void setPrice(float price) {
			this.price = price;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getFace() {
			return face;
		}
		public void setFace(String face) {
			this.face = face;
		}
		public float getDiscount() {
			return discount;
		}
		public void setDiscount(float discount) {
			this.discount = discount;
		}
	} 
	
	/**
	 * Gson target for the package list response, where rst holds the packages.
	 */
	public class ResponseResult {
		String code;
		String msg;
		List<FlowBean> rst;
		public List<FlowBean> getRst() {
			return rst;
		}
		public void setRst(List<FlowBean> rst) {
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
		};
		
		
	}
	
	/**
	 * Divides the parsed value by 100, so "1250" gives 12.5. Returns 0 when parsing throws.
	 */
	private float strToFloat(String numstring) {

		float fl = 0f;
		try {
			fl = new Float(numstring) / 100;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fl;
	}
	
	@SuppressLint("HandlerLeak")
	class MYHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NOTIFY_NOT_FIND_PRODUCT :
				phone_charge_tip.setVisibility(View.VISIBLE);
				phone_charge_tip.setText("暂不支持该号码");
				break;
			case NOTIFY_DEFAULT_NUMBER_LOAD_AGAIN :
				requestFlowList("");
				break;
			case NOTIFY_FIND_PRODUCT :
				phone_charge_tip.setVisibility(View.GONE);
				break;
			case CLOSE_DIALOG :
				closeProgressDialog();
				break;
			}
		}
	}
}
