package com.brimerex.safetyx.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Static helpers the screens share: toasts and dialogs, the saved login and settings
 * (SharedPreferences "safetyx"), phone-number checks, MD5 (password transform, request sign),
 * dates and durations, the app version and its upgrade download, and SMS code auto-fill.
 */
public class ToastUtil {

	private static final String PREFS = "safetyx";
	private static final String KEY_USER_ID = "userId";
	private static final String KEY_MOBILE = "mobile";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_LOGIN_FLAG = "loginFlag";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_WORN_VIBRATE = "worn_vibrate";
	private static final String KEY_WORN_ENCLOSURE = "worn_enclosure";
	private static final String KEY_WORN_THEFT = "worn_theft";
	private static final String KEY_TRAVEL_STATUS = "travel_status";
	private static final String KEY_SOUND_RECORDING_LOAD = "sound_recording_load";
	private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/** The two answers of showDialog: the first button calls buttonTrue, the second buttonFalse. */
	public interface ButtonCallback {
		void buttonTrue(Dialog dialog, View view);

		void buttonFalse(Dialog dialog, View view);
	}

	// ---------------------------------------------------------------- toasts and dialogs

	/** Shows a short toast; may be called from any thread. */
	public static void showToast(final Context context, final String msg) {
		// A Toast needs a Looper thread; calls from other threads are posted to the main thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Shows an AlertDialog (theme 0 = the default) with title, message and up to two buttons:
	 * buttons[0] calls callback.buttonTrue, buttons[1] callback.buttonFalse. The callback closes it.
	 */
	public static void showDialog(Context context, int theme, String title, String msg,
			String[] buttons, final ButtonCallback callback) {
		// Theme 0 takes the context's default alert dialog theme.
		AlertDialog.Builder builder = new AlertDialog.Builder(context, theme)
				.setTitle(title)
				.setMessage(msg);
		if (buttons != null && buttons.length > 0) {
			builder.setPositiveButton(buttons[0], null);
		}
		if (buttons != null && buttons.length > 1) {
			builder.setNegativeButton(buttons[1], null);
		}
		final AlertDialog dialog = builder.create();
		// getButton returns null until the dialog is shown, so show must come before the listeners
		// below.
		dialog.show();
		// Listeners set on the shown buttons so the callback gets the button view and the dialog
		// closes only when the callback dismisses it.
		if (buttons != null && buttons.length > 0) {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// callback must be non-null whenever buttons are given; it is called without a
					// check.
					callback.buttonTrue(dialog, v);
				}
			});
		}
		if (buttons != null && buttons.length > 1) {
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.buttonFalse(dialog, v);
				}
			});
		}
	}

	// ---------------------------------------------------------------- saved login and settings

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static String getString(Context context, String key, String def) {
		return prefs(context).getString(key, def);
	}

	private static void putString(Context context, String key, String value) {
		// apply writes to disk in the background; reads in this process see the new value at once.
		prefs(context).edit().putString(key, value).apply();
	}

	private static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}

	public static void saveUserInfo(Context context, String userId, String mobile, String password) {
		// One edit, so the three values are stored together.
		prefs(context).edit()
				.putString(KEY_USER_ID, userId)
				.putString(KEY_MOBILE, mobile)
				.putString(KEY_PASSWORD, password)
				.apply();
	}

	public static String getUserId(Context context) {
		// "" when no user has been saved.
		return getString(context, KEY_USER_ID, "");
	}

	/** The mobile number saved at the last login or registration; "" if none. */
	public static String getSavedPhone(Context context) {
		return getString(context, KEY_MOBILE, "");
	}

	public static void savePassword(Context context, String password) {
		putString(context, KEY_PASSWORD, password);
	}

	public static void saveLoginFlag(Context context, String flag) {
		putString(context, KEY_LOGIN_FLAG, flag);
	}

	public static void saveToken(Context context, String token) {
		putString(context, KEY_TOKEN, token);
	}

	// The worn settings: MainActivity stores the server's values, the settings screen reads and
	// changes them; each getter and setter pair shares one key.
	public static void setVibrateSetting(Context context, int value) {
		putInt(context, KEY_WORN_VIBRATE, value);
	}

	public static void setEnclosureSetting(Context context, int value) {
		putInt(context, KEY_WORN_ENCLOSURE, value);
	}

	public static void setLoseSetting(Context context, int value) {
		putInt(context, KEY_WORN_THEFT, value);
	}

	public static int getVibrateSetting(Context context) {
		// Each worn getter returns 0 when the value was never stored.
		return prefs(context).getInt(KEY_WORN_VIBRATE, 0);
	}

	public static int getEnclosureSetting(Context context) {
		return prefs(context).getInt(KEY_WORN_ENCLOSURE, 0);
	}

	public static int getLoseSetting(Context context) {
		return prefs(context).getInt(KEY_WORN_THEFT, 0);
	}

	/** The trip recorder's state: "start", "pause", "keep" or "over" (the default: no trip). */
	public static String getTravelStatus(Context context) {
		return getString(context, KEY_TRAVEL_STATUS, "over");
	}

	public static void setTravelStatus(Context context, String status) {
		putString(context, KEY_TRAVEL_STATUS, status);
	}

	/** "no" until the recordings have been fetched from the server once, then "yes". */
	public static String getSoundRecordingLoad(Context context) {
		return getString(context, KEY_SOUND_RECORDING_LOAD, "no");
	}

	public static void setSoundRecordingLoad(Context context) {
		putString(context, KEY_SOUND_RECORDING_LOAD, "yes");
	}

	// ---------------------------------------------------------------- checks and digests

	/** An 11-digit mainland China mobile number. */
	public static boolean isValidPhone(String phone) {
		// '1', then 3-9, then nine more digits: "13812345678" passes, "12812345678" fails. Spaces
		// or a "+86" prefix fail, so callers trim first.
		return phone != null && phone.matches("^1[3-9]\\d{9}$");
	}

	/** Lowercase hex MD5 of the UTF-8 bytes of text. */
	public static String digest(String text) {
		try {
			// text must not be null. MD5 is required on every Java platform, so the catch is not
			// expected to run.
			byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				// b & 0xff maps the signed byte to 0..255, so -1 prints "ff". Two digits per byte
				// make 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The password transform every screen sends: MD5 hex of the password. */
	public static String encryptPassword(String password) {
		return digest(password);
	}

	/**
	 * The request "sign": MD5 hex of every parameter but "sign", sorted by name and joined as
	 * name=value with '&' (values as sent, null as "").
	 */
	public static String createSign(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// TreeMap sorts names case-sensitively (uppercase first) and rejects a null name.
		// {reqTime=123, mobile=9} signs "mobile=9&reqTime=123".
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if ("sign".equals(e.getKey())) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Values are joined raw, not URL-encoded.
			sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
		}
		return digest(sb.toString());
	}

	// ---------------------------------------------------------------- dates and durations

	/** seconds as "mm:ss", or "h:mm:ss" from one hour on. */
	public static String formatDuration(int seconds) {
		// 3725 s gives "1:02:05", 65 s gives "01:05". Expects seconds >= 0.
		int h = seconds / 3600;
		int m = seconds % 3600 / 60;
		int s = seconds % 60;
		if (h > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
		}
		return String.format(Locale.US, "%02d:%02d", m, s);
	}

	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/** Re-formats a "yyyy-MM-dd HH:mm:ss" time with pattern; returns it unchanged if unparsable. */
	public static String formatDate(String dateTime, String pattern) {
		try {
			// Parsed and formatted in the device's default time zone. A null dateTime is not
			// caught here.
			return formatDate(new SimpleDateFormat(TIME_PATTERN, Locale.US).parse(dateTime), pattern);
		} catch (ParseException e) {
			return dateTime;
		}
	}

	/** The current time as "yyyy-MM-dd HH:mm:ss". */
	public static String getRecordTime() {
		return formatDate(new Date(), TIME_PATTERN);
	}

	/**
	 * Compares two "yyyy-MM-dd HH:mm:ss" times: -1 if first is earlier, 0 if equal, 1 if later.
	 * Times that do not parse are compared as text.
	 */
	public static int compareTime(String first, String second) {
		SimpleDateFormat f = new SimpleDateFormat(TIME_PATTERN, Locale.US);
		try {
			// signum makes the result exactly -1, 0 or 1. If either time fails to parse, both are
			// compared as text, with null as "null".
			return Integer.signum(f.parse(first).compareTo(f.parse(second)));
		} catch (ParseException e) {
			return Integer.signum(String.valueOf(first).compareTo(String.valueOf(second)));
		}
	}

	/** Days from one "yyyy-MM-dd HH:mm:ss" time to another, a started day counting as one. */
	public static int daysBetween(String from, String to) throws ParseException {
		SimpleDateFormat f = new SimpleDateFormat(TIME_PATTERN, Locale.US);
		// Both times are in the device's time zone. 25 h gives 2, exactly 24 h gives 1, 0 ms gives
		// 0. A negative span rounds toward zero.
		long millis = f.parse(to).getTime() - f.parse(from).getTime();
		return (int) Math.ceil(millis / (24d * 3600 * 1000));
	}

	// ---------------------------------------------------------------- device and app

	public static String getOsVersion(Context context) {
		// Reads the platform release string; context is unused.
		return Build.VERSION.RELEASE;
	}

	/** The device's Android ID; "" if it has none. */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No manager or no active network counts as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The app's versionName; "" if unknown. */
	public static String getAppVersion(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			LogUtil.logError(e);
			return "";
		}
	}

	/**
	 * Downloads the new APK at url into the app's files dir and, when it is complete, starts the
	 * package installer on it. totalSize (bytes, from the server) and flag are not needed here.
	 */
	public static void startUpgrade(Context context, String url, int totalSize, int flag) {
		// Application context, so a download outliving its screen holds no Activity.
		final Context app = context.getApplicationContext();
		// One fixed file name; each download overwrites the previous one.
		final File apk = new File(app.getFilesDir(), "upgrade.apk");
		HttpClientUtil.enqueue(new Request.Builder().url(url).build(), new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				LogUtil.logError(e);
				showToast(app, "下载失败");
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is closed so the connection returns to the pool.
				if (!response.isSuccessful()) {
					response.close();
					LogUtil.logError("startUpgrade: HTTP " + response.code());
					showToast(app, "下载失败");
					return;
				}
				// Runs on OkHttp's thread, so the copy never blocks the UI. The finally closes the
				// file and the response even when copying throws.
				InputStream in = response.body().byteStream();
				OutputStream out = new FileOutputStream(apk);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
					response.close();
				}
				// Installation starts only after the file is closed and fully written, and on the
				// main thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Intent install = new Intent(Intent.ACTION_VIEW);
						install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
						// NEW_TASK is needed because the start comes from the Application context,
						// not an Activity.
						install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
						try {
							app.startActivity(install);
						} catch (RuntimeException e) {
							LogUtil.logError(e);
							showToast(app, "无法安装");
						}
					}
				});
			}
		});
	}

	// ---------------------------------------------------------------- SMS code auto-fill

	public static IntentFilter createSmsIntentFilter() {
		IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		// Priority 999, just below SYSTEM_HIGH_PRIORITY (1000), so this runs before
		// normal-priority receivers.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
		return filter;
	}

	/**
	 * A receiver for incoming SMS: the first match of regex in the message text is sent to handler
	 * as Message what, with the code under "messagecode" in its data.
	 */
	public static BroadcastReceiver createSmsReceiver(final Handler handler, final int what, String regex) {
		// Compiled once per receiver; an invalid regex throws PatternSyntaxException here, not on
		// receipt.
		final Pattern pattern = Pattern.compile(regex);
		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A long SMS arrives in several parts; their texts are joined in order before
				// matching.
				SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
				if (messages == null) {
					return;
				}
				StringBuilder body = new StringBuilder();
				for (SmsMessage sms : messages) {
					if (sms != null && sms.getMessageBody() != null) {
						body.append(sms.getMessageBody());
					}
				}
				Matcher m = pattern.matcher(body);
				if (m.find()) {
					Message msg = handler.obtainMessage(what);
					Bundle data = new Bundle();
					// The whole first match: regex "\\d{6}" on "code 123456" gives "123456". Later
					// matches are ignored.
					data.putString("messagecode", m.group());
					msg.setData(data);
					// Delivered on the handler's thread, which is where the caller fills in the
					// code.
					handler.sendMessage(msg);
				}
			}
		};
	}
}
