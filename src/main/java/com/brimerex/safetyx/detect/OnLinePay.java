/*
 * Shows an order number and amount passed in through the Intent, lets the user pick one of three
 * payment rows, and starts a payment for the chosen row. initData reads the extras and picks the
 * wallet endpoint from the "from" extra. onClick keeps payWay and the check boxes in step and
 * re-evaluates the confirm button through setPayBtnStatus. Alipay payment runs PayTask on a new
 * thread, and wallet payment posts a signed form through HttpClientUtil. Both report back to
 * mHandler as a Message, which shows a toast, opens PayResult with a "result" extra and finishes
 * this screen.
 */
package com.brimerex.safetyx.detect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.brimerex.safetyx.MyApplication;
import com.brimerex.safetyx.R;
import com.brimerex.safetyx.alipay.AlipayOrder;
import com.brimerex.safetyx.alipay.AlipayResult;
import com.brimerex.safetyx.bean.account.OrderDetail;
import com.brimerex.safetyx.util.HttpClientUtil;
import com.brimerex.safetyx.util.LogUtil;
import com.brimerex.safetyx.util.SignedParamBuilder;
import com.brimerex.safetyx.util.ToastUtil;
import com.brimerex.safetyx.view.LoadingProgress;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付界面
 *
 */
public class OnLinePay extends Activity implements View.OnClickListener {
    /**
     * Message.what for the Alipay outcome; it differs from LOADING_DATA_FAIL (3) and
     * LOADING_DATA_DONE (4), so mHandler can tell all three outcomes apart.
     */
    private static final int ALI_PAY_FLAG = 0x01;//支付宝标识
	private TextView tvPayMoney;//支付金额
	private TextView tvOrder;//订单号
	private TextView tvRechargeNumber; //充值号码

    private TextView tvRechargeLabel;//充值号码标签
    private String payOrder; //传递过来的订单号
	private String payMoney;//传递过来的支付金额
    private String payMobile;//传递过来的充值号码
	/**
	 * Starts empty, so setPayBtnStatus keeps the confirm button disabled until a payment row is
	 * tapped.
	 */
	private String payWay = ""; //支付方式：wechat  alipay  wallet

	private Button btnComfirmPay;//确认支付按钮
    private CheckBox cbWallet;//钱包支付
    private CheckBox cbAlipay;//支付宝支付
    private CheckBox cbWeChat;//微信支付
    
    private Dialog loading;
    /**
     * Taken from the application's user via getKind in initData and mixed into the wallet
     * request's secret; stays 0 when there is no user.
     */
    private int userId;
    
    private boolean isInputMoney=false; //是否输入充值金额
    private boolean isInputOrder=false; //是否存在订单号
    
    private static final int LOADING_DATA_DONE = 4; //加载数据成功
    private static final int LOADING_DATA_FAIL = 3; //加载数据失败


    public static final String CARRY_KEY_ORDER = "orderNumber";
    public static final String CARRY_KEY_PYAMONEY = "payMoney";
    public static final String CARRY_KEY_FROM = "from";
    /**
     * URL for the wallet POST; initData sets it only when an order and amount arrived and "from"
     * is empty or GLOBAL_FROM_BUY, otherwise it stays null.
     */
    private String balanceCallBack;
    /**
     * GLOBAL_FROM_BUY switches the wallet URL, the Alipay notify URL, the subject and the body to
     * their global variants.
     */
    private String fromAction;//是否是国外支付

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.on_line_pay);
		initView();
		initData();
	}

	/**
	 * 实例化UI
	 */
	private void initView() {
        ((ImageButton) findViewById(R.id.top_bar_backBtn)).setOnClickListener(this);
        TextView topBarTitle = (TextView) findViewById(R.id.top_bar_title);
        topBarTitle.setText(R.string.recharge_txt);

        findViewById(R.id.llWeChat).setOnClickListener(this);
        findViewById(R.id.llAlipay).setOnClickListener(this);
        findViewById(R.id.llMyWallet).setOnClickListener(this);
        btnComfirmPay=(Button) findViewById(R.id.btnComfirmPay);
        btnComfirmPay.setOnClickListener(this);

        // Runs before initData sets isInputOrder, so the button starts disabled; each payment row
        // tap calls it again.
        setPayBtnStatus();
        tvPayMoney = (TextView) findViewById(R.id.tvPayMoney);
        tvOrder = (TextView) findViewById(R.id.tvOrder);
        tvRechargeNumber = (TextView) findViewById(R.id.tvRechargeNumber);
        tvRechargeLabel = (TextView) findViewById(R.id.tvRechargeLabel);

        cbWeChat = (CheckBox) findViewById(R.id.cbWeChat);
        cbAlipay = (CheckBox) findViewById(R.id.cbAlipay);
        cbWallet = (CheckBox) findViewById(R.id.cbWallet);
   }

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Created up front so that PayExecuteWallet can show it and closeLoading can cancel it.
		loading=new LoadingProgress(OnLinePay.this,R.style.LoadDialog,"");
		OrderDetail user=((MyApplication)getApplication()).user;
		if(user!=null){
			userId=user.getKind();
			Bundle data=getIntent().getExtras();
			if(data!=null){
				//获取订单号及支付金额
				payOrder=data.getString(CARRY_KEY_ORDER);
				payMoney=data.getString(CARRY_KEY_PYAMONEY);
				// The order and amount flags only become true here, and together; an empty order
				// or amount leaves the confirm button disabled.
				if(!payOrder.equals("") && !payMoney.equals("")){
					isInputOrder=true;
					isInputMoney=true;
                    tvOrder.setText(payOrder);
                    tvPayMoney.setText(payMoney);

                    fromAction = data.getString(CARRY_KEY_FROM);
                    // An empty or missing "from" means a phone top-up, showing the "mobile" extra;
                    // GLOBAL_FROM_BUY relabels the field and shows the "iccid" extra instead; any
                    // other value sets no wallet URL.
                    if (TextUtils.isEmpty(fromAction)) {
                        balanceCallBack = "http://203.0.113.10:8090/cztsrv/api/cz/mobile/balance/callback";
                        payMobile=data.getString("mobile");
                        tvRechargeNumber.setText(payMobile);
                    } else if (fromAction.equals("GLOBAL_FROM_BUY")) {
                        balanceCallBack = "http://203.0.113.10:8090/cztsrv/api/cz/mobile/balance/globalcallback";
                        String iccid=data.getString("iccid");
                        tvRechargeLabel.setText("ICCID号");
                        tvRechargeNumber.setText(iccid);
                    }
				}


			}
		}else{
			// Without a user in the application, no extras are read, so the order flags stay false
			// and the button stays disabled.
			ToastUtil.showToast(OnLinePay.this,getString(R.string.submit_modify_password_network));
		}
	}

    /**
     * 确认支付按钮的状态
     */
    private void setPayBtnStatus() {
        // Needs both flags plus one of the three known pay ways; "wechat" enables the button too,
        // but confirming it then reaches the unsupported-payment toast.
        if(isInputOrder && isInputMoney && (payWay.equals("alipay") || payWay.equals("wechat") || payWay.equals("wallet"))){
            btnComfirmPay.setEnabled(true);
        }else{
            btnComfirmPay.setEnabled(false);
        }
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_backBtn:
			finish();
			break;
        case R.id.llWeChat:

            payWay="wechat";
            // All three boxes are cleared first, so only the tapped row ends up checked, like a
            // radio group.
            setCheckBoxFalse();
            cbWeChat.setChecked(true);
            setPayBtnStatus();

			break;
        case R.id.llAlipay:
            payWay="alipay";
            setCheckBoxFalse();

            cbAlipay.setChecked(true);
            setPayBtnStatus();
			break;
        case R.id.llMyWallet:
            payWay="wallet";
            setCheckBoxFalse();

            cbWallet.setChecked(true);
            setPayBtnStatus();
            break;
		case R.id.btnComfirmPay:
		    //确认支付
			String subject="话费购买";
			String body="国内手机话费和流量充值";
			// The defaults describe a domestic top-up; the global branch below replaces the notify
			// URL, subject and body together.
			String notifyUrl = "http://203.0.113.10:8090/cztsrv/api/cz/mobile/alipay/callback";

			 if (!TextUtils.isEmpty(fromAction) && fromAction.equals("GLOBAL_FROM_BUY")) {
				 notifyUrl = "http://203.0.113.10:8090/cztsrv/api/cz/mobile/alipay/globalcallback";
				 subject="国际流量购买";
				 body="支持全球大部分国家流量购买";
			 }
			// Only alipay and wallet start a payment; wechat or anything else only shows the
			// unsupported message.
			if (payWay.equals("alipay")) {//支付宝支付

				// The amount string from the Intent goes to the order unchanged.
				alipayExecute(payMoney,payOrder,subject,body,notifyUrl);

			} else if (payWay.equals("wallet")) {//余额支付
				
				PayExecuteWallet(payOrder);
				
			} else {
				ToastUtil.showToast(OnLinePay.this,getString(R.string.payment_nonsupport1));
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 支付宝支付
	 */
	public void alipayExecute(String payMoney,String payOrder,String subject,String body,String notifyUrl) {
		// getOrderInfo builds the order string and sign signs it; only the signature is
		// URL-encoded before it is appended with the sign type.
		AlipayOrder alipayOrder=new AlipayOrder(this);
		String orderInfo = alipayOrder.getOrderInfo(subject,
                body, payMoney, payOrder,notifyUrl);

		// 对订单做签名
		String sign = alipayOrder.sign(orderInfo);
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, the raw signature is appended as it is.
			e.printStackTrace();
		}

        // 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ alipayOrder.getSignType();
		
		System.out.println("======payInfo:" + payInfo+"======");

		// PayTask.pay returns only when the Alipay flow ends, so it runs on its own thread; the
		// result string goes to mHandler, which handles it on the thread that created the handler.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(OnLinePay.this);
				String result = alipay.pay(payInfo, true);

				Message msg = new Message();
				msg.what = ALI_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	/**
	 * 账户余额支付
	 */
	public void PayExecuteWallet(String orderNumber) {
		// Shown before the request is sent; mHandler hides it through closeLoading on both DONE
		// and FAIL.
		loading.show();

		SignedParamBuilder walletParams=new SignedParamBuilder();
		long reqTime = System.currentTimeMillis();
		walletParams.put("out_trade_no",orderNumber);
		walletParams.put("reqTime", ""+reqTime);
		// The digest input is the request time, userId and device id joined as one string, so it
		// changes with each request; for example, reqTime 1000, userId 7 and device id "abc" give
		// "10007abc".
		walletParams.put("secret",ToastUtil.digest("" + reqTime + userId + ToastUtil.getDeviceId(OnLinePay.this)));

		FormBody body =walletParams.toFormBody().build();

		// Relies on initData having set balanceCallBack; the callback only sends messages to
		// mHandler and never touches views.
		Request request_wallet_pay= new Request.Builder().url(balanceCallBack).post(body).build();


		Callback callback=new Callback() {
			@Override
			public void onResponse(Call arg0, Response response)throws IOException {
				try {
                    String result=response.body().string();
					LogUtil.logInfo("=================result:" + result);
					if(result!=null && !result.equals("")){
						final JSONObject obj=new JSONObject(result);
						
						String code=obj.getString("code");
						// Only code "2000" counts as success; any other code logs the server's
						// "msg" and reports failure.
						if(code.equals("2000")){
                            mHandler.sendEmptyMessage(LOADING_DATA_DONE);
							// Logged after the success message is sent, so a missing "rst" or
							// "face" only ends up in the JSONException log.
							LogUtil.logInfo("=======face:"+obj.getJSONObject("rst").getString("face"));
						}else{
							mHandler.sendEmptyMessage(LOADING_DATA_FAIL);
							LogUtil.logErrorToFile("PayExecuteWallet:"+obj.getString("msg"));
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					LogUtil.logError(e);
				} catch (JSONException e) {
					e.printStackTrace();
					LogUtil.logError(e);
				}
			}
			@Override
			public void onFailure(Call arg0, IOException arg1) {
				mHandler.sendEmptyMessage(LOADING_DATA_FAIL);
			}
		};
		HttpClientUtil.enqueue(request_wallet_pay, callback);

	}

    @SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Every handled message ends by opening PayResult and finishing this activity,
			// whatever the outcome.
			Intent i = new Intent(OnLinePay.this, PayResult.class);
			switch (msg.what) {
			case ALI_PAY_FLAG: {
				AlipayResult payResult = new AlipayResult((String) msg.obj);
				String resultInfo = payResult.getResultInfo();
				String resultStatus = payResult.getResultStatus();

				// Status "9000" sets "success"; "8000" only toasts and sets no "result", which
				// PayResult shows as failure; any other status sets "fail".
				if (TextUtils.equals(resultStatus, "9000")) {
					i.putExtra("result", "success");
					Toast.makeText(OnLinePay.this, "支付成功", Toast.LENGTH_SHORT)
							.show();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(OnLinePay.this, "支付结果确认中",
							Toast.LENGTH_SHORT).show();

				} else {
					i.putExtra("result", "fail");
					Toast.makeText(OnLinePay.this, "支付失败,错误信息：" + resultInfo+"  错误状态：" + resultStatus,
									Toast.LENGTH_SHORT).show();
				}
				break;
			}
				
			case LOADING_DATA_FAIL:
				closeLoading();
				i.putExtra("result", "fail");
				ToastUtil.showToast(OnLinePay.this,"支付失败！");
				break;
			case LOADING_DATA_DONE:
				closeLoading();
				i.putExtra("result", "success");
				ToastUtil.showToast(OnLinePay.this,"支付成功！");
				break;

			}
			
			OnLinePay.this.startActivity(i);
			OnLinePay.this.finish();
		}
	};
    /**
     * Called before checking the tapped row, so only one method stays checked.
     */
    private void setCheckBoxFalse() {
        cbWeChat.setChecked(false);
        cbAlipay.setChecked(false);
        cbWallet.setChecked(false);
    }

    /**
     * Checks isShowing, so a call when the dialog is already gone does nothing.
     */
    private void closeLoading() {
		if(loading.isShowing()){
			loading.cancel();
		}
	}

}
