/*
 * Final step of a password reset: it reads a phone number and verification code from the launching
 * Intent, lets the user type a new password and posts a signed reset request. The submit button
 * stays disabled until the field holds at least six characters. The request callback parses the
 * JSON reply into ResponseResult. On code "2000" it stores the encrypted password locally, opens
 * LoginActivity and closes itself; otherwise it shows the server's message. phone and verifyCode
 * are read once in onCreate and reused when the request is built.
 */
package com.brimerex.safetyx.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brimerex.safetyx.LoginActivity;
import com.brimerex.safetyx.R;
import com.brimerex.safetyx.util.JsonUtils;
import com.brimerex.safetyx.util.SignedParamBuilder;
import com.brimerex.safetyx.util.ToastUtil;
import com.brimerex.safetyx.view.ClearEditText;
import com.elrator.core.HttpConnect;

public class SetNewPasswdActivity extends Activity implements View.OnClickListener {

	String Tag = "NewPasswdActivity";

	Button onewBtn;
	ClearEditText passwd;
	ImageButton operatorBtn;
	ImageButton backBtn;
	TextView lable;

	/**
	 * Replaced by a new callback on every submit, so it holds only the most recent request's
	 * handler.
	 */
	HttpConnect.HttpCallBack callBackResult;
	String phone;
	String verifyCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.forget_password_set_new_passwd);

		onewBtn = (Button) findViewById(R.id.submitPassword);
		onewBtn.setEnabled(false);
		onewBtn.setOnClickListener(this);
		passwd = (ClearEditText) findViewById(R.id.eidtPassword);
		
		Intent intent = getIntent();
		// getStringExtra returns null when the caller did not supply the extra, and that null is
		// then handed to request.put unchanged.
		phone = intent.getStringExtra("phone");
		verifyCode = intent.getStringExtra("verifyCode");
		
		passwd.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            
            @Override
            public void afterTextChanged(Editable editable) {
                // Length is counted before trimming. For example, "abc12 " has length 6 and
                // enables the button, but onClick trims it and submits "abc12".
                if (editable.length() >= 6) {
                    onewBtn.setEnabled(true);
                } else {
                    onewBtn.setEnabled(false);
                }
            }
        });
		onewBtn.setOnClickListener(this);
		onewBtn.setEnabled(false);

		// TopBar
		lable = (TextView) findViewById(R.id.top_bar_title);
		lable.setText("修改密码");
		operatorBtn = (ImageButton) findViewById(R.id.top_bar_operator_btn);
		operatorBtn.setVisibility(View.GONE);
		backBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submitPassword:
			// Only the password comes from the screen; the mobile number is the one received in
			// the Intent.
			String password = passwd.getText().toString().trim();
			forgetPasswdNewPasswd(phone, password);
			break;
		case R.id.top_bar_backBtn:
			finish();
			break;
		}
	}

	/**
	 * 重置密码
	 */
	private void forgetPasswdNewPasswd(final String mobile, final String passwd) {
		// The callback first checks that the reply parses as JSON, so a non-JSON body shows a
		// generic toast instead of reaching Gson.
		callBackResult = new HttpConnect.HttpCallBack() {

			@Override
			public void result(String result) {

				if (JsonUtils.parseJsonObject(result) != null) {
					Gson gson = new Gson();

					SetNewPasswdActivity.ResponseResult res = gson.fromJson(
							result,
							new TypeToken<SetNewPasswdActivity.ResponseResult>() {
							}.getType());
					// Only "2000" counts as success; calling equals on the literal avoids a
					// NullPointerException when the reply has no code field.
					if("2000".equals(res.getCode())){
					    // The same encryptPassword transform is used here and in the request, so
					    // the stored value matches what was sent.
					    ToastUtil.savePassword(SetNewPasswdActivity.this, ToastUtil.encryptPassword(passwd));
						Intent intent = new Intent(
								SetNewPasswdActivity.this,
								LoginActivity.class);
						startActivity(intent);
						
						ToastUtil.showToast(SetNewPasswdActivity.this, getResources().getString(R.string.find_pwd_success));
						// Finishing after starting LoginActivity keeps the back key from returning
						// to this form.
						finish();		
					}else{
						ToastUtil.showToast(SetNewPasswdActivity.this, res.getMsg());
					}

				} else {
					ToastUtil.showToast(SetNewPasswdActivity.this, "返回结果异常");
				}
			}

		};

		// reqTime is the current time in milliseconds, sent as a decimal string.
		long currTime = System.currentTimeMillis();
		SignedParamBuilder request = new SignedParamBuilder();
		request.put("reqTime", "" + currTime);
		request.put("mobile", mobile);
		request.put("password", ToastUtil.encryptPassword(passwd));
		request.put("verifyCode", verifyCode);

		// toSignedPairs is called only after all four fields have been added. The two strings are
		// the title and message text passed to HttpConnect alongside the callback.
		HttpConnect.apacheConPost("http://203.0.113.10:8090/cztsrv/api/user/resetPwd", this,
				request.toSignedPairs(), "重置登陆密码", "正在重置登陆密码", callBackResult, "utf-8");
	}
	
	/**
	 * Gson fills code and msg from the reply's JSON fields of the same names.
	 */
	public class ResponseResult {
		String  code;

		String  msg;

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
}
