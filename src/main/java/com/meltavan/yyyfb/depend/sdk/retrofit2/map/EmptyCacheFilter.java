/*
 * Passes only strings that are non-null and contain at least one character, so null and "" are
 * filtered out.
 */
package com.meltavan.yyyfb.depend.sdk.retrofit2.map;

import io.reactivex.functions.Predicate;

public class EmptyCacheFilter implements Predicate<String> {
    @Override
    public boolean test(String o) {
        return o != null && !o.isEmpty();
    }

}
