/*
 * AES in CBC mode with PKCS5 padding, keyed either by a fresh random 128-bit key or by the MD5 of
 * a password. Each instance holds one encrypting and one decrypting Cipher. Strings are encrypted
 * to uppercase hex and back, and streams are copied through the ciphers in 1024-byte chunks. Both
 * ciphers use the same fixed IV, so instances built from the same password can decrypt each
 * other's output.
 */
package app.security.crypto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    public static final String HEX_DIGITS = "0123456789ABCDEF";

    public AesCipher() {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(128);
            // The key stays local, so output from this instance can be decrypted only by this same
            // instance.
            SecretKey secretKey = keyGenerator.generateKey();
            this.initCiphers(secretKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AesCipher(String password) {
        // MD5 yields 16 bytes, which makes this a 128-bit AES key.
        this.initCiphers(new SecretKeySpec(AesCipher.md5(password), "AES"));
    }

    private void initCiphers(SecretKey secretKey) {
        // The IV holds the bytes 0 to 15 in order, with index 0 keeping its default zero.
        byte[] iv = new byte[16];
        iv[1] = 1;
        iv[2] = 2;
        iv[3] = 3;
        iv[4] = 4;
        iv[5] = 5;
        iv[6] = 6;
        iv[7] = 7;
        iv[8] = 8;
        iv[9] = 9;
        iv[10] = 10;
        iv[11] = 11;
        iv[12] = 12;
        iv[13] = 13;
        iv[14] = 14;
        iv[15] = 15;
        IvParameterSpec algorithmParameterSpec = new IvParameterSpec(iv);
        try {
            encryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
            encryptor.init(Cipher.ENCRYPT_MODE, secretKey, algorithmParameterSpec);
            decryptor.init(Cipher.DECRYPT_MODE, secretKey, algorithmParameterSpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static byte[] md5(String str) {
        try {
            return MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] hexToBytes(String hexString) {
        int len = hexString.length();
        byte[] bytes = new byte[len / 2];

        // Expects an even number of hex digits in either case: "4F" gives (4 << 4) + 15 = 79. An
        // odd length throws on the final charAt.
        for (int i = 0; i < len; i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                    + Character.digit(hexString.charAt(i+1), 16));
        }

        return bytes;
    }

    public static String bytesToHex(byte[] data) {
        if (data == null) {
            return null;
        }

        int len = data.length;
        StringBuilder stringBuilder = new StringBuilder(len * 2);
        for(byte b : data) {
            // Masking removes the sign extension from byte-to-int promotion: for byte -1, (b &
            // 0xf0) >> 4 is 15 and b & 0x0f is 15, giving "FF".
            stringBuilder.append(HEX_DIGITS.charAt((b & 0xf0) >> 4));
            stringBuilder.append(HEX_DIGITS.charAt(b & 0x0f));
        }

        return stringBuilder.toString();
    }

    public String decrypt(byte[] bytes) {
        try {
            // doFinal returns the Cipher to its initialised state, so each call starts again from
            // the fixed IV and the instance can be reused.
            byte[] decrypted = decryptor.doFinal(bytes);
            return new String(decrypted, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String decryptHex(String message) {
        try {
            byte[] decrypted = decryptor.doFinal(hexToBytes(message));
            return new String(decrypted, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String encryptToHex(String message) {
        try {
            byte[] encrypted = encryptor.doFinal(message.getBytes("UTF-8"));
            return bytesToHex(encrypted);
        } catch (Exception e) {
            return null;
        }
    }

    public void decryptStream(InputStream inputStream, OutputStream outputStream) {
        try (CipherInputStream cipherInputStream = new CipherInputStream(inputStream, decryptor);
             OutputStream out = outputStream) {
            while (true) {
                // Closing the try resources closes inputStream through the CipherInputStream, and
                // also closes outputStream.
                int len = cipherInputStream.read(buf);
                if (len < 0) break;
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void encryptStream(InputStream inputStream, OutputStream outputStream) {
        // Closing the CipherOutputStream writes the final padded block and closes outputStream;
        // inputStream is left open.
        try (CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, encryptor)) {
            while (true) {
                int len = inputStream.read(buf);
                if (len < 0) break;
                cipherOutputStream.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Cipher encryptor;
    public Cipher decryptor;
    /**
     * A scratch buffer shared by both stream methods, so concurrent calls on one instance would
     * share it along with the Cipher state.
     */
    public byte[] buf = new byte[1024];
}
