/*
 * Parses a little-endian certificate-chain blob: a count, an algorithm tag, then a modulus, a
 * public exponent and a signature, each stored as a 4-byte length followed by that many bytes. The
 * constructor does all the parsing and throws AuthenticatorException with code 1001 on a bad
 * count, tag or length, so a built object holds all three arrays. It then re-packs just the
 * modulus and exponent into certChain, which ServerDataVerifier passes with sign to root
 * verification.
 */
package auth.data;

import com.zenletra.sdk.authenticatorservice.compat.constants.CertEncodeType;
import com.zenletra.sdk.authenticatorservice.compat.exception.AuthenticatorException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 证书链信息
 */
public class CertChainData {
    public int certAlgorithm;
    public byte[] n;
    public byte[] e;
    public byte[] certChain;
    public byte[] sign;

    public CertChainData(byte[] certChainData) throws AuthenticatorException {
        // Eight bytes cover the two leading ints; shorter input would underflow before any field
        // check.
        if (certChainData == null || certChainData.length < 8) {
            throw new AuthenticatorException(1001, "certChainData length invalid.");
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(certChainData);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        /* certCount */
        int certCount = byteBuffer.getInt();
        // certCount is only checked to be at least 1; one modulus, one exponent and one signature
        // are read whatever its value.
        if (certCount < 1) {
            throw new AuthenticatorException(1001, "certCount " + certCount + " not support.");
        }

        /* certAlgorithm */
        certAlgorithm = byteBuffer.getInt();
        if (CertEncodeType.CERT_ENCODE_ALG_IFAA.getValue() != certAlgorithm) {
            throw new AuthenticatorException(1001, "certAlgEncode " + certAlgorithm + "not support.");
        }

        // Field order is fixed as modulus, exponent, signature, and any bytes after the signature
        // are ignored.
        n = readLengthPrefixed(byteBuffer, "modulus");

        e = readLengthPrefixed(byteBuffer, "publicExponent");

        sign = readLengthPrefixed(byteBuffer, "sign");

        certChain = buildCertChain();
    }

    private static byte[] readLengthPrefixed(ByteBuffer byteBuffer, String field) throws AuthenticatorException {
        // Checking for four remaining bytes first turns a truncated prefix into an
        // AuthenticatorException instead of a BufferUnderflowException.
        if (byteBuffer.remaining() < 4) {
            throw new AuthenticatorException(1001, field + " length missing.");
        }
        int len = byteBuffer.getInt();
        // Rejects negative lengths (an int with its top bit set) and lengths past the end, so
        // get() below cannot underflow; e.g. len 300 with 260 bytes left fails.
        if (len < 0 || len > byteBuffer.remaining()) {
            throw new AuthenticatorException(1001, field + " length " + len + " invalid.");
        }
        byte[] value = new byte[len];
        byteBuffer.get(value);
        return value;
    }

    private byte[] buildCertChain() {
        // Same length-prefixed layout as the input: a 256-byte modulus and a 3-byte exponent give
        // 4+256+4+3 = 267 bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocate(4 + n.length + 4 + e.length);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.putInt(n.length);
        byteBuffer.put(n);
        byteBuffer.putInt(e.length);
        byteBuffer.put(e);

        return byteBuffer.array();
    }

    public int getCertAlgorithm() {
        return certAlgorithm;
    }

    public byte[] getPublicExponent() {
        return e;
    }

    public byte[] getModulus() {
        return n;
    }

    public byte[] getCertChain() {
        return certChain;
    }

    public byte[] getSign() {
        return sign;
    }
}
