/*
 * Checks separate pieces of the device authenticator: server data verification, registration
 * response signing, session decryption with a MAC check, HMAC-based key expansion, device id
 * hashing, handle reset and lockout delays. leaf and request build TLV trees and encode them into
 * the byte arrays the verifier and RegRequest take as input. Robolectric provides an application
 * context for the classes that need one.
 */
package auth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zenletra.sdk.authenticatorservice.compat.constants.KeyType;
import com.zenletra.sdk.authenticatorservice.compat.constants.TagType;
import com.zenletra.sdk.authenticatorservice.compat.exception.AuthenticatorException;
import com.zenletra.sdk.util.AESUtils;
import com.zenletra.sdk.util.HmacUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.auth.device.DeviceKeyHelper;
import app.auth.device.HandleStoreManager;
import app.auth.device.KeyStoreFacade;
import app.auth.device.SecureSession;
import app.crypto.util.DeviceIdUtils;
import app.crypto.util.HmacKdf;
import auth.message.RegRequest;
import auth.message.RegResponse;
import auth.verify.ServerDataVerifier;
import ifaa.model.KeyMaterial;
import tlv.codec.TlvNode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthPartsTest {

    /**
     * A TLV node tagged with the tag's numeric value, carrying the given bytes as its value.
     */
    private static TlvNode leaf(TagType tag, byte[] v) {
        TlvNode n = new TlvNode(tag.getValue());
        n.setValue(v);
        return n;
    }

    /**
     * Encodes a root node of the given tag holding the children in argument order, wrapped in a
     * mutable ArrayList.
     */
    private static byte[] request(TagType root, TlvNode... children) {
        TlvNode n = new TlvNode(root.getValue());
        n.setChildren(new ArrayList<>(Arrays.asList(children)));
        return n.encode();
    }

    @Test
    public void verifierRefusesEmptyMalformedAndUnrootedData() {
        ServerDataVerifier verifier = new ServerDataVerifier(RuntimeEnvironment.getApplication());
        // null input and a request with no certificate chain give the same result code, while a
        // request with a chain gives a different one below.
        assertEquals(2046820355, verifier.verifyServerData(null).result);
        byte[] noChain = request(TagType.TAG_AUTH_REQUEST, leaf(TagType.TAG_TOKEN, "t".getBytes()));
        assertEquals(2046820355, verifier.verifyServerData(noChain).result);
        // 23 bytes in little-endian order: five ints and three single bytes, in the sequence put
        // below, hence 20 + 3.
        byte[] chain = ByteBuffer.allocate(20 + 3).order(java.nio.ByteOrder.LITTLE_ENDIAN)
                .putInt(1).putInt(1).putInt(1).put((byte) 5).putInt(1).put((byte) 3).putInt(1).put((byte) 9).array();
        byte[] withChain = request(TagType.TAG_AUTH_REQUEST, leaf(TagType.TAG_CERT_CHAIN, chain));
        // the root keys are blank in this build, so no chain verifies
        assertEquals(2046820362, verifier.verifyServerData(withChain).result);
    }

    @Test
    public void registrationResponseIsRefusedWithBlankSignatureAlgorithm() throws Exception {
        byte[] token = "user-1".getBytes();
        // With the user key imported as ECDSA-256 and a fresh EC 256-bit private key saved as the
        // signature key, construction succeeds and only toBytes throws, with code 1004.
        KeyStoreFacade.importKey(token, KeyType.KEY_ECDSA256);
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
        g.initialize(256);
        assertTrue(DeviceKeyHelper.saveSignatureKey(g.generateKeyPair().getPrivate().getEncoded()));
        RegResponse response = new RegResponse(RuntimeEnvironment.getApplication(), new RegRequest(
                request(TagType.TAG_REG_REQUEST, leaf(TagType.TAG_TOKEN, token), leaf(TagType.TAG_CHALLENGE, new byte[8]))));
        try {
            response.toBytes();
            throw new AssertionError("signed");
        } catch (AuthenticatorException e) {
            assertEquals(1004, e.getErrCode());
        }
        // Once the user key is deleted, the constructor itself throws, with code 1005.
        KeyStoreFacade.deleteKey(token);
        try {
            new RegResponse(RuntimeEnvironment.getApplication(), new RegRequest(
                    request(TagType.TAG_REG_REQUEST, leaf(TagType.TAG_TOKEN, token), leaf(TagType.TAG_CHALLENGE, new byte[8]))));
            throw new AssertionError("no user key");
        } catch (AuthenticatorException e) {
            assertEquals(1005, e.getErrCode());
        }
    }

    @Test
    public void sessionDecryptChecksLengthsAndMac() throws Exception {
        KeyMaterial keys = new KeyMaterial();
        keys.setSessionKey(new byte[32]);
        keys.setIv(new byte[16]);
        keys.setMacKey(new byte[]{1, 2, 3});
        byte[] data = "device key".getBytes();
        byte[] mac = HmacUtils.hmac(keys.getMacKey(), data, "HmacSHA256");
        // Plaintext layout with big-endian ints: data length, data, MAC length, then the
        // HMAC-SHA256 of the data, giving 4 + 10 + 4 + 32 = 50 bytes.
        byte[] plain = ByteBuffer.allocate(8 + data.length + mac.length).putInt(data.length).put(data).putInt(mac.length).put(mac).array();
        SecureSession session = new SecureSession();
        // When the MAC matches, decrypt returns only the data part.
        assertArrayEquals(data, session.decrypt(keys, AESUtils.encrypt(keys.getSessionKey(), keys.getIv(), plain, AESUtils.AESAlgorithm.CBC.getAlgorithm())));
        // Flipping the low bit of the last MAC byte makes the check fail, and decrypt returns null
        // instead of throwing.
        plain[plain.length - 1] ^= 1;
        assertNull(session.decrypt(keys, AESUtils.encrypt(keys.getSessionKey(), keys.getIv(), plain, AESUtils.AESAlgorithm.CBC.getAlgorithm())));
    }

    @Test
    public void hmacExpansionChainsBlocks() throws Exception {
        byte[] key = "k".getBytes(), shared = "shared".getBytes();
        // 40 bytes need two HMAC-SHA256 blocks. Block one is HMAC(key, shared), block two is
        // HMAC(key, block one followed by shared), and only the first 8 bytes of block two are
        // used. There is no counter byte.
        byte[] out = HmacKdf.hmacExpand(HmacUtils.HmacAlgorithm.HmacSHA256, key, shared, 40);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        byte[] b1 = mac.doFinal(shared);
        mac.update(b1);
        byte[] b2 = mac.doFinal(shared);
        assertArrayEquals(b1, Arrays.copyOf(out, 32));
        assertArrayEquals(Arrays.copyOf(b2, 8), Arrays.copyOfRange(out, 32, 40));
    }

    @Test
    public void deviceIdHashCarriesPrefix() {
        byte[] id = DeviceIdUtils.prefixedHash("brandmodel".getBytes());
        // The hash result is 48 bytes and carries the prefix; PREFIX by itself is not accepted by
        // hasPrefix.
        assertEquals(48, id.length);
        assertTrue(DeviceIdUtils.hasPrefix(id));
        assertFalse(DeviceIdUtils.hasPrefix(DeviceIdUtils.PREFIX));
    }

    @Test
    public void resetHandleIsNoLongerValid() throws Exception {
        // The hardware key must be saved successfully before the store is built.
        assertTrue(DeviceKeyHelper.saveHwKey(new byte[32]));
        HandleStoreManager store = new HandleStoreManager(RuntimeEnvironment.getApplication(), "reset".getBytes());
        byte[] handle = store.encryptAndVerify("1234".getBytes());
        assertTrue(store.isValid(handle));
        // reset succeeds and invalidates a handle issued before it.
        assertTrue(store.reset());
        assertFalse(store.isValid(handle));
    }

    @Test
    public void lockoutDelayGrowsWithFailures() {
        HandleStoreManager store = new HandleStoreManager(RuntimeEnvironment.getApplication(), "k".getBytes());
        // Traced values: 4 failures give no delay, 5 give 30 s, 20 still give 30 s, 45 give 60 s
        // and 140 reach ONE_DAY_MS.
        assertEquals(0, store.getLockoutDelay(4));
        assertEquals(30000, store.getLockoutDelay(5));
        assertEquals(30000, store.getLockoutDelay(20));
        assertEquals(60000, store.getLockoutDelay(45));
        assertEquals(HandleStoreManager.ONE_DAY_MS, store.getLockoutDelay(140));
    }
}
