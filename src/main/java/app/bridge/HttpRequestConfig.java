/*
 * Mutable holder for one HTTP request's address, timeout, headers, method, body and response
 * buffer. A helper turns a body holding a JSON object into a flat string map.
 */
package app.bridge;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class HttpRequestConfig {
    public String url;
    public int timeout;
    public Map<String, String> headers;
    public String method;
    public String body;
    public StringBuffer responseBuffer;

    public HttpRequestConfig() {
        super();
        this.body = "";
        this.headers = new HashMap<String, String>();
        this.responseBuffer = null;
    }

    /**
     * An empty body gives an empty map, while a body that parses to no JSON value gives null, so
     * callers must handle both. JSON null maps to null, a primitive such as 5 or true maps to "5"
     * or "true", and a nested object or array maps to its JSON text.
     */
    public Map<String, String> parseParams() {
        Map<String, String> map = new HashMap<String, String>();
        if ("".equals(body)) {
            return map;
        }
        Gson gson = new Gson();
        JsonObject json = gson.fromJson(body, JsonObject.class);
        if (json == null) {
            return null;
        }
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            JsonElement value = entry.getValue();
            map.put(entry.getKey(), value.isJsonNull() ? null
                    : value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return map;
    }
}
