/*
 * RSA helpers built on the standard Java security API. They build or parse public and private
 * keys, encrypt with a public key and verify signatures. The parse methods take DER bytes and
 * return null for null or empty input. The enums hold transformation and signature names that are
 * passed as strings to encrypt and verify.
 */
package com.zenletra.sdk.util;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSAUtils {
  public enum RSASignAlgorithm {
    /**
     * Algorithm name given to Signature.getInstance by verify.
     */
    SHA256_PKCS1_1_5("SHA256withRSA"), 
    SHA256_PSS("SHA256withRSA/PSS");

    public String algorithm;

    RSASignAlgorithm(String algorithm) {
      this.algorithm = algorithm;
    }

    public String getAlgorithm() {
      return algorithm;
    }
  }

  public enum RSAEncryptAlgorithm {
    /**
     * Transformation string given to Cipher.getInstance by encrypt.
     */
    PKCS1_1_5("RSA/ECB/PKCS1Padding"), 
    OAEP("RSA/ECB/OAEPPadding");

    public String algorithm;

    RSAEncryptAlgorithm(String algorithm) {
      this.algorithm = algorithm;
    }

    public String getAlgorithm() {
      return algorithm;
    }
  }

  /**
   * RSA 算法
   */
  public static final String ALGORITHM_RSA = "RSA";

  /**
   * RSA KEY 长度 默认2048 bit
   */
  public static final int RSA_KEY_BITS = 2048;

  /**
   * The modulus comes from the private key, but the exponent is always F4 (65537) and is never
   * read from the key. The factory uses the private key's own algorithm name.
   */
  public static PublicKey toPublicKey(final RSAPrivateKey privateKey)
      throws NoSuchAlgorithmException, InvalidKeySpecException {
    // 使用同样的公钥参数(模数和公开指数)构造公钥
    RSAPublicKeySpec keySpec =
        new RSAPublicKeySpec(privateKey.getModulus(), RSAKeyGenParameterSpec.F4);
    KeyFactory factory = KeyFactory.getInstance(privateKey.getAlgorithm());
    return factory.generatePublic(keySpec);
  }

  public static PublicKey buildPublicKey(final byte[] modulus, final byte[] publicExponent)
      throws NoSuchAlgorithmException, InvalidKeySpecException {
    // The signum 1 reads the bytes as unsigned big-endian, so a leading byte of 0x80 or above does
    // not give a negative number. For example, bytes 01 00 01 give 65537.
    BigInteger m = new BigInteger(1, modulus);
    BigInteger e = new BigInteger(1, publicExponent);
    RSAPublicKeySpec keySpec = new RSAPublicKeySpec(m, e);
    KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM_RSA);
    return keyFactory.generatePublic(keySpec);
  }

  /**
   * 解析RSA私钥
   */
  public static PrivateKey parsePrivateKey(final byte[] privateKeyBytes)
      throws NoSuchAlgorithmException, InvalidKeySpecException {
    // Null or empty input returns null instead of throwing, so callers must check for null.
    if (privateKeyBytes == null || privateKeyBytes.length < 1) {
      return null;
    }
    // The bytes must be a PKCS#8 DER encoding. Otherwise generatePrivate throws
    // InvalidKeySpecException.
    PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
    KeyFactory factory = KeyFactory.getInstance(ALGORITHM_RSA);
    return factory.generatePrivate(pkcs8KeySpec);
  }

  /**
   * 解析出RSA公钥
   */
  public static PublicKey parsePublicKey(final byte[] publicKeyBytes)
      throws NoSuchAlgorithmException, InvalidKeySpecException {
    if (publicKeyBytes == null || publicKeyBytes.length < 1) {
      return null;
    }
    // The bytes must be an X.509 SubjectPublicKeyInfo DER encoding, and the result is null for
    // null or empty input.
    X509EncodedKeySpec encodeKeySpec = new X509EncodedKeySpec(publicKeyBytes);
    KeyFactory factory = KeyFactory.getInstance(ALGORITHM_RSA);
    return factory.generatePublic(encodeKeySpec);
  }

  public static byte[] encrypt(
      final PublicKey publicKey,
      final byte[] plaintext,
      final String cipherTransformation)
      throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
          IllegalBlockSizeException, NoSuchPaddingException {
    // RSA encrypts a single block. With PKCS1Padding and a 2048-bit key, plaintext over 245 bytes
    // makes doFinal throw IllegalBlockSizeException.
    Cipher c = Cipher.getInstance(cipherTransformation);
    c.init(Cipher.ENCRYPT_MODE, publicKey);
    return c.doFinal(plaintext);
  }

  /**
   * Returns false when the signature does not match data under publicKey and the given algorithm
   * name.
   */
  public static boolean verify(
      final PublicKey publicKey,
      final byte[] data,
      final byte[] signature,
      final String signAlgorithm)
      throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
    Signature signer = Signature.getInstance(signAlgorithm);
    signer.initVerify(publicKey);
    // The whole of data is fed to the verifier before the check.
    signer.update(data);
    return signer.verify(signature);
  }
}
