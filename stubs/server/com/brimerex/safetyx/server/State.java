// Stand-in for the app's own server (cztsrv): the state it keeps, loaded from stubs/server/data.json.
package com.brimerex.safetyx.server;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Everything the stand-in server knows, as plain objects: users with their devices, calls,
 * recordings, wallet and policies; orders; theft orders; the catalogues. Gson fills it from
 * data.json. Handlers and tests that change it lock on it (synchronized (state)).
 */
public class State {
	public long nextUserId = 10001;
	public long nextOrderNo = 100001;
	public long nextDeviceId = 3001;
	public Version version = new Version();
	public Map<String, ServerSetting> servers = new HashMap<>();
	public List<Ad> ads = new ArrayList<>();
	public Catalogue fee = new Catalogue();
	public Catalogue flow = new Catalogue();
	public List<Continent> continents = new ArrayList<>();
	public List<User> users = new ArrayList<>();
	public List<Order> orders = new ArrayList<>();
	public List<TheftOrder> theftOrders = new ArrayList<>();
	/** Verify codes sent, by mobile (the latest one counts). */
	public Map<String, String> smsCodes = new HashMap<>();
	/** Files taken by /up.ios, by name. */
	public Map<String, byte[]> uploads = new HashMap<>();

	public static class Version {
		public String versionNo = "1.0";
		public String downloadUrl = "";
		public int size;
	}

	public static class ServerSetting {
		public String serverIp = "";
		public String serverPort = "";
	}

	public static class Ad {
		public String image;
		public String url;
	}

	/** Top-up packages and the number prefixes (first three digits) they can be bought for. */
	public static class Catalogue {
		public List<String> prefixes = new ArrayList<>();
		public List<Pkg> packages = new ArrayList<>();
	}

	/** A phone-credit package (face in yuan) or a data package (face in MB, price in yuan). */
	public static class Pkg {
		public String id;
		public String face;
		public BigDecimal price;
		public float discount;
	}

	public static class Continent {
		public String code;
		public String name;
		public String image;
		public List<Country> countries = new ArrayList<>();
	}

	public static class Country {
		public int countryId;
		public String name;
		public String image;
		public List<Offer> offers = new ArrayList<>();
	}

	/** An international data offer: cost per day, bought for 1..days days. */
	public static class Offer {
		public int offerId;
		public String name;
		public String remark;
		public String image;
		public String desc;
		public BigDecimal cost;
		public int days;
	}

	public static class User {
		public long userId;
		public String mobile;
		/** As the app sends it: lowercase MD5 hex of the password. */
		public String password;
		public String username = "";
		public String sex = "0";
		public String birthday = "";
		public String signature = "";
		public String avatar = "";
		public String email = "";
		public String status = "1";
		public String newpm = "0";
		public BigDecimal balance = BigDecimal.ZERO;
		public Worn worn = new Worn();
		/** The photo set by user/localdevice/setAvatar, given to the next device added. */
		public String deviceAvatar = "";
		public List<Device> devices = new ArrayList<>();
		public List<LocalDevice> localDevices = new ArrayList<>();
		public List<Call> calls = new ArrayList<>();
		public List<Recording> recordings = new ArrayList<>();
		public List<WalletRecord> walletRecords = new ArrayList<>();
		public List<Policy> policies = new ArrayList<>();
	}

	public static class Worn {
		public int worn_vibrate;
		public int worn_enclosure;
		public int worn_theft;
	}

	/** A bound device: deviceType "1" wrist SIM device (with puk), "2" phone. */
	public static class Device {
		public int id;
		public String deviceSn;
		public String deviceType;
		public String puk = "";
	}

	/** A tracked bike or car; state "0" offline, "1" moving, "2" parked, "3" reported stolen. */
	public static class LocalDevice {
		public String deviceId;
		public String deviceType;
		public String name = "";
		public String modul = "";
		public String kind = "";
		public String number = "";
		public String imei = "";
		public String iccid = "";
		public String imsi = "";
		public String lat = "0";
		public String lng = "0";
		public String state = "0";
		public String enclosure_lat = "0";
		public String enclosure_lng = "0";
		public int rdlen;
		public String avatar = "";
		public List<Track> track = new ArrayList<>();
	}

	/** One day's points of a device; data.json may give daysAgo instead of date (yyyy-MM-dd). */
	public static class Track {
		public String date;
		public Integer daysAgo;
		public List<Point> points = new ArrayList<>();
	}

	public static class Point {
		public long id;
		public String time;
		public String lat;
		public String lng;
		public int speed;
	}

	/** A call of the user's phone: direction "inbound"/"outbound", duration in seconds. */
	public static class Call {
		public String time;
		public String direction;
		public String caller;
		public String called;
		public String userName = "";
		public int duration;
		public BigDecimal cost = BigDecimal.ZERO;
	}

	/** A call recording: length in seconds (as the recordings list shows it), direction 1 incoming, audio a file name or URL. */
	public static class Recording {
		public String time;
		public int length;
		public int direction;
		public String audio;
		public String avatar = "";
		public String caller = "";
		public String called = "";
		public String realName = "";
	}

	/** A wallet movement: type "recharge" (money in) or "consume" (an order paid). */
	public static class WalletRecord {
		public String time;
		public String type;
		public BigDecimal amount;
		public String desc = "";
		public String orderSn = "";
	}

	public static class Policy {
		public String name, des, provider, discount_price, price, sales_amount, cid, owner, number, exp;
	}

	/** An order: type 1 phone credit, 2 data, 3 international data (days from startTime). */
	public static class Order {
		public String orderNo;
		public long userId;
		public int type;
		public String mobile = "";
		public String pkgId;
		public String pkgName = "";
		public String face = "";
		public BigDecimal amount;
		public String createTime;
		public boolean paid;
		public String payTime = "";
		public String payWay = "";
		public int days;
		public String startTime = "";
		public String deviceSn = "";
		public int countryId;
		public int offerId;
	}

	public static class TheftOrder {
		public String deviceId;
		public long userId;
		public String mobile;
		public String lat;
		public String lng;
		public String time;
	}

	/** Turns relative track days into dates and numbers the track points. */
	void settle() {
		long pointId = 1;
		for (User u : users) {
			for (LocalDevice d : u.localDevices) {
				for (Track t : d.track) {
					if (t.date == null) {
						t.date = LocalDate.now().minusDays(t.daysAgo == null ? 0 : t.daysAgo).toString();
					}
					t.points.sort((a, b) -> a.time.compareTo(b.time));
					for (Point p : t.points) {
						p.id = pointId++;
					}
				}
			}
		}
	}

	public User userById(String userId) {
		for (User u : users) {
			if (String.valueOf(u.userId).equals(userId)) {
				return u;
			}
		}
		return null;
	}

	public User userByMobile(String mobile) {
		for (User u : users) {
			if (u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	public Order order(String orderNo) {
		for (Order o : orders) {
			if (o.orderNo.equals(orderNo)) {
				return o;
			}
		}
		return null;
	}

	public Country country(int countryId) {
		for (Continent c : continents) {
			for (Country k : c.countries) {
				if (k.countryId == countryId) {
					return k;
				}
			}
		}
		return null;
	}

	/** The country that sells the offer, or null. */
	public Country countryOfOffer(int offerId) {
		for (Continent c : continents) {
			for (Country k : c.countries) {
				for (Offer o : k.offers) {
					if (o.offerId == offerId) {
						return k;
					}
				}
			}
		}
		return null;
	}

	public Offer offer(int offerId) {
		Country k = countryOfOffer(offerId);
		if (k != null) {
			for (Offer o : k.offers) {
				if (o.offerId == offerId) {
					return o;
				}
			}
		}
		return null;
	}
}
