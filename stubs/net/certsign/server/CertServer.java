// Stand-in for the cloud-sign certificate server (/authenticate, /mobileShieldApi, /certServiceApi, /serverHello, /serverAuth, /setValue, /isExistCert) on 127.0.0.1; every answer is computed from the requests.
package net.certsign.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.encoders.Hex;

public class CertServer {
    public static final String OK = "0X01000000";
    public static final String NO_CERT = "0X01000012";
    public static final String BAD_PIN = "0X01000024";
    public static final String BAD_REQUEST = "0X01000006";
    static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");
    static final ECDomainParameters DOMAIN = new ECDomainParameters(CURVE.getCurve(), CURVE.getG(), CURVE.getN(), CURVE.getH());

    /** container quota per section, sent in the <appId>_certNumber header */
    public int keySize = 5;
    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final Set<String> tokens = ConcurrentHashMap.newKeySet();
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    final AsymmetricCipherKeyPair caKey;
    final SecureRandom random = new SecureRandom();
    HttpServer http;
    int serial;

    public static class User {
        public String pin;
        public String deviceId;
        public String cert;
        public String certId;
        public boolean revoked;
        public boolean valid() {
            return cert != null && !revoked;
        }
    }

    static class Session {
        byte[] clientRandom;
        byte[] serverRandom;
        ECPublicKeyParameters pub;
    }

    public CertServer() {
        ECKeyPairGenerator gen = new ECKeyPairGenerator();
        gen.init(new ECKeyGenerationParameters(DOMAIN, random));
        caKey = gen.generateKeyPair();
    }

    public CertServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        JsonObject req = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        boolean authorized = tokens.contains(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
        Map<String, Object> out = new HashMap<>();
        switch (path) {
            case "/authenticate":
                if (str(req, "userType").isEmpty() || str(req, "password").isEmpty()) {
                    out.put("code", 40001);
                    out.put("message", "用户名或密码错误");
                } else {
                    String token = UUID.randomUUID().toString();
                    tokens.add(token);
                    out.put("code", 20000);
                    out.put("data", token);
                    ex.getResponseHeaders().add(str(req, "appId") + "_certNumber", String.valueOf(keySize));
                }
                break;
            case "/mobileShieldApi":
                if (!authorized) {
                    out.put("errCode", "20018");
                } else {
                    mobileShield(str(req, "method"), req.getAsJsonObject("params"), out);
                }
                break;
            case "/certServiceApi":
                Map<String, Object> data = new HashMap<>();
                if (!authorized) {
                    data.put("result", "20018");
                } else {
                    certService(req.getAsJsonObject("Data"), data);
                }
                out.put("Data", data);
                break;
            case "/serverHello":
                if (!authorized) {
                    out.put("code", 20018);
                } else {
                    serverHello(req, out);
                }
                break;
            case "/serverAuth":
                if (!authorized) {
                    out.put("code", 20018);
                } else {
                    Session s = sessions.remove(str(req, "random"));
                    boolean ok = s != null && verify(s.pub, concat(s.clientRandom, s.serverRandom), Hex.decode(str(req, "clientAuthCode")));
                    out.put("code", ok ? 0 : 40011);
                    out.put("message", ok ? "" : "客户端认证失败");
                }
                break;
            case "/setValue":
                if (!authorized) {
                    out.put("code", 20018);
                } else {
                    User u = users.get(str(req, "loginId"));
                    boolean ok = u != null && u.valid() && str(req, "storetime").matches("\\d{14}") && !str(req, "signature").isEmpty();
                    for (String sig : str(req, "signature").split(",")) {
                        ok = ok && Base64.getDecoder().decode(sig)[0] == 0x30;
                    }
                    out.put("code", ok ? 20000 : 40012);
                }
                break;
            case "/isExistCert":
                User u = users.get(str(req, "key"));
                out.put("code", u != null && u.valid() ? 20000 : 40004);
                break;
            default:
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
        }
        byte[] body = new Gson().toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    void mobileShield(String method, JsonObject params, Map<String, Object> out) {
        String key = str(params, "identificationType");
        User u = users.get(key);
        switch (method) {
            case "login":
                if (u != null && u.valid() && !str(params, "pin").equals(u.pin)) {
                    out.put("errCode", BAD_PIN);
                    out.put("msg", "口令错误");
                    return;
                }
                if (u == null || !u.valid()) {
                    u = users.computeIfAbsent(key, k -> new User());
                    u.pin = str(params, "pin");
                }
                out.put("errCode", OK);
                out.put("result", "success");
                out.put("operation", "0");
                out.put("userAction", u.valid() ? "已申请" : "新增用户");
                out.put("deviceId", u.deviceId == null ? "" : u.deviceId);
                return;
            case "getCert":
                if (u == null || !u.valid() || !str(params, "keyStore").equals(u.deviceId)) {
                    out.put("errCode", NO_CERT);
                    return;
                }
                out.put("errCode", OK);
                out.put("info", Map.of("cert", u.cert));
                return;
            case "certinfo":
                if (u == null || u.cert == null) {
                    out.put("errCode", NO_CERT);
                    return;
                }
                out.put("errCode", OK);
                out.put("CEb", Map.of("certId", u.certId, "subject", key, "status", u.revoked ? "revoked" : "valid"));
                return;
            case "changePwd":
                if (u == null || !u.valid() || !str(params, "pin").equals(u.pin)) {
                    out.put("errCode", BAD_PIN);
                    return;
                }
                u.pin = str(params, "newPwd");
                out.put("errCode", OK);
                return;
            default:
                out.put("errCode", BAD_REQUEST);
        }
    }

    void certService(JsonObject req, Map<String, Object> data) {
        String key = str(req, "symmetricalKey");
        String type = str(req, "type");
        User u = users.get(key);
        if (!"100022".equals(str(req, "projectCode")) || key.isEmpty() || str(req, "keyStore").isEmpty()) {
            data.put("result", BAD_REQUEST);
            data.put("msg", "参数错误");
            return;
        }
        if ("CO100".equals(type) || ("CO101".equals(type) && u != null && u.valid())) {
            u = users.computeIfAbsent(key, k -> new User());
            u.deviceId = str(req, "keyStore");
            u.certId = String.valueOf(++serial);
            u.cert = issue(key, u.deviceId, u.certId);
            u.revoked = false;
            data.put("result", OK);
            data.put("certInfo", Map.of("cert", u.cert, "certData", u.cert, "certId", u.certId));
        } else if ("CO106".equals(type) && u != null && u.valid()) {
            u.revoked = true;
            data.put("result", OK);
        } else {
            data.put("result", NO_CERT);
            data.put("msg", "证书不存在");
        }
    }

    /** certificate = Base64(JSON{certId, subject, keyStore, signature by the server's SM2 key}) */
    String issue(String subject, String keyStore, String certId) {
        String tbs = certId + "|" + subject + "|" + keyStore;
        SM2Signer signer = new SM2Signer();
        signer.init(true, new ParametersWithRandom(caKey.getPrivate(), random));
        byte[] b = tbs.getBytes(StandardCharsets.UTF_8);
        signer.update(b, 0, b.length);
        try {
            Map<String, String> cert = Map.of("certId", certId, "subject", subject, "keyStore", keyStore,
                    "signature", Hex.toHexString(signer.generateSignature()));
            return Base64.getEncoder().encodeToString(new Gson().toJson(cert).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** clientHello = version(1) || clientRandom(32) || SM2 public key(65); answers serverRandom:sessionId */
    void serverHello(JsonObject req, Map<String, Object> out) {
        User u = users.get(str(req, "key"));
        byte[] hello = Hex.decode(str(req, "clientHello"));
        if (u == null || !u.valid() || hello.length != 98) {
            out.put("code", 40010);
            out.put("message", "无有效证书");
            return;
        }
        Session s = new Session();
        s.clientRandom = java.util.Arrays.copyOfRange(hello, 1, 33);
        s.pub = new ECPublicKeyParameters(CURVE.getCurve().decodePoint(java.util.Arrays.copyOfRange(hello, 33, 98)), DOMAIN);
        s.serverRandom = new byte[32];
        random.nextBytes(s.serverRandom);
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, s);
        out.put("code", 0);
        out.put("data", Hex.toHexString(s.serverRandom) + ":" + sessionId);
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] r = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    static boolean verify(ECPublicKeyParameters pub, byte[] msg, byte[] sig) {
        SM2Signer signer = new SM2Signer();
        signer.init(false, pub);
        signer.update(msg, 0, msg.length);
        return signer.verifySignature(sig);
    }
}
