/*
 * Walks the forgotten-password flow from the login screen: phone number, SMS code screen, new
 * password screen, and back to login. The main test checks four things: the resend button's 60 s
 * lock, a wrong code refused only when the new password is submitted, the stored hash after a
 * reset, and a login with the new password. The other two tests serve error pages to a single
 * request each and check the message and that the current screen is kept.
 */
package com.brimerex.safetyx.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brimerex.safetyx.AppTest;
import com.brimerex.safetyx.LoginActivity;
import com.brimerex.safetyx.MainActivity;
import com.brimerex.safetyx.util.ToastUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Forgot password: SMS code (with its resend timer), new password, log in with it. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswdTest extends AppTest {

	@Test
	public void resetThePasswordWithTheSmsCodeThenLogIn() {
		device.launch().tap("user_forget_passsword").type("forget_phone", DEMO_MOBILE).tap("user_ok");
		assertTrue(device.current() instanceof SmsCheckActivity);
		assertFalse(device.view("textNotReceiveCode").isEnabled());
		// later(60) moves the clock past the resend timer, so the button is enabled again and
		// labelled for resending.
		device.later(60);
		assertEquals("重新发送", device.text("textNotReceiveCode"));
		device.tap("textNotReceiveCode");
		assertFalse(device.view("textNotReceiveCode").isEnabled());

		String code = server.lastSmsCode(DEMO_MOBILE);
		// A wrong code is made by typing "1111" when the real code is "0000" and "0000" otherwise.
		// A full code moves on at once, so the mistake only shows when the new password is
		// submitted.
		device.type("autocodeEdit", code.equals("0000") ? "1111" : "0000");
		assertTrue(device.current() instanceof SetNewPasswdActivity);
		assertFalse(device.view("submitPassword").isEnabled());
		device.type("eidtPassword", "abcdef").tap("submitPassword");
		assertEquals("验证码错误", device.toast());
		// The server still holds the encrypted old password, so the wrong code changed nothing.
		assertEquals(ToastUtil.encryptPassword(PASSWORD), server.state().userByMobile(DEMO_MOBILE).password);

		// Confirming again asks for a fresh code, so the latest code is read only after that tap.
		device.back().tap("user_ok").type("autocodeEdit", server.lastSmsCode(DEMO_MOBILE));
		device.type("eidtPassword", "abcdef").tap("submitPassword");
		assertTrue(device.current() instanceof LoginActivity);
		assertEquals("密码重置成功，请重新登录", device.toast());
		assertEquals(ToastUtil.encryptPassword("abcdef"), server.state().userByMobile(DEMO_MOBILE).password);

		device.type("user_login_name", DEMO_MOBILE).type("user_login_pwd", "abcdef").tap("user_login");
		assertTrue(device.current() instanceof MainActivity);
	}

	@Test
	public void aCodeRequestAnsweredWithAnErrorPageSaysSo() throws Exception {
		device.launch().tap("user_forget_passsword").type("forget_phone", DEMO_MOBILE);
		// Error pages start only after the number is typed, so only the code request gets one.
		serveErrorPages();
		device.tap("user_ok");
		assertEquals("返回结果异常", device.toast());
		assertTrue(device.current() instanceof ForgetPasswdActivity);
	}

	@Test
	public void resendAndResetAnsweredWithAnErrorPageSaySo() throws Exception {
		device.launch().tap("user_forget_passsword").type("forget_phone", DEMO_MOBILE).tap("user_ok");
		device.later(60);
		serveErrorPages();
		device.tap("textNotReceiveCode");
		assertEquals("短信发送失败", device.toast());

		device.type("autocodeEdit", server.lastSmsCode(DEMO_MOBILE));
		device.type("eidtPassword", "abcdef").tap("submitPassword");
		assertEquals("返回结果异常", device.toast());
		assertTrue(device.current() instanceof SetNewPasswdActivity);
	}
}
