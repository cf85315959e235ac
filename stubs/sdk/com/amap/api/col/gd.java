// Stand-in for the AMap search SDK's dynamic-loading failure (com.amap.api.col.gd).
package com.amap.api.col;

/** Thrown by hs when a dynamic implementation exists but cannot be used. */
public class gd extends Exception {
	public gd(String message, Throwable cause) {
		super(message, cause);
	}
}
