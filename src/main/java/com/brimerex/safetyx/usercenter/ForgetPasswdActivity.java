/*
 * Starts password recovery from a phone number. The confirm button is enabled once an entry of at
 * least eleven characters passes ToastUtil.isValidPhone, and pressing it asks the server to send a
 * verification code to that number. When the server reports success, SmsCheckActivity opens with
 * the phone and a sms_type extra marking the forgot-password flow. Any other reply shows a toast,
 * and the screen stays open.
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
import com.brimerex.safetyx.util.JsonUtils;
import com.brimerex.safetyx.util.SignedParamBuilder;
import com.brimerex.safetyx.util.ToastUtil;
import com.brimerex.safetyx.view.ClearEditText;
import com.elrator.core.HttpConnect;

public class ForgetPasswdActivity extends Activity implements View.OnClickListener {

    TextView lable;
    ImageButton operatorBtn;
    ImageButton backBtn;
    String Tag = "ForgetPasswdActivity";
    Button ok;
    ClearEditText phone;
    HttpConnect.HttpCallBack callBackResult;
    /**
     * Endpoint that requestSendSms posts the signed reqTime and mobile parameters to.
     */
    static final String GEN_VERIFY_CODE_URL = "http://203.0.113.10:8090/cztsrv/api/util/genVerifyCode";

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password);

        ok = (Button) findViewById(R.id.user_ok);
        // Starts disabled; only the text watcher below turns it on.
        ok.setEnabled(false);
        phone = (ClearEditText) this.findViewById(R.id.forget_phone);
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Input shorter than eleven characters is ignored without a message, so no error
                // appears while the number is still being typed. From the eleventh character on,
                // every edit re-checks the full trimmed text.
                if (s.length() >= 11) {
                    boolean flag = ToastUtil.isValidPhone(phone.getText().toString().trim());
                    if (!flag) {
                        ToastUtil.showToast(ForgetPasswdActivity.this,
                                "手机号码有误,请重新输入！");
                    } else {
                        // Nothing in this class disables the button again, so after one valid
                        // number it stays enabled even if the text is edited later.
                        ok.setEnabled(true);
                    }
                }

            }
        });
        ok.setOnClickListener(this);
        ok.setEnabled(false);

        //title修改************************************************************
        lable = (TextView) this.findViewById(R.id.top_bar_title);
        lable.setText("忘记密码");
        //控制按钮************************************************************************************************************
        operatorBtn = (ImageButton) this.findViewById(R.id.top_bar_operator_btn);
        operatorBtn.setVisibility(View.GONE);

        //返回按钮************************************************************************************************************
        backBtn = (ImageButton) this.findViewById(R.id.top_bar_backBtn);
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
            case R.id.top_bar_backBtn:
                finish();
                break;
            case R.id.user_ok:
                // The number is read again and trimmed at click time, rather than taken from the
                // watcher's earlier check.
                String phoneStr = phone.getText().toString().trim();
                requestSendSms(phoneStr);
                break;
        }

    }

    /**
     * @Description:请求发送短信验证码
     */
    private void requestSendSms(final String phone) {

        // The callback captures the phone parameter so the success branch can pass the same number
        // on to SmsCheckActivity.
        callBackResult = new HttpConnect.HttpCallBack() {

            @Override
            public void result(String httpResult) {
                if(JsonUtils.parseJsonObject(httpResult)!=null){
                    ResponseResult result = new Gson().fromJson(httpResult, new TypeToken<ResponseResult>(){}.getType());
                    String resultCode=result.getCode();
                    // Success is only the code string "2000". This screen is not finished, so
                    // going back from SmsCheckActivity returns here.
                    if("2000".equals(resultCode)){
                        Intent intent = new Intent(ForgetPasswdActivity.this, SmsCheckActivity.class);
                        intent.putExtra("sms_type", "sms_type_forgetpasswd");
                        intent.putExtra("phone", phone);
                        startActivity(intent);
                    }else{
                        ToastUtil.showToast(ForgetPasswdActivity.this, result.getMsg());
                    }
                }else{
                    ToastUtil.showToast(ForgetPasswdActivity.this, "返回结果异常");
                }

            }
        };
        long timestamp = System.currentTimeMillis();
        SignedParamBuilder params = new SignedParamBuilder();
        // reqTime is the current epoch milliseconds as text, and both values go through
        // SignedParamBuilder before posting.
        params.put("reqTime", timestamp + "");
        params.put("mobile", phone);
        HttpConnect.apacheConPost(GEN_VERIFY_CODE_URL, this,
                params.toSignedPairs(), "发送短信", "正在发送短信", callBackResult, "utf-8");
    }

    /**
     * Gson reads the reply using field names, so the JSON keys must be "msg" and "code".
     */
    public class ResponseResult {
        String msg;
        String code;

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
