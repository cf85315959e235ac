/*
 * Shows the user's wallet bills page by page: pulling down reloads page 1, and stopping at the
 * bottom of the list fetches the next page. requestWalletBillList sets the page number and mode,
 * then posts a signed form through HttpConnect. The shared callBackResult parses the JSON with
 * Gson into the inner ResponseResult and Rstpackage classes, then replaces or extends billList,
 * which the adapter displays. The page counter pageindex, the mode flag mRefresh and the list's
 * footerEnabled and headerEnabled flags are state shared by the request, the callback and the
 * scroll listener.
 */
package com.brimerex.safetyx.usercenter;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.brimerex.safetyx.MyApplication;
import com.brimerex.safetyx.R;
import com.brimerex.safetyx.adapter.WalletBillAdapter;
import com.brimerex.safetyx.bean.account.OrderDetail;
import com.brimerex.safetyx.util.AppConfig;
import com.brimerex.safetyx.util.ToastUtil;
import com.brimerex.safetyx.util.LogUtil;
import com.brimerex.safetyx.util.SignedParamBuilder;
import com.brimerex.safetyx.view.LoadingProgress;
import com.brimerex.safetyx.view.ReleaseRefreshListView;
import com.elrator.core.HttpConnect;

import java.util.ArrayList;
import java.util.List;

public class WalletBill extends Activity implements View.OnClickListener {
    private ReleaseRefreshListView lvWalletBill;

    private List<com.brimerex.safetyx.bean.WalletBill> billList;
    private WalletBillAdapter billAdapter;

    /**
     * Last page requested: 0 until the first request, set to 1 on refresh and raised by one for
     * each further load.
     */
    private int pageindex = 0;
    private int userId;

    private Dialog loading;
    /**
     * Mode of the latest request, read by the callback: true replaces the rows, false appends to
     * them.
     */
    private boolean mRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_bill);
        initView();
        initData();
    }

    private void initView() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
        backBtn.setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.top_bar_title);
        textView.setText(R.string.wallet_text);

        lvWalletBill = (ReleaseRefreshListView) findViewById(R.id.lvWalletBill);
        // The loading dialog appears at once and is closed by closeLoading when a reply arrives or
        // when there is no user.
        loading = new LoadingProgress(this, R.style.LoadDialog, "");
        loading.show();
    }

    private void initData() {
        billList = new ArrayList<>();
        billAdapter = new WalletBillAdapter(this, billList);
        lvWalletBill.setAdapter(billAdapter);
        //下拉刷新
        lvWalletBill.setOnRefreshListener(new ReleaseRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestWalletBillList(true);
            }
        });
        //上拉加载
        lvWalletBill.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when scrolling stops at the bottom, no load is running
                // and headerEnabled is false; the callback sets headerEnabled once the last page
                // has been reached.
                if (!lvWalletBill.getIsLoading() && lvWalletBill.footerEnabled && !lvWalletBill.headerEnabled && scrollState == SCROLL_STATE_IDLE) {
                    //刷新尾部
                    lvWalletBill.showFooter();
                    //获取服务器数据
                    requestWalletBillList(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //滑动到列表底端时允许上拉加载
                lvWalletBill.footerEnabled = false;
                // Since the flag is reset on every scroll event, it is true only while the last
                // row is visible, e.g. first visible 8 plus 5 visible equals a total of 13.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    lvWalletBill.footerEnabled = true;
                }
            }
        });

        // Must come before the first request below, since requestWalletBillList passes
        // callBackResult, which stays null until this runs.
        registerRequestWallet();

        OrderDetail userInfo = ((MyApplication) getApplication()).user;
        // Without a user, no request is made: the loading dialog closes, a toast appears and
        // userId stays 0.
        if (userInfo != null) {
            userId = userInfo.getKind();
            requestWalletBillList(true);
        } else {
            closeLoading();
            ToastUtil.showToast(this, getString(R.string.submit_modify_password_network));
        }
    }

    public void requestWalletBillListOkHttp() {

    }

    HttpConnect.HttpCallBack callBackResult;

    private void registerRequestWallet() {
        callBackResult = new HttpConnect.HttpCallBack() {
            @Override
            public void result(String resultData) {
                LogUtil.logInfo("===========requestWalletBillList========result:" + resultData+"===mRefresh:"+mRefresh);
                if (resultData == null || resultData.equals("")) {
                    ToastUtil.showToast(WalletBill.this, "返回结果异常");
                    loadFailed();
                    return;
                }
                // The dialog closes as soon as any non-empty body arrives, before parsing, so
                // every later path leaves it closed.
                closeLoading();
                Gson gson = new Gson();
                ResponseResult responseResult;
                try {
                    responseResult = gson.fromJson(resultData, new TypeToken<ResponseResult>() {
                    }.getType());
                } catch (JsonSyntaxException e) {
                    ToastUtil.showToast(WalletBill.this, "返回结果异常");
                    loadFailed();
                    return;
                }
                // A code of 2000 together with an rst object counts as success; anything else
                // shows the server's msg and rolls the page counter back through loadFailed.
                if ("2000".equals(responseResult.getCode()) && responseResult.getRst() != null) {
                    Rstpackage rstpackage = responseResult.getRst();
                    // A refresh drops the old rows first, so page 1 replaces the list instead of
                    // extending it.
                    if(mRefresh) {
                        billList.clear();
                    }
                    if(rstpackage.getNum()>0) {
                        billList.addAll(rstpackage.getRstBillList());
                    }
                    lvWalletBill.refreshComplete();
                    lvWalletBill.hideFooter();
                    // Page count from num, rounded up: with a page size of 10, num 25 gives
                    // ceil(2.5) = 3. Once pageindex reaches that value, headerEnabled turns true
                    // and the scroll listener stops asking for more.
                    int toalSize = (int) Math.ceil(rstpackage.getNum() / Double.valueOf(AppConfig.pageSize));
                    LogUtil.logInfo("=============================rstpackage.getNum:" + rstpackage.getNum() +" toalSize:"+toalSize);
                    lvWalletBill.headerEnabled = (pageindex >= toalSize);
                    // After any page other than the first, the list scrolls to its last row so the
                    // newly appended bills come into view.
                    if(pageindex!=1) {
                        lvWalletBill.smoothScrollToPosition(billAdapter.getCount() - 1);
                    }
                } else {
                    ToastUtil.showToast(WalletBill.this, responseResult.getMsg());
                    loadFailed();
                }
            }
        };
    }
    /**
     * A refresh resets pageindex to 1, and otherwise the next page number is used. The form
     * carries the request time, page number p, page size each and userId, and the reply goes to
     * callBackResult.
     */
    public void requestWalletBillList(boolean bRefresh) {
        mRefresh = bRefresh;
        if (bRefresh) {
            pageindex = 1;
        } else {
            pageindex += 1;
        }
        long reqTime = System.currentTimeMillis();

        SignedParamBuilder paramBuilder = new SignedParamBuilder();
        paramBuilder.put("reqTime", String.valueOf(reqTime));
        paramBuilder.put("p", pageindex + "");
        paramBuilder.put("each", AppConfig.pageSize + "");
        paramBuilder.put("userId", userId + "");

        HttpConnect.apacheConPost("http://203.0.113.10:8090/cztsrv/api/cz/mobile/recharge/list", this, paramBuilder.toSignedPairs(), "钱包", "正在正加载!", callBackResult, "utf-8");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_backBtn:
                finish();
                break;
        }
    }

    private void closeLoading() {
        if (loading.isShowing()) {
            loading.cancel();
        }
    }

    //加载失败：恢复上下刷新控件，页码回到已显示的页数
    private void loadFailed() {
        closeLoading();
        lvWalletBill.refreshComplete();
        lvWalletBill.hideFooter();
        // Worked example: 20 rows with a page size of 10 gives 2, so the next scroll load asks for
        // page 3 again; an empty list gives 0, so the next load asks for page 1.
        pageindex = (int) Math.ceil(billList.size() / Double.valueOf(AppConfig.pageSize));
    }

    /**
     * Gson fills these fields by their names, so code, msg and rst must match the keys of the
     * reply; the getters and setters play no part in parsing.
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
     * Also filled by field name, from the rst object: list holds the bills and num is the count
     * used for paging, and the accessor name getRstBillList has no effect on the JSON key.
     */
    class Rstpackage {
        List<com.brimerex.safetyx.bean.WalletBill> list;
        int num;

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public List<com.brimerex.safetyx.bean.WalletBill> getRstBillList() {
            return list;
        }

        public void setRstBillList(List<com.brimerex.safetyx.bean.WalletBill> list) {
            this.list = list;
        }
    }
}
