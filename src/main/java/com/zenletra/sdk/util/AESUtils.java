package com.zenletra.sdk.util;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Thin wrappers over javax.crypto.Cipher. Each call builds its own Cipher, so calls share no
 * cipher state.
 */
public class AESUtils {

  public enum AESAlgorithm {
    /**
     * Transformation strings for Cipher.getInstance. ECB uses no IV; CBC and CTR expect a 16-byte
     * IV.
     */
    ECB("AES/ECB/PKCS5Padding"), CBC("AES/CBC/PKCS5Padding"), CTR("AES/CTR/NoPadding"), GCM(
        "AES/GCM/NoPadding"),;

    public String algorithm;

    AESAlgorithm(final String algorithm) {
      this.algorithm = algorithm;
    }

    public String getAlgorithm() {
      return algorithm;
    }
  }

  /**
   * AES 算法
   */
  public static final String ALGORITHM_AES = "AES";

  /**
   * AES KEY 长度 默认256 bit
   */
  public static final int AES_KEY_BITS = 256;

  /**
   * The AES block size in bytes, which is also the IV length for CBC and CTR.
   */
  public static int BLOCK_SIZE = 16;

  /**
   * do cipher
   * 
   * @param key key
   * @param iv iv
   * @param data plain text or cipher text
   * @param cipherTransformation transformation
   * @param opmode {@link Cipher#ENCRYPT_MODE}or {@link Cipher#DECRYPT_MODE}
   * @return 如果是加密模式那么返回值是密文，如果是解密模式那么返回值是明文
   * @throws InvalidAlgorithmParameterException invalid iv
   * @throws InvalidKeyException invalid key
   * @throws NoSuchAlgorithmException
   * @throws BadPaddingException
   * @throws IllegalBlockSizeException
   * @throws NoSuchPaddingException
   */
  public static byte[] doCipher(
      final byte[] key,
      final byte[] iv,
      final byte[] data,
      final String cipherTransformation,
      final int opmode)
      throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
          BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    // The key length selects AES-128, AES-192 or AES-256 (16, 24 or 32 bytes). Any other length
    // fails in init with InvalidKeyException.
    SecretKeySpec skeySpec = new SecretKeySpec(key, ALGORITHM_AES);
    Cipher c = Cipher.getInstance(cipherTransformation);
    // A null or empty iv initialises without parameters, which is the path ECB needs. Decrypting
    // in an IV mode without an IV fails at init, and GCM always needs an IV here.
    boolean gcm = cipherTransformation.toUpperCase(Locale.ROOT).contains("/GCM/");
    if (iv != null && iv.length > 0) {
      c.init(opmode, skeySpec, gcm ? new GCMParameterSpec(128, iv) : new IvParameterSpec(iv));
    } else if (gcm) {
      throw new InvalidAlgorithmParameterException("GCM requires an IV");
    } else {
      c.init(opmode, skeySpec);
    }
    // One-shot operation. With PKCS5Padding, output is padded to the next multiple of 16. For
    // example, 20 plaintext bytes give 32, and 16 bytes also give 32.
    return c.doFinal(data);
  }

  /**
   * encrypt
   * 
   * @param key key
   * @param iv iv
   * @param plaintext plain text
   * @param cipherTransformation transformation, see {@link AESAlgorithm}
   * @return 密文
   * @throws InvalidAlgorithmParameterException
   * @throws InvalidKeyException
   * @throws NoSuchAlgorithmException
   * @throws BadPaddingException
   * @throws IllegalBlockSizeException
   * @throws NoSuchPaddingException
   */
  public static byte[] encrypt(
      final byte[] key,
      final byte[] iv,
      final byte[] plaintext,
      final String cipherTransformation)
      throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
          BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    return doCipher(key, iv, plaintext, cipherTransformation, Cipher.ENCRYPT_MODE);
  }

  /**
   * decrypt
   * 
   * @param key key
   * @param iv iv
   * @param ciphertext ciphertext
   * @param cipherTransformation transformation, see {@link AESAlgorithm}
   * @return plain text
   * @throws InvalidAlgorithmParameterException
   * @throws InvalidKeyException
   * @throws NoSuchAlgorithmException
   * @throws BadPaddingException
   * @throws IllegalBlockSizeException
   * @throws NoSuchPaddingException
   */
  public static byte[] decrypt(
      final byte[] key,
      final byte[] iv,
      final byte[] ciphertext,
      final String cipherTransformation)
      throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
          BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    return doCipher(key, iv, ciphertext, cipherTransformation, Cipher.DECRYPT_MODE);
  }
}
