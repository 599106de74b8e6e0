/*
 * Wraps a PublicKey with an integer key type chosen from its algorithm name, and serializes the
 * key's raw numbers for transfer. The constructor sets keyType, and encodePublicKey relies on it
 * to pick the layout: affine x and y for EC keys, modulus and public exponent for RSA keys, each
 * written as a little-endian 4-byte length plus the BigInteger bytes.
 */
package auth.data;

import com.zenletra.sdk.authenticatorservice.compat.constants.KeyType;
import com.zenletra.sdk.authenticatorservice.compat.constants.PubkeyEncodeType;
import com.zenletra.sdk.authenticatorservice.compat.exception.AuthenticatorException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;

/**
 * 公钥包装类，包含公钥和公钥的类型
 */
public class PublicKeyWrapper {
    public PublicKey publicKey;
    public int keyType;

    public PublicKeyWrapper(PublicKey publicKey) {
        // Matched by substring of getAlgorithm(), with "EC" tested first; a name matching neither
        // leaves keyType at 0.
        if (publicKey.getAlgorithm().contains("EC")) {
            keyType = KeyType.KEY_ECDSA256.getValue();
        } else if (publicKey.getAlgorithm().contains("RSA")) {
            keyType = KeyType.KEY_RSA2048.getValue();
        }
        this.publicKey = publicKey;
    }

    public int getKeyType() {
        return keyType;
    }


    /**
     * 这个方法将根据指定的编码将key转换成byte数组以便传输
     *  如果算法是, RSA --> Modulus + Public Exponent
     *  如果算法是, ECDSA --> x (Integer) + y (Integer)
     *
     *  Android包括的BigInteger 类可以来回转换 byte[] 数组
     *
     * @param encodeType 编码算法
     * @return byte[] 公钥的编码byte数组
     */
    public byte[] encodePublicKey(int encodeType) throws AuthenticatorException {
        byte[] firstPart;
        byte[] secondPart;

        /* 如果编码类型不支持 */
        if (encodeType != PubkeyEncodeType.KEY_ENCODE_ALG_RSA_2048_PSS_RAW.getValue() &&
                encodeType != PubkeyEncodeType.KEY_ENCODE_ALG_ECC_NISTP256R1_X962_RAW.getValue()) {

            throw new AuthenticatorException("PubkeyEncodeType " + encodeType + " not support.");
        }

        // encodeType only has to be one of the two accepted values; the stored keyType, not
        // encodeType, decides which numbers are written, and the casts assume the key has that
        // type.
        if (this.keyType == KeyType.KEY_ECDSA256.getValue()) {
            ECPublicKey ecPublicKey = (ECPublicKey) this.publicKey;
            firstPart = ecPublicKey.getW().getAffineX().toByteArray();
            secondPart = ecPublicKey.getW().getAffineY().toByteArray();
        } else {
            if (this.keyType != KeyType.KEY_RSA2048.getValue()) {
                throw new AuthenticatorException("keyType " + this.keyType + " not support.");
            }

            RSAPublicKey rsaPublicKey = (RSAPublicKey) this.publicKey;
            firstPart = rsaPublicKey.getModulus().toByteArray();
            secondPart = rsaPublicKey.getPublicExponent().toByteArray();
        }

        // toByteArray gives two's-complement bytes with a leading zero when the top bit is set, so
        // a 2048-bit modulus is 257 bytes; with exponent 65537 (3 bytes) the result is 4+257+4+3 =
        // 268.
        ByteBuffer byteBuffer = ByteBuffer.allocate(4 + firstPart.length + 4 + secondPart.length);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.putInt(firstPart.length);
        byteBuffer.put(firstPart);
        byteBuffer.putInt(secondPart.length);
        byteBuffer.put(secondPart);

        return byteBuffer.array();
    }

}
