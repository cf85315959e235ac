// Stand-in for the AMap search SDK's search exception (com.amap.api.services.core.AMapException).
package com.amap.api.services.core;

/** A failed search, with the error code an asynchronous search reports as rCode. */
public class AMapException extends Exception {
	private final int errorCode;

	public AMapException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
