/*
 * Public-key encoding choices; getValue returns the codes 0x100 and 0x101 (256 and 257), not
 * ordinals.
 */
package com.zenletra.sdk.authenticatorservice.compat.constants;

public enum PubkeyEncodeType {
    KEY_ENCODE_ALG_ECC_NISTP256R1_X962_RAW(0x100), KEY_ENCODE_ALG_RSA_2048_PSS_RAW(0x101);

    private final int value;

    PubkeyEncodeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
