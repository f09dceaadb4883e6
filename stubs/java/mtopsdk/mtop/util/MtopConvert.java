/*
 * Stand-in for the vendor MTOP SDK's converter (mtopsdk.mtop.util.MtopConvert): a request object
 * becomes an MtopRequest (its fields the API's parameters), and an answer's JSON bytes become the
 * response class the caller names (Gson).
 */
package mtopsdk.mtop.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopRequest;

public class MtopConvert {

    private static final String TAG = "mtopsdk.MtopConvert";

    private static final Gson GSON = new Gson();

    /**
     * API_NAME, VERSION, NEED_ECODE and NEED_SESSION name the API; every other instance field that
     * is not null is a parameter: strings, numbers and booleans as text, other values as JSON.
     */
    public static MtopRequest inputDoToMtopRequest(IMTOPDataObject input) {
        MtopRequest request = new MtopRequest();
        for (Class<?> clazz = input.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                Object value;
                try {
                    field.setAccessible(true);
                    value = field.get(input);
                } catch (IllegalAccessException e) {
                    TBSdkLog.e(TAG, "cannot read " + field.getName(), e);
                    continue;
                }
                String name = field.getName();
                if ("API_NAME".equals(name)) {
                    request.setApiName((String) value);
                } else if ("VERSION".equals(name)) {
                    request.setVersion((String) value);
                } else if ("NEED_ECODE".equals(name)) {
                    request.setNeedEcode(Boolean.TRUE.equals(value));
                } else if ("NEED_SESSION".equals(name)) {
                    request.setNeedSession(Boolean.TRUE.equals(value));
                } else if (value instanceof CharSequence || value instanceof Number || value instanceof Boolean
                        || value instanceof Character) {
                    request.getDataParams().put(name, value.toString());
                } else if (value != null) {
                    request.getDataParams().put(name, GSON.toJson(value));
                }
            }
        }
        return request;
    }

    /**
     * Parses an answer into outClass. Where outClass keeps its data as a String, the data object
     * is handed over as its JSON text. Gives null when the bytes are no such JSON.
     */
    public static BaseOutDo jsonToOutputDO(byte[] jsonData, Class<?> outClass) {
        if (jsonData == null || outClass == null) {
            return null;
        }
        try {
            JsonObject json = JsonParser.parseString(new String(jsonData, "UTF-8")).getAsJsonObject();
            JsonElement data = json.get("data");
            if (data != null && !data.isJsonNull() && !data.isJsonPrimitive() && dataIsText(outClass)) {
                json.add("data", new JsonPrimitive(data.toString()));
            }
            return (BaseOutDo) GSON.fromJson(json, outClass);
        } catch (Exception e) {
            TBSdkLog.e(TAG, "jsonToOutputDO failed for " + outClass.getName(), e);
            return null;
        }
    }

    private static boolean dataIsText(Class<?> outClass) {
        for (Class<?> clazz = outClass; clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            try {
                return clazz.getDeclaredField("data").getType() == String.class;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return false;
    }
}
