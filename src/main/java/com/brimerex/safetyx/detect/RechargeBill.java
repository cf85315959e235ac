/*
 * Shows a paged list of recharge bills for the current user, loaded by POST requests to a server.
 * onCreate builds the list and adapter. initData then reads the user from the application, shows a
 * loading dialog and asks for page one. Pulling to refresh reloads page one, and stopping at the
 * list bottom asks for the next page. The OkHttp callback parses the JSON into ResponseResult,
 * keeps the page in plusList and posts messages to mHandler, which merges the page into billList
 * and closes the dialog; pageindex, mRefresh and plusList carry state between the request and the
 * handler.
 */
package com.brimerex.safetyx.detect;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brimerex.safetyx.MyApplication;
import com.brimerex.safetyx.R;
import com.brimerex.safetyx.adapter.RechargeBillAdapter;
import com.brimerex.safetyx.bean.RechargeBillBean;
import com.brimerex.safetyx.bean.account.OrderDetail;
import com.brimerex.safetyx.util.AppConfig;
import com.brimerex.safetyx.util.HttpClientUtil;
import com.brimerex.safetyx.util.LogUtil;
import com.brimerex.safetyx.util.SignedParamBuilder;
import com.brimerex.safetyx.util.ToastUtil;
import com.brimerex.safetyx.view.LoadingProgress;
import com.brimerex.safetyx.view.ReleaseRefreshListView;
import com.elrator.core.HttpConnect;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 充值单的列表界面
 */
public class RechargeBill extends Activity implements View.OnClickListener {
    /**
     * Message codes posted to mHandler: a response that arrives sends LOADING_CLOSE first and then
     * DONE or FAIL, while a network failure sends only FAIL.
     */
    private static final int LOADING_DATA_DONE = 1;
    private static final int LOADING_CLOSE = 2;
    private static final int LOADING_DATA_FAIL = 3;
    /**
     * Page number sent as "p"; it starts at 0, so pages are 1-based, because a refresh sets it to
     * 1 and each load-more adds one.
     */
    private int pageindex = 0;
    /**
     * Filled from user.getKind() in initData and sent as "userId"; it stays 0 when no user is
     * present.
     */
    private int userId;

    private ReleaseRefreshListView lvRechargeBill;
    private RechargeBillAdapter billAdapter;
    /**
     * Rows shown by the adapter; only mHandler changes it, by clearing it on refresh and appending
     * each loaded page.
     */
    private List<RechargeBillBean> billList;
    /**
     * Created in initData only when a user is present, and closed through closeLoading.
     */
    private Dialog loading;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_bill);
        initView();
        initData();
    }

    private void initView(){
        ((ImageButton)findViewById(R.id.top_bar_backBtn)).setOnClickListener(this);
        ((TextView)findViewById(R.id.top_bar_title)).setText(R.string.recharge_bill_title);
        lvRechargeBill=(ReleaseRefreshListView)findViewById(R.id.lvRechargeBill);
        billList=new ArrayList<RechargeBillBean>();
        // The adapter is given billList itself, the same list mHandler later fills.
        billAdapter=new RechargeBillAdapter(this,billList);
        lvRechargeBill.setAdapter(billAdapter);
    }

    private void initData(){
        MyApplication app=(MyApplication)getApplication();
        OrderDetail user=app.user;
        // Without a user only a toast is shown and no listeners are set, so the list never loads
        // or pages.
        if(user!=null){
            userId=user.getKind();
            // The dialog opens before the first request and closes on LOADING_CLOSE or
            // LOADING_DATA_FAIL.
            loading=new LoadingProgress(this, R.style.LoadDialog, "");
            loading.show();
            requestRechargeBillListOkHttp(true);

            lvRechargeBill.setOnRefreshListener(new ReleaseRefreshListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    LogUtil.logInfo("=============onRefresh===============");
                    requestRechargeBillListOkHttp(true);
                }
            });
            lvRechargeBill.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    LogUtil.logInfo("=============onScrollStateChanged==============");
                    // Load more only when no load is running, the last row is visible
                    // (footerEnabled from onScroll), the last page has not been reached
                    // (headerEnabled) and scrolling has stopped.
                    if (!lvRechargeBill.getIsLoading() && lvRechargeBill.footerEnabled &&
                            !lvRechargeBill.headerEnabled && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        lvRechargeBill.showFooter();
                        requestRechargeBillListOkHttp(false);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    LogUtil.logInfo("=====================onScroll===================");
                    // Recomputed on each scroll: it is true only when the last visible row is the
                    // last row, e.g. first 10 plus 5 visible equals a total of 15.
                    lvRechargeBill.footerEnabled = false;
                    if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        lvRechargeBill.footerEnabled = true;
                    }
                }
            });
        }else{
            ToastUtil.showToast(RechargeBill.this, getString(R.string.submit_modify_password_network));
        }
    }

    private boolean mRefresh;
    public void requestRechargeBillListOkHttp(final boolean refresh){
        // Remembers whether the latest request was a refresh, so the handler knows to clear
        // billList; a newer request overwrites it.
        mRefresh=refresh;
        // A refresh restarts at page 1; otherwise the next page is used, so after pages 1 and 2 a
        // load-more sends p=3.
        if(refresh){
            pageindex=1;
        }else{
            pageindex++;
        }
        long time=System.currentTimeMillis();
        SignedParamBuilder builder=new SignedParamBuilder();
        builder.put("reqTime", String.valueOf(time));
        builder.put("p", ""+pageindex);
        builder.put("each", ""+AppConfig.pageSize);
        builder.put("userId", ""+userId);
        FormBody.Builder bodyBuilder = builder.toFormBody();
        FormBody body = bodyBuilder.build();
        Request request = new Request.Builder()
                .url("http://203.0.113.1:8090/cztsrv/api/cz/mobile/buy/list")
                .post(body)
                .build();
        // enqueue returns at once and the callbacks run on an OkHttp background thread, which is
        // why list changes go through mHandler.
        HttpClientUtil.enqueue(request, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(LOADING_DATA_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The dialog is closed as soon as any response arrives, before the body is read or
                // the code is checked.
                mHandler.sendEmptyMessage(LOADING_CLOSE);
                String json = "";
                try {
                    json = response.body().string();
                    // An empty body returns without DONE or FAIL, so the list stays as it was.
                    if (null == json || "".equals(json))
                        return;
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtil.logError(e);
                }
                Gson gson=new Gson();
                java.lang.reflect.Type jsonType = new TypeToken<ResponseResult>() {
                }.getType();
                ResponseResult responseResult = gson.fromJson(json, jsonType);
                // Only the code string "2000" leads to LOADING_DATA_DONE; any other code sends
                // FAIL.
                if(responseResult.getCode().equals("2000")){
                    Rstpackage rstpackage = responseResult.getRst();
                    plusList = rstpackage.getRstBillList();
                    LogUtil.logInfo("===========requestRechargeBillListOkHttp========plus.size:"+plusList.size()+"===refresh:"+refresh);
                    // Total pages is ceil(num / pageSize) computed in double, e.g. num 23 with
                    // pageSize 10 gives 3; once pageindex reaches it, headerEnabled blocks further
                    // load-more, and num 0 blocks it at once.
                    int toalSize=(int)Math.ceil(rstpackage.getNum() /Double.valueOf(AppConfig.pageSize));
                    LogUtil.logInfo("=============================rstpackage.getNum:"+rstpackage.getNum()+" toalSize:"+toalSize);
                    lvRechargeBill.headerEnabled=pageindex >=toalSize;
                    mHandler.sendEmptyMessage(LOADING_DATA_DONE);
                }else{
                    mHandler.sendEmptyMessage(LOADING_DATA_FAIL);
                }
            }
        });
    }

    HttpConnect.HttpCallBack callBackResult;
    List<RechargeBillBean> plusList;

    /**
     * Built without a Looper argument, so it runs on the thread that creates the activity, the
     * main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOADING_DATA_DONE:
                    LogUtil.logInfo("=============what LOADING_DATA_DONE================");
                    // For later pages the list scrolls to the last row it already has before the
                    // new rows are appended.
                    if(pageindex!=1)
                        lvRechargeBill.smoothScrollToPosition(billAdapter.getCount() - 1);
                    // A refresh clears the rows even when the new page is empty, so an empty
                    // result empties the list.
                    if (mRefresh) {
                        billList.clear();
                    }
                    // An empty page stops here, so refreshComplete and hideFooter are not called
                    // for it.
                    if (plusList == null || plusList.size() <= 0) {
                        break;
                    }
                    billList.addAll(plusList);
                    // 完成刷新，恢复上下刷新控件状态
                    lvRechargeBill.refreshComplete();
                    lvRechargeBill.hideFooter();
                    // The page is dropped after copying so the same rows cannot be appended twice.
                    plusList.clear();
                    plusList = null;
                    break;
                case LOADING_CLOSE:
                    closeLoading();
                    break;
                case LOADING_DATA_FAIL:
                    closeLoading();
                    ToastUtil.showToast(RechargeBill.this, "数据加载失败");
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Only the back button is handled, and it closes the screen.
        switch (v.getId()) {
            case R.id.top_bar_backBtn:
                finish();
                break;
        }
    }
    private void closeLoading() {
        // Cancels only a showing dialog, so a LOADING_CLOSE followed by a FAIL for the same
        // response does no harm.
        if (loading.isShowing()) {
            loading.cancel();
        }
    }

    /**
     * Gson target for the reply, filled by field name, so code, msg and rst must match the JSON
     * keys.
     */
    class ResponseResult {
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
     * Result body: num is the total bill count used for the page count, and list holds this page's
     * rows, read from the JSON key "list".
     */
    class Rstpackage {
        int num;
        List<RechargeBillBean> list;


        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public List<RechargeBillBean> getRstBillList() {
            return list;
        }

        public void setRstBillList(List<RechargeBillBean> list) {
            this.list = list;
        }
    }
}
