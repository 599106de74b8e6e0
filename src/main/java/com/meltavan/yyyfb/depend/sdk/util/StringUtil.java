/*
 * Tests for null or zero length; a string of spaces counts as non-empty.
 */
package com.meltavan.yyyfb.depend.sdk.util;

public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
