package com.brimerex.safetyx.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.brimerex.safetyx.util.LogUtil;

/**
 * The app's push service for this phone: MainActivity stores the device id in the "PushService"
 * preferences ("deviceID") and starts it. The code holds no push protocol or server, so the service
 * only reads that device id and keeps running until it is stopped.
 */
public class PushService extends Service {

	public static void start(Context context) {
		context.startService(new Intent(context, PushService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Null until MainActivity has stored a device id; the value is only logged here.
		String deviceId = getSharedPreferences("PushService", MODE_PRIVATE).getString("deviceID", null);
		LogUtil.logInfo("=====PushService started=====deviceID:" + deviceId);
		// START_STICKY has the system recreate the service after killing it, calling this again
		// with a null intent, which is unused here.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
