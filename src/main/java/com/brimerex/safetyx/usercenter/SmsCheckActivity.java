/*
 * Screen where the user enters a four-digit SMS verification code, either to finish registration
 * or to move on to setting a new password. onCreate reads the sms_type, phone and, for
 * registration, password extras. It also registers an SMS broadcast receiver that passes extracted
 * codes to MYHandler, and starts a 60-second resend countdown. Each edit of the code field reaches
 * afterTextChanged, which forwards the code or calls register. The resend button posts a request
 * on a background OkHttp callback that reports back only through MYHandler messages, so the timer
 * restarts or a toast appears on the handler's thread.
 */
package com.brimerex.safetyx.usercenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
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
import com.brimerex.safetyx.util.HttpClientUtil;
import com.brimerex.safetyx.util.JsonUtils;
import com.brimerex.safetyx.util.LogUtil;
import com.brimerex.safetyx.util.SignedParamBuilder;
import com.brimerex.safetyx.util.ToastUtil;
import com.brimerex.safetyx.view.AuthCodeEditText;
import com.elrator.core.HttpConnect;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class SmsCheckActivity extends Activity implements TextWatcher, View.OnClickListener {

    TextView lable;
    ImageButton operatorBtn;
    ImageButton backBtn;

    AuthCodeEditText mSmsCode;
    TextView numberTextView;
    String passwd;
    String phone;
    String type;

    HttpConnect.HttpCallBack callBackResult;
    /**
     * Matches a run of exactly four digits with no digit directly before or after it, so "code
     * 1234." yields 1234 while a five-digit run such as 12345 yields no match; it is handed to the
     * SMS receiver to pick the code out of a message.
     */
    private String regex = "(?<!\\d)\\d{4}(?!\\d)";
    /**
     * The message codes 4, 18 and 19 must stay distinct, since MYHandler dispatches on msg.what
     * alone.
     */
    final int TAG_SMS = 4;
    private static final int NOTIFY_FAILURE = 18;
    private static final int NOTIFY_SUCCESS = 19;
    MYHandler mHandler;
    private IntentFilter filter;
    private BroadcastReceiver smsReceiver;
    private Button textNotReceiveCode;
    /**
     * 计时器
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

        // Called about once per second for 60 seconds; with 45300 ms left the button shows the
        // resend label followed by (45), and it stays disabled until onFinish.
        @Override
        public void onTick(long millisUntilFinished) {
            textNotReceiveCode.setText(getString(R.string.authcode_resend) + "("+millisUntilFinished / 1000 + ")");
            textNotReceiveCode.setEnabled(false);
            textNotReceiveCode.setTextColor(getResources().getColor(R.color.dialog_comm_button_p_color));
        }

        // Once the 60 seconds elapse, the resend button is clickable again with its plain label
        // and green text.
        @Override
        public void onFinish() {
            textNotReceiveCode.setText(getString(R.string.authcode_resend));
            textNotReceiveCode.setEnabled(true);
            textNotReceiveCode.setTextColor(getResources().getColor(R.color.color_green_text));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_autocode);
        mSmsCode = (AuthCodeEditText) findViewById(R.id.autocodeEdit);
        numberTextView = (TextView) findViewById(R.id.authCodeTips);
        mSmsCode.addTextChangedListener(this);

        // The sms_type extra selects the flow and is compared with equals here and in
        // afterTextChanged, so the caller has to supply it; passwd is read only in the register
        // flow and stays null otherwise.
        type = getIntent().getStringExtra("sms_type");
        phone = getIntent().getStringExtra("phone");
        numberTextView.setText("+86 "+phone);
        if(type.equals("sms_type_register")){
            passwd = getIntent().getStringExtra("passwd");
        }

        lable = (TextView) findViewById(R.id.top_bar_title);
        lable.setText("填写验证码");
        operatorBtn = (ImageButton) findViewById(R.id.top_bar_operator_btn);
        operatorBtn.setVisibility(View.GONE);
        backBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        // The handler is created before the receiver because the receiver is built with it,
        // TAG_SMS and the regex to deliver codes; the receiver stays registered until onDestroy.
        mHandler = new MYHandler();
        filter = ToastUtil.createSmsIntentFilter();
        smsReceiver = ToastUtil.createSmsReceiver(mHandler,TAG_SMS,regex);
        registerReceiver(smsReceiver, filter);

        textNotReceiveCode = (Button) findViewById(R.id.textNotReceiveCode);
        textNotReceiveCode.setOnClickListener(this);

        //开始计时
        countDownTimer.start();
    }
    /**
     * The handler is created in onCreate, so it runs on that thread, and network callbacks reach
     * the views only through it rather than from the OkHttp thread.
     */
    @SuppressLint("HandlerLeak")
    class MYHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TAG_SMS:
                    String code = msg.getData().getString("messagecode");
                    LogUtil.logInfo("======regex=====得到的code:"+code);
                    // Setting the text fires afterTextChanged, so a code read from an SMS goes
                    // down the same path as typed input.
                    mSmsCode.setText(code);
                    break;
                case NOTIFY_FAILURE:
                    ToastUtil.showToast(SmsCheckActivity.this, "短信发送失败");
                    break;
                case NOTIFY_SUCCESS:
                    // After a confirmed resend the countdown starts again, disabling the button
                    // for another 60 seconds.
                    countDownTimer.start();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(smsReceiver);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Clicks arrive here only after the countdown has finished, since onTick keeps the
            // button disabled.
            case R.id.textNotReceiveCode:
                LogUtil.logInfo("===requestSendSms====");
                requestSendSms(phone);
                break;
            case R.id.top_bar_backBtn:
                finish();
                break;
        }
    }
    /**
     * Sends the request time, phone, encrypted password and code through SignedParamBuilder. On
     * server code 2000 the callback saves the user details and opens LoginActivity with the new
     * user id; any other code shows the server's message.
     */
    private void register(final String phone, final String passwd, String verifyCode){
        callBackResult = new HttpConnect.HttpCallBack() {
            @Override
            public void result(String result) {
                LogUtil.logInfo("=====register===result:"+result);
                // A reply that JsonUtils cannot parse as an object is reported before any Gson
                // mapping is tried.
                if (JsonUtils.parseJsonObject(result) == null) {
                    ToastUtil.showToast(SmsCheckActivity.this, "返回结果异常");
                }else{
                    Gson gson = new Gson();
                    ResponseResult_Register re = gson.fromJson(result,
                            new TypeToken<ResponseResult_Register>() {}.getType());
                    if("2000".equals(re.getCode())){
                        String userId = re.getUserId();
                        ToastUtil.saveUserInfo(SmsCheckActivity.this, userId,phone, passwd);
                        Intent intent = new Intent(SmsCheckActivity.this, LoginActivity.class);
                        intent.putExtra("userid",userId);
                        // With CLEAR_TOP, an existing LoginActivity in the task has the activities
                        // above it finished instead of a second copy being stacked.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }else {
                        ToastUtil.showToast(SmsCheckActivity.this, re.getMsg());
                    }
                }
            }
        };
        long reqTime = System.currentTimeMillis();

        SignedParamBuilder builder = new SignedParamBuilder();
        builder.put("reqTime", String.valueOf(reqTime));
        builder.put("mobile", phone);
        builder.put("password", ToastUtil.encryptPassword(passwd));
        builder.put("verifyCode", verifyCode);

        HttpConnect.apacheConPost("http://203.0.113.10:8090/cztsrv/api/user/register"
                ,this
                ,builder.toSignedPairs()
                ,"注册", "正在注册"
                ,callBackResult
                ,"utf-8"
        );
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs once the field holds four or more characters, and again on each later edit that
        // keeps the length at four or more; in the register flow, typing a fifth digit sends
        // another register request.
        if (editable.length() >= 4) {
            String code = editable.toString().trim();
            // The forgot-password flow does not check the code here; it hands phone and code to
            // SetNewPasswdActivity and closes this screen.
            if(type.equals("sms_type_forgetpasswd")){

                ToastUtil.showToast(SmsCheckActivity.this, "忘记密码验证"+code);
                Intent intent = new Intent(SmsCheckActivity.this, SetNewPasswdActivity.class);
                intent.putExtra("phone", phone);
                intent.putExtra("verifyCode", code);
                startActivity(intent);
                finish();
            }else if(type.equals("sms_type_register")){
                ToastUtil.showToast(SmsCheckActivity.this, "注册验证"+code);
                register(phone,passwd,code);
            }
        }
    }

    /**
     * Gson fills these fields by name from the reply's code, msg and userId keys.
     */
    public class ResponseResult_Register{
        String code;
        String msg;
        String userId;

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

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

    /**
     * Same shape without userId, used for the resend reply.
     */
    public class ResponseResult{

        String code;
        String msg;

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
     * 重发验证码
     */
    private void requestSendSms(String phone) {
        // Unlike register, this builds an OkHttp form from the signed parameters and enqueues it,
        // so both callbacks run off the UI thread.
        long reqTime = System.currentTimeMillis();
        SignedParamBuilder paramBuilder = new SignedParamBuilder();

        // 生成校验参数
        paramBuilder.put("reqTime", reqTime+"");
        paramBuilder.put("mobile", phone);

        // 构建表单
        FormBody.Builder formBodyBuilder = paramBuilder.toFormBody();

        Request request = new Request.Builder()
                .url("http://203.0.113.10:8090/cztsrv/api/util/genVerifyCode")
                .post(formBodyBuilder.build())
                .build();

        HttpClientUtil.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.logInfo("=========onFailure============");
                // A network failure only posts NOTIFY_FAILURE; the timer is not restarted, so the
                // button stays enabled for another try.
                mHandler.sendEmptyMessage(NOTIFY_FAILURE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so the string is kept for both logging and
                // parsing.
                String resultJson = response.body().string();
                LogUtil.logInfo("=========requestSendSms======resultJson:"+resultJson);
                if(JsonUtils.parseJsonObject(resultJson) == null){
                    mHandler.sendEmptyMessage(NOTIFY_FAILURE);
                    return;
                }
                Gson gson = new Gson();
                ResponseResult responseResult = gson.fromJson(resultJson,
                        new TypeToken<ResponseResult>() {
                        }.getType());
                // Only code 2000 counts as sent; any other code ends in the same failure toast as
                // an unparseable body.
                if("2000".equals(responseResult.getCode())){
                    mHandler.sendEmptyMessage(NOTIFY_SUCCESS);
                }else{
                    mHandler.sendEmptyMessage(NOTIFY_FAILURE);
                }
            }
        });
    }

}
