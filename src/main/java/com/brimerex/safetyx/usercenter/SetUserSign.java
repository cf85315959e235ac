/*
 * Lets the user edit the signature stored in MyApplication.user via getChannel() and submits it
 * when they leave the screen. findView caches the user reference in mUserInfo, and the request
 * callback updates that same object after a "2000" reply. The top-bar back button and the hardware
 * back key each send a signed request only when the text is non-empty and differs from the current
 * value; otherwise they just finish. With no user loaded, both paths show a toast; the button then
 * leaves the screen open, while the back key still falls through to default handling.
 */
package com.brimerex.safetyx.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brimerex.safetyx.MyApplication;
import com.brimerex.safetyx.R;
import com.brimerex.safetyx.bean.account.OrderDetail;
import com.brimerex.safetyx.util.JsonUtils;
import com.brimerex.safetyx.util.SignedParamBuilder;
import com.brimerex.safetyx.util.ToastUtil;
import com.elrator.core.HttpConnect;

public class SetUserSign extends Activity implements View.OnClickListener {
    private EditText tvSetSign;
    
    /**
     * Assigned directly from MyApplication.user, so writes through it change the shared object.
     */
    private OrderDetail mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_set_user_sign);
        
        findView();
    }
    
    private void findView() {
        tvSetSign = (EditText) findViewById(R.id.tvSetSign);
        
        ((TextView) findViewById(R.id.top_bar_title))
                .setText(R.string.string_sign);
        
        ((ImageButton)findViewById(R.id.top_bar_backBtn)).setOnClickListener(this);
        
        // The user is read after the views are found, so the field can be prefilled.
        mUserInfo = ((MyApplication) getApplication()).user;
        if (mUserInfo != null) {
            tvSetSign.setText(mUserInfo.getChannel());
        }
    }
    
    /**
     * 请求设置签名
     */
    private void requestSetSign(final String userSign, String userId) {
        
        HttpConnect.HttpCallBack callBack = new HttpConnect.HttpCallBack() {
            
            @Override
            public void result(String result) {
                // A non-JSON reply shows a toast and closes the screen without changing the stored
                // signature.
                if (JsonUtils.parseJsonObject(result) != null) {
                    Gson gson = new Gson();
                    ResponseResult data = gson.fromJson(result,
                            new TypeToken<ResponseResult>() {
                            }.getType());
                    if ("2000".equals(data.getCode())) {
                        // Only a "2000" reply updates the local signature; any other code keeps
                        // the old value and leaves the screen open with the server message.
                        mUserInfo.setChannel(userSign);
                        ToastUtil.showToast(SetUserSign.this, "签名修改成功");
                        SetUserSign.this.finish();

                    } else {
                        ToastUtil.showToast(SetUserSign.this, data.getMsg());
                    }

                } else {
                    ToastUtil.showToast(SetUserSign.this, "返回结果异常");
                    SetUserSign.this.finish();
                }
            }
        };
        
        long currTime = System.currentTimeMillis();
        SignedParamBuilder request = new SignedParamBuilder();
        request.put("reqTime", String.valueOf(currTime));
        request.put("userId", userId);
        // The request carries the signature text and the string form of getKind() as userId.
        request.put("signature", userSign);
        
        HttpConnect.apacheConPost("http://203.0.113.10:8090/cztsrv/api/user/setSignature", this,
                request.toSignedPairs(), "修改", "修改提交中!", callBack, "utf-8");
        
    }

    @Override
    public void onClick(View v) {
        // This guard runs before the switch, so with no user the back button only shows a toast
        // and the screen stays open.
        if (mUserInfo == null) {
            ToastUtil.showToast(SetUserSign.this, getString(R.string.submit_modify_password_network));
            return;
        }
        switch (v.getId()) {
        case R.id.top_bar_backBtn:
            String signature = tvSetSign.getText().toString();
            // For example, with a current signature of "hi": "hello" sends a request, "hi" just
            // finishes, and "" also just finishes, so clearing the field never clears the
            // signature on the server.
            if (signature.length() > 0 && mUserInfo != null
                    && !signature.equals(mUserInfo.getChannel())) {
                requestSetSign(signature, "" + mUserInfo.getKind());
            } else {
                finish();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mUserInfo == null) {
            ToastUtil.showToast(SetUserSign.this, getString(R.string.submit_modify_password_network));
            // Passing the event to super lets the back key close the activity normally while no
            // user is loaded.
            return super.onKeyDown(keyCode, event);
        }
        
        switch (keyCode) {
        // 返回键
        case KeyEvent.KEYCODE_BACK:
            ToastUtil.showToast(SetUserSign.this, "返回");
            String signature = tvSetSign.getText().toString();
            if (signature.length() > 0 && mUserInfo != null
                    && !signature.equals(mUserInfo.getChannel())) {
                requestSetSign(signature, "" + mUserInfo.getKind());
            } else {
                finish();
            }
            // Consuming the back key keeps the screen open until the callback finishes it.
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * 返回结果体
     */
    public class ResponseResult {
        /**
         * Gson fills code and msg from the reply's JSON fields of the same names.
         */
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
}
