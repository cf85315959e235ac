// Stand-in for the AMap search SDK's internal error reporter (com.amap.api.col.ee).
package com.amap.api.col;

/** Reports an SDK-internal error on the log: where it happened and the stack trace. */
public class ee {
	public static void a(Throwable throwable, String className, String methodName) {
		System.err.println("AMap search error in " + className + "." + methodName + ": " + throwable);
		throwable.printStackTrace();
	}
}
