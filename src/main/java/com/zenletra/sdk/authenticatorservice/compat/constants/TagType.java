package com.zenletra.sdk.authenticatorservice.compat.constants;

/**
 * TLV tags of the authenticator messages. Tags up to 0x8000 are containers (TlvNode.isDirectory),
 * higher tags are leaves. TAG_REG_RESPONSE (3) and TAG_AUTH_RESPONSE (7) are the first tags the TA
 * answer is checked for.
 */
public enum TagType {
    TAG_REG_REQUEST(1), TAG_AUTH_REQUEST(2), TAG_REG_RESPONSE(3), TAG_KRD(4), TAG_SIGNED_DATA(5),
    TAG_UNREG_REQUEST(6), TAG_AUTH_RESPONSE(7),
    TAG_AUTH_VERSION(0x8001), TAG_TOKEN(0x8002), TAG_CHALLENGE(0x8003), TAG_DEVICE_ID(0x8004),
    TAG_KEY_TYPE(0x8005), TAG_PUB_ALG_ENCODE(0x8006), TAG_PUBKEY(0x8007), TAG_REG_TYPE(0x8008),
    TAG_REGINFO(0x8009), TAG_LEVEL(0x800A), TAG_SIGN_ALGORITHM(0x800B), TAG_SIGNATURE(0x800C),
    TAG_AUTH_TYPE(0x800D), TAG_AUTHINFO(0x800E), TAG_AUTH_DATA(0x800F), TAG_CERT_ALG_ENCODE(0x8010),
    TAG_CERT_CHAIN(0x8011), TAG_REG_DATA(0x8012), TAG_DEREG_DATA(0x8013);

    private final int value;

    TagType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
