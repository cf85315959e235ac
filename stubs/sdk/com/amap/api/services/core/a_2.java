// Stand-in for the AMap search SDK's search exception (com.amap.api.services.core.a_2).
package com.amap.api.services.core;

/** A failed search, with the error code an asynchronous search reports as rCode. */
public class a_2 extends Exception {
	private final int errorCode;

	public a_2(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
