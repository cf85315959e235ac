/*
 * Covers buying an international data package from continent to payment, the list of bought
 * packages with their activation states, an account that cannot open the feature, and how
 * load-more and pull-to-refresh recover from error pages. row builds a list row straight from the
 * adapter to read one text view, and refreshing reads a list's loading flag.
 */
package com.brimerex.safetyx.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brimerex.safetyx.AppTest;
import com.brimerex.safetyx.MainActivity;
import com.brimerex.safetyx.R;
import com.brimerex.safetyx.server.State;
import com.brimerex.safetyx.view.ReleaseRefreshListView;
import com.google.gson.Gson;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** International data: continent, country, offer, days and start time, paying, and the bought packages. */
@RunWith(RobolectricTestRunner.class)
public class GlobalFlowTest extends AppTest {

	private static Calendar hoursFromNow(int hours) {
		Calendar c = Calendar.getInstance();
		// A negative count moves the time back, as the purchase test does to start a package an
		// hour ago.
		c.add(Calendar.HOUR_OF_DAY, hours);
		return c;
	}

	private String row(int pos, int id) {
		ListView list = (ListView) device.view("lvBuyed");
		// Positions include the list's header views, as the counting in
		// aFailedLoadMoreIsLoadedByTheNextOne shows, so the first bought package is read at
		// position 1.
		View row = list.getAdapter().getView(pos, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private boolean refreshing(String list) {
		return ((ReleaseRefreshListView) device.view(list)).getIsLoading();
	}

	@Test
	public void buysAPackageAndSeesItsDaysLeft() {
		login(DEMO_MOBILE, PASSWORD).tap("detect_layout").tap("llFlowInternationalCharge");
		// Continent 1, country 1 and offer 2 select the package priced at 15.0 a day.
		device.item("lvZhou", 1).item("lvCountry", 1).item("lvTaocan", 2);
		assertEquals("15.0元/天", device.text("tvFree"));
		device.tap("llBuyDay").item("list", 2).tap("llActivationTime");
		Calendar start = hoursFromNow(-1);
		device.time(start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH),
				start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE)).tap("button1");
		assertEquals("3天", device.text("tvBuyDay"));
		// The seconds show as :00 because the picker only sets the hour and minute.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:00").format(start.getTime()), device.text("tvActivationTime"));

		device.tap("btnTaocanBuy");
		// Worked price: 15.0 a day times the 3 days picked gives 45.00.
		assertEquals("45.00", device.text("tvPayMoney"));
		assertEquals("89860318000000000001", device.text("tvRechargeNumber"));
		State.Order order = server.state().order(device.text("tvOrder"));
		assertEquals(3, order.days);
		device.tap("llMyWallet").tap("btnComfirmPay");
		assertEquals("支付成功", device.text("top_bar_title"));
		assertTrue(order.paid);
		// The demo wallet starts at 114.90, the balance TopUpTest finds unchanged after failed
		// payments, so 114.90 - 45.00 = 69.90.
		assertEquals("69.90", server.state().userByMobile(DEMO_MOBILE).balance.toPlainString());

		for (int i = 0; i < 5; i++) {
			// Five back presses leave the payment flow for the main screen, so the me tab can be
			// tapped.
			device.back();
		}
		device.tap("me_layout").tap("me_global_flow_buyed");
		assertEquals("日本(3天)", row(1, R.id.tvAreaName));
		// Because it started an hour ago, the package is active and still has all 3 days left.
		assertEquals("剩余3天", row(1, R.id.tvIsActivation));
		device.item("lvBuyed", 1);
		assertEquals(order.orderNo, device.text("tvOrderNumber"));
		assertEquals("已激活", device.text("tvActivation"));
		assertEquals("3天", device.text("tvSurplus"));
	}

	@Test
	public void boughtPackagesAreNotStartedOrUsedUp() {
		State.Order later = new State.Order();
		later.orderNo = "200001";
		later.userId = 10001;
		later.type = 3;
		later.paid = true;
		later.payTime = "2030-01-01 00:00:00";
		later.pkgName = "韩国4G每日不限量";
		later.days = 2;
		later.amount = new BigDecimal("40.00");
		// Starting a day from now, this paid order is not yet active.
		later.startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(hoursFromNow(24).getTime());
		later.countryId = 82;
		later.offerId = 8201;
		// Locking the state object keeps the add from interleaving with other code that
		// synchronizes on it.
		synchronized (server.state()) {
			server.state().orders.add(later);
		}

		login(DEMO_MOBILE, PASSWORD).tap("me_layout").tap("me_global_flow_buyed");
		assertEquals("韩国(2天)", row(1, R.id.tvAreaName));
		assertEquals("未激活", row(1, R.id.tvIsActivation));
		assertEquals("日本(3天)", row(2, R.id.tvAreaName));
		assertEquals("已使用", row(2, R.id.tvIsActivation));

		device.item("lvBuyed", 1);
		assertEquals("未激活", device.text("tvActivation"));
		assertEquals("2天", device.text("tvSurplus"));
		device.back().item("lvBuyed", 2);
		assertEquals("已使用", device.text("tvActivation"));
		assertEquals("2024-05-04 08:00:00", device.text("tvFinishTime"));
	}

	@Test
	public void userWithoutASimDeviceCannotOpenInternationalData() {
		login(EMPTY_MOBILE, PASSWORD).tap("detect_layout").tap("llFlowInternationalCharge");
		assertTrue(device.current() instanceof MainActivity);
	}

	@Test
	public void aFailedLoadMoreIsLoadedByTheNextOne() throws IOException {
		State.Order bought = server.state().orders.stream().filter(o -> o.type == 3).findFirst().get();
		Gson gson = new Gson();
		for (int i = 0; i < 10; i++) {
			// The Gson round trip gives each copy its own object, so the server holds 11 bought
			// packages, of which the first page shows 10.
			server.state().orders.add(gson.fromJson(gson.toJson(bought), State.Order.class));
		}
		login(DEMO_MOBILE, PASSWORD).tap("me_layout").tap("me_global_flow_buyed");
		ListView list = (ListView) device.view("lvBuyed");
		assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		serveErrorPages();
		device.drag("lvBuyed", -2000);
		assertEquals("数据加载失败", device.toast());
		// With the property pointed back at the fake server, the next drag loads the package that
		// the failed load missed, making 11.
		System.setProperty("safetyx.server", server.baseUrl());
		device.drag("lvBuyed", -2000);
		assertEquals(11, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void anErrorPageEndsTheRefreshWithItsMessage() throws IOException {
		login(DEMO_MOBILE, PASSWORD).tap("detect_layout").tap("llFlowInternationalCharge");
		device.item("lvZhou", 1).item("lvCountry", 1);
		serveErrorPages();
		device.drag("lvTaocan", 300);
		assertEquals("数据加载失败", device.toast());
		// The failed refresh must not leave the list in its loading state.
		assertFalse(refreshing("lvTaocan"));
		device.back().drag("lvCountry", 300);
		assertFalse(refreshing("lvCountry"));

		device.back().back();
		// Clearing earlier toasts makes sure the assertion below sees the toast from reopening
		// international data, not the one from the failed refresh.
		ShadowToast.reset();
		device.tap("llFlowInternationalCharge");
		assertEquals("数据加载失败", device.toast());
		device.back().tap("me_layout").tap("me_global_flow_buyed").drag("lvBuyed", 300);
		assertFalse(refreshing("lvBuyed"));
	}
}
