/*
 * Lists the global data offers for one country and opens the order screen for the one tapped.
 * initData reads countryId from the Intent, shows a loading dialog and posts a signed request. The
 * OkHttp callback parses the JSON with Gson into ResponseResult, stores its offers in plusList and
 * messages mHandler, which copies them on the main thread into taocanList, the list shared with
 * the adapter. Pull-to-refresh repeats the same request, and a tap passes the offer's id and name
 * to GlobalFlowSubmit.
 */
package com.brimerex.safetyx.detect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.brimerex.safetyx.MyApplication;
import com.brimerex.safetyx.R;
import com.brimerex.safetyx.bean.GlobalTaocanBean;
import com.brimerex.safetyx.bean.account.OrderDetail;
import com.brimerex.safetyx.util.HttpClientUtil;
import com.brimerex.safetyx.util.LogUtil;
import com.brimerex.safetyx.util.SignedParamBuilder;
import com.brimerex.safetyx.util.ToastUtil;
import com.brimerex.safetyx.view.LoadingProgress;
import com.brimerex.safetyx.view.ReleaseRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 环球流量套餐选择
 * 
 */
public class GlobalFlowTaocan extends Activity implements View.OnClickListener {
	
	private static final int LOADING_CLOSE = 2;
	private static final int LOADING_DATA_DONE = 1;
	private static final int LOADING_DATA_FAIL = 3;
	
	private ReleaseRefreshListView lvTaocan;
	private List<GlobalTaocanBean> taocanList;
	private GlobalFlowTaocanAdapter taocanAdapter;
	private int userId;
	private Dialog loading;
	private String countryId ;
	
	/**
	 * Created on the main thread, so its cases run on the main looper where the list and dialog
	 * can be touched.
	 */
	private  Handler mHandler =  new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case LOADING_DATA_DONE:
					LogUtil.logInfo("=============what LOADING_DATA_DONE================");
					// taocanList is cleared and refilled in place rather than replaced, because
					// the adapter holds this same list object; plusList is then set to null so the
					// next reply starts fresh.
					taocanList.clear();
					if(plusList != null && plusList.size() >0){
						taocanList.addAll(plusList);
						plusList.clear();
						plusList = null;
					}
					// A success with no offers still clears the list, leaving it empty.
					taocanAdapter.notifyDataSetChanged();
					lvTaocan.refreshComplete();
					lvTaocan.hideFooter();
					break;
				// Arrives before LOADING_DATA_DONE or LOADING_DATA_FAIL from the same response,
				// since both go to one looper in posting order.
				case LOADING_CLOSE:
					closeLoading();
					break;
				case LOADING_DATA_FAIL:
					closeLoading();
					lvTaocan.refreshComplete();
					ToastUtil.showToast(GlobalFlowTaocan.this,"数据加载失败");
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.global_flow_taocan);
		
		initView();
		initData();
	}
	
	private void initView(){
		((ImageButton)findViewById(R.id.top_bar_backBtn)).setOnClickListener(this);
		((TextView)findViewById(R.id.top_bar_title)).setText(getString(R.string.global_selected_taocan));
		
		lvTaocan = (ReleaseRefreshListView)findViewById(R.id.lvTaocan);
		taocanList = new ArrayList<GlobalTaocanBean>();
		taocanAdapter = new GlobalFlowTaocanAdapter(this, taocanList,lvTaocan);
		lvTaocan.setAdapter(taocanAdapter);
		
		OrderDetail user = ((MyApplication)getApplication()).user;
		if(user != null){
			userId = user.getKind();
		}else{
			ToastUtil.showToast(this, getString(R.string.submit_modify_password_network));
		}
	}
	
	private void initData(){
		countryId = getIntent().getStringExtra("countryId");
		LogUtil.logInfo("=====================countryId==================="+countryId);
		loading = new LoadingProgress(this,R.style.LoadDialog,"");
		loading.show();
		requesttaocanListOkHttp();
		
		lvTaocan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
				// Positions are shifted down by one before indexing taocanList, so position 0
				// opens nothing and position 3 opens entry 2.
				int newPosition = position-1;
				if(newPosition>=0){
					GlobalTaocanBean bean = taocanList.get(newPosition);
					LogUtil.logInfo("===============onItemClick===============:"+bean.getName());
					Intent intent=new Intent(GlobalFlowTaocan.this, GlobalFlowSubmit.class);
					// Both extras are sent as strings because GlobalFlowSubmit reads them with
					// getStringExtra.
					intent.putExtra("offerId",""+ bean.getOfferId());
					intent.putExtra("name",""+ bean.getName());
					startActivity(intent);
				}
				
			}
		});
		lvTaocan.setOnRefreshListener(new ReleaseRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				LogUtil.logInfo("=====================onRefresh===================");
				requesttaocanListOkHttp();
			}
		});
	}
	
	private  void requesttaocanListOkHttp() {
		
		long time = System.currentTimeMillis();
		
		SignedParamBuilder spb = new SignedParamBuilder();
		spb.put("reqTime", String.valueOf(time));
		spb.put("countryId",countryId);
		spb.put("deviceType","1");
		
		FormBody.Builder builder = spb.toFormBody();
		FormBody body = builder.build();
		
		String urlpath = "http://203.0.113.10:8090/cztsrv/api/cz/flow/global/prod/list";

		Request request = new Request.Builder().url(urlpath).post(body).build();
		
		HttpClientUtil.enqueue(request, new Callback() {
			
			@Override
			public void onFailure(Call arg0, IOException arg1) {
				mHandler.sendEmptyMessage(LOADING_DATA_FAIL);
			}			
			
			@Override
			public void onResponse(Call arg0, Response response) throws IOException {
				// Posted before the body is read, so the loading dialog closes for any reply,
				// successful or not.
				mHandler.sendEmptyMessage(LOADING_CLOSE);
				String result = "";
				try {
					result = response.body().string();
					LogUtil.logInfo("============================result:"+result);
					// An empty body posts only LOADING_CLOSE, so the list keeps its previous
					// contents and refreshComplete is not called.
					if(result!= null && !result.equals("")){
						Gson gson = new Gson();
						// Gson fills ResponseResult by matching the JSON keys code, offers and msg
						// to its fields.
						ResponseResult responseResult = gson.fromJson(result, new TypeToken<ResponseResult>(){}.getType());
						if("2000".equals(responseResult.getCode())){
							// plusList carries the offers from this worker thread to the handler,
							// which reads and clears it.
							plusList = responseResult.getOffers();							
							LogUtil.logInfo("===========requestRechargetaocanListOkHttp========plus.size:" +(plusList == null ? 0 : plusList.size()));
							lvTaocan.headerEnabled = true;
							mHandler.sendEmptyMessage(LOADING_DATA_DONE);
						}else{
							mHandler.sendEmptyMessage(LOADING_DATA_FAIL);
						}
						
					}
				} catch (IOException e) {
					e.printStackTrace();
					LogUtil.logError(e);
					mHandler.sendEmptyMessage(LOADING_DATA_FAIL);
				} catch (JsonSyntaxException e) {
					mHandler.sendEmptyMessage(LOADING_DATA_FAIL);
				}
			}
		});
		
	}
	class Rstpackage{
		List<GlobalTaocanBean> list;

		public List<GlobalTaocanBean> getRsttaocanList() {
			return list;
		}

		public void setRsttaocanList(List<GlobalTaocanBean> list) {
			this.list = list;
		}
		
	}
	
	/**
	 * Gson target for the list reply; only code and offers are read in this class.
	 */
	class ResponseResult{
		private String code;
		
		private List<GlobalTaocanBean> offers;
		private String msg;
	
		public List<GlobalTaocanBean> getOffers() {
			return offers;
		}

		public void setOffers(List<GlobalTaocanBean> offers) {
			this.offers = offers;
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
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_bar_backBtn:
				finish();
				break;
		}
		
	}
	/**
	 * Holds the newest parsed offers until LOADING_DATA_DONE copies them; null between replies.
	 */
	List<GlobalTaocanBean> plusList;
	
	/**
	 * Checking isShowing makes repeat calls harmless, for example when a refresh reply arrives
	 * after the dialog was already closed.
	 */
	private void closeLoading() {
		if(loading.isShowing())
			loading.cancel();
	}
}
