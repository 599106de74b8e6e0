/*
 * Certificate encoding choice; its single constant returns integer code 1 from getValue.
 */
package com.zenletra.sdk.authenticatorservice.compat.constants;

public enum CertEncodeType {
    CERT_ENCODE_ALG_IFAA(1);

    private final int value;

    CertEncodeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
