// Stand-in for MPermission's (com.zhy.m.permission) PermissionProxy: the per-Activity dispatcher named <Activity>$$PermissionProxy.
package com.zhy.m.permission;

/** Calls the Activity's granted or denied handler for a request code. */
public interface PermissionProxy<T> {
	void grant(T source, int requestCode);

	void denied(T source, int requestCode);
}
