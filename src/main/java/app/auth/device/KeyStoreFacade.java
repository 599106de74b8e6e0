/*
 * Exposes Android keystore operations addressed by a byte key id instead of a string alias. Each
 * method turns the key id into its hex string with toAlias and passes it to KeyStoreHelper, so the
 * same key id always reaches the same keystore entry. Exceptions pass through to the caller,
 * except in hasKeyEntry and storeCertificate, which turn failures into false.
 */
package app.auth.device;

import com.zenletra.sdk.authenticatorservice.compat.constants.KeyType;
import com.zenletra.sdk.authenticatorservice.compat.exception.AuthenticatorException;
import com.zenletra.sdk.util.RSAUtils;

import app.crypto.util.EcUtils;
import app.crypto.util.HexUtils;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import app.auth.core.log.AuthLogger;

public class KeyStoreFacade {
    public static void deleteKey(byte[] keyId) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        KeyStoreHelper.deleteKey(toAlias(keyId));
    }

    public static String getKeyAlgorithm(byte[] keyId) throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        return KeyStoreHelper.getPrivateKey(toAlias(keyId)).getAlgorithm();
    }

    public static PublicKey getPublicKey(byte[] keyId) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        return KeyStoreHelper.loadPublicKey(toAlias(keyId));
    }

    /**
     * Any keystore error is logged and reported as false, so false does not tell a missing entry
     * apart from a failed lookup.
     */
    public static boolean hasKeyEntry(byte[] keyId) {
        boolean result;
        String alias = toAlias(keyId);
        try {
            result = KeyStoreHelper.isKeyEntry(alias);
        } catch (Exception e) {
            AuthLogger.logException(e);
            result = false;
        }
        return result;
    }

    /**
     * Only ECDSA-256 and RSA-2048 are accepted; any other type throws AuthenticatorException
     * before the keystore is touched.
     */
    public static void importKey(byte[] keyId, KeyType keyType) throws AuthenticatorException, IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        String alias = toAlias(keyId);
        if (keyType == KeyType.KEY_ECDSA256) {
            KeyStoreHelper.importEcKey(alias);
        } else if (keyType == KeyType.KEY_RSA2048) {
            KeyStoreHelper.importRsaKey(alias);
        } else {
            throw new AuthenticatorException("KeyType " + keyType + " not support.");
        }
    }

    /**
     * The algorithm string is matched by substring, with "EC" checked before "RSA". EC signatures
     * are converted from DER to the raw form. Any other algorithm returns null without signing.
     */
    public static byte[] sign(String algorithm, byte[] keyId, byte[] data) throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, SignatureException, UnrecoverableKeyException, CertificateException {
        String alias = toAlias(keyId);
        if (algorithm.contains("EC")) {
            return EcUtils.derSignatureToRaw(KeyStoreHelper.signData(alias, "SHA256withECDSA", data));
        }
        if (algorithm.contains("RSA")) {
            return KeyStoreHelper.signData(alias, RSAUtils.RSASignAlgorithm.SHA256_PKCS1_1_5.getAlgorithm(), data);
        }
        return null;
    }

    public static boolean storeCertificate(byte[] keyId, byte[] data) {
        String alias = toAlias(keyId);
        try {
            KeyStoreHelper.saveCertificate(alias, data);
            return true;
        } catch (AuthenticatorException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String toAlias(byte[] keyId) {
        return HexUtils.toHexString(keyId);
    }
}
