// Stand-in for the AMap search SDK's SDK-info descriptor factory (com.amap.api.col.ed).
package com.amap.api.col;

/** Describes the search SDK to hs: its name and whether a dynamic implementation may be loaded. */
public class ed {
	final String sdkName;
	final boolean allowDynamic;

	private ed(String sdkName, boolean allowDynamic) {
		this.sdkName = sdkName;
		this.allowDynamic = allowDynamic;
	}

	public static ed a(boolean allowDynamic) {
		return new ed("search", allowDynamic);
	}

	@Override
	public String toString() {
		return sdkName + (allowDynamic ? " (dynamic allowed)" : "");
	}
}
