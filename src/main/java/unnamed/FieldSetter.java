/*
 * Writes a boolean or int value into a field named by class name and field name, using reflection
 * and bypassing access checks. Each method resolves the class, looks up the field, makes it
 * accessible and sets it on the given object. Any failure is printed and otherwise ignored.
 */
package unnamed;

import java.lang.reflect.Field;

public class FieldSetter {

	public static void setBooleanField(String calzz ,Object obj, String fieldName,
			boolean val) {

		try {

			Class perferenceManagerClz = null;

			try {
				perferenceManagerClz = Class.forName(calzz);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			if (perferenceManagerClz != null) {
				// getDeclaredField finds only fields declared on that exact class, not inherited
				// ones.
				Field flagUseCache = perferenceManagerClz.getDeclaredField(fieldName);
				flagUseCache.setAccessible(true);
				flagUseCache.setBoolean(obj, val);
			}

		} catch (Exception err) {
			err.printStackTrace();
		}

	}

	public static void setIntField(String calzz, Object obj, String fieldName,
			int val) {

		try {

			Class perferenceManagerClz = null;

			try {
				perferenceManagerClz = Class.forName(calzz);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			if (perferenceManagerClz != null) {
				Field flagUseCache = perferenceManagerClz.getDeclaredField(fieldName);
				flagUseCache.setAccessible(true);
				flagUseCache.setInt(obj, val);
			}

		} catch (Exception err) {
			err.printStackTrace();
		}

	}

}
