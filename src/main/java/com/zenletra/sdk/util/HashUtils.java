/*
 * Computes a one-shot message digest of a byte array with any algorithm name the platform's
 * MessageDigest supports.
 */
package com.zenletra.sdk.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
  public enum HashAlgorithm {
    MD5, SHA1, SHA224, SHA256, SHA384, SHA512;
    /**
     * Returns the constant's name unchanged, for example "SHA256".
     */
    public String getAlgorithm() {
      return toString();
    }
  }
  /**
   * hash
   * 
   * @param algorithm algorithm
   * @param data data
   * @return hash result
   * @throws NoSuchAlgorithmException
   */
  public static byte[] digest(final String algorithm, final byte[] data)
      throws NoSuchAlgorithmException {
    // Throws NoSuchAlgorithmException if the name is unknown.
    MessageDigest md = MessageDigest.getInstance(algorithm);
    md.reset();
    md.update(data);
    // Hashes all of data in one pass.
    return md.digest();
  }
}
