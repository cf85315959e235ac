/*
 * Shows the countries for one group chosen on the previous screen, loads them from the server with
 * a signed form POST, and opens GlobalFlowTaocan for the tapped country. onCreate first runs
 * initView, which reads the zhouName and zhouType extras and binds the adapter to countryList, and
 * then initData, which shows the loading dialog, sends the first request and sets up the tap and
 * pull-to-refresh listeners. The network callback does not update the list rows itself. It stores
 * the parsed rows in plusList and posts message codes to mHandler, which closes the dialog, copies
 * the rows into countryList and refreshes the list on the thread that created it.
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
import com.brimerex.safetyx.bean.GlobalCountryBean;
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
 * Description: 流量国家界面
 */
public class GlobalFlowAtCountry extends Activity implements View.OnClickListener {

    private ReleaseRefreshListView lvCountry;

    /**
     * The adapter is given this same list object, so the list is changed in place with clear and
     * addAll and is never replaced. Assigning a new list here would leave the adapter showing the
     * old one.
     */
    private List<GlobalCountryBean> countryList;

    private GlobalFlowAtCountryAdapter countryAdapter;

    /**
     * Set from the application user's getKind() in initView. It stays 0 when the application has
     * no user.
     */
    private int userId;

    /**
     * Message codes that the request callback posts. DONE swaps in the new rows. CLOSE dismisses
     * the loading dialog. FAIL dismisses it, completes the refresh and shows a failure toast.
     */
    private static final int LOADING_DATA_DONE= 1;

    private static final int LOADING_CLOSE = 2;

    private static final int LOADING_DATA_FAIL = 3;

    /**
     * Created and shown in initData before the first request. closeLoading dereferences it, which
     * works because every message is posted after that point.
     */
    private Dialog loading;

    /**
     * Group code from the "zhouType" extra. It is sent as the "continent" parameter on every
     * request, including refreshes.
     */
    private String zhouType;

    /**
     * Created with the activity on the main thread, so handleMessage runs there. A successful
     * response posts CLOSE and then DONE, and they are handled in that order.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case LOADING_DATA_DONE:
                    LogUtil.logInfo("=============what LOADING_DATA_DONE================");
                    // The list is cleared first, so a success whose rst is null or empty leaves
                    // the list empty rather than keeping old rows. For example, a response with 4
                    // countries shows exactly those 4, however many were there before.
                    countryList.clear();
                    if(plusList != null && plusList.size() > 0){
                        countryList.addAll(plusList);
                        // plusList is nulled after the copy, so it holds rows only between a
                        // response and its DONE message.
                        plusList.clear();
                        plusList = null;
                    }
                    countryAdapter.notifyDataSetChanged();
                    lvCountry.refreshComplete();
                    lvCountry.hideFooter();
                    break;
                case  LOADING_CLOSE:
                    closeLoading();
                    break;
                case  LOADING_DATA_FAIL:
                    closeLoading();
                    lvCountry.refreshComplete();
                    ToastUtil.showToast(GlobalFlowAtCountry.this, "数据加载失败");
                    break;
            }
        }
    };
    /**
     * Handoff slot between threads. The response callback writes it, and the DONE case above reads
     * and clears it.
     */
    List<GlobalCountryBean>  plusList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.global_flow_at_country);
        initView();
        initData();
    }

    /**
     * Must run before initData, which depends on lvCountry, countryList and zhouType being set
     * here.
     */
    private void initView() {
        String zhouName = getIntent().getStringExtra("zhouName");
        zhouType  = getIntent().getStringExtra("zhouType");
        ImageButton top_back = (ImageButton) findViewById(R.id.top_bar_backBtn);
        top_back.setOnClickListener(this);
        TextView top_title = (TextView) findViewById(R.id.top_bar_title);
        top_title.setText(zhouName);

        lvCountry = (ReleaseRefreshListView)findViewById( R.id.lvCountry);
        countryList = new ArrayList<GlobalCountryBean>();

        countryAdapter = new GlobalFlowAtCountryAdapter(this, countryList , lvCountry);
        lvCountry.setAdapter(countryAdapter);

        // With no user, only a toast is shown. Loading still goes ahead, with userId left at 0.
        OrderDetail user = ((MyApplication) getApplication()).user;
        if (null != user) {
            userId = user.getKind();

        } else {
            ToastUtil.showToast(GlobalFlowAtCountry.this, getString(R.string.submit_modify_password_network));

        }

    }

    /**
     * The first request starts before the listeners are attached. Its results reach the list only
     * through mHandler, after onCreate has returned.
     */
    private void initData(){
        loading = new LoadingProgress(GlobalFlowAtCountry.this, R.style.LoadDialog, "");
        loading.show();
        requestcountryListOkHttp();
        lvCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // the list's first row is the refresh header
                int pos = position - 1;
                // A tap at position 3 opens countryList.get(2). A tap on position 0 gives -1 and
                // is ignored.
                if (pos >= 0) {

                    GlobalCountryBean bean = countryList.get(pos);
                    LogUtil.logInfo("===============onItemClick===============:" + bean.getName());

                    Intent intent = new Intent(GlobalFlowAtCountry.this, GlobalFlowTaocan.class);
                    // The id is sent as a String, made by concatenating it with an empty string.
                    intent.putExtra("countryId", bean.getCountryId() + "");
                    startActivity(intent);

                }
            }
        });

        lvCountry.setOnRefreshListener(new ReleaseRefreshListView.OnRefreshListener () {

            @Override
            public void onRefresh() {
                LogUtil.logInfo("=====================onRefresh===================");
                // A pull sends the same request again without showing the dialog. The CLOSE it
                // produces does no harm because closeLoading checks isShowing.
                requestcountryListOkHttp();

            }
        });

    }


    /**
     * Builds the signed form (reqTime in milliseconds, continent, and deviceType "1") and posts
     * it. The outcome is reported only as message codes to mHandler.
     */
    private void requestcountryListOkHttp(){
        long time = System.currentTimeMillis();

        SignedParamBuilder params = new SignedParamBuilder();
        params.put("reqTime", time+"");
        params.put("continent",zhouType);
        params.put("deviceType", "1");
        FormBody body = params.toFormBody().build();

        HttpClientUtil.enqueue(new Request.Builder().url("http://203.0.113.10:8090/cztsrv/api/cz/flow/global/supportCountry/list").post(body).build(), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(LOADING_DATA_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // CLOSE is sent for every response before the body is read, so the dialog closes
                // even if reading or parsing fails later.
                mHandler.sendEmptyMessage(LOADING_CLOSE);
                String result = "";
                try {
                    result = response.body().string();
                    LogUtil.logInfo("============================result:"+result);
                }catch (IOException e){
                    e.printStackTrace();
                    LogUtil.logError(e);
                    // After a read failure FAIL is posted and result stays empty, so the empty
                    // check below returns before parsing.
                    mHandler.sendEmptyMessage(LOADING_DATA_FAIL);
                }

                if(result == null) return ;
                if(result.equals("")) return ;
                Gson gson = new Gson();
                ResponseResult responseResult;
                // Malformed JSON posts FAIL and stops. A well-formed body whose code is not "2000"
                // also posts FAIL, below.
                try {
                    responseResult = gson.fromJson(result, new TypeToken<ResponseResult>() {
                    }.getType());
                } catch (JsonSyntaxException e) {
                    mHandler.sendEmptyMessage(LOADING_DATA_FAIL);
                    return;
                }
                // Only the code string "2000" counts as success. A missing code compares unequal
                // and ends in FAIL.
                if ("2000".equals(responseResult.getCode())) {
                    plusList = responseResult.getRst();
                    LogUtil.logInfo("===========requestRechargecountryListOkHttp========plus.size:" + (plusList == null ? 0 : plusList.size()) );

                    lvCountry.headerEnabled = true;
                    mHandler.sendEmptyMessage(LOADING_DATA_DONE);
                }else{
                    mHandler.sendEmptyMessage(LOADING_DATA_FAIL);
                }
            }

        });
    }

    /**
     * Cancels the dialog only while it is showing, so the CLOSE and FAIL that one response can
     * send may both call it.
     */
    private void closeLoading() {
        if (loading.isShowing()) {
            loading.cancel();
        }
    }
    class Rstpackage {
        List<GlobalCountryBean> list;


        public List<GlobalCountryBean> getRstcountryList() {
            return list;
        }

        public void setRstcountryList(List<GlobalCountryBean> list) {
            this.list = list;
        }
    }
    /**
     * Gson target for the response body. The JSON keys code, msg and rst fill the fields of the
     * same names, and code is compared with "2000".
     */
    class ResponseResult {
        private String code;

        private String msg;
        private List<GlobalCountryBean> rst;

        public List<GlobalCountryBean> getRst() {
            return rst;
        }

        public void setRst(List<GlobalCountryBean> rst) {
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

    @Override
    public void onClick(View view) {
        // Only the top bar's back button is handled, and it finishes this activity.
        switch (view.getId()) {
            case R.id.top_bar_backBtn:
                GlobalFlowAtCountry.this.finish();
                break;
        }
    }

}
