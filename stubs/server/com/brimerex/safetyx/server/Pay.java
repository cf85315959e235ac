// Stand-in for the app's own server (cztsrv): top-up catalogues, orders and paying them.
package com.brimerex.safetyx.server;

import static com.brimerex.safetyx.server.StandInServer.ARR;
import static com.brimerex.safetyx.server.StandInServer.OBJ;
import static com.brimerex.safetyx.server.StandInServer.STR;
import static com.brimerex.safetyx.server.StandInServer.isMobile;
import static com.brimerex.safetyx.server.StandInServer.money;
import static com.brimerex.safetyx.server.StandInServer.need;
import static com.brimerex.safetyx.server.StandInServer.now;
import static com.brimerex.safetyx.server.StandInServer.obj;
import static com.brimerex.safetyx.server.StandInServer.ok;
import static com.brimerex.safetyx.server.StandInServer.refuse;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Phone-credit and data packages (only for the numbers a catalogue supports), unpaid orders for
 * them, paying an order from the wallet balance, and the Alipay notify that marks an order paid.
 */
final class Pay {

	private Pay() {
	}

	static void register(final StandInServer s) {
		final State st = s.state();

		s.route("cz/mobile/fee/selection", ARR, p -> {
			JsonArray list = new JsonArray();
			if (supported(st.fee, p.get("mobile"))) {
				for (State.Pkg k : st.fee.packages) {
					list.add(obj("id", k.id, "face", k.face, "discount", k.discount, "sellPrice", price(k, true).toPlainString()));
				}
			}
			return ok(list);
		});

		s.route("cz/mobile/flow/selection", ARR, p -> {
			JsonArray list = new JsonArray();
			if (supported(st.flow, p.get("mobile"))) {
				for (State.Pkg k : st.flow.packages) {
					list.add(obj("id", k.id, "face", k.face, "price", k.price, "discount", k.discount));
				}
			}
			return ok(list);
		});

		s.route("cz/mobile/fee/add", STR, p -> topUp(s, p, 1));
		s.route("cz/mobile/flow/add", STR, p -> topUp(s, p, 2));

		s.route("cz/mobile/balance/callback", OBJ, p -> payFromBalance(st, p, false));
		s.route("cz/mobile/balance/globalcallback", OBJ, p -> payFromBalance(st, p, true));

		s.route("cz/mobile/alipay/callback", OBJ, p -> alipayNotify(st, p, false));
		s.route("cz/mobile/alipay/globalcallback", OBJ, p -> alipayNotify(st, p, true));
	}

	/** What an order bought, as the wallet and history lists show it. */
	static String describe(State.Order o) {
		switch (o.type) {
			case 1:
				return "话费充值" + o.face + "元 " + o.mobile;
			case 2:
				return "流量充值" + o.face + "M " + o.mobile;
			default:
				return "国际流量 " + o.pkgName + " " + o.days + "天";
		}
	}

	/** A new unpaid order of the user, added to the state. */
	static State.Order newOrder(State st, State.User u, int type, BigDecimal amount) {
		State.Order o = new State.Order();
		o.orderNo = String.valueOf(st.nextOrderNo++);
		o.userId = u.userId;
		o.type = type;
		o.amount = money(amount);
		o.createTime = now();
		st.orders.add(o);
		return o;
	}

	/** The order's answer: rst is the order number, amount what it costs. */
	static JsonObject orderReply(State.Order o) {
		JsonObject reply = ok(new JsonPrimitive(o.orderNo));
		reply.addProperty("amount", o.amount.toPlainString());
		return reply;
	}

	private static boolean supported(State.Catalogue c, String mobile) {
		return mobile == null || mobile.isEmpty() || (isMobile(mobile) && c.prefixes.contains(mobile.substring(0, 3)));
	}

	/** A credit package costs face x discount, a data package price x discount (no discount when 0). */
	private static BigDecimal price(State.Pkg k, boolean credit) {
		BigDecimal base = credit ? new BigDecimal(k.face) : k.price;
		return money(k.discount > 0 ? base.multiply(new BigDecimal(Float.toString(k.discount))) : base);
	}

	private static JsonObject topUp(StandInServer s, Map<String, String> p, int type) {
		State st = s.state();
		State.User u = s.user(p);
		String mobile = need(p, "mobile");
		State.Catalogue c = type == 1 ? st.fee : st.flow;
		if (!isMobile(mobile) || !supported(c, mobile)) {
			throw refuse("4000", "暂不支持该号码");
		}
		String pkgId = need(p, "pkgId");
		for (State.Pkg k : c.packages) {
			if (k.id.equals(pkgId)) {
				State.Order o = newOrder(st, u, type, price(k, type == 1));
				o.mobile = mobile;
				o.pkgId = k.id;
				o.face = k.face;
				o.pkgName = type == 1 ? "话费充值" + k.face + "元" : "流量充值" + k.face + "M";
				return orderReply(o);
			}
		}
		throw refuse("4005", "套餐不存在");
	}

	/** The unpaid order named by out_trade_no, domestic or international as the path says. */
	private static State.Order unpaidOrder(State st, Map<String, String> p, boolean global) {
		State.Order o = st.order(need(p, "out_trade_no"));
		if (o == null || (o.type == 3) != global) {
			throw refuse("4005", "订单不存在");
		}
		if (o.paid) {
			throw refuse("4006", "订单已支付");
		}
		return o;
	}

	private static JsonObject payFromBalance(State st, Map<String, String> p, boolean global) {
		State.Order o = unpaidOrder(st, p, global);
		State.User u = st.userById(String.valueOf(o.userId));
		if (u.balance.compareTo(o.amount) < 0) {
			throw refuse("4007", "余额不足");
		}
		u.balance = money(u.balance.subtract(o.amount));
		markPaid(o, "wallet");
		State.WalletRecord w = new State.WalletRecord();
		w.time = o.payTime;
		w.type = "consume";
		w.amount = o.amount;
		w.desc = describe(o);
		w.orderSn = o.orderNo;
		u.walletRecords.add(w);
		return ok(obj("face", o.face, "amount", o.amount.toPlainString(), "balance", u.balance.toPlainString()));
	}

	/** Alipay's notify: pays the order unless trade_status (when sent) says the trade failed. */
	private static JsonObject alipayNotify(State st, Map<String, String> p, boolean global) {
		State.Order o = unpaidOrder(st, p, global);
		String status = p.get("trade_status");
		if (status != null && !status.equals("TRADE_SUCCESS") && !status.equals("TRADE_FINISHED")) {
			throw refuse("4008", "交易未成功");
		}
		markPaid(o, "alipay");
		return ok(new JsonObject());
	}

	private static void markPaid(State.Order o, String way) {
		o.paid = true;
		o.payWay = way;
		o.payTime = now();
	}
}
