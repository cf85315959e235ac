/*
 * Both text watchers run checkInput after each edit, so the button follows the current phone and
 * password. A click sends a signed request that carries only the mobile number. The callback kept
 * in callBackResult then either starts SmsCheckActivity with phone and password as extras or shows
 * the server's message. This screen is not finished, so Back returns to it with both fields as
 * typed.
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
import com.brimerex.safetyx.R;
import com.brimerex.safetyx.util.SignedParamBuilder;
import com.brimerex.safetyx.util.ToastUtil;
import com.brimerex.safetyx.view.ClearEditText;
import com.elrator.core.HttpConnect;

/**
 * Registration, first step: the mobile number (ToastUtil.isValidPhone) and a password of 6 or more
 * characters enable the button, which has the server send a verification code to that number
 * (util/genVerifyCode); SmsCheckActivity then takes the code and registers the user.
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

    TextView lable;
    ImageButton operatorBtn;
    ImageButton backBtn;
    Button ok;
    ClearEditText phone;
    ClearEditText passwd;
    HttpConnect.HttpCallBack callBackResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_register);

        ok = (Button) findViewById(R.id.register_ok);
        phone = (ClearEditText) findViewById(R.id.register_phone);
        passwd = (ClearEditText) findViewById(R.id.register_passwd);
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Warns only once 11 characters are present, so partial input stays silent.
                // "12000000000" warns because the second digit must be 3 to 9. A 12th character
                // warns on every edit, since a valid number has exactly 11 digits.
                if (s.length() >= 11 && !ToastUtil.isValidPhone(s.toString().trim())) {
                    ToastUtil.showToast(RegisterActivity.this, "手机号码有误,请重新输入！");
                }
                checkInput();
            }
        });
        passwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInput();
            }
        });
        ok.setOnClickListener(this);
        // The button starts disabled, and only checkInput turns it on, after an edit.
        ok.setEnabled(false);

        lable = (TextView) findViewById(R.id.top_bar_title);
        lable.setText("注册");
        operatorBtn = (ImageButton) findViewById(R.id.top_bar_operator_btn);
        operatorBtn.setVisibility(View.GONE);
        backBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
    }

    // 手机号有效且密码不少于6位时才可以获取验证码
    private void checkInput() {
        String phoneStr = phone.getText().toString().trim();
        // Both values are trimmed, so "12345 " counts as 5 characters and keeps the button off;
        // onClick sends the same trimmed strings.
        ok.setEnabled(phoneStr.length() >= 11 && ToastUtil.isValidPhone(phoneStr)
                && passwd.getText().toString().trim().length() >= 6);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_backBtn:
                finish();
                break;
            case R.id.register_ok:
                requestSendSms(phone.getText().toString().trim(), passwd.getText().toString().trim());
                break;
        }
    }

    /**
     * @Description:请求发送短信验证码
     */
    private void requestSendSms(final String phone, final String passwd) {
        callBackResult = new HttpConnect.HttpCallBack() {
            @Override
            public void result(String httpResult) {
                if (httpResult != null && !httpResult.equals("")) {
                    // The reply is read into the nested ResponseResult type of
                    // ForgetPasswdActivity.
                    ForgetPasswdActivity.ResponseResult result = new Gson().fromJson(httpResult,
                            new TypeToken<ForgetPasswdActivity.ResponseResult>(){}.getType());
                    // Only a code of "2000" moves on to SmsCheckActivity; any other code shows the
                    // reply's msg and leaves the user here.
                    if (result.getCode().equals("2000")) {
                        Intent intent = new Intent(RegisterActivity.this, SmsCheckActivity.class);
                        intent.putExtra("sms_type", "sms_type_register");
                        // phone and passwd are the trimmed values captured when the button was
                        // clicked, not re-read from the fields.
                        intent.putExtra("phone", phone);
                        intent.putExtra("passwd", passwd);
                        startActivity(intent);
                    } else {
                        ToastUtil.showToast(RegisterActivity.this, result.getMsg());
                    }
                } else {
                    // A null or empty reply gets a generic error toast and is not parsed.
                    ToastUtil.showToast(RegisterActivity.this, "返回结果异常");
                }
            }
        };
        long timestamp = System.currentTimeMillis();
        SignedParamBuilder params = new SignedParamBuilder();
        // reqTime is the current time in milliseconds as a decimal string. toSignedPairs appends
        // sign, the MD5 of the parameters sorted by name, so for reqTime 1000 and mobile M the
        // signed text is "mobile=M&reqTime=1000" even though reqTime was put first.
        params.put("reqTime", timestamp + "");
        params.put("mobile", phone);
        HttpConnect.apacheConPost(ForgetPasswdActivity.GEN_VERIFY_CODE_URL, this,
                params.toSignedPairs(), "发送短信", "正在发送短信", callBackResult, "utf-8");
    }
}
