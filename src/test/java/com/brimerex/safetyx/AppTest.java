package com.brimerex.safetyx;

import com.brimerex.safetyx.device.Device;
import com.brimerex.safetyx.server.StandInServer;

import org.junit.After;
import org.junit.Before;

/** The app with its stand-in server, as the start command joins them: one server and one phone a test. */
public abstract class AppTest {
	public static final String DEMO_MOBILE = "13800138000";
	public static final String EMPTY_MOBILE = "13900139000";
	public static final String PASSWORD = "123456";

	protected StandInServer server;
	protected Device device;

	@Before
	public void startServer() throws Exception {
		server = new StandInServer(0);
		server.start();
		System.setProperty("safetyx.server", server.baseUrl());
		device = new Device();
	}

	@After
	public void stopServer() {
		System.clearProperty("safetyx.server");
		server.stop();
	}

	/** Starts the app and logs in; the main screen is showing afterwards. */
	protected Device login(String mobile, String password) {
		device.launch();
		device.type("user_login_name", mobile);
		device.type("user_login_pwd", password);
		return device.tap("user_login");
	}
}
