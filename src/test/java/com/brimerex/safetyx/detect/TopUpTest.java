/*
 * Exercises phone-credit and data top-ups from the discover tab through OnLinePay to PayResult,
 * comparing what the screen shows with the orders and wallet balance in the fake server's state.
 * orderCredit, pay and balance are shared steps, and orderCredit expects the discover tab to be
 * showing. The demo wallet starts at 114.90, which the failed-payment tests show unchanged.
 */
package com.brimerex.safetyx.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.PayTask;
import com.brimerex.safetyx.AppTest;
import com.brimerex.safetyx.server.State;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Phone-credit and data top-ups and paying their orders from the wallet or by Alipay. */
@RunWith(RobolectricTestRunner.class)
public class TopUpTest extends AppTest {

	/** Opens the credit top-up, orders package pos and returns its order (OnLinePay is showing). */
	private State.Order orderCredit(int pos) {
		device.tap("llPhoneCharge").item("gvMoney", pos).tap("phone_charge_btn");
		assertTrue(device.current() instanceof OnLinePay);
		// The order number shown on OnLinePay is the key for looking the order up on the server.
		return server.state().order(device.text("tvOrder"));
	}

	private String balance() {
		return server.state().userByMobile(DEMO_MOBILE).balance.toPlainString();
	}

	private void pay(String way) {
		device.tap(way).tap("btnComfirmPay");
		// PayResult opens whether the payment succeeds or fails; callers read its title to tell
		// which.
		assertTrue(device.current() instanceof PayResult);
	}

	@Test
	public void creditTopUpIsPaidFromTheWallet() {
		login(DEMO_MOBILE, PASSWORD).tap("detect_layout").tap("llPhoneCharge");
		device.type("phone_charge_edittext", "17012345678");
		assertEquals("暂不支持该号码", device.text("phone_charge_tip"));
		device.contact("张三", "13900139000").tap("phone_charge_contact_button");
		assertEquals("13900139000", device.text("phone_charge_edittext"));
		device.back();

		State.Order order = orderCredit(1);
		assertEquals("19.80", device.text("tvPayMoney"));
		// Going back dropped the picked contact, so the recharge number is 13800138000 rather than
		// the contact's number.
		assertEquals("13800138000", device.text("tvRechargeNumber"));
		assertEquals("19.80", order.amount.toPlainString());
		assertFalse(order.paid);

		pay("llMyWallet");
		assertEquals("支付成功", device.text("top_bar_title"));
		assertTrue(order.paid);
		// The wallet payment takes 19.80 from 114.90, leaving 95.10.
		assertEquals("95.10", balance());
	}

	@Test
	public void dataTopUpIsPaidFromTheWallet() {
		login(DEMO_MOBILE, PASSWORD).tap("detect_layout").tap("llFlowCharge").item("gvFlow", 1);
		assertEquals("立即支付:￥9.80", device.text("phone_charge_btn"));
		device.tap("phone_charge_btn");
		State.Order order = server.state().order(device.text("tvOrder"));
		assertEquals("流量充值200M", order.pkgName);
		assertEquals("9.80", device.text("tvPayMoney"));

		pay("llMyWallet");
		assertEquals("支付成功", device.text("top_bar_title"));
		assertTrue(order.paid);
		// The wallet payment takes 9.80 from 114.90, leaving 105.10.
		assertEquals("105.10", balance());
	}

	@Test
	public void walletRefusesAShortBalanceAndAPaidOrder() throws Exception {
		login(DEMO_MOBILE, PASSWORD).tap("detect_layout");
		// Package 5 costs more than the wallet holds, so payment fails and the order stays unpaid.
		State.Order dear = orderCredit(5);
		pay("llMyWallet");
		assertEquals("支付失败", device.text("top_bar_title"));
		assertFalse(dear.paid);

		device.back();
		device.back();
		State.Order order = orderCredit(0);
		// Meanwhile Alipay's server reports the order paid.
		new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "/cztsrv/api/cz/mobile/alipay/callback")
				.post(new FormBody.Builder().add("out_trade_no", order.orderNo).build()).build()).execute().close();
		assertTrue(order.paid);
		pay("llMyWallet");
		assertEquals("支付失败", device.text("top_bar_title"));
		// Paying an order that is already paid is refused, and the wallet keeps its full 114.90.
		assertEquals("114.90", balance());
	}

	@Test
	public void alipayPaysOnlyWhenATestSaysPaidAndWeChatIsUnsupported() {
		login(DEMO_MOBILE, PASSWORD).tap("detect_layout");
		orderCredit(0);
		device.tap("llWeChat").tap("btnComfirmPay");
		assertEquals("暂不支持微信支付", device.toast());
		pay("llAlipay");
		// Without answerNextPaidForTest the Alipay payment fails.
		assertEquals("支付失败", device.text("top_bar_title"));

		device.back();
		device.back();
		orderCredit(0);
		// Once the next Alipay payment is marked as paid it succeeds, and since the wallet is
		// untouched the balance stays 114.90.
		PayTask.answerNextPaidForTest();
		pay("llAlipay");
		assertEquals("支付成功", device.text("top_bar_title"));
		assertEquals("114.90", balance());
	}

	@Test
	public void aPickedNumberWithDashesOrSpacesIsToppedUp() {
		login(DEMO_MOBILE, PASSWORD).tap("detect_layout").tap("llPhoneCharge");
		device.contact("李四", "139-0013-9000").tap("phone_charge_contact_button").item("gvMoney", 1).tap("phone_charge_btn");
		// Dashes in the picked number are stripped, leaving its 11 digits.
		assertEquals("13900139000", device.text("tvRechargeNumber"));

		device.back().back().tap("llFlowCharge");
		device.contact("王五", "139 0013 9000").tap("phone_charge_contact_button").item("gvFlow", 1).tap("phone_charge_btn");
		// Spaces are stripped the same way for a data top-up.
		assertEquals("13900139000", device.text("tvRechargeNumber"));
	}

	@Test
	public void aChoiceIsNotCarriedToAnotherNumberOrVisit() {
		login(DEMO_MOBILE, PASSWORD).tap("detect_layout").tap("llPhoneCharge").item("gvMoney", 1);
		device.contact("张三", "13900139000").tap("phone_charge_contact_button").tap("phone_charge_btn");
		// Picking a new contact clears the amount chosen before it, so ordering asks for an
		// amount.
		assertEquals("请选择充值金额！", device.toast());
		device.type("phone_charge_edittext", "17012345678");
		// An unsupported number disables the amount grid.
		assertFalse(device.view("gvMoney").isEnabled());

		device.back().tap("llFlowCharge").item("gvFlow", 1).back();
		device.tap("llFlowCharge").tap("phone_charge_btn");
		// A data package chosen on an earlier visit is not kept when the screen opens again.
		assertEquals("请选择充值流量！", device.toast());
	}

	@Test
	public void aZeroDiscountSellsAtFaceValue() {
		// Discount 0 is treated as no discount: the packages sell at face value, 20.00 and 10.00,
		// instead of the 19.80 and 9.80 the other tests pay.
		server.state().fee.packages.get(1).discount = 0;
		server.state().flow.packages.get(1).discount = 0;
		login(DEMO_MOBILE, PASSWORD).tap("detect_layout").tap("llPhoneCharge");
		assertTrue(device.screen().contains("售价:20.00元"));
		device.back().tap("llFlowCharge").item("gvFlow", 1);
		assertEquals("立即支付:￥10.00", device.text("phone_charge_btn"));
	}

	@Test
	public void anErrorPageShowsTheMessage() throws IOException {
		login(DEMO_MOBILE, PASSWORD).tap("detect_layout");
		serveErrorPages();
		device.tap("llPhoneCharge");
		// Both top-up screens show the same message when their package list comes back as an error
		// page.
		assertEquals("返回结果异常", device.toast());
		device.back().tap("llFlowCharge");
		assertEquals("返回结果异常", device.toast());
	}
}
