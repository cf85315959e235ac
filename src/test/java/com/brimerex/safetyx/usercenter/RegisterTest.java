/*
 * Registers a new number from the login screen: number and password, then the SMS code screen,
 * which checks the code once it is fully typed. A wrong code must leave no account on the server.
 * The right code creates the account with the encrypted password and returns to login with the
 * number filled in. The second test serves error pages before the code is typed and expects the
 * code screen to stay.
 */
package com.brimerex.safetyx.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brimerex.safetyx.AppTest;
import com.brimerex.safetyx.LoginActivity;
import com.brimerex.safetyx.MainActivity;
import com.brimerex.safetyx.util.ToastUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Registering a new number with the SMS code, then logging in with it. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppTest {
	private static final String MOBILE = "13700137000";

	@Test
	public void registerWithTheSmsCodeThenLogIn() {
		device.launch().tap("tvRegister").type("register_phone", MOBILE);
		// The button stays disabled until a password is entered as well.
		assertFalse(device.view("register_ok").isEnabled());
		device.type("register_passwd", "654321").tap("register_ok");
		assertTrue(device.current() instanceof SmsCheckActivity);
		assertEquals("+86 " + MOBILE, device.text("authCodeTips"));

		String code = server.lastSmsCode(MOBILE);
		// A wrong code is made by typing "1111" when the real code is "0000" and "0000" otherwise.
		device.type("autocodeEdit", code.equals("0000") ? "1111" : "0000");
		assertEquals("验证码错误", device.toast());
		assertTrue(device.current() instanceof SmsCheckActivity);
		// The wrong code must not have created the account.
		assertNull(server.state().userByMobile(MOBILE));

		device.type("autocodeEdit", code);
		assertTrue(device.current() instanceof LoginActivity);
		assertEquals(ToastUtil.encryptPassword("654321"), server.state().userByMobile(MOBILE).password);
		// The login screen comes back with the new number already in the name field.
		assertEquals(MOBILE, device.text("user_login_name"));

		device.type("user_login_pwd", "654321").tap("user_login");
		assertTrue(device.current() instanceof MainActivity);
	}

	@Test
	public void registerAnsweredWithAnErrorPageSaysSo() throws Exception {
		device.launch().tap("tvRegister").type("register_phone", MOBILE).type("register_passwd", "654321").tap("register_ok");
		serveErrorPages();
		device.type("autocodeEdit", server.lastSmsCode(MOBILE));
		assertEquals("返回结果异常", device.toast());
		assertTrue(device.current() instanceof SmsCheckActivity);
	}
}
