/*
 * Key algorithm choices, each mapped by getValue to a fixed integer code.
 */
package com.zenletra.sdk.authenticatorservice.compat.constants;

public enum KeyType {
    KEY_ECDSA256(1), KEY_RSA2048(2);

    private final int value;

    KeyType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
