package com.taobao.common.util;

import java.lang.reflect.Field;

/**
 * Sets a field that its class does not expose.
 */
public class ReflectUtil {

	/**
	 * Sets the field fieldName, declared by the class className, of obj to value. Returns whether
	 * it was set.
	 */
	public static boolean setFieldValue(String className, Object obj, String fieldName, Object value) {
		try {
			Field field = Class.forName(className).getDeclaredField(fieldName);
			field.setAccessible(true);
			field.set(obj, value);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
