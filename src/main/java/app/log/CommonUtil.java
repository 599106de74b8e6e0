/*
 * Null and emptiness tests; isEmpty treats null and "" alike.
 */
package app.log;

public class CommonUtil {
    public static boolean isNull(Object o) {
        return o == null;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
