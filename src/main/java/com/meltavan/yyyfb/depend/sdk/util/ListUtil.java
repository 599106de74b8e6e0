/*
 * Null-or-empty check for lists, so callers need no separate null test.
 */
package com.meltavan.yyyfb.depend.sdk.util;

import java.util.List;

public class ListUtil {
    public static boolean isNullOrEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
