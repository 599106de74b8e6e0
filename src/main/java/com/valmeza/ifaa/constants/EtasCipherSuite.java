/*
 * Cipher suite choices, each carrying a fixed integer code returned by getValue.
 */
package com.valmeza.ifaa.constants;

public enum EtasCipherSuite {
    ECDSA_AES256_SHA256(1), RSA_AES256_SHA256(2);

    private final int value;

    EtasCipherSuite(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
