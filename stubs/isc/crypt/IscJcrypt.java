// Stand-in for the vendor's native SKF library (isc.crypt.IscJcrypt over libmsskf.so): SM2 key containers as files under AppPaths.basePath, real SM2/SM3 with BouncyCastle.
package isc.crypt;

import app.common.AppPaths;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.encoders.Hex;

public class IscJcrypt {
    // SKF error codes
    public static final int SAR_FAIL = 0x0A000001;
    public static final int SAR_INVALIDHANDLEERR = 0x0A000005;
    public static final int SAR_INVALIDPARAMERR = 0x0A000006;
    public static final int SAR_FILEERR = 0x0A000007;
    public static final int SAR_KEYNOTFOUNTERR = 0x0A00001B;
    public static final int SAR_PIN_INCORRECT = 0x0A000024;
    public static final int SAR_USER_NOT_LOGGED_IN = 0x0A00002D;
    public static final int ALG_SM3_SM2 = 0x00020201;

    public static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");
    public static final ECDomainParameters DOMAIN = new ECDomainParameters(CURVE.getCurve(), CURVE.getG(), CURVE.getN(), CURVE.getH());

    static String userdat;
    static int nextHandle = 1;
    static final Map<Integer, Device> devices = new HashMap<>();

    public int errorCode;
    public String errorMsg;
    public String resultData;
    public int[] outLen = new int[1];
    public int deviceHandle;
    public int defaultAlgId = ALG_SM3_SM2;

    static class Device {
        File dir;
        boolean loggedIn;
        byte[] clientRandom;
    }

    public static void setUserdat(String data) {
        userdat = data;
    }

    static String cString(byte[] b, int len) {
        int n = 0;
        while (n < len && n < b.length && b[n] != 0) n++;
        return new String(b, 0, n, StandardCharsets.UTF_8);
    }

    static File containerDir(String path) {
        return new File(AppPaths.basePath, path);
    }

    static String sm3Hex(String s) {
        SM3Digest d = new SM3Digest();
        byte[] in = s.getBytes(StandardCharsets.UTF_8);
        d.update(in, 0, in.length);
        byte[] out = new byte[32];
        d.doFinal(out, 0);
        return Hex.toHexString(out);
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    static void write(File f, String s) throws Exception {
        Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
    }

    /** 20180906: create container at path */
    public static int Crypt_SetProvParam(int h, int paramId, byte[] path, int len, int flags) {
        if (paramId != 20180906) return SAR_INVALIDPARAMERR;
        File dir = containerDir(cString(path, len));
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) return SAR_FILEERR;
            File pinFile = new File(dir, "PIN.Data");
            if (!pinFile.exists()) write(pinFile, sm3Hex("111111"));
            return 0;
        } catch (Exception e) {
            return SAR_FILEERR;
        }
    }

    public static synchronized int Crypt_OpenDevice(int[] handle, byte[] path, String lib, int flags, int reserved) {
        File dir = containerDir(cString(path, path.length));
        if (!new File(dir, "PIN.Data").isFile()) return SAR_FILEERR;
        Device d = new Device();
        d.dir = dir;
        int h = nextHandle++;
        devices.put(h, d);
        handle[0] = h;
        return 0;
    }

    static Device device(int h) {
        return devices.get(h);
    }

    public static int Crypt_Login(int h, String pin) {
        Device d = device(h);
        if (d == null) return SAR_INVALIDHANDLEERR;
        try {
            d.loggedIn = read(new File(d.dir, "PIN.Data")).equals(sm3Hex(pin));
        } catch (Exception e) {
            return SAR_FILEERR;
        }
        return d.loggedIn ? 0 : SAR_PIN_INCORRECT;
    }

    public static int Crypt_ChangePin(int h, String oldPin, String newPin) {
        int ret = Crypt_Login(h, oldPin);
        if (ret != 0) return ret;
        try {
            write(new File(device(h).dir, "PIN.Data"), sm3Hex(newPin));
            return 0;
        } catch (Exception e) {
            return SAR_FILEERR;
        }
    }

    public static int Crypt_GenKeyPair(int h, int alg, byte[] pub, int[] pubLen, byte[] pri, int[] priLen) {
        Device d = device(h);
        if (d == null) return SAR_INVALIDHANDLEERR;
        if (!d.loggedIn) return SAR_USER_NOT_LOGGED_IN;
        ECKeyPairGenerator gen = new ECKeyPairGenerator();
        gen.init(new ECKeyGenerationParameters(DOMAIN, new SecureRandom()));
        AsymmetricCipherKeyPair kp = gen.generateKeyPair();
        byte[] q = ((ECPublicKeyParameters) kp.getPublic()).getQ().getEncoded(false);
        BigInteger dKey = ((ECPrivateKeyParameters) kp.getPrivate()).getD();
        try {
            write(new File(d.dir, "PUBKEY.Data"), Hex.toHexString(q));
            write(new File(d.dir, "Denrandom.Data"), dKey.toString(16));
        } catch (Exception e) {
            return SAR_FILEERR;
        }
        System.arraycopy(q, 0, pub, 0, q.length);
        pubLen[0] = q.length;
        // the private key never leaves the container
        priLen[0] = 0;
        return 0;
    }

    /** Writes the certificate; a server answer in JSON is reduced to the certificate it carries. */
    public static int Crypt_WriteCert(int h, int type, byte[] data, int len) {
        Device d = device(h);
        if (d == null) return SAR_INVALIDHANDLEERR;
        if (!d.loggedIn) return SAR_USER_NOT_LOGGED_IN;
        String text = new String(data, 0, len, StandardCharsets.UTF_8);
        String cert = text;
        if (text.trim().startsWith("{")) {
            com.google.gson.JsonObject o = com.google.gson.JsonParser.parseString(text).getAsJsonObject();
            com.google.gson.JsonObject info = o.has("Data") ? o.getAsJsonObject("Data").getAsJsonObject("certInfo") : o.getAsJsonObject("info");
            if (info == null) return SAR_INVALIDPARAMERR;
            cert = info.has("cert") ? info.get("cert").getAsString() : info.get("certData").getAsString();
        }
        try {
            write(new File(d.dir, "CERT.Data"), cert);
            return 0;
        } catch (Exception e) {
            return SAR_FILEERR;
        }
    }

    public static int Crypt_AlgNameToAlgId(String name, int[] algId) {
        if (!"GBECSM3".equals(name)) return SAR_INVALIDPARAMERR;
        algId[0] = ALG_SM3_SM2;
        return 0;
    }

    static ECPrivateKeyParameters privateKey(Device d) throws Exception {
        return new ECPrivateKeyParameters(new BigInteger(read(new File(d.dir, "Denrandom.Data")), 16), DOMAIN);
    }

    static ECPublicKeyParameters publicKey(Device d) throws Exception {
        return new ECPublicKeyParameters(CURVE.getCurve().decodePoint(Hex.decode(read(new File(d.dir, "PUBKEY.Data")))), DOMAIN);
    }

    static byte[] sign(Device d, byte[] data, int len) throws Exception {
        SM2Signer signer = new SM2Signer();
        signer.init(true, new ParametersWithRandom(privateKey(d), new SecureRandom()));
        signer.update(data, 0, len);
        return signer.generateSignature();
    }

    static int put(byte[] src, byte[] out, int[] outLen) {
        if (src.length > out.length) return SAR_INVALIDPARAMERR;
        System.arraycopy(src, 0, out, 0, src.length);
        outLen[0] = src.length;
        return 0;
    }

    public static int Crypt_SignData(int h, byte[] data, int len, int alg, byte[] param, int opt, byte[] out, int[] outLen) {
        Device d = device(h);
        if (d == null) return SAR_INVALIDHANDLEERR;
        if (!d.loggedIn) return SAR_USER_NOT_LOGGED_IN;
        if (alg != ALG_SM3_SM2) return SAR_INVALIDPARAMERR;
        try {
            return put(sign(d, data, len), out, outLen);
        } catch (Exception e) {
            return SAR_KEYNOTFOUNTERR;
        }
    }

    public static int Crypt_VerifySignedData(int h, byte[] sig, int sigLen, int opt, byte[] data, int len, byte[] cert, int certLen) {
        Device d = device(h);
        if (d == null) return SAR_INVALIDHANDLEERR;
        try {
            SM2Signer signer = new SM2Signer();
            signer.init(false, publicKey(d));
            signer.update(data, 0, len);
            return signer.verifySignature(Arrays.copyOf(sig, sigLen)) ? 0 : SAR_FAIL;
        } catch (Exception e) {
            return SAR_KEYNOTFOUNTERR;
        }
    }

    public static int Crypt_PublicEncrypt(int h, byte[] in, int len, int mode, byte[] out, int[] outLen, byte[] p, int pLen) {
        Device d = device(h);
        if (d == null) return SAR_INVALIDHANDLEERR;
        try {
            SM2Engine engine = new SM2Engine();
            engine.init(true, new ParametersWithRandom(publicKey(d), new SecureRandom()));
            return put(engine.processBlock(in, 0, len), out, outLen);
        } catch (Exception e) {
            return SAR_KEYNOTFOUNTERR;
        }
    }

    /** clientHello = 01 || clientRandom(32) || public key(65) */
    public static int Crypt_ClientHello(int h, int version, byte[] out, int[] outLen) {
        Device d = device(h);
        if (d == null) return SAR_INVALIDHANDLEERR;
        if (!d.loggedIn) return SAR_USER_NOT_LOGGED_IN;
        try {
            byte[] q = Hex.decode(read(new File(d.dir, "PUBKEY.Data")));
            d.clientRandom = new byte[32];
            new SecureRandom().nextBytes(d.clientRandom);
            byte[] hello = new byte[1 + 32 + q.length];
            hello[0] = (byte) version;
            System.arraycopy(d.clientRandom, 0, hello, 1, 32);
            System.arraycopy(q, 0, hello, 33, q.length);
            return put(hello, out, outLen);
        } catch (Exception e) {
            return SAR_KEYNOTFOUNTERR;
        }
    }

    /** clientAuth = SM2 signature over clientRandom || serverHello */
    public static int Crypt_ClientAuth(int h, byte[] in, int len, byte[] out, int[] outLen) {
        Device d = device(h);
        if (d == null) return SAR_INVALIDHANDLEERR;
        if (d.clientRandom == null || len <= 0) return SAR_INVALIDPARAMERR;
        try {
            byte[] msg = new byte[32 + len];
            System.arraycopy(d.clientRandom, 0, msg, 0, 32);
            System.arraycopy(in, 0, msg, 32, len);
            return put(sign(d, msg, msg.length), out, outLen);
        } catch (Exception e) {
            return SAR_KEYNOTFOUNTERR;
        }
    }

    public static String ByteToHexString(byte[] b, int len) {
        return Hex.toHexString(b, 0, len).toUpperCase();
    }

    public int verifyPin(String pin) {
        errorCode = Crypt_Login(deviceHandle, pin);
        setErrorMsg(errorCode);
        return errorCode;
    }

    public synchronized int closeDevice() {
        errorCode = devices.remove(deviceHandle) == null ? SAR_INVALIDHANDLEERR : 0;
        deviceHandle = 0;
        setErrorMsg(errorCode);
        return errorCode;
    }

    public String encodeResult(byte[] b, int len, int opt) {
        return Base64.getEncoder().encodeToString(Arrays.copyOf(b, len));
    }

    public void setErrorMsg(int code) {
        errorMsg = code == 0 ? "成功(0x0)" : "错误(0x" + Integer.toHexString(code).toUpperCase() + ")";
    }

    public boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** radix 16: hex; otherwise base64 */
    public byte[] decodeData(String s, int radix) {
        return radix == 16 ? Hex.decode(s) : Base64.getDecoder().decode(s);
    }

    public int HexStringToByteArray(String s, byte[] out, int cap) {
        byte[] b = Hex.decode(s);
        int n = Math.min(b.length, cap);
        System.arraycopy(b, 0, out, 0, n);
        return n;
    }
}
