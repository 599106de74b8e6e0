/*
 * Static helpers for blank checks, default substitution, digit and phone validation, status
 * labels, network state and click debouncing. The Not variants negate the empty checks.
 * emptyIfBlank, zeroIfBlank and minusOneIfBlank follow isStringEmpty, so the texts "null" and
 * "undefined" are replaced by the default too. isClickTooFast and isRapidRepeat share the static
 * lastClickTime, so a click accepted by either one restarts the window for both.
 */
package app.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Collection;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CommonUtils {
    /**
     * Milliseconds of the last accepted click, starting at 0; the two debounce methods read and
     * update it.
     */
    public static long lastClickTime;
    public static String Binddocumentis = "";
    public static String Bindsumis = "";
    public static String Authorizationis = "";
    public static String typeName = "";

    /**
     * 判断collection中为空
     */
    public static boolean isCollectionEmpty(Collection<?> collection) {
        return collection == null || collection.size() == 0;
    }

    /**
     * 判断collection不空
     */
    public static boolean isCollectionNotEmpty(Collection<?> collection) {
        return !isCollectionEmpty(collection);
    }

    /**
     * 判断Map为空
     */
    public static boolean isMapEmpty(Map<?, ?> map) {
        return map == null || map.entrySet().size() == 0 || map.size() == 0;
    }

    /**
     * 判断Map不空
     */
    public static boolean isMapNotEmpty(Map<?, ?> map) {
        return !isMapEmpty(map);
    }

    public static boolean isJsonEmpty(JSONObject map) {
        return map == null || map.equals("[]") || "".equals(map);
    }

    public static boolean isJsonNotEmpty(JSONObject map) {
        return !isJsonEmpty(map);
    }

    /**
     * 判断Obj为空
     */
    public static boolean isBlankObject(Object object) {
        // Goes through toString().trim(), so any object whose text is only whitespace, such as "
        // ", counts as blank.
        return object == null || "".equals(object.toString().trim());
    }

    /**
     * 判断Obj不空
     */
    public static boolean isNotBlankObject(Object object) {
        return !isBlankObject(object);
    }

    /**
     * 判断String 为空
     */
    public static boolean isStringEmpty(String text) {
        // Whitespace such as " " is not empty here, unlike isBlankObject, but the literal texts
        // "null" and "undefined" are.
        return (text == null || "".equals(text) || "null".equals(text) || "undefined".equals(text) || text.length() == 0);
    }

    public static boolean isPhoneNumber(String phoneStr) {
        if (isNotBlankObject(phoneStr)) {
            // Eleven digits in all: a three-digit prefix from the listed groups, then exactly
            // eight digits. For example, 13812345678 passes as "138" plus "12345678".
            String regex = "^((13[0-9])|(15[^4])|(18[0-9])|(17[0-8])|(147,145))\\d{8}$";
            return phoneStr.matches(regex);
        }
        return false;
    }

    /**
     * 判断String 不空
     */
    public static boolean isStringNotEmpty(String text) {
        return !isStringEmpty(text);
    }

    public static boolean isNumeric(String str) {
        if (isBlankObject(str)) {
            return false;
        } else {
            // matches() needs the whole string to be digits, so "12a" and "-5" fail. Because
            // [0-9]* also matches "", blank input is rejected above first.
            Pattern pattern = Pattern.compile("[0-9]*");
            Matcher isNum = pattern.matcher(str);
            if (!isNum.matches()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 如果空则给默认值
     */
    public static String emptyIfBlank(String text) {
        return isStringNotEmpty(text) ? text : "";
    }

    /**
     * 如果String为空或者"请选择" ，则为空字符串
     */
    public static String emptyIfPlaceholder(String value) {
        // Returns "" for anything isStringEmpty rejects or for the placeholder "请选择" (please
        // select); otherwise returns the value itself.
        return isStringNotEmpty(value) && !"请选择".equals(emptyIfBlank(value)) ? value : "";
    }

    /**
     * 如果空则给默认值0
     */
    public static String zeroIfBlank(String text) {
        return isStringNotEmpty(text) ? text : "0";
    }

    /**
     * 如果空则给默认值-1
     */
    public static String minusOneIfBlank(String text) {
        return isStringNotEmpty(text) ? text : "-1";
    }

    /**
     * Empty text gives "" before TypeName is looked at. For the five known names, "1" maps to
     * purchased, paid or completed, and any other text maps to not purchased, not paid or in
     * preparation. An unknown TypeName returns the text unchanged: ("0","Bindsumis") gives "未缴纳",
     * but ("0","Other") gives "0".
     */
    public static String formatStatus(String text, String TypeName) {
        String statusValue = "";
        if (isStringEmpty(text)) {
            statusValue = "";
        } else if ("Binddocumentis".equals(TypeName)) {
            if ("1".equals(text)) {
                statusValue = "已购买";
            } else {
                statusValue = "未购买";
            }
        } else if ("Bindsumis".equals(TypeName)) {
            if ("1".equals(text)) {
                statusValue = "已缴纳";
            } else {
                statusValue = "未缴纳";
            }
        } else if ("Businessbind".equals(TypeName)) {
            if ("1".equals(text)) {
                statusValue = "已完成";
            } else {
                statusValue = "准备中";
            }
        } else if ("Technologybindis".equals(TypeName)) {
            if ("1".equals(text)) {
                statusValue = "已完成";
            } else {
                statusValue = "准备中";
            }
        } else if ("Authorizationis".equals(TypeName)) {
            if ("1".equals(text)) {
                statusValue = "已完成";
            } else {
                statusValue = "准备中";
            }
        } else {
            statusValue = text;
        }
        return statusValue;
    }

    /**
     * 判断是否网络连接
     */
    public static boolean isNetworkConnectedNew(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;
        //检验网络连接
        NetworkInfo networkInfo[] = connectivityManager.getAllNetworkInfo();
        if (networkInfo == null)
            return false;
        // Returns true as soon as any network reports CONNECTED; returns false if the service or
        // the list is missing or none is connected.
        for (int i = 0; i < networkInfo.length; i++) {
            if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }

        return false;
    }

    /**
     * Fixed 500 ms window: a call inside it returns true without updating lastClickTime, so taps
     * are measured from the last accepted one. For example, after a click accepted at t=1000, a
     * tap at 1300 returns true, and one at 1600 returns false and records 1600.
     */
    public static boolean isClickTooFast() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 500) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    public static boolean isRapidRepeat(long second) {
        long currentTime = System.currentTimeMillis();

        long lapse = currentTime - lastClickTime;
        // second is compared directly with a millisecond difference. A lapse of 0 or less counts
        // as no repeat and resets lastClickTime.
        if ((0 < lapse) && lapse < second) {
            return true;
        } else {
            lastClickTime = currentTime;
            return false;
        }
    }

}
