// Stand-in for the app's own server (cztsrv): account, profile and settings endpoints.
package com.brimerex.safetyx.server;

import static com.brimerex.safetyx.server.StandInServer.OBJ;
import static com.brimerex.safetyx.server.StandInServer.isMobile;
import static com.brimerex.safetyx.server.StandInServer.need;
import static com.brimerex.safetyx.server.StandInServer.obj;
import static com.brimerex.safetyx.server.StandInServer.ok;
import static com.brimerex.safetyx.server.StandInServer.refuse;

import com.google.gson.JsonObject;

import java.util.Map;

/** Verify codes (the SMS gateway prints them), register, login, passwords, profile, worn settings, version, server addresses. */
final class Account {

	private Account() {
	}

	static void register(final StandInServer s) {
		final State st = s.state();

		s.route("util/genVerifyCode", OBJ, p -> {
			String mobile = need(p, "mobile");
			if (!isMobile(mobile)) {
				throw refuse("4000", "手机号码有误");
			}
			String code = s.newCode();
			st.smsCodes.put(mobile, code);
			// No SMS is sent: the code goes only to the server's standard output, so a tester
			// copies it from there into user/register or user/resetPwd.
			System.out.println("SMS to " + mobile + ": " + code);
			return ok(new JsonObject());
		});

		s.route("user/register", OBJ, p -> {
			String mobile = need(p, "mobile");
			String password = need(p, "password");
			if (!isMobile(mobile)) {
				throw refuse("4000", "手机号码有误");
			}
			checkCode(st, mobile, need(p, "verifyCode"));
			if (st.userByMobile(mobile) != null) {
				throw refuse("4006", "该手机号已注册");
			}
			State.User u = new State.User();
			u.userId = st.nextUserId++;
			u.mobile = mobile;
			u.password = password;
			st.users.add(u);
			st.smsCodes.remove(mobile);
			JsonObject reply = ok(new JsonObject());
			reply.addProperty("userId", String.valueOf(u.userId));
			return reply;
		});

		s.route("user/login", OBJ, p -> {
			State.User u = st.userByMobile(need(p, "mobile"));
			if (u == null || !u.password.equalsIgnoreCase(need(p, "password"))) {
				throw refuse("4003", "手机号或密码错误");
			}
			JsonObject reply = ok(new JsonObject());
			reply.addProperty("userId", String.valueOf(u.userId));
			return reply;
		});

		s.route("user/getUserById", OBJ, p -> {
			State.User u = s.user(p);
			return ok(obj("user", obj("sex", u.sex, "birthday", u.birthday, "signature", u.signature,
					"username", u.username, "email", u.email, "status", u.status, "userId", String.valueOf(u.userId),
					"newpm", u.newpm, "avatar", s.fileUrl(u.avatar), "mobile", u.mobile, "password", u.password)));
		});

		s.route("user/resetPwd", OBJ, p -> {
			String mobile = need(p, "mobile");
			String password = need(p, "password");
			State.User u = st.userByMobile(mobile);
			if (u == null) {
				throw refuse("4005", "该手机号未注册");
			}
			checkCode(st, mobile, need(p, "verifyCode"));
			u.password = password;
			st.smsCodes.remove(mobile);
			return ok(new JsonObject());
		});

		s.route("user/changePwd", OBJ, p -> {
			State.User u = s.user(p);
			if (!u.password.equalsIgnoreCase(need(p, "oriPassword"))) {
				throw refuse("4003", "原密码错误");
			}
			u.password = need(p, "newPassword");
			return ok(new JsonObject());
		});

		s.route("user/setNickname", OBJ, p -> {
			s.user(p).username = need(p, "nickname");
			return ok(new JsonObject());
		});

		s.route("user/setSignature", OBJ, p -> {
			State.User u = s.user(p);
			u.signature = p.getOrDefault("signature", "").trim();
			return ok(new JsonObject());
		});

		s.route("user/setSex", OBJ, p -> {
			State.User u = s.user(p);
			String sex = need(p, "sex");
			if (!sex.equals("1") && !sex.equals("2")) {
				throw refuse("4000", "性别参数错误");
			}
			u.sex = sex;
			return ok(new JsonObject());
		});

		s.route("user/setBirthday", OBJ, p -> {
			State.User u = s.user(p);
			String birthday = need(p, "birthday");
			if (!birthday.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
				throw refuse("4000", "生日格式错误");
			}
			u.birthday = birthday;
			return ok(new JsonObject());
		});

		s.route("user/setAvatar", OBJ, p -> {
			State.User u = s.user(p);
			u.avatar = need(p, "avatar");
			return ok(new JsonObject());
		});

		s.route("user/getWornSet", OBJ, p -> ok(obj("worn", worn(s.user(p)))));

		s.route("user/updateWornSet", OBJ, p -> {
			State.User u = s.user(p);
			int vibrate = flag(p, "worn_vibrate"), enclosure = flag(p, "worn_enclosure"), theft = flag(p, "worn_theft");
			u.worn.worn_vibrate = vibrate;
			u.worn.worn_enclosure = enclosure;
			u.worn.worn_theft = theft;
			return ok(obj("worn", worn(u)));
		});

		s.route("user/getVersion", OBJ, p -> ok(obj("user", obj("versionNo", st.version.versionNo,
				"downloadUrl", s.fileUrl(st.version.downloadUrl), "size", st.version.size))));

		s.route("util/server/get", OBJ, p -> {
			State.ServerSetting setting = st.servers.get(need(p, "serverType"));
			if (setting == null) {
				throw refuse("4005", "未知的服务器类型");
			}
			return ok(obj("serverIp", setting.serverIp, "serverPort", setting.serverPort));
		});
	}

	private static void checkCode(State st, String mobile, String code) {
		if (!code.equals(st.smsCodes.get(mobile))) {
			throw refuse("4003", "验证码错误");
		}
	}

	private static JsonObject worn(State.User u) {
		return obj("worn_vibrate", u.worn.worn_vibrate, "worn_enclosure", u.worn.worn_enclosure, "worn_theft", u.worn.worn_theft);
	}

	private static int flag(Map<String, String> p, String name) {
		String v = need(p, name);
		if (!v.equals("0") && !v.equals("1")) {
			throw refuse("4000", "参数错误" + name);
		}
		return Integer.parseInt(v);
	}
}
