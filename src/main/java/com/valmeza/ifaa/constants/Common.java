/*
 * Names the IFAA process variant that an HttpClient is built for.
 */
package com.valmeza.ifaa.constants;

public class Common {
    public enum IFAAProcess {
        IFAA_SIMPLE, IFAA_SMS, IFAA_MNO_SDK
    }
}
