/*
 * Result screen opened by OnLinePay: findView shows the success layout only when the "result"
 * extra equals "success", and otherwise switches the title and layouts to the failure state.
 */
package com.brimerex.safetyx.detect;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimerex.safetyx.R;

/**
 * 手机充值相关 类名说明：支付结果反馈
 *
 */
public class PayResult extends Activity implements View.OnClickListener {
    TextView lable;//标题
    private LinearLayout llPaySuccess;
    private LinearLayout llPayFail;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
        findView();
        initData();
	}


	public void findView(){
        lable=(TextView) findViewById(R.id.top_bar_title);
        findViewById(R.id.top_bar_backBtn).setOnClickListener(this);
        llPaySuccess=(LinearLayout) findViewById(R.id.llPaySuccess);
        llPayFail=(LinearLayout) findViewById(R.id.llPayFail);

        // Calling equals on the literal copes with a missing extra; null or any other value,
        // including OnLinePay's pending case that sets no extra, shows the failure views.
        if("success".equals(getIntent().getStringExtra("result"))){
           lable.setText(R.string.pay_success);
        }else{
            lable.setText(R.string.pay_fail);
            llPaySuccess.setVisibility(View.GONE);
            llPayFail.setVisibility(View.VISIBLE);
        }
	}

    /**
     * Empty; onCreate calls it after findView, so all of the setup happens in findView.
     */
    public void initData(){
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
}
