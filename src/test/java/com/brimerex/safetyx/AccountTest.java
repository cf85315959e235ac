package com.brimerex.safetyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brimerex.safetyx.util.AppConfig;
import com.brimerex.safetyx.util.SignedParamBuilder;
import com.brimerex.safetyx.util.ToastUtil;
import com.elrator.core.HttpConnect;
import com.google.gson.JsonParser;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Logging in, and the sign every request carries. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {
	private static final String LOGIN_URL = "http://203.0.113.10:8090/cztsrv/api/user/login";

	@Test
	public void wrongPasswordStaysOnLoginAndTheRightOneOpensTheMainScreen() {
		login(DEMO_MOBILE, "654321");
		assertTrue(device.current() instanceof LoginActivity);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("手机号或密码错误", device.toast());

		device.type("user_login_pwd", PASSWORD).tap("user_login");
		assertTrue(device.current() instanceof MainActivity);
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		assertEquals(10001, app.user.getKind());
		assertEquals(DEMO_MOBILE, app.user.getValue());
	}

	@Test
	public void anErrorPageInsteadOfTheServerIsAFailedLogin() throws Exception {
		serveErrorPages();
		login(DEMO_MOBILE, PASSWORD);
		assertTrue(device.current() instanceof LoginActivity);
		assertEquals("加载失败", device.toast());
	}

	@Test
	public void theServerTakesTheAppsSignAndRefusesAWrongOne() {
		SignedParamBuilder params = new SignedParamBuilder();
		params.put("reqTime", "1");
		params.put("mobile", DEMO_MOBILE);
		params.put("password", ToastUtil.encryptPassword(PASSWORD));
		List<NameValuePair> pairs = params.toSignedPairs();
		assertEquals("2000", code(HttpConnect.apacheConPost(LOGIN_URL, pairs, "utf-8")));

		pairs.set(1, new BasicNameValuePair("mobile", EMPTY_MOBILE));
		assertEquals("4001", code(HttpConnect.apacheConPost(LOGIN_URL, pairs, "utf-8")));

		System.clearProperty("safetyx.server");
		assertEquals(LOGIN_URL, AppConfig.applyServer(LOGIN_URL));
	}

	private static String code(String reply) {
		return JsonParser.parseString(reply).getAsJsonObject().get("code").getAsString();
	}
}
