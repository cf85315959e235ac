/*
 * Runs the logged-in main screen against the fake server through AppTest's device helper: tab
 * switching, the device list and theft report, the discover tab's ads, the me tab's screens, an
 * account without devices and the upgrade offer. Several tests read the server's state directly to
 * confirm what a tap sent, and two serve error pages to reach the failure paths. Two static
 * helpers inspect live threads and the shadow location manager to show that logging out stops the
 * discover tab's background work.
 */
package com.brimerex.safetyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import com.brimerex.safetyx.detect.GlobalFlowAtZhou;
import com.brimerex.safetyx.detect.GlobalFlowBuyed;
import com.brimerex.safetyx.detect.RechargeBill;
import com.brimerex.safetyx.detect.travelmap.OrbitShow;
import com.brimerex.safetyx.server.State;
import com.brimerex.safetyx.usercenter.MyInsurancePolicyListActivity;
import com.brimerex.safetyx.usercenter.MyPhoneBillMonth;
import com.brimerex.safetyx.usercenter.MySoundRecording;
import com.brimerex.safetyx.usercenter.UserInfoActivity;
import com.brimerex.safetyx.usercenter.UserSetMainActivity;
import com.brimerex.safetyx.usercenter.WalletBill;
import com.brimerex.safetyx.util.FileManager;
import com.brimerex.safetyx.util.ImageLoader2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The main screen after login: its three tabs, the device map and theft report, the ads, the me tab. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTest {

	@Test
	public void tabsSwitchBetweenDevicesDiscoverAndMe() {
		// The server's version is the app's own: no upgrade dialog after the check at 6 s.
		login(DEMO_MOBILE, PASSWORD).later(7);
		assertTrue(device.current() instanceof MainActivity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// getLatestDialog is null when no dialog was ever shown, so both null and a hidden dialog
		// count as no upgrade offer.
		assertTrue(dialog == null || !dialog.isShowing());
		assertEquals("我的电动车", device.text("top_bar_title"));
		assertEquals("发现", device.tap("detect_layout").text("top_bar_title"));
		assertEquals("演示用户", device.tap("me_layout").text("me_nickname"));
		assertEquals("我的电动车", device.tap("local_layout").text("top_bar_title"));

		// The back key only moves the app to the background.
		Activity main = device.back().current();
		assertTrue(main instanceof MainActivity);
		assertFalse(main.isFinishing());
	}

	@Test
	public void devicesAreListedAndATheftReportReachesTheServerOnce() {
		login(DEMO_MOBILE, PASSWORD);
		assertEquals("2", device.text("tv_top_msg_number"));
		// Opening the device list from the title and picking row 1 selects the account's second
		// device, the same one read back from the server below.
		device.tap("top_bar_title").item("list", 1);
		assertEquals("家用车", device.text("top_bar_title"));

		device.tap("imgCall110");
		assertEquals("是否确定设备丢失或失窃？", device.text("message"));
		device.tap("button1");
		assertEquals("报失成功", device.toast());
		State.LocalDevice car = server.state().users.get(0).localDevices.get(1);
		// The server marks the reported device by setting its state to "3" and records exactly one
		// theft order.
		assertEquals("3", car.state);
		assertEquals(1, server.state().theftOrders.size());

		// The server refuses a second report of the same device.
		device.tap("imgCall110").tap("button1");
		assertEquals("报失失败", device.toast());
		assertEquals(1, server.state().theftOrders.size());
	}

	@Test
	public void anErrorPageInsteadOfTheServerIsAFailedReportAndNoAds() throws Exception {
		login(DEMO_MOBILE, PASSWORD);
		serveErrorPages();
		device.tap("detect_layout");
		// With error pages served the ad fetch yields nothing, so the group that otherwise holds
		// one child per ad has none.
		assertEquals(0, ((ViewGroup) device.view("viewGroup")).getChildCount());
		device.tap("local_layout").tap("imgCall110").tap("button1");
		assertEquals("报失失败", device.toast());
		assertEquals(0, server.state().theftOrders.size());
	}

	@Test
	public void leavingTheMainScreenStopsTheAdCarouselAndTheLocationUpdates() throws Exception {
		// Carousel threads already alive in this process, for instance from earlier tests, are
		// collected before login and removed, so exactly one new thread must remain.
		Set<Thread> earlier = carousels();
		login(DEMO_MOBILE, PASSWORD).tap("detect_layout");
		Set<Thread> carousel = carousels();
		carousel.removeAll(earlier);
		assertEquals(1, carousel.size());
		assertTrue(discoverTabListens());

		device.tap("me_layout").tap("me_settings").tap("exit_system_btn");
		assertTrue(device.current() instanceof LoginActivity);
		assertFalse(discoverTabListens());
		Thread thread = carousel.iterator().next();
		// The thread gets up to one second to return after logout; isAlive then tells whether it
		// did.
		thread.join(1000);
		assertFalse(thread.isAlive());
	}

	/** The threads that turn the discover tab's ad pages. */
	private static Set<Thread> carousels() {
		Set<Thread> found = new HashSet<>();
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement e : thread.getValue()) {
				// startsWith also matches DetectFragment's nested and anonymous classes, whose
				// names carry a $ suffix; the set keeps a thread once however many of its frames
				// match.
				if (e.getClassName().startsWith(DetectFragment.class.getName()) && e.getMethodName().equals("run")) {
					found.add(thread.getKey());
				}
			}
		}
		return found;
	}

	/** Whether the phone sends the discover tab its locations. */
	private static boolean discoverTabListens() {
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		for (LocationListener l : shadowOf(locations).getLocationUpdateListeners()) {
			// Same prefix match as carousels, since the listener may be a nested or anonymous
			// class of DetectFragment.
			if (l.getClass().getName().startsWith(DetectFragment.class.getName())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void discoverTabShowsTheServersAdsAndOpensInternationalData() {
		login(DEMO_MOBILE, PASSWORD).tap("detect_layout");
		ViewPager pager = (ViewPager) device.view("viewpager");
		// The pager holds one page per ad the server lists, and the indicator group one child per
		// ad.
		assertEquals(server.state().ads.size(), pager.getAdapter().getCount());
		assertEquals(server.state().ads.size(), ((ViewGroup) device.view("viewGroup")).getChildCount());
		assertNotNull(((ImageView) pager.getChildAt(0)).getDrawable());
		assertEquals("第三者责任险", device.text("tvName"));

		device.tap("llFlowInternationalCharge");
		assertTrue(device.current() instanceof GlobalFlowAtZhou);
	}

	@Test
	public void anImageWhoseDownloadBrokeOffOrNeverCameIsNotTakenFromTheCache() throws Exception {
		File cache = new File(FileManager.getModuleDirPath("OkHttpCache"));
		String url;
		// Port 0 lets the system pick a free loopback port; the background thread serves exactly
		// one connection.
		try (ServerSocket host = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			url = "http://127.0.0.1:" + host.getLocalPort() + "/files/ad9.png";
			new Thread(() -> {
				try (Socket s = host.accept()) {
					s.getInputStream().read(new byte[4096]);
					// The chunk header announces 0x1000 = 4096 bytes, but only the four-byte start
					// of a PNG signature follows before the socket closes, so the body is cut
					// short.
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n1000\r\n\u0089PNG".getBytes(StandardCharsets.ISO_8859_1));
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}).start();
			try {
				new ImageLoader2().fetchCachedUri(url, cache);
				fail("the download broke off");
			} catch (IOException expected) {
			}
		}
		// The host is gone now: nothing may come from the cache.
		try {
			// Had the partial body been cached, this second fetch would return it even though the
			// host is closed; fail prints whatever came back.
			fail("cached: " + new ImageLoader2().fetchCachedUri(url, cache));
		} catch (IOException expected) {
		}

		// A host that takes the request and never answers is given up on.
		try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			String never = "http://127.0.0.1:" + silent.getLocalPort() + "/files/ad8.png";
			// The fetch runs on the common pool and returns any exception as its value, so the
			// assertion below can check the exception's type.
			CompletableFuture<Object> fetch = CompletableFuture.supplyAsync(() -> {
				try {
					return new ImageLoader2().fetchCachedUri(never, cache);
				} catch (Exception e) {
					return e;
				}
			});
			// The connection completes through the socket's backlog although nothing accepts it,
			// so only the loader's read timeout can end the fetch; if that takes over 60 s, get
			// throws and the test fails.
			assertTrue(fetch.get(60, TimeUnit.SECONDS) instanceof SocketTimeoutException);
		}
	}

	@Test
	public void meTabShowsTheUserAndOpensEachScreen() {
		login(DEMO_MOBILE, PASSWORD).tap("me_layout");
		assertEquals("演示用户", device.text("me_nickname"));
		assertEquals(DEMO_MOBILE, device.text("me_mobile"));
		// rows and screens are parallel arrays: tapping rows[i] must open exactly screens[i],
		// compared by class rather than instanceof.
		String[] rows = {"me_user_info", "me_settings", "me_wallet_bill", "me_phone_bill", "me_sound_recording",
				"me_insurance_policy", "me_global_flow_buyed", "me_recharge_bill", "me_orbit_show"};
		Class<?>[] screens = {UserInfoActivity.class, UserSetMainActivity.class, WalletBill.class, MyPhoneBillMonth.class,
				MySoundRecording.class, MyInsurancePolicyListActivity.class, GlobalFlowBuyed.class, RechargeBill.class,
				OrbitShow.class};
		for (int i = 0; i < rows.length; i++) {
			device.tap(rows[i]);
			assertEquals(screens[i], device.current().getClass());
			device.back();
			assertTrue(device.current() instanceof MainActivity);
		}
	}

	@Test
	public void anAccountWithoutDevicesHasNothingToReport() {
		login(EMPTY_MOBILE, PASSWORD);
		// For an account without devices the title reads 定位 and no device list pops up.
		assertEquals("定位", device.tap("top_bar_title").text("top_bar_title"));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup == null || !popup.isShowing());
		device.tap("imgCall110");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog == null || !dialog.isShowing());
		device.tap("detect_layout").tap("llFlowInternationalCharge");
		// An account with no devices stays on the main screen instead of opening international
		// data.
		assertTrue(device.current() instanceof MainActivity);
	}

	@Test
	public void anotherServerVersionOffersTheUpgradeAndDownloadsIt() {
		// Any version number other than the app's own triggers the offer; "2.0" is simply one that
		// differs.
		server.state().version.versionNo = "2.0";
		login(DEMO_MOBILE, PASSWORD).later(7);
		assertEquals("发现新内容，是否要升级！", device.text("message"));
		device.tap("button1");
		File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "upgrade.apk");
		// Confirming downloads the package into the app's files directory as upgrade.apk; a
		// non-empty file shows that bytes arrived.
		assertTrue(apk.length() > 0);
	}
}
