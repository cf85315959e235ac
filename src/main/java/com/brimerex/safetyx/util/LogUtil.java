package com.brimerex.safetyx.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logging to logcat, and (saveLogSafely, logErrorToFile) appending to safetyx.log in the app's
 * files dir. Safe to call from any thread.
 */
public class LogUtil {

	private static final String TAG = "safetyx";
	private static final String LOG_FILE = "safetyx.log";

	public static void logInfo(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void logError(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void logError(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}

	public static void logException(String tag, Throwable e) {
		Log.e(tag, String.valueOf(e), e);
	}

	public static void logErrorToFile(String msg) {
		logError(msg);
		saveLogSafely(TAG, msg);
	}

	/** Logs msg and appends it, with the time and tag, to the log file; never throws. */
	public static synchronized void saveLogSafely(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
		Context app = currentApplication();
		// Before the Application exists, or if the lookup fails, the message goes to logcat only.
		if (app == null) {
			return;
		}
		// Locale.US keeps the digits ASCII whatever the device language.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		Writer out = null;
		try {
			// Append mode keeps earlier entries. The method is synchronized so concurrent callers
			// do not interleave lines.
			out = new FileWriter(new File(app.getFilesDir(), LOG_FILE), true);
			out.write(time + " " + tag + ": " + msg + "\n");
		} catch (IOException e) {
			Log.e(TAG, "saveLogSafely", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	// The callers pass no Context; the running Application is the one the platform keeps.
	private static Context currentApplication() {
		try {
			// Reflection on a platform class; any failure yields null instead of throwing.
			return (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			return null;
		}
	}
}
