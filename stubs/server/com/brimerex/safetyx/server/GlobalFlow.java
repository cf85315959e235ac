// Stand-in for the app's own server (cztsrv): international data packages.
package com.brimerex.safetyx.server;

import static com.brimerex.safetyx.server.StandInServer.ARR;
import static com.brimerex.safetyx.server.StandInServer.OBJ;
import static com.brimerex.safetyx.server.StandInServer.STR;
import static com.brimerex.safetyx.server.StandInServer.format;
import static com.brimerex.safetyx.server.StandInServer.intParam;
import static com.brimerex.safetyx.server.StandInServer.need;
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
import java.util.Date;
import java.util.List;

/**
 * Continents, their countries and each country's offers from the catalogue; an unpaid order of
 * days x daily cost for the user's SIM device; the user's bought packages and an order's time span.
 */
final class GlobalFlow {

	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	private GlobalFlow() {
	}

	static void register(final StandInServer s) {
		final State st = s.state();

		s.route("cz/flow/global/continent/list", ARR, p -> {
			JsonArray list = new JsonArray();
			for (State.Continent c : st.continents) {
				list.add(obj("name", c.name, "code", c.code, "url", s.fileUrl(c.image)));
			}
			return ok(list);
		});

		s.route("cz/flow/global/supportCountry/list", ARR, p -> {
			String continent = need(p, "continent");
			JsonArray list = new JsonArray();
			for (State.Continent c : st.continents) {
				if (c.code.equals(continent)) {
					for (State.Country k : c.countries) {
						list.add(obj("countryId", k.countryId, "name", k.name, "image_base", s.filesBase(), "image_url", k.image));
					}
				}
			}
			return ok(list);
		});

		// The offers are answered at the top level, as GlobalFlowTaocan reads them.
		s.route("cz/flow/global/prod/list", OBJ, p -> {
			State.Country k = st.country(intParam(p, "countryId", -1));
			JsonArray offers = new JsonArray();
			if (k != null) {
				for (State.Offer o : k.offers) {
					offers.add(obj("offerId", o.offerId, "name", o.name, "remark", o.remark, "imageUrl", s.fileUrl(o.image), "cost", o.cost));
				}
			}
			JsonObject reply = ok(new JsonObject());
			reply.add("offers", offers);
			return reply;
		});

		s.route("cz/flow/global/offers/get", OBJ, p -> {
			int offerId = intParam(p, "offerId", -1);
			State.Offer o = st.offer(offerId);
			if (o == null) {
				throw refuse("4005", "套餐不存在");
			}
			State.Country k = st.countryOfOffer(offerId);
			return ok(obj("countryId", k.countryId, "countryName", k.name, "desc", o.desc, "days", o.days,
					"name", o.name, "cost", o.cost, "offerId", o.offerId));
		});

		s.route("cz/mobile/globalflow/add", STR, p -> {
			State.User u = s.user(p);
			State.Device sim = simDevice(u, p.getOrDefault("deviceSn", "").trim());
			String puk = p.getOrDefault("puk", "").trim();
			if (!puk.isEmpty() && !puk.equals(sim.puk)) {
				throw refuse("4003", "PUK码错误");
			}
			int offerId = intParam(p, "pkgId", -1);
			State.Offer offer = st.offer(offerId);
			if (offer == null) {
				throw refuse("4005", "套餐不存在");
			}
			int days = intParam(p, "face", 0);
			if (days < 1 || days > offer.days) {
				throw refuse("4000", "购买天数需在1到" + offer.days + "天之间");
			}
			Date start = parseTime(p.get("startTime"));
			if (start == null) {
				throw refuse("4000", "请设置激活时间");
			}
			State.Order o = Pay.newOrder(st, u, 3, offer.cost.multiply(BigDecimal.valueOf(days)));
			o.mobile = p.getOrDefault("mobile", u.mobile);
			o.pkgId = String.valueOf(offerId);
			o.pkgName = offer.name;
			o.face = String.valueOf(days);
			o.days = days;
			o.startTime = format(start);
			o.deviceSn = sim.deviceSn;
			o.countryId = st.countryOfOffer(offerId).countryId;
			o.offerId = offerId;
			return Pay.orderReply(o);
		});

		s.route("cz/flow/global/offers/list", OBJ, p -> {
			State.User u = s.user(p);
			List<State.Order> bought = new ArrayList<>();
			for (State.Order o : st.orders) {
				if (o.userId == u.userId && o.type == 3 && o.paid) {
					bought.add(o);
				}
			}
			Date now = new Date();
			List<JsonObject> rows = new ArrayList<>();
			for (State.Order o : newestFirst(bought, o -> o.payTime)) {
				State.Offer offer = st.offer(o.offerId);
				State.Country k = st.country(o.countryId);
				Date start = parseTime(o.startTime);
				rows.add(obj("offerId", o.offerId, "name", o.pkgName, "remark", offer == null ? "" : offer.remark,
						"imageUrl", offer == null ? "" : s.fileUrl(offer.image), "cost", offer == null ? 0 : offer.cost,
						"countryId", o.countryId, "countryName", k == null ? "" : k.name, "desc", offer == null ? "" : offer.desc,
						"days", o.days, "srcOrder", o.orderNo, "countryBase", s.filesBase(),
						"countryUrl", k == null ? "" : k.image, "startDateBack", o.startTime,
						"endDateBack", format(end(o)), "deviceType", 1, "actived", now.before(start) ? 0 : 1));
			}
			return ok(page(rows, p));
		});

		s.route("cz/flow/global/263/order/get", OBJ, p -> {
			State.Order o = st.order(need(p, "orderId"));
			if (o == null || o.type != 3) {
				throw refuse("4005", "订单不存在");
			}
			Date now = new Date(), start = parseTime(o.startTime), end = end(o);
			boolean inUse = o.paid && !now.before(start) && now.before(end);
			return ok(obj("order", obj("beginTime", o.startTime, "endTime", format(end), "isAccess", inUse ? "1" : "0")));
		});
	}

	/** The user's SIM device (deviceType "1") with that SN, or the first one when sn is empty. */
	private static State.Device simDevice(State.User u, String sn) {
		boolean any = false;
		for (State.Device d : u.devices) {
			if (d.deviceType.equals("1")) {
				any = true;
				if (sn.isEmpty() || d.deviceSn.equals(sn)) {
					return d;
				}
			}
		}
		throw refuse("4005", any ? "设备不存在" : "没有可用的SIM设备,请先绑定设备");
	}

	private static Date end(State.Order o) {
		return new Date(parseTime(o.startTime).getTime() + o.days * DAY_MS);
	}
}
