// Stand-in for AMap's location SDK (com.amap.api.location.AMapLocationClient), whose network location service is not reachable here.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Hands on to the platform's LocationManager (GPS provider, main Looper): the host sets where the phone is
 * (a test through Robolectric's shadow LocationManager, or the device driver). startLocation first reports the
 * last known fix, if any, then every fix the provider gives; a disabled provider or a missing permission is
 * reported as error 12.
 */
public class AMapLocationClient {

	private final LocationManager locationManager;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private boolean started;

	private final LocationListener gpsListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(new AMapLocation(location));
		}
	};

	public AMapLocationClient(Context context) {
		this.locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		if (started) {
			return;
		}
		started = true;
		AMapLocation first;
		try {
			if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				first = new AMapLocation(LocationManager.GPS_PROVIDER,
						AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "定位服务未开启");
			} else {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.getInterval(), 0f,
						gpsListener, Looper.getMainLooper());
				Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				first = last == null ? null : new AMapLocation(last);
			}
		} catch (SecurityException e) {
			first = new AMapLocation(LocationManager.GPS_PROVIDER,
					AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限");
		}
		if (first != null) {
			final AMapLocation report = first;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					deliver(report);
				}
			});
		}
	}

	public void stopLocation() {
		started = false;
		mainHandler.removeCallbacksAndMessages(null);
		locationManager.removeUpdates(gpsListener);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private void deliver(AMapLocation location) {
		if (started && listener != null) {
			listener.onLocationChanged(location);
		}
	}
}
