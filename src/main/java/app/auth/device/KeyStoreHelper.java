/*
 * Keeps key pairs and secret keys in two static maps keyed by alias, and runs signing and cipher
 * operations on them by alias. Key pairs come from generation (EC on secp256r1, RSA 2048) or from
 * a PKCS#8 private key whose public half is rebuilt. Secret keys come from raw bytes or from
 * AES-256 generation. put clears any secret key of the same alias before storing a pair, while the
 * secret-key methods leave an existing pair in place. Lookups go through pair and getSecretKey,
 * which throw when the alias is absent.
 */
package app.auth.device;

import com.zenletra.sdk.authenticatorservice.compat.exception.AuthenticatorException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.InvalidKeyException;
import java.security.UnrecoverableKeyException;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.crypto.util.EcUtils;

/**
 * The app's key store: key pairs and secret keys by alias. Keys are held by the JCA in this
 * process's memory (the platform key store is not reachable from here), so they last as long as
 * the process.
 */
public class KeyStoreHelper {
    /**
     * Alias to key pair; the methods here read and write it only while holding the class lock.
     */
    public static final Map<String, KeyPair> KEY_PAIRS = new HashMap<>();
    /**
     * Alias to secret key; an alias sits here and in KEY_PAIRS at once only after importSecretKey
     * or generateSecretKey on an alias that already has a pair.
     */
    public static final Map<String, SecretKey> SECRET_KEYS = new HashMap<>();
    /**
     * One shared generator behind randomBytes and generateSalt.
     */
    public static final SecureRandom RANDOM = new SecureRandom();

    /**
     * True when the alias names an entry of either kind.
     */
    public static synchronized boolean isKeyEntry(String alias) {
        return KEY_PAIRS.containsKey(alias) || SECRET_KEYS.containsKey(alias);
    }

    /**
     * Removes the alias from both maps, so whichever kind it held is gone; an unknown alias
     * changes nothing.
     */
    public static synchronized void deleteKey(String alias) {
        KEY_PAIRS.remove(alias);
        SECRET_KEYS.remove(alias);
    }

    public static void deleteEntry(String alias) {
        deleteKey(alias);
    }

    public static synchronized PrivateKey getPrivateKey(String alias) throws KeyStoreException {
        return pair(alias).getPrivate();
    }

    public static synchronized PublicKey loadPublicKey(String alias) throws KeyStoreException {
        return pair(alias).getPublic();
    }

    /**
     * Generates a new key pair on curve secp256r1 and stores it under alias, replacing any pair or
     * secret key held there.
     */
    public static void importEcKey(String alias) throws NoSuchAlgorithmException, java.security.InvalidAlgorithmParameterException {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
        g.initialize(new ECGenParameterSpec("secp256r1"));
        put(alias, g.generateKeyPair());
    }

    /**
     * Same as importEcKey but with a new 2048-bit RSA pair.
     */
    public static void importRsaKey(String alias) throws NoSuchAlgorithmException {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        put(alias, g.generateKeyPair());
    }

    /**
     * Stores a PKCS#8 private key (EC or RSA) with its public half under alias.
     */
    public static void importKey(String alias, byte[] pkcs8) throws AuthenticatorException {
        try {
            PrivateKey key;
            PublicKey pub;
            // The key type is not given, so EC is tried first; any GeneralSecurityException from
            // the EC parse falls through to the RSA parse.
            try {
                key = KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
                // PKCS#8 data carries only the private key, so the public point is derived from
                // it.
                pub = EcUtils.derivePublicKey((ECPrivateKey) key);
            } catch (GeneralSecurityException notEc) {
                key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
                // The RSA public half is rebuilt from the modulus and public exponent that a CRT
                // private key carries; a non-CRT RSA key fails the cast and ends in the outer
                // catch.
                RSAPrivateCrtKey rsa = (RSAPrivateCrtKey) key;
                pub = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(rsa.getModulus(), rsa.getPublicExponent()));
            }
            put(alias, new KeyPair(pub, key));
        } catch (Exception e) {
            throw new AuthenticatorException(1000, e);
        }
    }

    /**
     * Passes the bytes to importKey, so they are read as a PKCS#8 private key and fail with code
     * 1000 otherwise.
     */
    public static void saveCertificate(String alias, byte[] data) throws AuthenticatorException {
        importKey(alias, data);
    }

    /**
     * Wraps the raw bytes as a key of the given algorithm name, without removing any key pair
     * under the same alias.
     */
    public static synchronized void importSecretKey(String alias, String algorithm, byte[] key) {
        SECRET_KEYS.put(alias, new SecretKeySpec(key, algorithm));
    }

    /**
     * Replaces any secret key under alias with a new 256-bit AES key.
     */
    public static synchronized void generateSecretKey(String alias) throws NoSuchAlgorithmException {
        KeyGenerator g = KeyGenerator.getInstance("AES");
        g.init(256);
        SECRET_KEYS.put(alias, g.generateKey());
    }

    /**
     * Throws UnrecoverableKeyException rather than KeyStoreException when absent, so callers of
     * encrypt and decrypt see that type.
     */
    public static synchronized SecretKey getSecretKey(String alias) throws UnrecoverableKeyException {
        SecretKey key = SECRET_KEYS.get(alias);
        if (key == null) {
            throw new UnrecoverableKeyException("no secret key " + alias);
        }
        return key;
    }

    /**
     * The algorithm is a JCA signature name such as SHA256withECDSA; it must fit the stored key
     * type, or initSign throws InvalidKeyException.
     */
    public static byte[] signData(String alias, String algorithm, byte[] data) throws KeyStoreException, NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        Signature s = Signature.getInstance(algorithm);
        s.initSign(getPrivateKey(alias));
        s.update(data);
        return s.sign();
    }

    public static byte[] sign(String alias, String algorithm, byte[] data) throws KeyStoreException, NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        return signData(alias, algorithm, data);
    }

    public static byte[] encrypt(String alias, byte[] iv, byte[] data, String transformation) throws java.security.InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, javax.crypto.NoSuchPaddingException, javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException, UnrecoverableKeyException {
        return crypt(Cipher.ENCRYPT_MODE, alias, iv, data, transformation);
    }

    public static byte[] decrypt(String alias, byte[] iv, byte[] data, String transformation) throws java.security.InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, javax.crypto.NoSuchPaddingException, javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException, UnrecoverableKeyException {
        return crypt(Cipher.DECRYPT_MODE, alias, iv, data, transformation);
    }

    /**
     * Encrypts with the public half of a stored pair, unlike encrypt and decrypt, which use secret
     * keys.
     */
    public static byte[] encryptWithKeyAlias(String alias, String transformation, byte[] data) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance(transformation);
        c.init(Cipher.ENCRYPT_MODE, loadPublicKey(alias));
        return c.doFinal(data);
    }

    /**
     * Returns n bytes from RANDOM; n of 0 gives an empty array, and a negative n throws
     * NegativeArraySizeException.
     */
    public static byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    public static byte[] generateSalt(int n) {
        return randomBytes(n);
    }

    private static byte[] crypt(int mode, String alias, byte[] iv, byte[] data, String transformation) throws java.security.InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, javax.crypto.NoSuchPaddingException, javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException, UnrecoverableKeyException {
        Cipher c = Cipher.getInstance(transformation);
        // For example, AES/CBC/PKCS5Padding with a 16-byte IV takes the first branch, while
        // AES/ECB/PKCS5Padding with a null or empty IV takes the second.
        if (iv != null && iv.length > 0) {
            c.init(mode, getSecretKey(alias), new IvParameterSpec(iv));
        } else {
            c.init(mode, getSecretKey(alias));
        }
        return c.doFinal(data);
    }

    /**
     * Dropping the secret key first keeps put from leaving the alias in both maps.
     */
    private static synchronized void put(String alias, KeyPair pair) {
        SECRET_KEYS.remove(alias);
        KEY_PAIRS.put(alias, pair);
    }

    /**
     * Not synchronized itself; it is reached only from getPrivateKey and loadPublicKey, which hold
     * the class lock.
     */
    private static KeyPair pair(String alias) throws KeyStoreException {
        KeyPair pair = KEY_PAIRS.get(alias);
        if (pair == null) {
            throw new KeyStoreException("no key entry " + alias);
        }
        return pair;
    }
}
