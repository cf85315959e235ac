/*
 * Drives the login screen on a Robolectric device and checks when the login button turns on: a
 * number the screen rejects shows an error toast and keeps it off, while an accepted number with a
 * six-character password enables it.
 */
package com.brimerex.safetyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brimerex.safetyx.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
	@Test
	public void loginButtonWaitsForAValidNumberAndPassword() {
		Device device = new Device().launch();
		assertTrue(device.current() instanceof LoginActivity);
		assertEquals("登录", device.text("top_bar_title"));

		device.type("user_login_name", "12345678901");
		assertEquals("手机号码有误,请重新输入！", device.toast());
		device.type("user_login_pwd", "abcdef");
		assertFalse(device.view("user_login").isEnabled());

		device.type("user_login_name", "13912345678");
		assertTrue(device.view("user_login").isEnabled());
		// One character fewer, five instead of six, turns the button off again even though the
		// number is valid.
		device.type("user_login_pwd", "abcde");
		assertFalse(device.view("user_login").isEnabled());
	}
}
