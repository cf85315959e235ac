/*
 * Shows a phone bill's detail lines for the month passed in the "month" intent extra. initView
 * attaches an empty list to the adapter. When the application holds a user record, initData shows
 * a loading dialog and calls requestBillDetailList, which posts the signed userId, month and
 * reqTime. Results travel from the network callback to mHandler as LOADING_* messages, and only
 * the handler touches the dialog, billList and the adapter. Without a user record no request is
 * made and a toast is shown instead.
 */
package com.brimerex.safetyx.usercenter;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.brimerex.safetyx.MyApplication;
import com.brimerex.safetyx.R;
import com.brimerex.safetyx.adapter.PhoneBillDetailAdapter;
import com.brimerex.safetyx.bean.PhoneBillDetail;
import com.brimerex.safetyx.bean.account.OrderDetail;
import com.brimerex.safetyx.util.HttpClientUtil;
import com.brimerex.safetyx.util.LogUtil;
import com.brimerex.safetyx.util.SignedParamBuilder;
import com.brimerex.safetyx.util.ToastUtil;
import com.brimerex.safetyx.view.LoadingProgress;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class MyPhoneBillDetail extends Activity implements View.OnClickListener {

	/**
	 * DONE carries the bill list in msg.obj, CLOSE only hides the dialog, and FAIL hides it and
	 * shows a toast.
	 */
	private static final int LOADING_DATA_DONE = 1;
	private static final int LOADING_CLOSE = 2;
	private static final int LOADING_DATA_FAIL = 3;
	private Dialog loading;
	private ListView lvBillDetail;
	/**
	 * The adapter keeps this list, so rows appear only after items are appended to it and
	 * notifyDataSetChanged runs.
	 */
	private List<PhoneBillDetail> billList;
	private PhoneBillDetailAdapter billAdapter;
	private int userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_phone_bill_detail);
		initView();
		initData();
	}

	private void initView() {
		((ImageButton)findViewById(R.id.top_bar_backBtn)).setOnClickListener(this);
		((TextView)findViewById(R.id.top_bar_title)).setText(R.string.phone_bill_detail_title);
		lvBillDetail = (ListView)findViewById(R.id.lvBillDetail);
		billList = new ArrayList<PhoneBillDetail>();

		billAdapter = new PhoneBillDetailAdapter(this,billList);
		lvBillDetail.setAdapter(billAdapter);
	}

	private void initData() {
		// Read once here and handed to requestBillDetailList.
		String month = getIntent().getStringExtra("month");
		LogUtil.logInfo("===========================month:"+month);
		OrderDetail orderDetail = ((MyApplication) this.getApplication()).user;
		if(orderDetail!=null){
			//第一次刷新
			loading = new LoadingProgress(this,R.style.LoadDialog,"");
			loading.show();
			// userId is taken from the record's getKind() value.
			userId=orderDetail.getKind();
			requestBillDetailList(month);
		}else{
			ToastUtil.showToast(MyPhoneBillDetail.this, getString(R.string.submit_modify_password_network));
		}
	}

	public void requestBillDetailList(String month) {
		long timestamp = System.currentTimeMillis();
		SignedParamBuilder params = new SignedParamBuilder();
		params.put("reqTime", String.valueOf(timestamp));
		params.put("userId", ""+userId);
		// The month is sent exactly as the caller passed it.
		params.put("month", month);
		FormBody.Builder formBuilder = params.toFormBody();
		Request.Builder requestBuilder = new Request.Builder()
				.url("http://203.0.113.10:8090/cztsrv/api/cz/mobile/im/detaillist")
				.post(formBuilder.build());
		HttpClientUtil.enqueue(requestBuilder.build(), new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				mHandler.sendEmptyMessage(LOADING_DATA_FAIL);
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The dialog closes as soon as a response arrives. An empty body then returns
				// without a toast, leaving the list empty.
				mHandler.sendEmptyMessage(LOADING_CLOSE);
				String result = "";
				try {
					result = response.body().string();
					LogUtil.logInfo("============================result:"+result);
					if(result==null){
						return;
					}else if(result.equals("")){
						return;
					}
				} catch (IOException e) {
					e.printStackTrace();
					LogUtil.logError(e);
					return;
				}
				ResponseResult responseResult;
				try {
					// A JSON syntax error is reported as FAIL; closeLoading checks isShowing, so a
					// dialog that is already closed is left alone.
					responseResult = new Gson().fromJson(result,new TypeToken<ResponseResult>(){}.getType());
				} catch (JsonSyntaxException e) {
					mHandler.sendEmptyMessage(LOADING_DATA_FAIL);
					return;
				}
				String resultCode=responseResult.getCode();
				// Example: code "2000" with an rst whose "list" holds two items sends one DONE
				// message carrying both. Code "2000" with an empty list sends nothing further. Any
				// other code, or a missing rst, sends FAIL.
				if("2000".equals(resultCode) && responseResult.getRst()!=null){
					if(responseResult.getRst().getRstBillList().size()>0){
						mHandler.obtainMessage(LOADING_DATA_DONE, responseResult.getRst().getRstBillList()).sendToTarget();
					}
				}else{
					mHandler.sendEmptyMessage(LOADING_DATA_FAIL);
				}
			}
		});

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

	private void closeLoading(){
		if(loading.isShowing()){
			loading.cancel();
		}
	}
	
	/**
	 * Bound to the looper of the thread that constructs the activity, so list and dialog changes
	 * run there instead of in the network callback.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADING_DATA_DONE:
				billList.addAll((List<PhoneBillDetail>) msg.obj);
				billAdapter.notifyDataSetChanged();
				break;
			case LOADING_CLOSE:
				closeLoading();
				break;
			case LOADING_DATA_FAIL:
				closeLoading();
				ToastUtil.showToast(MyPhoneBillDetail.this,"数据加载失败");
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Gson fills these by field name, so the reply's keys must be "code", "msg" and "rst".
	 */
	class ResponseResult{
		private String code;
		private String msg;
		private Rstpackage rst;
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

	/**
	 * Holds rst's "list" array. Gson uses the field name here, not the getter names.
	 */
	class Rstpackage{
		List<PhoneBillDetail> list;

		public List<PhoneBillDetail> getRstBillList() {
			return list;
		}

		public void setRstBillList(List<PhoneBillDetail> list) {
			this.list = list;
		}
	}
}
