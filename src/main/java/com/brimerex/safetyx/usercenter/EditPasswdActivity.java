/*
 * Lets a signed-in user change their password: onCreate wires the top bar and the three password
 * fields, onClick validates the input, and editPasswd posts the old and new passwords to the
 * server. Validation runs in a fixed order, with empty fields checked first, then a minimum
 * new-password length of six, then whether the two new entries match. Only input that passes all
 * three checks reaches the network. The reply is handled in callBackResult, which on success
 * stores the new password locally and closes the screen. The forgot-password link opens
 * ForgetPasswdActivity instead.
 */
package com.brimerex.safetyx.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brimerex.safetyx.R;
import com.brimerex.safetyx.util.JsonUtils;
import com.brimerex.safetyx.util.LogUtil;
import com.brimerex.safetyx.util.SignedParamBuilder;
import com.brimerex.safetyx.util.ToastUtil;
import com.elrator.core.HttpConnect;

public class EditPasswdActivity extends Activity implements View.OnClickListener{

    TextView lable;
    ImageButton operatorBtn;
    ImageButton backBtn;
    String Tag = "EditPasswdActivity";
    /**
     * Replaced with a fresh callback on each editPasswd call, and handed to HttpConnect as the
     * reply handler.
     */
    HttpConnect.HttpCallBack callBackResult;
    EditText edit_oldPasswd;
    EditText edit_newPasswd;
    EditText edit_newPasswd_two;

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_user_passwd);

        findViewById(R.id.forgetPwdTextView).setOnClickListener(this);
        findViewById(R.id.ok_button).setOnClickListener(this);

        edit_oldPasswd=(EditText)this.findViewById(R.id.oldPwd_EditText);
        edit_newPasswd=(EditText)this.findViewById(R.id.newPwd_EditText);
        edit_newPasswd_two=(EditText)this.findViewById(R.id.twoNewPwd_EditText);

        //title修改************************************************************
        lable = (TextView) this.findViewById(R.id.top_bar_title);
        lable.setText("修改密码");
        //控制按钮************************************************************************************************************
        operatorBtn = (ImageButton)this.findViewById(R.id.top_bar_operator_btn);
        // The shared top bar's operator button is hidden here, while the back button below is
        // shown and routed to onClick.
        operatorBtn.setVisibility(View.GONE);

        //返回按钮************************************************************************************************************
        backBtn = (ImageButton)this.findViewById(R.id.top_bar_backBtn);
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
            case R.id.forgetPwdTextView:
                startActivity(new Intent(EditPasswdActivity.this, ForgetPasswdActivity.class));
                break;
            case R.id.ok_button:
                LogUtil.logInfo("==========ok_button============");
                // The user id comes from ToastUtil, not from the application's user record that
                // the other screens read.
                String userId= ToastUtil.getUserId(EditPasswdActivity.this);
                // Each entry is trimmed, so a field holding only spaces counts as empty, and
                // leading or trailing spaces never become part of a password.
                String oldPasswd = edit_oldPasswd.getText().toString().trim();
                String newPasswd = edit_newPasswd.getText().toString().trim();
                String newPasswd_two = edit_newPasswd_two.getText().toString().trim();
                if(oldPasswd==null||oldPasswd.equals("")||newPasswd==null||newPasswd.equals("")||newPasswd_two==null||newPasswd_two.equals("")){
                    ToastUtil.showToast(EditPasswdActivity.this, "输入框不能为空");
                }else{
                    // Example: a new entry "abc12" has length 5 and is rejected here even if both
                    // new entries match, while "abc123" passes this check.
                    if(newPasswd.length()<6){
                        ToastUtil.showToast(EditPasswdActivity.this, "新密码长度不够");
                    }else if(!newPasswd.equals(newPasswd_two)){
                        ToastUtil.showToast(EditPasswdActivity.this, "新密码2次输入不一致");
                    }else{
                        // Arguments go in the order userId, new, old, which matches editPasswd's
                        // signature.
                        editPasswd(userId,newPasswd,oldPasswd);
                    }
                }
                break;
        }

    }

    /**
     * @Description:修改密码
     */
    private void editPasswd(final String userId,final String newPasswd,final String oldPasswd) {

        callBackResult = new HttpConnect.HttpCallBack() {
            @Override
            public void result(String httpResult) {
                // The reply is parsed into ResponseResult only when JsonUtils.parseJsonObject
                // returns non-null; otherwise a generic error toast is shown.
                if(JsonUtils.parseJsonObject(httpResult)!=null){
                    ResponseResult result = new Gson().fromJson(httpResult, new TypeToken<ResponseResult>(){}.getType());
                    String resultCode=result.getCode();
                    // Only the code string "2000" is treated as success; any other code, including
                    // a missing one, shows the server's msg text.
                    if("2000".equals(resultCode)){
                        // The stored value is the ToastUtil.encryptPassword form of the new
                        // password, the same form sent to the server.
                        ToastUtil.savePassword(EditPasswdActivity.this,ToastUtil.encryptPassword(newPasswd));
                        ToastUtil.showToast(EditPasswdActivity.this,"密码修改成功!");
                        finish();
                    }else{
                        ToastUtil.showToast(EditPasswdActivity.this, result.getMsg());
                    }
                }else{
                    ToastUtil.showToast(EditPasswdActivity.this, "返回结果异常");
                }

            }
        };
        long timestamp = System.currentTimeMillis();
        SignedParamBuilder params = new SignedParamBuilder();
        params.put("reqTime", timestamp + "");
        params.put("userId", userId + "");
        // Both passwords are sent only in their ToastUtil.encryptPassword form, never as typed;
        // all four values go through SignedParamBuilder before posting.
        params.put("oriPassword", ToastUtil.encryptPassword(oldPasswd));
        params.put("newPassword", ToastUtil.encryptPassword(newPasswd));
        HttpConnect.apacheConPost("http://203.0.113.10:8090/cztsrv/api/user/changePwd", this,
                params.toSignedPairs(), "修改密码", "正在修改密码", callBackResult, "utf-8");
    }
    /**
     * Gson fills this by field name, so the reply's "msg" and "code" keys map to these fields and
     * other keys are ignored.
     */
    public class ResponseResult{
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
