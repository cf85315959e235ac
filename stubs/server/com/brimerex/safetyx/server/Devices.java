// Stand-in for the app's own server (cztsrv): devices, tracks, theft orders, ads and call recordings.
package com.brimerex.safetyx.server;

import static com.brimerex.safetyx.server.StandInServer.OBJ;
import static com.brimerex.safetyx.server.StandInServer.intParam;
import static com.brimerex.safetyx.server.StandInServer.need;
import static com.brimerex.safetyx.server.StandInServer.newestFirst;
import static com.brimerex.safetyx.server.StandInServer.now;
import static com.brimerex.safetyx.server.StandInServer.obj;
import static com.brimerex.safetyx.server.StandInServer.ok;
import static com.brimerex.safetyx.server.StandInServer.page;
import static com.brimerex.safetyx.server.StandInServer.refuse;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Bound devices, tracked bikes and cars (add, photo, fence, track by day, theft order), ads, recordings. */
final class Devices {

	private Devices() {
	}

	static void register(final StandInServer s) {
		final State st = s.state();

		s.route("user/device/list", OBJ, p -> {
			List<JsonObject> rows = new ArrayList<>();
			for (State.Device d : s.user(p).devices) {
				rows.add(obj("id", d.id, "deviceSn", d.deviceSn, "deviceType", d.deviceType, "puk", d.puk));
			}
			return ok(page(rows, p));
		});

		s.route("user/localdevice/list", OBJ, p -> {
			List<JsonObject> rows = new ArrayList<>();
			for (State.LocalDevice d : s.user(p).localDevices) {
				rows.add(obj("deviceId", d.deviceId, "deviceType", d.deviceType, "name", d.name, "modul", d.modul,
						"kind", d.kind, "number", d.number, "imei", d.imei, "iccid", d.iccid, "imsi", d.imsi,
						"lat", d.lat, "lng", d.lng, "state", d.state, "enclosure_lat", d.enclosure_lat,
						"enclosure_lng", d.enclosure_lng, "rdlen", d.rdlen, "avatar", s.fileUrl(d.avatar)));
			}
			return ok(page(rows, p));
		});

		s.route("user/localdevice/add", OBJ, p -> {
			State.User u = s.user(p);
			String type = need(p, "deviceType");
			if (!type.equals("bike") && !type.equals("car")) {
				throw refuse("4000", "设备类型错误");
			}
			String imei = p.getOrDefault("imei", "").trim();
			if (imei.isEmpty()) {
				throw refuse("4000", "请输入设备IMEI");
			}
			for (State.User other : st.users) {
				for (State.LocalDevice d : other.localDevices) {
					if (d.imei.equals(imei)) {
						throw refuse("4006", "该设备已被添加");
					}
				}
			}
			State.LocalDevice d = new State.LocalDevice();
			d.deviceId = String.valueOf(st.nextDeviceId++);
			d.deviceType = type;
			d.name = p.getOrDefault("name", "").trim();
			d.modul = p.getOrDefault("modul", "").trim();
			d.kind = p.getOrDefault("kind", "").trim();
			d.number = p.getOrDefault("number", "").trim();
			d.imei = imei;
			d.iccid = p.getOrDefault("iccid", "").trim();
			d.avatar = u.deviceAvatar;
			u.deviceAvatar = "";
			u.localDevices.add(d);
			return ok(obj("deviceId", d.deviceId));
		});

		s.route("user/localdevice/setAvatar", OBJ, p -> {
			s.user(p).deviceAvatar = need(p, "avatar");
			return ok(new JsonObject());
		});

		s.route("user/localdevice/setenclosure", OBJ, p -> {
			State.LocalDevice d = device(s.user(p), need(p, "deviceId"));
			int rdlen = intParam(p, "rdLen", 0);
			if (rdlen < 0 || rdlen > 20000) {
				throw refuse("4000", "围栏半径超出范围");
			}
			if (rdlen == 0) {
				d.enclosure_lat = "0";
				d.enclosure_lng = "0";
			} else {
				d.enclosure_lat = coordinate(need(p, "enclosure_lat"));
				d.enclosure_lng = coordinate(need(p, "enclosure_lng"));
			}
			d.rdlen = rdlen;
			return ok(new JsonObject());
		});

		s.route("user/localdevice/pointlist", OBJ, p -> {
			State.LocalDevice d = device(s.user(p), need(p, "deviceId"));
			String date;
			try {
				date = LocalDate.of(intParam(p, "y", 0), intParam(p, "m", 0), intParam(p, "d", 0)).toString();
			} catch (DateTimeException e) {
				throw refuse("4000", "日期错误");
			}
			List<JsonObject> rows = new ArrayList<>();
			for (State.Track t : d.track) {
				if (t.date.equals(date)) {
					for (State.Point pt : t.points) {
						rows.add(obj("id", pt.id, "lat", pt.lat, "lng", pt.lng, "speed", String.valueOf(pt.speed), "time", date + " " + pt.time));
					}
				}
			}
			return ok(page(rows, p));
		});

		s.route("user/theftorder/add", OBJ, p -> {
			State.User u = s.user(p);
			State.LocalDevice d = device(u, need(p, "deviceId"));
			if (d.state.equals("3")) {
				throw refuse("4006", "该设备已报失");
			}
			State.TheftOrder t = new State.TheftOrder();
			t.deviceId = d.deviceId;
			t.userId = u.userId;
			t.mobile = p.getOrDefault("mobile", u.mobile);
			t.lat = p.getOrDefault("last_lat", d.lat);
			t.lng = p.getOrDefault("last_lng", d.lng);
			t.time = now();
			st.theftOrders.add(t);
			d.state = "3";
			return ok(new JsonObject());
		});

		s.route("user/ad/list", OBJ, p -> {
			int each = intParam(p, "each", st.ads.size());
			JsonArray list = new JsonArray();
			for (int i = 0; i < st.ads.size() && i < each; i++) {
				list.add(obj("ad_image", s.fileUrl(st.ads.get(i).image), "ad_url", st.ads.get(i).url));
			}
			return ok(obj("num", list.size(), "list", list));
		});

		s.route("user/audio/list", OBJ, p -> {
			State.User u = s.user(p);
			List<JsonObject> rows = new ArrayList<>();
			for (State.Recording r : newestFirst(u.recordings, r -> r.time)) {
				rows.add(obj("userId", u.userId, "audioUrl", s.fileUrl(r.audio), "audioTimeBack", r.time,
						"audioRec", r.length, "direction", r.direction, "avatar", s.fileUrl(r.avatar),
						"caller", r.caller, "called", r.called, "realName", r.realName));
			}
			return ok(page(rows, p));
		});

		s.route("user/audio/delete", OBJ, p -> {
			State.User u = s.user(p);
			String time = need(p, "audio_time");
			if (!u.recordings.removeIf(r -> r.time.equals(time))) {
				throw refuse("4005", "录音不存在");
			}
			return ok(new JsonObject());
		});
	}

	/** The user's tracked device with that id, or a refusal. */
	private static State.LocalDevice device(State.User u, String deviceId) {
		for (State.LocalDevice d : u.localDevices) {
			if (d.deviceId.equals(deviceId)) {
				return d;
			}
		}
		throw refuse("4005", "设备不存在");
	}

	private static String coordinate(String v) {
		try {
			Double.parseDouble(v);
			return v;
		} catch (NumberFormatException e) {
			throw refuse("4000", "坐标错误");
		}
	}
}
