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

/**
 * Static helpers that address keystore entries by the hex form of a byte id. The same id always
 * maps to the same alias.
 */
public class KeyStoreFacade {
    public static void deleteKey(byte[] bArr) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        KeyStoreHelper.deleteKey(toAlias(bArr));
    }

    public static String getKeyAlgorithm(byte[] bArr) throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        return KeyStoreHelper.getPrivateKey(toAlias(bArr)).getAlgorithm();
    }

    public static PublicKey getPublicKey(byte[] bArr) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        return KeyStoreHelper.loadPublicKey(toAlias(bArr));
    }

    public static boolean hasKeyEntry(byte[] bArr) {
        boolean z;
        String alias = toAlias(bArr);
        try {
            // Any keystore error reads as "no entry", indistinguishable from a missing key.
            z = KeyStoreHelper.isKeyEntry(alias);
        } catch (Exception e) {
            AuthLogger.logException(e);
            z = false;
        }
        return z;
    }

    public static void importKey(byte[] bArr, KeyType keyType) throws AuthenticatorException, IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        String alias = toAlias(bArr);
        // Only ECDSA256 and RSA2048 are generated. Any other type throws before touching the
        // keystore.
        if (keyType == KeyType.KEY_ECDSA256) {
            KeyStoreHelper.importEcKey(alias);
        } else if (keyType == KeyType.KEY_RSA2048) {
            KeyStoreHelper.importRsaKey(alias);
        } else {
            throw new AuthenticatorException("KeyType " + keyType + " not support.");
        }
    }

    public static byte[] sign(String str, byte[] bArr, byte[] bArr2) throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, SignatureException, UnrecoverableKeyException, CertificateException {
        String alias = toAlias(bArr);
        // The algorithm name is matched by substring, and "EC" is tested first. The DER ECDSA
        // signature is converted to raw form, while RSA is returned unchanged. Any other name
        // returns null.
        if (str.contains("EC")) {
            return EcUtils.derSignatureToRaw(KeyStoreHelper.signData(alias, "SHA256withECDSA", bArr2));
        }
        if (str.contains("RSA")) {
            return KeyStoreHelper.signData(alias, RSAUtils.RSASignAlgorithm.SHA256_PKCS1_1_5.getAlgorithm(), bArr2);
        }
        return null;
    }

    public static boolean storeCertificate(byte[] bArr, byte[] bArr2) {
        String alias = toAlias(bArr);
        try {
            KeyStoreHelper.saveCertificate(alias, bArr2);
            return true;
        } catch (AuthenticatorException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String toAlias(byte[] bArr) {
        return HexUtils.toHexString(bArr);
    }
}
