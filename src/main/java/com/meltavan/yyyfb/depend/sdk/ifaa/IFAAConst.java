/*
 * Holds a mutable static code, which IFAAUtil passes to onFinish after a matched fingerprint.
 */
package com.meltavan.yyyfb.depend.sdk.ifaa;

public class IFAAConst {
    public static String SIMPLE_IFAA_CODE = "";
}
