package com.meltavan.yyyfb.depend.sdk.retrofit2.map;

import i.a.f.r_2;

/**
 * Passes only non-null, non-empty strings. A whitespace-only string such as " " still passes.
 */
public class EmptyCacheFilter implements r_2<String> {
    @Override
    public boolean test(String o) {
        return o != null && !o.isEmpty();
    }

}
