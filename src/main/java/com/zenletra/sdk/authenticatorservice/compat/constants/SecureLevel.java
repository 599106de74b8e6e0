/*
 * Holds the nested IFAA_SECURE_LEVEL enum, whose two levels map through getValue to integer codes
 * 1 and 2.
 */
package com.zenletra.sdk.authenticatorservice.compat.constants;

public class SecureLevel {
    public enum IFAA_SECURE_LEVEL {
        SECURITY_LEVEL_TEE(1), SECURITY_LEVEL_KEYSTORE_PER_DEVICE(2);

        private final int value;

        IFAA_SECURE_LEVEL(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
