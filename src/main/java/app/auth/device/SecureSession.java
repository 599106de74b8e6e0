/*
 * Sets up an encrypted channel and opens messages received on it. createKeyExchange sends a random
 * 32-byte local key, encrypted with RSA under a fixed keystore alias, together with this side's
 * random. deriveSession then expands the local key with both randoms into an AES session key and
 * an HMAC key, and takes the IV from the peer's SessionInfo. decrypt uses that KeyMaterial to
 * decrypt AES-CBC data and checks an HMAC-SHA256 over the payload. localKey and random are created
 * once per instance and shared by all three steps, so the same instance must be used from key
 * exchange through decryption.
 */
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

public class SecureSession {
    public static final int IV_LENGTH = 16;
    public static final int KEY_LENGTH = 32;
    public static final int MAC_LENGTH = 32;
    public byte[] localKey = KeyStoreHelper.randomBytes(32);
    public RandomPayload random = new RandomPayload();

    /**
     * The HMAC seed is "key expansion" followed by firstRandom, then secondRandom. deriveSession
     * passes the peer random first and its own random second, so swapping the arguments yields
     * different keys.
     */
    private byte[] expandKey(byte[] secret, byte[] firstRandom, byte[] secondRandom, int outputLength, HmacUtils.HmacAlgorithm hmacAlgorithm) throws InvalidKeyException, NoSuchAlgorithmException {
        byte[] label = "key expansion".getBytes();
        byte[] seed = new byte[((firstRandom.length + label.length) + secondRandom.length)];
        System.arraycopy(label, 0, seed, 0, label.length);
        int length = label.length + 0;
        System.arraycopy(firstRandom, 0, seed, length, firstRandom.length);
        System.arraycopy(secondRandom, 0, seed, length + firstRandom.length, secondRandom.length);
        return HmacKdf.hmacExpand(hmacAlgorithm, secret, seed, outputLength);
    }

    /**
     * The key block is AES block size times two plus the HMAC-SHA256 size. Its first part becomes
     * the session key and the rest becomes the MAC key. Base64 flag 2 is NO_WRAP.
     */
    public KeyMaterial deriveSession(SessionInfo sessionInfo) throws InvalidKeyException, NoSuchAlgorithmException {
        byte[] ownRandom = this.random.getRandom();
        byte[] peerRandom = sessionInfo.getRandom().getRandom();
        byte[] iv = Base64.decode(sessionInfo.getIv(), 2);
        HmacUtils.HmacAlgorithm hmacAlgorithm = HmacUtils.HmacAlgorithm.HmacSHA256;
        int size = AESUtils.BLOCK_SIZE * 2;
        int size2 = HmacUtils.HmacAlgorithm.HmacSHA256.getSize();
        byte[] keyBlock = expandKey(this.localKey, peerRandom, ownRandom, size + size2, hmacAlgorithm);
        byte[] sessionKey = new byte[size];
        System.arraycopy(keyBlock, 0, sessionKey, 0, sessionKey.length);
        byte[] macKey = new byte[size2];
        System.arraycopy(keyBlock, 0 + size, macKey, 0, macKey.length);
        KeyMaterial keyMaterial = new KeyMaterial();
        keyMaterial.setSessionKey(sessionKey);
        keyMaterial.setIv(iv);
        keyMaterial.setMacKey(macKey);
        return keyMaterial;
    }

    /**
     * On failure the error is logged and a SessionInfo is still returned, without the random or
     * encrypted key set.
     */
    public SessionInfo createKeyExchange() {
        SessionInfo sessionInfo = new SessionInfo();
        try {
            // Uses RSA PKCS#1 v1.5 with the fixed alias, so the peer needs the matching private
            // key to recover localKey.
            byte[] encryptWithKeyAlias = KeyStoreHelper.encryptWithKeyAlias("ifaa.transport.encrypt.key", RSAUtils.RSAEncryptAlgorithm.PKCS1_1_5.getAlgorithm(), this.localKey);
            sessionInfo.setRandom(this.random);
            sessionInfo.setEncryptedKey(Base64.encodeToString(encryptWithKeyAlias, 0));
        } catch (Exception e) {
            AuthLogger.error("createKeyExchange failed, error:" + e.getMessage());
            AuthLogger.logException(e);
        }
        return sessionInfo;
    }

    public byte[] decrypt(KeyMaterial keyMaterial, byte[] ciphertext) {
        try {
            byte[] plaintext = AESUtils.decrypt(keyMaterial.getSessionKey(), keyMaterial.getIv(), ciphertext, AESUtils.AESAlgorithm.CBC.getAlgorithm());
            // Plaintext layout: 4-byte length, data, 4-byte length, HMAC of data
            int length = plaintext.length;
            if (length < 4) {
                AuthLogger.error("incorrect parameter length.");
                return null;
            }
            byte[] lengthBytes = new byte[4];
            System.arraycopy(plaintext, 0, lengthBytes, 0, 4);
            // Lengths are read as big-endian ints. Example: for 4 data bytes and a 32-byte MAC,
            // dataEnd is 8, macStart is 12, and the plaintext must be at least 44 bytes long. Any
            // bytes after the MAC are ignored.
            int dataLength = BeBytes.readIntBe(lengthBytes, 0);
            int dataEnd = 4 + dataLength;
            if (length < dataEnd) {
                AuthLogger.error("incorrect parameter length.");
                return null;
            }
            // A negative length read from the data makes this allocation throw, and the catch
            // block then returns null.
            byte[] data = new byte[dataLength];
            System.arraycopy(plaintext, 4, data, 0, dataLength);
            int macStart = dataEnd + 4;
            if (length < macStart) {
                AuthLogger.error("incorrect parameter length.");
                return null;
            }
            byte[] macLengthBytes = new byte[4];
            System.arraycopy(plaintext, dataEnd, macLengthBytes, 0, 4);
            int macLength = BeBytes.readIntBe(macLengthBytes, 0);
            if (length < macStart + macLength) {
                AuthLogger.error("incorrect parameter length.");
                return null;
            }
            byte[] mac = new byte[macLength];
            System.arraycopy(plaintext, macStart, mac, 0, macLength);
            // The MAC covers only the data bytes, not the length prefixes, and is computed with
            // the derived MAC key.
            byte[] hmac = HmacUtils.hmac(keyMaterial.getMacKey(), data, HmacUtils.HmacAlgorithm.HmacSHA256.getAlgorithm());
            // Any failed check, whether on length, MAC or decryption, returns null instead of
            // throwing, so callers must test for null.
            if (mac.length == hmac.length && Arrays.equals(hmac, mac)) {
                return data;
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
