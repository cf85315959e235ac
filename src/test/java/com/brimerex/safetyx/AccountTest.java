/*
 * Drives login and signed HTTP posts against the local server that AppTest starts. It covers a
 * wrong password followed by the right one, an HTML error page in place of JSON, a sign the server
 * refuses once a signed value changes, four queued requests through the two HttpConnect classes,
 * and a server that never replies.
 */
package com.brimerex.safetyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;

import com.brimerex.safetyx.util.AppConfig;
import com.brimerex.safetyx.util.SignedParamBuilder;
import com.brimerex.safetyx.util.ToastUtil;
import com.elrator.core.HttpConnect;
import com.google.gson.JsonParser;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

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
		// A failed login leaves the login screen in place, closes its progress dialog and shows
		// the message as a toast.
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

		// This replaces the second pair after signing, so the values sent no longer match the
		// sign; the test takes the mobile to be the second pair.
		pairs.set(1, new BasicNameValuePair("mobile", EMPTY_MOBILE));
		assertEquals("4001", code(HttpConnect.apacheConPost(LOGIN_URL, pairs, "utf-8")));

		// With the override property cleared, applyServer is expected to return the URL unchanged.
		System.clearProperty("safetyx.server");
		assertEquals(LOGIN_URL, AppConfig.applyServer(LOGIN_URL));
	}

	@Test
	public void requestsMadeTogetherEachGetTheirOwnAnswerAndCloseTheirOwnDialog() throws Exception {
		Activity screen = device.launch().current();
		SignedParamBuilder params = new SignedParamBuilder();
		params.put("reqTime", "1");
		params.put("mobile", DEMO_MOBILE);
		params.put("password", ToastUtil.encryptPassword(PASSWORD));
		List<NameValuePair> pairs = params.toSignedPairs();
		List<String> codes = new ArrayList<>();
		// Another task still holds the background queue while the requests are made.
		CountDownLatch busy = new CountDownLatch(1);
		AsyncTask.execute(() -> {
			try {
				busy.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		String other = server.baseUrl() + "/cztsrv/api/user/none";
		// Two posts go through the core HttpConnect and two through the app's own, alternating the
		// login and an unknown path. The expected list shows each reply reaching its own callback,
		// in the order the posts were made.
		HttpConnect.apacheConPost(LOGIN_URL, screen, pairs, "登陆", "正在登陆", r -> codes.add(code(r)), "utf-8");
		HttpConnect.apacheConPost(other, screen, pairs, "加载", "加载中", r -> codes.add(code(r)), "utf-8");
		com.brimerex.safetyx.util.HttpConnect.apacheConPost(server.baseUrl() + "/cztsrv/api/user/login", screen, pairs,
				"登陆", "正在登陆", r -> codes.add(code(r)), "utf-8");
		com.brimerex.safetyx.util.HttpConnect.apacheConPost(other, screen, pairs, "加载", "加载中", r -> codes.add(code(r)), "utf-8");
		// The latch is released only after all four posts are queued, so none of them can start
		// before the others exist.
		busy.countDown();
		device.settle();
		assertEquals(Arrays.asList("2000", "4004", "2000", "4004"), codes);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void aServerThatNeverAnswersEndsTheLoginWait() throws Exception {
		// The socket has a backlog of 50 on loopback and never calls accept, so connections are
		// taken but never answered, and the login has to end its wait on its own.
		try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			System.setProperty("safetyx.server", "http://127.0.0.1:" + silent.getLocalPort());
			login(DEMO_MOBILE, PASSWORD).settle();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertTrue(device.current() instanceof LoginActivity);
		}
	}

	/**
	 * Reads the code field of a JSON reply as text; a reply that is not a JSON object, or that
	 * lacks the field, throws and fails the test.
	 */
	private static String code(String reply) {
		return JsonParser.parseString(reply).getAsJsonObject().get("code").getAsString();
	}
}
