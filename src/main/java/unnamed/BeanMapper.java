/*
 * Turns a bean into a map from field name to string by calling the get-prefixed getter of each
 * declared field. Date values are formatted as "yyyy-MM-dd HH:mm:ss". Other values pass through
 * String.valueOf.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class BeanMapper {

    /**
     * Returns null for a null date, and also if formatting throws. Locale.US keeps the digits
     * independent of the device locale.
     */
    private static String formatDate(Date date) {
        String result = null;
        if (date != null) {
            try {
                result = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
            } catch (Exception ignore) {
            }
        }
        return result;
    }

    /**
     * Only fields declared on the object's own class are visited; superclass fields are not. The
     * map is a HashMap, so key order is not defined.
     */
    public static Map toMap(Object object) {
        Class<?> cls = object.getClass();
        Map<String, Object> map = new HashMap<String, Object>();
        Method[] methods = cls.getDeclaredMethods();
        Field[] fields = cls.getDeclaredFields();

        for (Field field : fields) {
            try {
                String fieldType = field.getType().getSimpleName();
                String fieldName = field.getName();
                String getMethodName = null;
                if (fieldName != null && !"".equals(fieldName)) {
                    // Builds the getter name by capitalising the first letter, e.g. field "imei"
                    // gives "getImei"; boolean "is" getters are not matched.
                    getMethodName = "get" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
                }
                if (hasMethod(methods, getMethodName)) {
                    // hasMethod looks at declared methods of any visibility, but getMethod finds
                    // only public ones, so a non-public getter throws here and the catch skips
                    // that field.
                    Method method = cls.getMethod(getMethodName);
                    Object fieldVal = method.invoke(object);
                    String result = null;

                    if ("Date".equals(fieldType)) {
                        result = formatDate((Date) fieldVal);
                    } else {
                        // A null non-Date value is left out of the map, while a null Date is still
                        // stored with a null value.
                        if (null != fieldVal) {
                            result = String.valueOf(fieldVal);
                        } else {
                            continue;
                        }
                    }
                    map.put(field.getName(), result);
                }
            } catch (Exception ignore) {
            }
        }
        return map;

    }

    /**
     * Linear search by name only, ignoring parameters.
     */
    private static boolean hasMethod(Method[] methods, String fieldGetMethod) {
        boolean result = false;
        for (Method method : methods) {
            if (fieldGetMethod.equals(method.getName())) {
                result = true;
                break;
            }
        }
        return result;
    }
}
