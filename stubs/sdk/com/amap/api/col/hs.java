// Stand-in for the AMap search SDK's dynamic implementation loader (com.amap.api.col.hs).
package com.amap.api.col;

import android.content.Context;

/** Loads and constructs a named implementation class, or answers null when there is none, so the caller uses its built-in one. */
public class hs {

	/**
	 * @return a new instance of className built with ctorTypes/ctorArgs; null when the class is not on the
	 *         class path or the descriptor (ed) forbids dynamic loading
	 * @throws gd when the class exists but does not implement defaultImpl's interfaces or cannot be constructed
	 */
	public static Object a(Context context, Object sdkInfo, String className, Class<?> defaultImpl,
			Class<?>[] ctorTypes, Object[] ctorArgs) throws gd {
		if (sdkInfo instanceof ed && !((ed) sdkInfo).allowDynamic) {
			return null;
		}
		ClassLoader loader = context != null && context.getClassLoader() != null ? context.getClassLoader()
				: hs.class.getClassLoader();
		Class<?> implClass;
		try {
			implClass = Class.forName(className, true, loader);
		} catch (ClassNotFoundException e) {
			return null;
		}
		for (Class<?> type : defaultImpl.getInterfaces()) {
			if (!type.isAssignableFrom(implClass)) {
				throw new gd(className + " does not implement " + type.getName() + " [" + sdkInfo + "]", null);
			}
		}
		try {
			return implClass.getConstructor(ctorTypes).newInstance(ctorArgs);
		} catch (ReflectiveOperationException e) {
			throw new gd("cannot construct " + className + " [" + sdkInfo + "]", e);
		}
	}
}
