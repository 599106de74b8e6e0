/*
 * isNotEmpty is true only for a non-null string longer than zero, and contains scans the array
 * linearly, returning true at the first match.
 */
package app.sign.player;

/**
 * 工具方法
 */
public class ValueUtils {

    public static boolean isNotEmpty(String value) {
        if (value != null && value.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 是否包含
     */
    public static boolean contains(int[] value, int num) {
        for (int item : value) {
            if (num == item) {
                return true;
            }
        }
        return false;
    }
}
