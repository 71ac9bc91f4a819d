/*
 * Holds one shared instance whose getUniqueId loads the class named by carClassName at runtime and
 * builds it with the given Context through its declared constructor. It then calls that class's
 * public no-argument getHuSN method and returns the result as the head unit serial number.
 */
package com.ellaza.android.guid;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public final class HeadUnitIdProvider {
	private static HeadUnitIdProvider instance = new HeadUnitIdProvider();
	private String carClassName = "com.adayo.api.CarIF";
	private String logTag = "HuaYangAdapter";

	public static HeadUnitIdProvider getInstance() {
		return instance != null ? instance : (instance = new HeadUnitIdProvider());
	}

	// Reads the head unit serial number through the vendor car API via reflection
	public final String getUniqueId(Context context) {
		try {
			if (GuidLog.isEnabled()) {
				GuidLog.logError(logTag, "getHYUniqueID " + "  " + "------------");
			}
			// Any exception is caught and yields an empty string, for example when the class is
			// absent, a member is missing or the result is not a String. A null from getHuSN is
			// returned as null.
			Class<?> carCls = Class.forName(carClassName);
			Constructor<?> c = carCls.getDeclaredConstructor(Context.class);
			Object[] args = { context };
			c.setAccessible(true);
			Object carObj = c.newInstance(args);
			Method getHuSN = carCls.getMethod("getHuSN");
			if (carObj != null && getHuSN != null) {
				getHuSN.setAccessible(true);
				String ret = (String) getHuSN.invoke(carObj);
				if (GuidLog.isEnabled()) {
					GuidLog.logError(logTag, "getHYUniqueID " + "  " + "huSN="+ret);
				}
				return ret;
			} else if (GuidLog.isEnabled()) {
				GuidLog.logError(logTag, "getHYUniqueID " + "  " + "getHuSN false");
			}
		} catch (Exception e) {
			if (GuidLog.isEnabled()) {
				GuidLog.logErrorThrowable(logTag, "getHYUniqueID " + " err:", e);
			}
		}
		return "";
	}
}
