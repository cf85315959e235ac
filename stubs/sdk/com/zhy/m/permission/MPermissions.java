// Stand-in for MPermission's (com.zhy.m.permission) MPermissions: hands a permission result to the Activity's $$PermissionProxy.
package com.zhy.m.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

/** Routes Activity.onRequestPermissionsResult to the class named {@code <Activity class>$$PermissionProxy}. */
public class MPermissions {

	private static final String PROXY_SUFFIX = "$$PermissionProxy";

	/** Calls the proxy's grant when every result is PERMISSION_GRANTED (and there is at least one), else its denied. */
	@SuppressWarnings("unchecked")
	public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		PermissionProxy<Activity> proxy;
		try {
			Class<?> proxyClass = Class.forName(activity.getClass().getName() + PROXY_SUFFIX, true,
					activity.getClass().getClassLoader());
			proxy = (PermissionProxy<Activity>) proxyClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("no " + PROXY_SUFFIX + " for " + activity.getClass().getName(), e);
		}
		boolean granted = grantResults != null && grantResults.length > 0;
		if (granted) {
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					granted = false;
					break;
				}
			}
		}
		if (granted) {
			proxy.grant(activity, requestCode);
		} else {
			proxy.denied(activity, requestCode);
		}
	}
}
