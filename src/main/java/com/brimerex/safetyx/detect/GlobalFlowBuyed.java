/*
 * Shows the signed-in user's purchased global data plans as a paged list with pull-to-refresh and
 * load-more at the bottom. Every load goes through requestbuyedListOkHttp, which posts a signed
 * page request. The OkHttp callback parses the reply on a background thread, parks the new page in
 * plusBuyedList and messages mHandler, which merges it into buyedList on the main thread.
 * pageindex is shared by both sides: it is set before each request, read by the handler to choose
 * between replacing and appending, and rebuilt from the list size after a failure. Tapping a row
 * opens GlobalFlowBuyedDetail with that order's id, title and image address.
 */
package com.brimerex.safetyx.detect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.brimerex.safetyx.MyApplication;
import com.brimerex.safetyx.R;
import com.brimerex.safetyx.bean.GlobalTaocanBean;
import com.brimerex.safetyx.util.AppConfig;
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
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 全球流量卡 已购买
 */
public class GlobalFlowBuyed extends Activity implements View.OnClickListener {
	/**
	 * In this class the list's headerEnabled flag is set to mean that the last page has been
	 * reached, and footerEnabled to mean that the bottom row is visible; together they decide when
	 * load-more may run.
	 */
	private ReleaseRefreshListView lvBuyed;
	private Dialog loading;
	private int userId;
	/**
	 * buyedList is the adapter's own backing list; plusBuyedList carries one freshly parsed page
	 * from the network callback to mHandler and is nulled once merged.
	 */
	private List<GlobalTaocanBean>  buyedList,plusBuyedList;
	private GlobalFlowBuyedAdapter buyedAdapter;
	/**
	 * One-based page last requested; it moves before each request and is recomputed from the row
	 * count after a failure.
	 */
	private int pageindex = 0;
	private boolean mRefresh;
	private static final int LOADING_DATA_DONE = 1;
	private static final int LOADING_CLOSE = 2;
	private static final int LOADING_DATA_FAIL = 3;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.global_flow_buyed);
		initView();
		initData();
	}
	private void initView() {
		ImageButton leftmost_Btn = (ImageButton) findViewById(R.id.top_bar_backBtn);
		leftmost_Btn.setOnClickListener(this);
		
		TextView lable = (TextView) findViewById(R.id.top_bar_title);
		lable.setText(getString(R.string.title_global_buyed));
		
		lvBuyed = (ReleaseRefreshListView)this.findViewById(R.id.lvBuyed);
		buyedList = new ArrayList<GlobalTaocanBean>();
		buyedAdapter = new GlobalFlowBuyedAdapter(this, buyedList,lvBuyed);
		lvBuyed.setAdapter(buyedAdapter);
	}
	
	private void initData() {
		MyApplication app = (MyApplication)this.getApplication();
		// Without a logged-in user the screen closes at once, because every request reads the user
		// id from the application object.
		if(app.user == null){
			ToastUtil.showToast(this, this.getString(R.string.submit_modify_password_network));
			finish();
		}else{
			userId = app.user.getKind();
			requestbuyedListOkHttp(true);
		}

		// The request is asynchronous, so its reply reaches mHandler after the dialog is shown;
		// the LOADING_CLOSE or LOADING_DATA_FAIL message closes it.
		loading = new LoadingProgress(this, R.style.LoadDialog, "");
		loading.show();
		
		
		// 下拉刷新
		lvBuyed.setOnRefreshListener(new ReleaseRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				LogUtil.logInfo("====onRefresh=============");
				requestbuyedListOkHttp(true);
			}
		});
		
		lvBuyed.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(!lvBuyed.getIsLoading()){
					// The next page loads only when no load is running, the last row is visible,
					// more pages remain and the scroll has come to rest.
					if (lvBuyed.footerEnabled && !lvBuyed.headerEnabled && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						lvBuyed.showFooter();
						requestbuyedListOkHttp(false);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Recomputed on every scroll, so it is true only while the final item is on
				// screen, e.g. first 12 + visible 8 == total 20.
				lvBuyed.footerEnabled = false;
				// 滚动到最后一行
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                	lvBuyed.footerEnabled = true;
                }
			}
			
		});
		
		lvBuyed.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is ignored and position n maps to buyedList item n-1, so list
				// positions run one ahead of the data.
				if(position!=0){
					GlobalTaocanBean bean = buyedList.get(position-1);
					LogUtil.logInfo("========startTime:"+bean.getStartDateBack()+"===position:"+position);
					
					Intent intent = new Intent(GlobalFlowBuyed.this,GlobalFlowBuyedDetail.class);
					intent.putExtra("orderId", bean.getSrcOrder());
					intent.putExtra("countryName", bean.getCountryName() + " (" + bean.getDays() + "天)");
					intent.putExtra("imgUrl",    bean.getCountryBase() + bean.getCountryUrl());
					startActivity(intent);
				}
			}
		});
	}
	List<GlobalTaocanBean> plusList ;
	/** 
	 * 请求已购买列表：refresh 为 true 时从第一页加载，否则加载下一页
	 */
	private void requestbuyedListOkHttp(boolean refresh)
	{
		// A refresh restarts at page 1, while load-more advances pageindex before the reply
		// arrives, so both the handler and the failure path see the page that was requested.
		if(refresh){
			pageindex = 1;
		}else{
			pageindex ++;
		}
		
		long time = System.currentTimeMillis();
		SignedParamBuilder params = new SignedParamBuilder();
		params.put("reqTime", String.valueOf(time));
		params.put("userId", ((MyApplication)this.getApplication()).user.getKind()+"");
		params.put("p", pageindex+"");
		params.put("each", AppConfig.pageSize+"");

		FormBody.Builder formBody = params.toFormBody();
		
		final Request request = new Request.Builder()
		.url("http://203.0.113.10:8090/cztsrv/api/cz/flow/global/offers/list")
		.post(formBody.build())
		.build();
		
		HttpClientUtil.enqueue(request, new okhttp3.Callback() {

			@Override
			public void onFailure(Call arg0, IOException e) {
				mHandler.sendEmptyMessage(LOADING_DATA_FAIL);
			}

			@Override
			public void onResponse(Call arg0, Response response) throws IOException {
				// The dialog is closed as soon as any response arrives, before the body is read or
				// checked.
				mHandler.sendEmptyMessage(LOADING_CLOSE);
				String result = "";
				try{
					result = response.body().string();
					LogUtil.logInfo("========requestbuyedListOkHttp=======result:"+result);
					// An empty body ends here without a DONE or FAIL message, so the rows and
					// footer stay as they are.
					if(result ==null)return;
					if(result.equals("")) return;
				}catch(IOException e1){
					e1.printStackTrace();
					LogUtil.logError(e1);
					mHandler.sendEmptyMessage(LOADING_DATA_FAIL);
					return;
				}
				Gson gson = new Gson();
				ResponseResult mRst;
				try {
					mRst = gson.fromJson(result, 
							new TypeToken<ResponseResult>(){}.getType());
				} catch (JsonSyntaxException e) {
					mHandler.sendEmptyMessage(LOADING_DATA_FAIL);
					return;
				}

				// Only the code string "2000" counts as success; any other code takes the failure
				// path.
				if("2000".equals(mRst.getCode())){
					
					Rstpackage rst = mRst.getRst();
					if(rst!=null){
						if(rst.getRstbuyedList() != null){
							plusBuyedList = rst.getRstbuyedList();
						}
					}else{
						// A missing rst is replaced by an empty one so that num reads as 0 below.
						rst = new Rstpackage();
					}

					// Page count, e.g. num 25 with pageSize 10 gives ceil(2.5) = 3, so after page
					// 3 headerEnabled turns true and scrolling stops asking for more; with num 0
					// the total is 0 and page 1 already counts as the last.
					int total = (int) Math.ceil(rst.getNum() / Double.valueOf(AppConfig.pageSize));
					lvBuyed.headerEnabled = pageindex >= total;
					
					Message msg = new Message();
					msg.arg1 = rst.getNum();
					msg.what = LOADING_DATA_DONE;
					mHandler.sendMessage(msg);
				}else{
					mHandler.sendEmptyMessage(LOADING_DATA_FAIL);
				}
			}
		});
	}

	/**
	 * Gson target for the rst object; Gson fills fields by their names, so the JSON keys must be
	 * num and list.
	 */
	class Rstpackage {
		private int num;
		private List<GlobalTaocanBean> list;
		public int getNum(){
			return num;
		}
		public void setNum(int num){
			this.num = num;
		}
		public List<GlobalTaocanBean> getRstbuyedList() {
			return list;
		}
		public void setRstbuyedList(List<GlobalTaocanBean> rstbuyedList) {
			this.list = rstbuyedList;
		}
	}
	
	/**
	 * Gson target for the whole reply, holding code, msg and the rst payload.
	 */
	class ResponseResult {
		private String code;
		private String msg;
		private Rstpackage rst;
		public Rstpackage getRst(){
			return rst;
		}
		public void setRst(Rstpackage rst){
			this.rst = rst;
		}
		
		public String getCode(){
			return code;
		}
		public void setCode(String code){
			this.code = code;
		}
		public String getMsg(){
			return msg;
		}
		public void setMsg(String msg){
			this.msg = msg;
		}

	}

	/**
	 * Created together with the activity on the main thread, so every message runs there and may
	 * touch the views and buyedList.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADING_CLOSE:
				closeLoading();
				break;
			case LOADING_DATA_DONE:
				// Later pages keep the existing rows and scroll to the last of them, while page 1
				// is a refresh, so the old rows are dropped first.
				if(pageindex!=1){
					lvBuyed.smoothScrollToPosition(buyedAdapter.getCount()-1);
				}else{
					buyedList.clear();
				}
				if(plusBuyedList!=null){
					buyedList.addAll(plusBuyedList);
					// Clearing and nulling the handed-over page means a later DONE that brings no
					// list cannot append these rows twice.
					plusBuyedList.clear();
					plusBuyedList = null;
				}
				buyedAdapter.notifyDataSetChanged();
				lvBuyed.refreshComplete();
				lvBuyed.hideFooter();
				break;
			case LOADING_DATA_FAIL:
				closeLoading();
				lvBuyed.refreshComplete();
				lvBuyed.hideFooter();
				// Rolls pageindex back to the pages actually held, e.g. 20 rows with pageSize 10
				// gives 2, so the next load-more asks for page 3 again; an empty list gives 0.
				pageindex = (int) Math.ceil(buyedList.size() / Double.valueOf(AppConfig.pageSize));
				ToastUtil.showToast(GlobalFlowBuyed.this, "数据加载失败");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 点击返回按钮时，关闭当前页面
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_backBtn:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Both the close and the failure messages call this, so it cancels the dialog only while it is
	 * still showing.
	 */
	private void closeLoading(){
		if(loading.isShowing()){
			loading.cancel();
		}
	}
}
