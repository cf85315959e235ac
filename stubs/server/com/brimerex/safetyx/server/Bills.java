// Stand-in for the app's own server (cztsrv): wallet records, phone bills, policies and top-up history.
package com.brimerex.safetyx.server;

import static com.brimerex.safetyx.server.StandInServer.OBJ;
import static com.brimerex.safetyx.server.StandInServer.money;
import static com.brimerex.safetyx.server.StandInServer.newestFirst;
import static com.brimerex.safetyx.server.StandInServer.obj;
import static com.brimerex.safetyx.server.StandInServer.ok;
import static com.brimerex.safetyx.server.StandInServer.page;
import static com.brimerex.safetyx.server.StandInServer.parseTime;
import static com.brimerex.safetyx.server.StandInServer.refuse;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Lists computed from a user's records: wallet, months of calls with totals, a month's calls, policies, paid orders. */
final class Bills {

	private Bills() {
	}

	static void register(final StandInServer s) {
		final State st = s.state();

		s.route("cz/mobile/recharge/list", OBJ, p -> {
			State.User u = s.user(p);
			List<JsonObject> rows = new ArrayList<>();
			for (State.WalletRecord w : newestFirst(u.walletRecords, w -> w.time)) {
				rows.add(obj("lgAddTimeBack", w.time, "lgDesc", w.desc, "orderSn", w.orderSn,
						"lgUserName", u.username.isEmpty() ? u.mobile : u.username, "lgAvAmount", money(w.amount),
						"lgType", w.type, "lgAddTime", String.valueOf(parseTime(w.time).getTime() / 1000),
						"lgFreezeAmount", "0.00", "lgUserId", u.userId));
			}
			return ok(page(rows, p));
		});

		s.route("cz/mobile/im/list", OBJ, p -> {
			Map<String, BigDecimal> totals = new TreeMap<>();
			for (State.Call c : s.user(p).calls) {
				totals.merge(month(c.time), c.cost, BigDecimal::add);
			}
			List<JsonObject> rows = new ArrayList<>();
			for (Map.Entry<String, BigDecimal> e : totals.entrySet()) {
				rows.add(0, obj("month", e.getKey(), "amount_total", money(e.getValue()).toPlainString()));
			}
			return ok(page(rows, p));
		});

		// With a month: that month's calls. Without: the user's insurance policies, which is how
		// MyInsurancePolicyListActivity asks for them (same path, userId only).
		s.route("cz/mobile/im/detaillist", OBJ, p -> {
			State.User u = s.user(p);
			String month = p.getOrDefault("month", "").trim();
			JsonArray list = new JsonArray();
			if (month.isEmpty()) {
				for (State.Policy x : u.policies) {
					list.add(obj("name", x.name, "des", x.des, "provider", x.provider, "discount_price", x.discount_price,
							"price", x.price, "sales_amount", x.sales_amount, "cid", x.cid, "owner", x.owner,
							"number", x.number, "exp", x.exp));
				}
				return ok(obj("list", list));
			}
			if (!month.matches("\\d{6}")) {
				throw refuse("4000", "月份格式错误");
			}
			for (State.Call c : newestFirst(u.calls, c -> c.time)) {
				if (month(c.time).equals(month)) {
					list.add(obj("direction", c.direction, "caller", c.caller, "called", c.called, "userName", c.userName,
							"starttimeback", c.time, "billtime", c.duration, "charge", money(c.cost).toPlainString()));
				}
			}
			return ok(obj("list", list));
		});

		s.route("cz/mobile/buy/list", OBJ, p -> {
			State.User u = s.user(p);
			List<State.Order> paid = new ArrayList<>();
			for (State.Order o : st.orders) {
				if (o.userId == u.userId && o.paid) {
					paid.add(o);
				}
			}
			List<JsonObject> rows = new ArrayList<>();
			for (State.Order o : newestFirst(paid, o -> o.payTime)) {
				rows.add(obj("logMsg", Pay.describe(o), "logUser", u.userId, "logId", Long.parseLong(o.orderNo),
						"logAmount", money(o.amount), "logTimeBack", o.payTime, "logType", o.type,
						"orderId", Long.parseLong(o.orderNo)));
			}
			return ok(page(rows, p));
		});
	}

	/** "yyyyMM" of a "yyyy-MM-dd HH:mm:ss" time. */
	private static String month(String time) {
		return time.substring(0, 4) + time.substring(5, 7);
	}
}
