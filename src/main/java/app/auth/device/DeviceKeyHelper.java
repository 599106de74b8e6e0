/*
 * Supplies the device identifier and device-bound key operations. getDeviceId asks the TA first,
 * falls back to a locally derived id, may hash it depending on a stored flag, and caches the
 * result for the process. On API 23 and above keys live in the platform keystore under fixed
 * aliases through KeyStoreHelper; below that, the hardware key is kept in a file under the app's
 * files directory, encrypted by cryptWithStoreKey, and hmacWithHwKey reads it back the same way.
 * Signature checks try one embedded root key and then the other.
 */
package app.auth.device;

import android.content.Context;
import android.os.Build;

import com.zenletra.sdk.authenticatorservice.compat.exception.AuthenticatorException;
import com.zenletra.sdk.util.AESUtils;
import com.zenletra.sdk.util.HashUtils;
import com.zenletra.sdk.util.HmacUtils;
import com.zenletra.sdk.util.RSAUtils;

import app.auth.ta.command.TaCommandSender;
import app.auth.ta.command.TaCommands;
import app.auth.ta.manager.TaManager;
import app.auth.ta.result.TaResponse;
import app.auth.core.log.AuthLogger;
import app.crypto.util.HmacKdf;
import app.crypto.util.EcUtils;
import app.crypto.util.StringUtils;
import app.log.Logger2;
import ifaa.util.IfaaPrefs;

import java.io.File;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.RSAKeyGenParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class DeviceKeyHelper {
    public static final String DEVICE_STORE_DIR = "deviceStore";
    /**
     * Filled by the first getDeviceId call; while null or empty, every call recomputes the id.
     */
    public static byte[] cachedDeviceId;


    public static byte[] getDeviceId(Context context){
        if (cachedDeviceId != null && cachedDeviceId.length > 0) {
            return cachedDeviceId;
        }
        byte[] did = null;
        // The TA is asked only when the session reports support; a null or empty answer falls back
        // to DeviceIdUtils.
        if (TaManager.getInstance(context).isSupported()) {
            did = fetchDeviceIdFromTa(context);
        }
        if (did == null || did.length <= 0) {
            did = app.crypto.util.DeviceIdUtils.getDeviceId(context);
        }


        // Only the exact value FLAG_TEE_UNAVAILABLE marks the device as untrusted; an empty or any
        // other value leaves it trusted.
        String isIfaa = new IfaaPrefs(context).getIsIfaa();
        boolean bIsTrusted = true;
        if (!StringUtils.isEmpty(isIfaa)) {
            if ("FLAG_TEE_UNAVAILABLE".equals(isIfaa)) {
                bIsTrusted = false;
                Logger2.error("getDeviceIdOrg 强制执行IFAAManagerCompat");
            }
        }
        // Hashes only when untrusted and not already prefixed, so an id that already carries the
        // prefix is not hashed a second time.
        if (!app.crypto.util.DeviceIdUtils.hasPrefix(did) && !bIsTrusted) {
            did = app.crypto.util.DeviceIdUtils.prefixedHash(did);
        }

        cachedDeviceId = did;
        // Concatenating a byte array logs its object reference, not its contents.
        Logger2.info(cachedDeviceId+"");
        return did;


    }

    /**
     * Any type other than Cipher.ENCRYPT_MODE decrypts. On API 23 and above the keystore key is
     * generated on first use, so the first call in either mode creates it; data encrypted under an
     * earlier key then cannot be decrypted. Below API 23 a 32-byte key is derived with
     * HmacKdf.hmacExpand and AES runs in software.
     */
    public static byte[] cryptWithStoreKey(int type, byte[] data) throws AuthenticatorException,
            IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException,
            CertificateException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        byte[] iv = {};

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!KeyStoreHelper.isKeyEntry("ifaa.device.store.key")) {
                KeyStoreHelper.generateSecretKey("ifaa.device.store.key");
            }
            if (type == Cipher.ENCRYPT_MODE) {
                return KeyStoreHelper.encrypt("ifaa.device.store.key", iv,
                        data, "AES/CBC/PKCS7Padding");
            } else {
                return KeyStoreHelper.decrypt("ifaa.device.store.key", iv,
                        data, "AES/CBC/PKCS7Padding");
            }
        } else {
            byte[] keyBytes = {};
            byte[] salt = {};
            keyBytes = HmacKdf.hmacExpand(
                    HmacUtils.HmacAlgorithm.HmacSHA256, keyBytes, salt, 32);
            if (type == Cipher.ENCRYPT_MODE) {
                return AESUtils.encrypt(keyBytes, iv,
                        data, "AES/CBC/PKCS7Padding");
            } else {
                return AESUtils.decrypt(keyBytes, iv,
                        data, "AES/CBC/PKCS7Padding");
            }

        }
    }


    /**
     * Only AuthenticatorException is turned into false; any other exception from the import
     * propagates.
     */
    public static boolean saveSignatureKey(byte data[]) {
        try {
            KeyStoreHelper.importKey("ifaa.device.signature.key", data);
            return true;
        } catch (AuthenticatorException ignore) {
            ignore.printStackTrace();
            return false;
        }
    }

    /**
     * On API 23 and above the old entry is deleted first so the import replaces it. Below that,
     * the key is encrypted with the store key and written to the hashed path, and the write result
     * is returned. Any exception yields false.
     */
    public static boolean saveHwKey(byte[] keyBytes) {
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String algorithm = HmacUtils.HmacAlgorithm.HmacSHA256.getAlgorithm();
                KeyStoreHelper.deleteEntry("ifaa.device.hw.key");
                KeyStoreHelper.importSecretKey("ifaa.device.hw.key",algorithm,keyBytes);
            } else {
                byte[] data = encryptWithHwKey(keyBytes);
                return app.crypto.util.FileUtils.writeFile(getKeyPath(ContextHolder.getInstance().getContext(),
                        "ifaa.device.hw.key"), data);
            }
        } catch (Exception e) {
            AuthLogger.logException(e);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static byte[] signWithKey(String algorithm, byte[] source) throws IOException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, SignatureException,
            UnrecoverableKeyException, CertificateException {
        if (algorithm.contains( "")) {
            return EcUtils.derSignatureToRaw(KeyStoreHelper.sign("ifaa.device.signature.key",
                    "", source));
        } else if (algorithm.contains( "RSA")) {
            return KeyStoreHelper.sign("ifaa.device.signature.key",
                    RSAUtils.RSASignAlgorithm.SHA256_PKCS1_1_5.getAlgorithm(), source);
        }

        return null;
    }

    /**
     * On API 23 and above the HMAC-SHA256 runs with the keystore secret key. Below that, the key
     * file is read and decrypted with the store key first; a missing file throws
     * AuthenticatorException, and a decryption error is rethrown as one carrying the original
     * message.
     */
    public static byte[] hmacWithHwKey(byte source[]) throws AuthenticatorException, IOException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableKeyException, CertificateException {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            String algorithm = HmacUtils.HmacAlgorithm.HmacSHA256.getAlgorithm();
            SecretKey secretKey = KeyStoreHelper.getSecretKey("ifaa.device.hw.key");

            Mac mac = Mac.getInstance(algorithm);
            mac.init(secretKey);
            return mac.doFinal(source);
        } else {
            String path = getKeyPath(ContextHolder.getInstance().getContext(), "ifaa.device.hw.key");
            if (!app.crypto.util.FileUtils.exists(path))
                throw new AuthenticatorException("key "+"ifaa.device.hw.key"+" does not exist");

            byte[] file = app.crypto.util.FileUtils.readFile(path);

            byte[] hwKey = null;
            try {
                hwKey = decryptWithHwKey(file);
            } catch (Exception e){
                e.printStackTrace();
                throw new AuthenticatorException("Decrypted data failed,error:"+e.getMessage());
            }
            return HmacUtils.hmac(hwKey, source, HmacUtils.HmacAlgorithm.HmacSHA256.getAlgorithm());
        }

    }

    /**
     * Uses the device store key, not the hardware key; saveHwKey and hmacWithHwKey depend on this
     * pair to wrap and unwrap the key file.
     */
    public static byte[] decryptWithHwKey(byte source[]) throws AuthenticatorException, IOException,
            InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException,
            CertificateException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        return cryptWithStoreKey(Cipher.DECRYPT_MODE, source);
    }

    /**
     * Counterpart of decryptWithHwKey, also going through the store key.
     */
    public static byte[] encryptWithHwKey(byte source[]) throws AuthenticatorException, IOException,
            InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException,
            CertificateException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        return cryptWithStoreKey(Cipher.ENCRYPT_MODE, source);
    }

    /**
     * Any exception while building the key or verifying is logged and reported as false rather
     * than thrown.
     */
    public static boolean verifyVendorRoot(byte[] message, byte[] sign) {
        boolean result = false;
        try {
            result = RSAUtils.verify(RSAUtils.buildPublicKey(
                    app.crypto.util.HexUtils.hexStringToByteArray(""),
                    RSAKeyGenParameterSpec.F4.toByteArray()), message, sign,
                    RSAUtils.RSASignAlgorithm.SHA256_PKCS1_1_5.getAlgorithm());
        } catch (Exception e) {
            AuthLogger.logException(e);
        }
        return result;
    }
    
    /**
     * Returns the algorithm name reported by the private key stored under the signature alias;
     * keystore errors propagate.
     */
    public static String getSignAlgorithm() throws IOException,
            KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException,
            CertificateException {
        // PrivateKey , PublicKey extends Key
        return KeyStoreHelper.getPrivateKey("ifaa.device.signature.key").getAlgorithm();
    }

    /**
     * Like verifyVendorRoot, any exception is logged and becomes false.
     */
    public static boolean verifyIfaaRoot(byte[] message, byte[] sign) {
        boolean result = false;
        try {
            result = RSAUtils.verify(RSAUtils.buildPublicKey(
                    new byte[]{},
                    RSAKeyGenParameterSpec.F4.toByteArray()), message, sign,
                    RSAUtils.RSASignAlgorithm.SHA256_PKCS1_1_5.getAlgorithm());
        } catch (Exception e) {
            AuthLogger.logException(e);
        }
        return result;

    }

    /**
     * Errors are logged and reported as false, so a missing key and a keystore failure look the
     * same to callers.
     */
    public static boolean hasSignatureKey() {
        boolean result = false;
        try {
            result = KeyStoreHelper.isKeyEntry("ifaa.device.signature.key");
        } catch (Exception e) {
            AuthLogger.logException(e);
        }
        return result;

    }

    /**
     * Tries the first root key and, only if that fails, the second; returns true on the first
     * match and logs which key matched.
     */
    public static boolean verifyWithAnyRoot(byte[] data, byte[] signature) {
        boolean firstCheck = verifyIfaaRoot(data, signature);
        if(firstCheck) {
            AuthLogger.debug("use ifaa root key");
            return firstCheck;
        }
        boolean keyTrue = verifyVendorRoot(data, signature);
        if (keyTrue) {
            AuthLogger.debug("use sampleco root key");
        }
        return keyTrue;
    }

    /**
     * Checks the keystore alias on API 23 and above and the key file's existence below; errors are
     * logged and give false.
     */
    public static boolean hasHwKey() {
        boolean result = false;
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                result = KeyStoreHelper.isKeyEntry("ifaa.device.hw.key");
            } else {
                result = app.crypto.util.FileUtils.exists(getKeyPath(ContextHolder.getInstance().getContext(), "ifaa.device.hw.key"));
            }

        } catch (Exception e) {
            e.printStackTrace();
            AuthLogger.logException(e);
        }

        return result;
    }

    /**
     * Builds filesDir/hex(SHA-256("deviceStore"))/hex(SHA-256(alias)), each part being 64 hex
     * characters, so an alias always maps to the same path; no directory is created here.
     */
    public static String getKeyPath(Context context, String alias)
            throws NoSuchAlgorithmException {
        String directory = app.crypto.util.HexUtils.toHexString(HashUtils.digest(
                HashUtils.HashAlgorithm.SHA256.getAlgorithm(), DEVICE_STORE_DIR.getBytes()));
        String filename = app.crypto.util.HexUtils.toHexString(HashUtils.digest(
                HashUtils.HashAlgorithm.SHA256.getAlgorithm(), alias.getBytes()));
        return context.getFilesDir().getPath() + File.separator + directory + File.separator + filename;
    }
    /**
     * Retries once after 500 ms when the first reply has a non-zero status or no data; a second
     * failure returns null so getDeviceId falls back. An interrupt during the pause is only
     * printed, and the retry still runs.
     */
    public static byte[] fetchDeviceIdFromTa(Context context) {
        TaManager taManager = TaManager.getInstance(context);

        TaResponse response = TaCommandSender.send(context, taManager.getHandle(),
                TaCommands.GET_DEVICE_ID);
        if (response.getStatus() != 0 || response.isEmpty()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            response = TaCommandSender.send(context, taManager.getHandle(),
                    TaCommands.GET_DEVICE_ID);
            if (response.getStatus() != 0 || response.isEmpty()) {
                AuthLogger.error("get DeviceId Failed");
                return null;
            }
        }
        return response.getData();
    }
}
