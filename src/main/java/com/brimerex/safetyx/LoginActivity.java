/*
 * Shows a login form and enables the login button only when the phone field holds 11 or more
 * characters that pass ToastUtil.isValidPhone and the password holds 6 or more. Login then runs in
 * two steps. Pressing the button posts signed parameters to the login endpoint, and a reply with
 * code "2000" and a positive userId triggers a second request for the user profile. That profile
 * is copied into MyApplication.user and saved through ToastUtil, then MainActivity starts and this
 * screen finishes. The two text watchers share the userInput and pwdInput flags, and each watcher
 * reads both flags to set the button state.
 */
package com.brimerex.safetyx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.brimerex.safetyx.bean.account.OrderDetail;
import com.brimerex.safetyx.usercenter.ForgetPasswdActivity;
import com.brimerex.safetyx.usercenter.RegisterActivity;
import com.brimerex.safetyx.util.LogUtil;
import com.brimerex.safetyx.util.SignedParamBuilder;
import com.brimerex.safetyx.util.ToastUtil;
import com.brimerex.safetyx.view.ClearEditText;
import com.elrator.core.HttpConnect;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

public class LoginActivity extends Activity implements View.OnClickListener{
	String Tag="LoginActivity";
	ClearEditText username;
	ClearEditText passwd;
	HttpConnect.HttpCallBack	callBackResult;
	/**
	 * The text watchers enable the login button only while both of these flags are true.
	 */
	boolean userInput=false;
	boolean pwdInput=false;
	Button login;
	TextView forgetPasswd;
	TextView lable;
	ImageButton operatorBtn;
	ImageButton backBtn;
	
	private static final int REQUECT_CODE_PHONE_STATE = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_login);
		// findView must run first, because initData uses the fields, views and button that
		// findView looks up.
		findView();
		initData();
	}
	
	private void 	findView(){
		login=(Button)findViewById(R.id.user_login);
		forgetPasswd=(TextView)findViewById(R.id.user_forget_passsword);
		username=(ClearEditText)findViewById(R.id.user_login_name);
		// The text is set before any watcher is attached, so the watcher never sees this prefill
		// and initData has to seed userInput from it.
		username.setText(ToastUtil.getSavedPhone(LoginActivity.this));
		forgetPasswd.setOnClickListener(this);
		passwd=(ClearEditText)findViewById(R.id.user_login_pwd);
		findViewById(R.id.tvRegister).setOnClickListener(this);
	}
	
	private void  initData(){
		// Seeds the flags from prefilled text. For example, a saved 11-character phone sets
		// userInput, so typing a sixth password character later enables login.
		if(username.getText().toString().length()>=11){
			userInput=true;
		}
		if(passwd.getText().toString().length()>=6){
			pwdInput=true;
		}
		if(userInput && pwdInput){
			login.setEnabled(false);
		}else{
			login.setEnabled(false);
		}
		
		username.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}	
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable text) {
				// The phone is checked only from 11 characters on, and every edit at that length
				// checks it again. Shorter text clears userInput without a toast.
				if(text.length()>=11){
					if(!ToastUtil.isValidPhone(username.getText().toString().trim())){
						userInput=false;
						login.setEnabled(false);
						ToastUtil.showToast(LoginActivity.this, "手机号码有误,请重新输入！");
					}else{
						userInput=true;
						// A valid phone typed before the password leaves the button disabled until
						// the password watcher sees 6 characters.
						if(userInput && pwdInput){
							login.setEnabled(true);
						}else{
							login.setEnabled(false);
						}
					}
				}else{
					userInput=false;
					login.setEnabled(false);
				}
				
			}
		});
		passwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}	
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Length alone decides pwdInput, and the password content is not checked.
				if(s.length()>=6){
					pwdInput=true;
					if(userInput && pwdInput){
						login.setEnabled(true);
					}else{
						login.setEnabled(false);
					}
				}else{
					pwdInput=false;
					login.setEnabled(false);
				}

			}
		});
		login.setOnClickListener(this);
		// The button starts disabled whatever the seeded flags say, and the first qualifying edit
		// in either field updates it.
		login.setEnabled(false);
		
		lable=(TextView)findViewById(R.id.top_bar_title);
		lable.setText(getString(R.string.login_btn_txt));
		operatorBtn=(ImageButton)findViewById(R.id.top_bar_operator_btn);
		// Hides the shared top bar's operator and back buttons on this screen.
		operatorBtn.setVisibility(View.GONE);
		backBtn=(ImageButton)findViewById(R.id.top_bar_backBtn);
		backBtn.setVisibility(View.GONE);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tvRegister:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.user_login:
			// Sends the trimmed phone and the trimmed password passed through
			// ToastUtil.encryptPassword. requestPhoneSateSuccess sends the same arguments.
			login(username.getText().toString().trim(), ToastUtil.encryptPassword(passwd.getText().toString().trim()));
			break;
		case R.id.user_forget_passsword:
			startActivity(new Intent(this, ForgetPasswdActivity.class));
			break;
		default:
			break;
		}
		
	}
	private	void	login(String username,String pwd){
		
		// A new callback is built on each login. It shows nothing for a null or empty result or
		// one that contains "errorNetwork".
		callBackResult=new HttpConnect.HttpCallBack() {
			
			@Override
			public void result(String result) {
				LogUtil.logInfo("=======login=========result:"+result);
				if(result!=null && !result.equals("") && !result.contains("errorNetwork")){
					Gson gson=new Gson();
					ResponseResult	prr=null;
					try{
						prr=gson.fromJson(result, new TypeToken<ResponseResult>(){}.getType());
					}catch(JsonSyntaxException e){
						LogUtil.logError(e);
					}
					// Proceeds only for code "2000" and a userId that parses to a positive int.
					// For example, "57" proceeds and "0" falls through to the toast. A non-numeric
					// userId makes Integer.valueOf throw NumberFormatException.
					if(prr!=null && "2000".equals(prr.getCode()) && Integer.valueOf(prr.getUserId())>0){
						requestUserInfo(prr.getUserId());
					}else{
						// Shows the server's msg when there is one, otherwise the loading_faile
						// string. This also covers a JSON parse failure that left prr null.
						ToastUtil.showToast(LoginActivity.this, prr!=null && prr.getMsg()!=null ? prr.getMsg() : getString(R.string.loading_faile));
					}
				}
			}
		};
		
		// reqTime is the current time in epoch milliseconds. SignedParamBuilder.toSignedPairs
		// produces the pairs that are posted.
		long	timeSet=System.currentTimeMillis();
		SignedParamBuilder	params=new SignedParamBuilder();
		params.put("reqTime", ""+timeSet);
		params.put("mobile", username);
		params.put("password", pwd);
		params.put("osType", "android");
		params.put("osVersion", ToastUtil.getOsVersion(LoginActivity.this));
		params.put("devId", "000000");
		
		// Posts with utf-8 encoding, and the reply is handled by callBackResult.
		HttpConnect.apacheConPost("http://203.0.113.10:8090/cztsrv/api/user/login", this, params.toSignedPairs(),"登陆","正在登陆",callBackResult,"utf-8");
	}
	/**
	 * Second step of login, called only from the login callback with a userId already checked to
	 * be positive.
	 */
	private	void	requestUserInfo(final String userId){
		HttpConnect.HttpCallBack callback=new HttpConnect.HttpCallBack() {
			
			@Override
			public void result(String result) {
				// Ignores null or empty results. A parse failure shows loading_faile, while a
				// reply without code "2000", rst or user ends with no message.
				if(result!=null && !result.equals("")){
					Gson gson=new Gson();
					ResponseUserinfoResult	prr=null;
					try{
						prr=gson.fromJson(result, new TypeToken<ResponseUserinfoResult>(){}.getType());
					}catch(JsonSyntaxException e){
						LogUtil.logError(e);
						ToastUtil.showToast(LoginActivity.this, getString(R.string.loading_faile));
					}
					if(prr!=null && "2000".equals(prr.getCode())){
						RstPackage rst=prr.getRst();
						if(rst!=null){
							TempuserBean	user=rst.getUser();
							if(user!=null){
								// Creates the shared OrderDetail only if none exists yet, so an
								// existing object is reused and its fields are overwritten. The
								// mapping is: username to label, sex to extra, avatar to region,
								// mobile to value, birthday to description, userId as an int to
								// kind and signature to channel.
								if(((MyApplication)getApplication()).user==null){
									((MyApplication)getApplication()).user=new OrderDetail();
								}
								((MyApplication)getApplication()).user.setLabel(user.getUsername());
								((MyApplication)getApplication()).user.setExtra(user.getSex());
								((MyApplication)getApplication()).user.setRegion(user.getAvatar());
								((MyApplication)getApplication()).user.setValue(user.getMobile());
								((MyApplication)getApplication()).user.setDescription(user.getBirthday());
								((MyApplication)getApplication()).user.setKind(Integer.valueOf(user.getUserId()));
								((MyApplication)getApplication()).user.setChannel(user.getSignature());
								// Saves the id, mobile and password taken from this profile
								// response, not the values typed into the form.
								ToastUtil.saveUserInfo(LoginActivity.this, user.getUserId(),user.getMobile(),user.getPassword());
								Intent		intent=new Intent(LoginActivity.this,MainActivity.class);
								intent.putExtra("phone", user.getMobile());
								intent.putExtra("passwd", user.getPassword());
								intent.putExtra("userid", user.getUserId());
								startActivity(intent);
								// Finishing removes the login screen, so pressing back in
								// MainActivity does not return here.
								finish();
							}

						}
					}
				}
			}
		};
		
		long	timeSet=System.currentTimeMillis();
		SignedParamBuilder	params=new SignedParamBuilder();
		params.put("reqTime", ""+timeSet);
		params.put("userId", userId);
		HttpConnect.apacheConPost("http://203.0.113.10:8090/cztsrv/api/user/getUserById", this, params.toSignedPairs(),"加载","用户信息加载!",callback,"utf-8");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only adds a toast; returning super's result keeps the default back handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			ToastUtil.showToast(this, "退出应用！");
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		LogUtil.logInfo("======onRequestPermissionsResult========");
		// MPermissions dispatches the result through LoginActivity$$PermissionProxy to the
		// annotated methods below.
		MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	/**
	 * On grant, retries the login with the same field values that a button click would send.
	 */
	@PermissionGrant(REQUECT_CODE_PHONE_STATE)
	public void requestPhoneSateSuccess() {
		LogUtil.logInfo("======requestPhoneSateSuccess========");
		login(username.getText().toString().trim(), ToastUtil.encryptPassword(passwd.getText().toString().trim()));
	}
	/**
	 * A denial only logs, and no login is attempted.
	 */
	@PermissionDenied(REQUECT_CODE_PHONE_STATE)
	public void requestPhoneSateFailed() {
		LogUtil.logInfo("======requestPhoneSateFailed========");
	
	}
	/**
	 * Gson target for the login reply. Fields are filled by name, so renaming them breaks parsing.
	 */
	public class ResponseResult{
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
	 * Gson target for the getUserById reply, with rst wrapping the user record.
	 */
	public class ResponseUserinfoResult{
		String code;
		String msg;
		RstPackage rst;
		public RstPackage getRst() {
			return rst;
		}
		public void setRst(RstPackage rst) {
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
	 * The profile record found at rst.user. Gson fills password by field name, even though it is
	 * declared after the accessors.
	 */
	class TempuserBean{
		String sex;
		String birthday;
		String signature;
		String username;
		String email;
		String status;
		String userId;
		String newpm;
		String avatar;
		String mobile;
		public String getSex() {
			return sex;
		}
		public void setSex(String sex) {
			this.sex = sex;
		}
		public String getBirthday() {
			return birthday;
		}
		public void setBirthday(String birthday) {
			this.birthday = birthday;
		}
		public String getSignature() {
			return signature;
		}
		public void setSignature(String signature) {
			this.signature = signature;
		}
		public String getUsername() {
			return username;
		}
		public void setUsername(String username) {
			this.username = username;
		}
		public String getEmail() {
			return email;
		}
		public void setEmail(String email) {
			this.email = email;
		}
		public String getStatus() {
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		public String getUserId() {
			return userId;
		}
		public void setUserId(String userId) {
			this.userId = userId;
		}
		public String getNewpm() {
			return newpm;
		}
		public void setNewpm(String newpm) {
			this.newpm = newpm;
		}
		public String getAvatar() {
			return avatar;
		}
		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}
		public String getMobile() {
			return mobile;
		}
		public void setMobile(String mobile) {
			this.mobile = mobile;
		}
		public String getPassword() {
			return password;
		}
		public void setPassword(String password) {
			this.password = password;
		}
		String password;
		
	}
	/**
	 * Matches the rst object, whose only field read here is user.
	 */
	class	RstPackage{
		TempuserBean	user;

		public TempuserBean getUser() {
			return user;
		}

		public void setUser(TempuserBean user) {
			this.user = user;
		}

	}
}
