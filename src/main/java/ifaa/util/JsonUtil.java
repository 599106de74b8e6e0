/*
 * Thin Gson wrapper that shares one instance. Parse failures come out as the checked org.json
 * JSONException.
 */
package ifaa.util;

import com.google.gson.Gson;

import org.json.JSONException;

public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static <T> T parseObject(String json, Class<T> clazz) throws JSONException {
        try {
            return GSON.fromJson(json, clazz);
        } catch (RuntimeException e) {
            // Rewraps Gson's unchecked errors so that callers handle one checked type.
            throw new JSONException(e.getMessage());
        }
    }

    public static String toJSON(Object o) {
        return GSON.toJson(o);
    }
}
