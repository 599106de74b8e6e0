/*
 * Binds a user PIN to an aaid by storing a salt and an HMAC computed with a device hardware key,
 * and moves the pair as little-endian bytes: version, salt length, salt, signature length,
 * signature. The first constructor checks its inputs, derives a 16-byte salt and then signs. The
 * second keeps an earlier object's version and salt and signs a new PIN with them, while the
 * no-argument one leaves the fields empty for decode or the setters. The PIN is kept in password
 * but never enters the encoded form.
 */
package auth.data;

import com.zenletra.sdk.authenticatorservice.compat.exception.AuthenticatorException;

import app.auth.device.DeviceKeyHelper;
import app.auth.device.KeyStoreHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Salt 和 signatrue 校验
 *
 * 总数据 （version + salt Object）
 *salt Object（salt.len+salt + sig.len+sig）
 */
public class SaltedSignature {
    /**
     * 封装后的版本信息。
     */
    public int version;

    /**
     * 盐值
     */
    public byte[] salt;

    /**
     * 最后封装处的签名信息。
     */
    public byte[] signature;

    /**
     * 版本号，版本=1
     */
    public static final int CURRENT_VERSION = 1;

    /**
     * Salt的长度，128-bit
     */
    public static final int SALT_LENGTH = 16;

    /**
     * Raw PIN given to a constructor; getEncoded and decode do not touch it, so a decoded object
     * has it null.
     */
    public byte[] password;

    public byte[] getSalt() {
        return salt;
    }

    public void setSalt(byte[] salt) {
        this.salt = salt;
    }

    public byte[] getSignature() {
        return signature;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean decode(byte[] data) {
        if (data != null && data.length >= 1) {
            try {
                ByteBuffer byteBuffer = ByteBuffer.wrap(data);
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                this.version = byteBuffer.getInt();
                int saltLen = byteBuffer.getInt();
                // Each length is checked against the bytes still left, so get() cannot underflow
                // and a negative length is refused; a too-short header instead throws inside
                // getInt and is caught.
                if (saltLen < 0 || saltLen > byteBuffer.remaining()) {
                    return false;
                }
                this.salt = new byte[saltLen];
                byteBuffer.get(this.salt);
                int finalSignLen = byteBuffer.getInt();
                if (finalSignLen < 0 || finalSignLen > byteBuffer.remaining()) {
                    return false;
                }
                this.signature = new byte[finalSignLen];
                byteBuffer.get(this.signature);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

        } else {
            return false;
        }

        return true;
    }

    public byte[] getEncoded() {
        // Needs salt and signature set by a constructor, decode or the setters; e.g. a 16-byte
        // salt and a 32-byte signature encode to 4+4+16+4+32 = 60 bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocate(4 + 4 + this.salt.length
                + 4 + this.signature.length);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.putInt(this.version);

        byteBuffer.putInt(this.salt.length);
        byteBuffer.put(this.salt);

        byteBuffer.putInt(this.signature.length);
        byteBuffer.put(this.signature);

        return byteBuffer.array();
    }


    /**
     * 生成SaltedSignature
     * @param userPin 用户 pin
     * @param aaid    IFAA 标准AIID
     * @param useKeystore 是否使用KeyStoreHelper生成salt
     */
    public SaltedSignature(byte[] userPin, byte[] aaid, boolean useKeystore) throws AuthenticatorException {
        if (userPin == null || userPin.length < 1 || aaid == null || aaid.length < 1) {
            throw new AuthenticatorException("The password parameter is empty.");
        }

        this.version = CURRENT_VERSION;
        this.password = userPin;
        // salt must be assigned before computeSignature, which sizes its buffer from this.salt.
        salt = deriveSalt(password, aaid, useKeystore);
        this.signature = this.computeSignature(version, this.password, this.salt, aaid);
    }


    /**
     * 使用之前对象的version和salt，为新的pin生成签名
     * @param newUserPin 新的用户 pin
     * @param aaid       IFAA 标准AIID
     * @param prevObject 之前的SaltedSignature
     */
    public SaltedSignature(byte[] newUserPin, byte[] aaid, SaltedSignature prevObject) throws AuthenticatorException {
        // Reusing prevObject's version and salt signs the new PIN under the same parameters as the
        // old one.
        this.version = prevObject.getVersion();
        this.password = newUserPin;
        this.salt = prevObject.getSalt();
        this.signature = this.computeSignature(version, this.password, this.salt, aaid);
    }


    public SaltedSignature() {

    }


    /**
     * 通过version、password、salt和aaid生成signature
     *
     * @return byte[]
     * @throws AuthenticatorException 范围异常信息
     */
    private byte[] computeSignature(int version, byte[] password, byte[] salt, byte[] aaid) throws AuthenticatorException {
        try {
            // Input is the version, then password, salt and aaid each with a 4-byte length prefix;
            // a 6-byte PIN, 16-byte salt and 10-byte aaid need 4+4+6+4+16+4+10 = 48 bytes. Any
            // failure, including from the HMAC, is rethrown as AuthenticatorException with its
            // message.
            ByteBuffer buffer = ByteBuffer.allocate(4 + 4 + password.length + 4 + this.salt.length + 4 + aaid.length);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(version);
            buffer.putInt(password.length);
            buffer.put(password);
            buffer.putInt(salt.length);
            buffer.put(salt);
            buffer.putInt(aaid.length);
            buffer.put(aaid);

            return DeviceKeyHelper.hmacWithHwKey(buffer.array());
        } catch (Exception e) {
            e.printStackTrace();
            throw new AuthenticatorException(e.getMessage());
        }
    }


    /**
     * 生成salt：useKeystore时由KeyStoreHelper生成，否则由 password + aaid 经硬件密钥 HMAC 后前后两半异或得到
     *
     * @param password 用户的pin
     * @return byte[]
     * @throws AuthenticatorException 范围异常信息
     */
    private byte[] deriveSalt(byte[] password, byte[] aaid, boolean useKeystore) throws AuthenticatorException {
        byte[] salt;
        if (useKeystore) {
            // Here the salt comes from KeyStoreHelper; the other branch is deterministic, so the
            // same PIN, aaid and hardware key give the same salt.
            salt = KeyStoreHelper.generateSalt(SALT_LENGTH);


        } else {
            try {
                // PIN and aaid are simply concatenated, with no length prefixes, unlike the input
                // built in computeSignature.
                ByteBuffer buffer = ByteBuffer.allocate(password.length + aaid.length);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.put(password);
                buffer.put(aaid);
                byte[] sHash = DeviceKeyHelper.hmacWithHwKey(buffer.array());
                salt = new byte[SALT_LENGTH];
                // Folds the first 32 HMAC bytes into 16: salt[i] = sHash[i] XOR sHash[i+16], e.g.
                // 0x3C ^ 0x0F = 0x33. An HMAC shorter than 32 bytes makes the index fail, and that
                // is rethrown as AuthenticatorException.
                for (int i = 0; i < SALT_LENGTH; i++) {
                    salt[i] = (byte) (sHash[i] ^ sHash[i + SALT_LENGTH]);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new AuthenticatorException(e);
            }
        }

        return salt;
    }

}
