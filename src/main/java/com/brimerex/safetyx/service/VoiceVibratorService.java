/*
 * Each start vibrates and plays the notification sound once, then asks to stop.
 */
package com.brimerex.safetyx.service;

import android.app.Service;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.os.Vibrator;

/**
 * Alerts the user once when started: a short vibration and the notification sound, then stops itself.
 */
public class VoiceVibratorService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Skipped on devices without a vibrator.
		if (vibrator != null && vibrator.hasVibrator()) {
			vibrator.vibrate(500);
		}
		Ringtone ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		// getRingtone can return null, for example when no notification sound is set.
		if (ringtone != null) {
			ringtone.play();
		}
		// Stops only if this is the latest start request; if a newer start has arrived, that
		// start's own call stops the service.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
