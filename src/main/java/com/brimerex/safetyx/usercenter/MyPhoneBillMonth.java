/*
 * Shows a paged list of monthly phone bill entries fetched from a server and drawn through
 * PhoneBillMonthAdapter in a ReleaseRefreshListView. requestPhoneBillListOkHttp posts a signed
 * form for one page and parses the reply with Gson inside the OkHttp callback. It then hands the
 * page to mHandler through the shared plusList field and the mRefresh flag. Pull-to-refresh
 * reloads page 1 and replaces the rows, while an idle scroll at the bottom requests the next page
 * and appends it. On failure the handler recomputes pageindex from the rows already shown, so the
 * next scroll asks again for the page that did not arrive.
 */
package com.brimerex.safetyx.usercenter;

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
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.brimerex.safetyx.MyApplication;
import com.brimerex.safetyx.R;
import com.brimerex.safetyx.adapter.PhoneBillMonthAdapter;
import com.brimerex.safetyx.bean.PhoneBillMonth;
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
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class MyPhoneBillMonth extends Activity implements View.OnClickListener {
    /**
     * Message codes for mHandler: page parsed and ready to merge, dismiss the loading dialog, and
     * request failed.
     */
    private static final int LOADING_DATA_DONE = 1;
    private static final int LOADING_CLOSE = 2;
    private static final int LOADING_DATA_FAIL = 3;
    /**
     * Filled from the user's getKind value in initData and sent as the userId parameter of every
     * page request.
     */
    private int userId;
    private ReleaseRefreshListView lvPhoneBill;
    private Dialog loading;
    private PhoneBillMonthAdapter billAdapter;
    private List<PhoneBillMonth> billList;
    /**
     * Page number of the latest request, counted from 1; it stays 0 until the first request sets
     * it.
     */
    private int pageindex = 0;
    /**
     * Tells the handler whether to clear billList before appending; each new request overwrites
     * it.
     */
    private boolean mRefresh;
    /**
     * Page parsed in the network callback and read later by the handler, which appends it to
     * billList and then nulls it.
     */
    List<PhoneBillMonth> plusList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_phone_bill_month);
        initView();
        initData();
    }

    private void initView() {
        ImageButton goBackBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
        goBackBtn.setOnClickListener(this);
        TextView topTitle = (TextView) findViewById(R.id.top_bar_title);
        topTitle.setText(R.string.phone_bill_title);
        lvPhoneBill = (ReleaseRefreshListView) findViewById(R.id.lvPhoneBill);
        // This list backs the adapter and is changed in place by the handler, followed by
        // notifyDataSetChanged, so it must not be swapped for another list.
        billList = new ArrayList<>();
        billAdapter = new PhoneBillMonthAdapter(this, billList);
        lvPhoneBill.setAdapter(billAdapter);
    }

    private void initData() {
        // Without a user on MyApplication no request is made and no listeners are attached; only a
        // toast is shown.
        OrderDetail user = ((MyApplication) getApplication()).user;
        if (user != null) {
            userId = user.getKind();
            // The dialog is closed later by the LOADING_CLOSE or LOADING_DATA_FAIL message.
            loading = new LoadingProgress(this, R.style.LoadDialog, "");
            loading.show();
            requestPhoneBillListOkHttp(true);

            lvPhoneBill.setOnRefreshListener(new ReleaseRefreshListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    LogUtil.logInfo("=====================onRefresh===================");
                    requestPhoneBillListOkHttp(true);
                }
            });

            lvPhoneBill.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    LogUtil.logInfo("=====================onScrollStateChanged===================");
                    // Asks for the next page only when no load is running, onScroll has seen the
                    // last row, headerEnabled is false and scrolling has stopped.
                    if (!lvPhoneBill.getIsLoading() && lvPhoneBill.footerEnabled && !lvPhoneBill.headerEnabled) {
                        if (scrollState == SCROLL_STATE_IDLE) {
                            lvPhoneBill.showFooter();
                            requestPhoneBillListOkHttp(false);
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    LogUtil.logInfo("=====================onScroll===================");
                    // Reset on every scroll callback and set again only when the last row is
                    // visible, e.g. first 0 plus 10 visible equals a total of 10.
                    lvPhoneBill.footerEnabled = false;
                    if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        lvPhoneBill.footerEnabled = true;
                    }
                }
            });
        } else {
            ToastUtil.showToast(this, getString(R.string.submit_modify_password_network));
        }
    }

    /**
     * okHttp 话费列表
     *
     * @param refresh
     */
    private void requestPhoneBillListOkHttp(final boolean refresh) {
        // Stored before sending because the handler reads it after the response arrives.
        mRefresh = refresh;
        // A refresh always restarts at page 1; otherwise the page advances by one, e.g. from 2 to
        // 3.
        if (refresh) {
            pageindex = 1;
        } else {
            pageindex = pageindex + 1;
        }

        long reqTime = System.currentTimeMillis();

        SignedParamBuilder paramBuilder = new SignedParamBuilder();
        paramBuilder.put("reqTime", String.valueOf(reqTime));
        paramBuilder.put("p", "" + pageindex);
        // The page size of 100 matches the 100.0 divisor the failure branch uses to rebuild
        // pageindex.
        paramBuilder.put("each", "100");
        paramBuilder.put("userId", "" + userId);

        FormBody.Builder builder = paramBuilder.toFormBody();
        Request request = new Request.Builder()
                .url("http://203.0.113.10:8090/cztsrv/api/cz/mobile/im/list")
                .post(builder.build())
                .build();

        HttpClientUtil.enqueue(request, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mHandler.sendEmptyMessage(LOADING_DATA_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The dialog closes as soon as any response arrives; the isShowing check in
                // closeLoading makes a later LOADING_DATA_FAIL close harmless.
                mHandler.sendEmptyMessage(LOADING_CLOSE);
                String result = "";
                try {
                    result = response.body().string();
                    LogUtil.logInfo("============================result:" + result);
                    if (result == null) {
                        return;
                    }
                    // An empty body counts as a failure, while a null body returns without sending
                    // any message.
                    if (result.equals("")) {
                        mHandler.sendEmptyMessage(LOADING_DATA_FAIL);
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtil.logError(e);
                    mHandler.sendEmptyMessage(LOADING_DATA_FAIL);
                    return;
                }
                ResponseResult responseResult;
                try {
                    // Gson maps the top-level code, msg and rst, and the list field inside rst;
                    // malformed JSON is reported as a failure.
                    responseResult = new Gson()
                            .fromJson(result, new TypeToken<ResponseResult>() {
                            }.getType());
                } catch (JsonSyntaxException e) {
                    mHandler.sendEmptyMessage(LOADING_DATA_FAIL);
                    return;
                }

                // Success needs the code string "2000" and a non-null rst; any other reply is
                // reported as a failure.
                if ("2000".equals(responseResult.getCode()) && responseResult.getRst() != null) {

                    Rstpackage rst = responseResult.getRst();

                    // Shared with the handler, which merges these rows.
                    plusList = rst.getRstBillList();

                    LogUtil.logInfo("===========requestPhoneBillListOkHttp========plus.size:" + plusList.size() + "===refresh:" + refresh);

                    int toalSize = 1;
                    LogUtil.logInfo("============================= toalSize:" + toalSize);
                    lvPhoneBill.headerEnabled = pageindex >= 1;

                    // For later pages, scrolls to the last row shown before this page is merged,
                    // because the adapter count is not updated yet.
                    if (pageindex != 1) {
                        lvPhoneBill.smoothScrollToPosition(billAdapter.getCount() - 1);
                    }

                    mHandler.sendEmptyMessage(LOADING_DATA_DONE);
                } else {
                    mHandler.sendEmptyMessage(LOADING_DATA_FAIL);
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_backBtn:
                finish();
                break;
            default:
                break;
        }
    }

    private void closeLoading() {
        if (loading.isShowing()) {
            loading.cancel();
        }
    }

    /**
     * Handles every UI change for load results, so list and dialog updates happen outside the
     * network callback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOADING_DATA_DONE:
                    LogUtil.logInfo("=============what LOADING_DATA_DONE================");
                    // A refresh drops the old rows before adding the new page 1.
                    if (mRefresh) {
                        billList.clear();
                    }
                    if (plusList != null && plusList.size() > 0) {
                        billList.addAll(plusList);
                        // Emptied and nulled so the same rows cannot be added again by a later
                        // message.
                        plusList.clear();
                        plusList = null;
                    }
                    billAdapter.notifyDataSetChanged();
                    lvPhoneBill.refreshComplete();
                    lvPhoneBill.hideFooter();
                    break;

                case LOADING_DATA_FAIL:
                    closeLoading();
                    lvPhoneBill.refreshComplete();
                    lvPhoneBill.hideFooter();
                    // Matches pageindex to the pages already shown: 150 rows gives ceil(1.5) = 2,
                    // so the next load-more asks for page 3, and 0 rows gives 0, so the next load
                    // asks for page 1.
                    pageindex = (int) Math.ceil(billList.size() / 100.0);
                    ToastUtil.showToast(MyPhoneBillMonth.this, "数据加载失败");
                    break;
                case LOADING_CLOSE:
                    closeLoading();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Gson target for the reply: status code, message and the rst payload.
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
     * Gson fills the field named list; the getter and setter names differ from it.
     */
    class Rstpackage {
        List<PhoneBillMonth> list;

        public List<PhoneBillMonth> getRstBillList() {
            return list;
        }

        public void setRstBillList(List<PhoneBillMonth> list) {
            this.list = list;
        }
    }

}
