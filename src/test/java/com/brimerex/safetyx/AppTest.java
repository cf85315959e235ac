package com.brimerex.safetyx;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.brimerex.safetyx.device.Device;
import com.brimerex.safetyx.server.StandInServer;

import org.junit.After;
import org.junit.Before;

import com.sun.net.httpserver.HttpServer;

/** The app with its stand-in server, as the start command joins them: one server and one phone a test. */
public abstract class AppTest {
	public static final String DEMO_MOBILE = "13800138000";
	public static final String EMPTY_MOBILE = "13900139000";
	public static final String PASSWORD = "123456";

	protected StandInServer server;
	protected Device device;
	private HttpServer errorPages;
	/** What was thrown out of a background thread: on a phone, each one ends the app. */
	private final List<Throwable> crashes = new CopyOnWriteArrayList<>();

	@Before
	public void startServer() throws Exception {
		// Catches exceptions from every thread. stopServer then fails the test on them instead of
		// letting them pass unseen.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		// Port 0 takes any free port, which baseUrl reports.
		server = new StandInServer(0);
		server.start();
		// The app builds its requests on this property, so each test reaches its own server.
		System.setProperty("safetyx.server", server.baseUrl());
		device = new Device();
	}

	@After
	public void stopServer() {
		// Cleared first, so no later test inherits this test's address.
		System.clearProperty("safetyx.server");
		server.stop();
		if (errorPages != null) {
			errorPages.stop(0);
		}
		// Checked last, so both servers are stopped even when the app crashed.
		assertTrue("the app crashed: " + crashes, crashes.isEmpty());
	}

	/** From now on the app reaches a proxy that answers every request with an HTML error page. */
	protected void serveErrorPages() throws IOException {
		// Port 0 takes a free port; backlog 0 leaves the queue length to the system.
		errorPages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		errorPages.createContext("/", ex -> {
			byte[] page = "<html><body><h1>502 Bad Gateway</h1></body></html>".getBytes(StandardCharsets.UTF_8);
			// Gives the length up front, so the page is sent whole rather than chunked.
			ex.sendResponseHeaders(502, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		errorPages.start();
		System.setProperty("safetyx.server", "http://127.0.0.1:" + errorPages.getAddress().getPort());
	}

	/** Starts the app and logs in; the main screen is showing afterwards. */
	protected Device login(String mobile, String password) {
		device.launch();
		device.type("user_login_name", mobile);
		device.type("user_login_pwd", password);
		return device.tap("user_login");
	}
}
