package com.zenletra.sdk.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacUtils {
  public static enum HmacAlgorithm {
    /**
     * size is the MAC output length in bytes: 160, 256 and 512 bits give 20, 32 and 64.
     */
    HmacSHA1("HmacSHA1", 20),
    HmacSHA256("HmacSHA256", 32),
    HmacSHA512("HmacSHA512", 64),;
    public String algorithm;
    public int size;

    HmacAlgorithm(String algorithm, int size) {
      this.algorithm = algorithm;
      this.size = size;
    }

    public String getAlgorithm() {
      return algorithm;
    }

    public int getSize() {
      return size;
    }
  }

  /**
   * HMAC
   * 
   * @param key key
   * @param data data
   * @param algorithm hmac algorithm
   * @return hmac value
   * @throws InvalidKeyException invalid key
   * @throws NoSuchAlgorithmException no such algorithm
   */
  public static byte[] hmac(final byte[] key, final byte[] data, final String algorithm)
      throws InvalidKeyException, NoSuchAlgorithmException {
    // SecretKeySpec rejects a null or empty key with IllegalArgumentException, before the
    // algorithm is looked up.
    SecretKeySpec verifyKey = new SecretKeySpec(key, algorithm);
    Mac mac = Mac.getInstance(algorithm);
    mac.init(verifyKey);
    // doFinal returns the whole MAC in one step; its length equals the size listed above.
    return mac.doFinal(data);
  }
}
