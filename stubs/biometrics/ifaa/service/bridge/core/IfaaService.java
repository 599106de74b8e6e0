// Stand-in for the vendor IFAA service and its trusted application: supports fingerprint and face,
// keeps one EC key per registered token and answers REGISTER / IDENTIFY / DELETE / GET_DEVICE_ID.
package biometrics.ifaa.service.bridge.core;

import android.content.Context;
import android.os.Build;

import com.zenletra.sdk.authenticatorservice.compat.constants.TagType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tlv.codec.TlvNode;

public class IfaaService {
    public static final int CMD_REGISTER = 1, CMD_IDENTIFY = 2, CMD_DELETE = 3, CMD_GET_DEVICE_ID = 4;
    public static final int ERR_BAD_COMMAND = 0x7A000003, ERR_NOT_REGISTERED = 0x7A000007, ERR_INTERNAL = 0x7A000001;
    public static int supportedTypes = 1 | 4;
    public static IfaaService instance;

    public final Map<String, KeyPair> userKeys = new HashMap<>();
    public final Map<String, String> properties = new HashMap<>();
    public KeyPair deviceKey;

    public static synchronized IfaaService getInstance() {
        if (instance == null) {
            instance = new IfaaService();
        }
        return instance;
    }

    public int startBioManager(int source) {
        return 0;
    }

    public int getSupportBioTypes() {
        return supportedTypes;
    }

    public int[] getSupportedTypes(int source) {
        List<Integer> types = new ArrayList<>();
        for (int t = 1; t <= 16; t <<= 1) {
            if ((supportedTypes & t) != 0) types.add(t);
        }
        int[] out = new int[types.size()];
        for (int i = 0; i < out.length; i++) out[i] = types.get(i);
        return out;
    }

    /** 1 = enrolled. */
    public int getStatus(int authType) {
        if ((supportedTypes & authType) == 0) return 0;
        return authType == 4 && !FaceSensor.enrolled ? 0 : 1;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public int getVersion() {
        return 4;
    }

    public void setProperty(int keyType, String key, String value) {
        properties.put(keyType + "/" + key, value);
    }

    public String getProperty(int keyType, String key) {
        return properties.get(keyType + "/" + key);
    }

    /**
     * cmd = header (version, signature hash, package name, each length-prefixed) + command id +
     * data, all ints 4 bytes LE; the answer is status, data length, data.
     */
    public synchronized byte[] processCmd(Context context, byte[] cmd) {
        try {
            ByteBuffer in = ByteBuffer.wrap(cmd).order(ByteOrder.LITTLE_ENDIAN);
            in.getInt();
            for (int part = 0; part < 2; part++) {
                int length = in.getInt();
                in.position(in.position() + length);
            }
            int id = in.getInt();
            byte[] data = Arrays.copyOfRange(cmd, in.position(), cmd.length);
            switch (id) {
                case CMD_GET_DEVICE_ID:
                    return answer(0, sha256(("IFAA-TA" + Build.FINGERPRINT + Build.SERIAL).getBytes()));
                case CMD_REGISTER:
                    return register(data);
                case CMD_IDENTIFY:
                    return identify(data);
                case CMD_DELETE: {
                    TlvNode req = parse(data);
                    byte[] token = req.getValueByTag(TagType.TAG_TOKEN.getValue());
                    if (token == null) return answer(ERR_BAD_COMMAND, null);
                    userKeys.remove(Arrays.toString(token));
                    return answer(0, null);
                }
                default:
                    return answer(ERR_BAD_COMMAND, null);
            }
        } catch (Exception e) {
            return answer(ERR_INTERNAL, null);
        }
    }

    private byte[] register(byte[] data) throws Exception {
        TlvNode req = parse(data);
        byte[] token = req.getValueByTag(TagType.TAG_TOKEN.getValue());
        byte[] challenge = req.getValueByTag(TagType.TAG_CHALLENGE.getValue());
        if (token == null || challenge == null) return answer(ERR_BAD_COMMAND, null);
        KeyPair user = ecKey();
        userKeys.put(Arrays.toString(token), user);
        if (deviceKey == null) deviceKey = ecKey();
        TlvNode krd = node(TagType.TAG_KRD, leaf(TagType.TAG_TOKEN, token), leaf(TagType.TAG_CHALLENGE, challenge),
                leaf(TagType.TAG_PUBKEY, user.getPublic().getEncoded()));
        byte[] sig = sign(deviceKey, krd.encodeValue());
        return answer(0, node(TagType.TAG_REG_RESPONSE, krd, leaf(TagType.TAG_SIGNATURE, sig)).encode());
    }

    private byte[] identify(byte[] data) throws Exception {
        TlvNode req = parse(data);
        byte[] token = req.getValueByTag(TagType.TAG_TOKEN.getValue());
        byte[] challenge = req.getValueByTag(TagType.TAG_CHALLENGE.getValue());
        if (token == null || challenge == null) return answer(ERR_BAD_COMMAND, null);
        KeyPair user = userKeys.get(Arrays.toString(token));
        if (user == null) return answer(ERR_NOT_REGISTERED, null);
        TlvNode signed = node(TagType.TAG_SIGNED_DATA, leaf(TagType.TAG_TOKEN, token), leaf(TagType.TAG_CHALLENGE, challenge));
        byte[] sig = sign(user, signed.encodeValue());
        return answer(0, node(TagType.TAG_AUTH_RESPONSE, signed, leaf(TagType.TAG_SIGNATURE, sig)).encode());
    }

    private static TlvNode parse(byte[] data) {
        TlvNode n = new TlvNode();
        n.decode(data);
        return n;
    }

    private static TlvNode leaf(TagType tag, byte[] value) {
        TlvNode n = new TlvNode(tag.getValue());
        n.setValue(value);
        return n;
    }

    private static TlvNode node(TagType tag, TlvNode... children) {
        TlvNode n = new TlvNode(tag.getValue());
        n.setChildren(new ArrayList<>(Arrays.asList(children)));
        return n;
    }

    private static KeyPair ecKey() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
        g.initialize(256);
        return g.generateKeyPair();
    }

    private static byte[] sign(KeyPair key, byte[] data) throws Exception {
        Signature s = Signature.getInstance("SHA256withECDSA");
        s.initSign(key.getPrivate());
        s.update(data);
        return s.sign();
    }

    private static byte[] sha256(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    private static byte[] answer(int status, byte[] data) {
        if (data == null) data = new byte[0];
        ByteBuffer b = ByteBuffer.allocate(8 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(status).putInt(data.length).put(data);
        return b.array();
    }
}
