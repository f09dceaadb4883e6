package com.taobao.common.util;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * Reads the app's styleable arrays and indexes by name, from the R class of the context's package,
 * so that library code can use attributes without a compile-time R.
 */
public class ResourceUtil {

	private static Class<?> styleableClass(Context context) throws ClassNotFoundException {
		return Class.forName(context.getPackageName() + ".R$styleable");
	}

	/** R.styleable.name of the app, or null if there is none */
	public static int[] getStyleableArray(Context context, String name) {
		try {
			Field field = styleableClass(context).getField(name);
			return (int[]) field.get(null);
		} catch (Exception e) {
			return null;
		}
	}

	/** R.styleable.name (an attribute index) of the app, or 0 if there is none */
	public static int getStyleableIndex(Context context, String name) {
		try {
			Field field = styleableClass(context).getField(name);
			return field.getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}
}
