package app.auth.device;

import android.util.Base64;

import com.zenletra.sdk.util.AESUtils;
import com.zenletra.sdk.util.HmacUtils;
import com.zenletra.sdk.util.RSAUtils;

import app.auth.core.log.AuthLogger;
import app.crypto.util.BeBytes;
import app.crypto.util.HmacKdf;

import ifaa.model.KeyMaterial;
import ifaa.model.RandomPayload;
import ifaa.model.SessionInfo;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Holds one random 32-byte local key per instance. createKeyExchange sends it out wrapped, and
 * deriveSession expands it into the session keys. Both calls must use the same instance, or the
 * two ends derive different keys.
 */
public class SecureSession {
    public static final int IV_LENGTH = 16;
    public static final int KEY_LENGTH = 32;
    public static final int MAC_LENGTH = 32;
    public byte[] localKey = KeyStoreHelper.randomBytes(32);
    public RandomPayload random = new RandomPayload();

    /**
     * The HMAC seed is "key expansion" followed by bArr2, then bArr3. deriveSession passes the
     * peer random first and its own random second, so swapping the arguments yields different
     * keys.
     */
    private byte[] expandKey(byte[] bArr, byte[] bArr2, byte[] bArr3, int i, HmacUtils.HmacAlgorithm hmacAlgorithm) throws InvalidKeyException, NoSuchAlgorithmException {
        byte[] bytes = "key expansion".getBytes();
        byte[] bArr4 = new byte[((bArr2.length + bytes.length) + bArr3.length)];
        System.arraycopy(bytes, 0, bArr4, 0, bytes.length);
        int length = bytes.length + 0;
        System.arraycopy(bArr2, 0, bArr4, length, bArr2.length);
        System.arraycopy(bArr3, 0, bArr4, length + bArr2.length, bArr3.length);
        return HmacKdf.hmacExpand(hmacAlgorithm, bArr, bArr4, i);
    }

    public KeyMaterial deriveSession(SessionInfo sessionInfo) throws InvalidKeyException, NoSuchAlgorithmException {
        byte[] random2 = this.random.getRandom();
        byte[] random3 = sessionInfo.getRandom().getRandom();
        // The IV is taken from the peer message, not derived. Flag 2 is Base64.NO_WRAP.
        byte[] decode = Base64.decode(sessionInfo.getIv(), 2);
        HmacUtils.HmacAlgorithm hmacAlgorithm = HmacUtils.HmacAlgorithm.HmacSHA256;
        int size = AESUtils.BLOCK_SIZE * 2;
        int size2 = HmacUtils.HmacAlgorithm.HmacSHA256.getSize();
        // Requests exactly size + size2 bytes, so the two slices below fill the whole output and
        // never overrun it.
        byte[] expandKey = expandKey(this.localKey, random3, random2, size + size2, hmacAlgorithm);
        byte[] bArr = new byte[size];
        // The first size bytes become the AES session key.
        System.arraycopy(expandKey, 0, bArr, 0, bArr.length);
        byte[] bArr2 = new byte[size2];
        // The next size2 bytes become the HMAC key.
        System.arraycopy(expandKey, 0 + size, bArr2, 0, bArr2.length);
        KeyMaterial keyMaterial = new KeyMaterial();
        keyMaterial.setSessionKey(bArr);
        keyMaterial.setIv(decode);
        keyMaterial.setMacKey(bArr2);
        return keyMaterial;
    }

    public SessionInfo createKeyExchange() {
        SessionInfo sessionInfo = new SessionInfo();
        try {
            // Wraps the local key with RSA PKCS#1 v1.5 under the keystore alias. On any failure
            // the returned SessionInfo has neither the random nor the encrypted key set.
            byte[] encryptWithKeyAlias = KeyStoreHelper.encryptWithKeyAlias("ifaa.transport.encrypt.key", RSAUtils.RSAEncryptAlgorithm.PKCS1_1_5.getAlgorithm(), this.localKey);
            sessionInfo.setRandom(this.random);
            sessionInfo.setEncryptedKey(Base64.encodeToString(encryptWithKeyAlias, 0));
        } catch (Exception e) {
            AuthLogger.error("createKeyExchange failed, error:" + e.getMessage());
            AuthLogger.logException(e);
        }
        return sessionInfo;
    }

    /**
     * Returns the data field only when the lengths are consistent and its HMAC matches. Returns
     * null on any failure or exception.
     */
    public byte[] decrypt(KeyMaterial keyMaterial, byte[] bArr) {
        try {
            byte[] decrypt = AESUtils.decrypt(keyMaterial.getSessionKey(), keyMaterial.getIv(), bArr, AESUtils.AESAlgorithm.CBC.getAlgorithm());
            // Plaintext layout: 4-byte length, data, 4-byte length, HMAC of data
            int length = decrypt.length;
            if (length < 4) {
                AuthLogger.error("incorrect parameter length.");
                return null;
            }
            byte[] bArr2 = new byte[4];
            System.arraycopy(decrypt, 0, bArr2, 0, 4);
            int readIntBe = BeBytes.readIntBe(bArr2, 0);
            // A negative length passes the bound check, but then the allocation throws and the
            // catch returns null.
            int i = 4 + readIntBe;
            if (length < i) {
                AuthLogger.error("incorrect parameter length.");
                return null;
            }
            byte[] bArr3 = new byte[readIntBe];
            System.arraycopy(decrypt, 4, bArr3, 0, readIntBe);
            int i2 = i + 4;
            if (length < i2) {
                AuthLogger.error("incorrect parameter length.");
                return null;
            }
            byte[] bArr4 = new byte[4];
            System.arraycopy(decrypt, i, bArr4, 0, 4);
            int readIntBe2 = BeBytes.readIntBe(bArr4, 0);
            if (length < i2 + readIntBe2) {
                AuthLogger.error("incorrect parameter length.");
                return null;
            }
            byte[] bArr5 = new byte[readIntBe2];
            System.arraycopy(decrypt, i2, bArr5, 0, readIntBe2);
            // The MAC covers only the data bytes, not the length prefixes or the trailing MAC
            // field.
            byte[] hmac = HmacUtils.hmac(keyMaterial.getMacKey(), bArr3, HmacUtils.HmacAlgorithm.HmacSHA256.getAlgorithm());
            if (bArr5.length == hmac.length && Arrays.equals(hmac, bArr5)) {
                return bArr3;
            }
            AuthLogger.error("Mac value does not match.");
            return null;
        } catch (Exception e) {
            AuthLogger.error("Failure to decrypt data, error:" + e.getMessage());
            AuthLogger.logException(e);
            return null;
        }
    }
}
