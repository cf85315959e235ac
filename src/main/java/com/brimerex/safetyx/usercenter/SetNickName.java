/*
 * Lets the user edit the nickname held in the shared MyApplication.user object and submits it when
 * they leave the screen. The field is prefilled from getLabel(). Both the top-bar back button and
 * the hardware back key compare the text with that label, then either send a signed request or
 * just finish. The callback writes the new label into MyApplication.user only after a "2000"
 * reply, so other screens see the change only on success.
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

/**
 * 修改昵称
 *
 */
public class SetNickName extends Activity implements View.OnClickListener {
	private EditText tvSetNickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_set_nick_name);

		findView();
	}

	private void findView() {
		tvSetNickname = (EditText) findViewById(R.id.tvSetNickname);
		// With no user in the application the field stays empty, and leaving later just finishes,
		// because the userInfo check fails.
		OrderDetail userInfo = ((MyApplication) getApplication()).user;
		if (userInfo != null) {
			tvSetNickname.setText(userInfo.getLabel());
		}

		((TextView) findViewById(R.id.top_bar_title))
				.setText(R.string.title_neme);

		((ImageButton) findViewById(R.id.top_bar_backBtn))
				.setOnClickListener(this);
	}

	/**
	 * 请求设置昵称
	 */
	private void requestSetName(final String nickname, String userId) {

		// On a code other than "2000" the screen stays open with the message shown, so leaving
		// again resends the request. A non-JSON reply closes the screen without updating the
		// label.
		HttpConnect.HttpCallBack callBack = new HttpConnect.HttpCallBack() {
			@Override
			public void result(String result) {
				if (JsonUtils.parseJsonObject(result) != null) {
					Gson gson = new Gson();
					ResponseResult data = gson
							.fromJson(result,
									new TypeToken<ResponseResult>() {
									}.getType());
					if ("2000".equals(data.getCode())) {

						OrderDetail userInfo = ((MyApplication) getApplication()).user;
						// The shared user object is changed in place; nickname is the final
						// parameter captured by the callback.
						userInfo.setLabel(nickname);

						ToastUtil.showToast(SetNickName.this, "昵称修改成功");

						SetNickName.this.finish();

					} else {
						ToastUtil.showToast(SetNickName.this, data.getMsg());
					}

				} else {
					ToastUtil.showToast(SetNickName.this, "返回结果异常");
					SetNickName.this.finish();
				}
			}
		};

		long currTime = System.currentTimeMillis();
		SignedParamBuilder request = new SignedParamBuilder();
		request.put("reqTime", String.valueOf(currTime));
		// The id sent is the string form of getKind() from the user object.
		request.put("userId", userId);
		request.put("nickname", nickname);

		HttpConnect.apacheConPost("http://203.0.113.10:8090/cztsrv/api/user/setNickname", this,
				request.toSignedPairs(), "修改", "修改提交中!", callBack, "utf-8");

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.top_bar_backBtn:
			ToastUtil.showToast(SetNickName.this, "修改昵称");
			String senickname = tvSetNickname.getText().toString();
			OrderDetail userInfo = ((MyApplication) getApplication()).user;
			// For example, with label "Tom": a field of "Tom" or "" just finishes, while "Tim"
			// sends a request and leaves the screen open until the reply.
			if (senickname.length() > 0 && userInfo != null
					&& !senickname.equals(userInfo.getLabel())) {
				// The activity is not closed here; the callback closes it once the reply arrives.
				requestSetName(senickname, "" + userInfo.getKind());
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
		switch (keyCode) {
		// 返回键
		case KeyEvent.KEYCODE_BACK:
			ToastUtil.showToast(SetNickName.this, "返回");
			String senickname = tvSetNickname.getText().toString();
			OrderDetail userInfo = ((MyApplication) getApplication()).user;
			if (senickname.length() > 0 && userInfo != null
					&& !senickname.equals(userInfo.getLabel())) {
				requestSetName(senickname, "" + userInfo.getKind());
			} else {
				finish();
			}
			// Returning true consumes the back key, so the default handling does not close the
			// screen before the reply.
			return true;
		}

		// Keys other than back get the default Activity handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回结果体
	 */
	public class ResponseResult {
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
