/*
 * Signature algorithm choices, each returning a fixed integer code from getValue rather than its
 * ordinal.
 */
package com.zenletra.sdk.authenticatorservice.compat.constants;

public enum SignAlgType {
    SIGN_ALG_ECDSA_SHA256_RAW(1), SIGN_ALG_RSA_SHA256_RAW(2);

    private final int value;

    SignAlgType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
