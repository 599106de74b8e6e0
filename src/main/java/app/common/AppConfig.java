/*
 * Holds SDK settings in one process-wide concurrent map from key to value, read back as strings or
 * integers.
 */
package app.common;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 云签名SDK配置（appId、address、packageName、token、keySize）
 */
public class AppConfig {
    public static final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<>();

    public static void put(String key, Object value) {
        values.put(key, value);
    }

    // 未设置的键读作 ""
    public static String get(String key) {
        Object value = values.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * An absent key gives null. A value whose string form is not a decimal integer throws
     * NumberFormatException: "2048" gives 2048, but "2k" throws.
     */
    public static Integer getInteger(String key) {
        Object value = values.get(key);
        return value == null ? null : Integer.valueOf(String.valueOf(value));
    }
}
