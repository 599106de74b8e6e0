// Stand-in for the login/real-name gateway (tpass servers): a small HTTP server on 127.0.0.1 that opens the request
// envelope with its own keys and answers each API path from what it is sent (code 1000, or an error code), plus the H5 page.
package com.meltavan.yyyfb.depend.sdk.gateway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class GatewayServer {
    public static final String API = "/api/v1.0";
    public final String encryptKey, signKey;
    public final HttpServer server;
    /** Each request as "path param-json", in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final Map<String, String> hellos = new ConcurrentHashMap<>();

    public GatewayServer(String encryptKey, String signKey) throws Exception {
        this.encryptKey = encryptKey;
        this.signKey = signKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/h5")) {
                send(ex, "text/html", H5_PAGE);
                return;
            }
            String body = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8);
            String token = ex.getRequestHeaders().getFirst("Authorization");
            if (path.equals(API + "/auth/oauth2/getApplicationToken")) {
                JSONObject p = JSON.parseObject(body);
                requests.add(path + " " + body);
                if (empty(p, "client_id") || empty(p, "client_secret")) {
                    reply(ex, 4002, "应用标识或密钥为空", null);
                } else {
                    reply(ex, 1000, "成功", new JSONObject().fluentPut("appToken", hex(sha256(p.getString("client_id") + ":" + p.getString("client_secret")))));
                }
                return;
            }
            JSONObject envelope = JSON.parseObject(body);
            String datagram = envelope.getString("datagram");
            if (!signKey.isEmpty() && !hmac(datagram + envelope.getString("timestamp")).equals(envelope.getString("signature"))) {
                reply(ex, 4003, "签名错误", null);
                return;
            }
            byte[] plain = cipher(Base64.getDecoder().decode(datagram), Cipher.DECRYPT_MODE);
            if ("1".equals(envelope.getString("zipType"))) plain = read(new GZIPInputStream(new ByteArrayInputStream(plain)));
            JSONObject p = JSON.parseObject(new String(plain, StandardCharsets.UTF_8));
            requests.add(path + " " + p.toJSONString());
            if (token == null || token.isEmpty()) {
                reply(ex, 4001, "缺少应用令牌", null);
            } else {
                answer(ex, path, p, envelope.getString("access_token"));
            }
        } catch (Exception e) {
            try { reply(ex, 5000, "请求格式错误: " + e, null); } catch (Exception ignored) { }
        }
    }

    private void answer(HttpExchange ex, String path, JSONObject p, String accessToken) throws Exception {
        String api = path.startsWith(API) ? path.substring(API.length()) : path;
        switch (api) {
            case "/idm/natural/verifyWithPicture":
            case "/idm/natural/verifyWithPictureToken": {
                boolean byToken = api.endsWith("Token");
                if (empty(p, "fullName") || empty(p, "idCard") || (byToken && empty(p, "token"))) {
                    reply(ex, 4005, "身份信息不完整", null);
                } else if (empty(p, "pictureFile")) {
                    reply(ex, 4006, "现场照片为空", null);
                } else {
                    reply(ex, 1000, "成功", new JSONObject().fluentPut("verifyResult", "1")
                            .fluentPut("verifyToken", hex(sha256(p.getString("idCard") + p.getString("pictureFile"))).substring(0, 32)));
                }
                return;
            }
            case "/auth/app/user/getAppCode":
                reply(ex, 1000, "成功", new JSONObject().fluentPut("appCode", hex(sha256(ex.getRequestHeaders().getFirst("Authorization"))).substring(0, 16)));
                return;
            case "/auth/cert/serverHello": {
                if (empty(p, "server_client_hello")) { reply(ex, 4007, "clientHello为空", null); return; }
                String uuid = UUID.randomUUID().toString();
                String serverHello = hex(sha256(p.getString("server_client_hello") + uuid));
                hellos.put(uuid, serverHello);
                reply(ex, 1000, "成功", new JSONObject().fluentPut("serverHelloResult", serverHello).fluentPut("uuid", uuid));
                return;
            }
            case "/auth/cert/serverAuth":
                if (empty(p, "uuid") || !hellos.containsKey(p.getString("uuid")) || empty(p, "str_client_auth")) {
                    reply(ex, 4008, "认证协商失败", null);
                } else {
                    reply(ex, 1000, "成功", login(p.getString("uuid")));
                }
                return;
            case "/auth/faceLogin/naturalLogin":
            case "/auth/faceLogin/naturalIdentityLogin":
            case "/auth/faceLogin/enterpriseLogin":
            case "/auth/faceLogin/enterpriseIdentityLogin":
            case "/auth/faceLogin/agencyLogin":
                if (empty(p, "id_card") || empty(p, "face_picture")) {
                    reply(ex, 4005, "身份信息或现场照片为空", null);
                } else if (api.contains("enterprise") && empty(p, "creditCode")) {
                    reply(ex, 4009, "企业信用代码为空", null);
                } else {
                    reply(ex, 1000, "成功", login(p.getString("id_card")));
                }
                return;
            case "/idm/external/natural/createNatural":
                if (empty(p, "idCard") || empty(p, "mobile") || empty(p, "pictureFile")) {
                    reply(ex, 4005, "注册信息不完整", null);
                } else {
                    reply(ex, 1000, "成功", new JSONObject().fluentPut("userId", hex(sha256(p.getString("idCard"))).substring(0, 20)));
                }
                return;
            case "/auth/faceCheck/useQRCode":
            case "/auth/faceCheck/elevate/useQRCode":
            case "/auth/qrcodeAuth/useQRCode":
                if (empty(p, "qrcode_id") || empty(p, "face_picture")) reply(ex, 4010, "二维码或现场照片为空", null);
                else reply(ex, 1000, "成功", new JSONObject().fluentPut("access_token", hex(sha256(p.getString("qrcode_id"))).substring(0, 32)));
                return;
            case "/auth/qrcodeLogin/useQRCodeLogin":
                if (accessToken == null || accessToken.isEmpty() || empty(p, "qrcode_id")) reply(ex, 4011, "未登录或二维码为空", null);
                else reply(ex, 1000, "成功", null);
                return;
            case "/auth/cert/userRegister":
                if (empty(p, "mobile") || empty(p, "certificate")) reply(ex, 4005, "注册信息不完整", null);
                else reply(ex, 1000, "成功", null);
                return;
            default:
                reply(ex, 4004, "未知接口: " + path, null);
        }
    }

    private static JSONObject login(String subject) throws Exception {
        return new JSONObject().fluentPut("access_token", hex(sha256(subject + System.nanoTime())).substring(0, 32))
                .fluentPut("user_id", hex(sha256(subject)).substring(0, 16)).fluentPut("expires_in", 7200);
    }

    private void reply(HttpExchange ex, int code, String msg, Object payload) throws Exception {
        JSONObject r = new JSONObject().fluentPut("code", code).fluentPut("msg", msg).fluentPut("zipType", "0");
        if (payload != null) {
            r.put("datagram", Base64.getEncoder().encodeToString(cipher(JSON.toJSONString(payload).getBytes(StandardCharsets.UTF_8), Cipher.ENCRYPT_MODE)));
        }
        send(ex, "application/json; charset=UTF-8", r.toJSONString());
    }

    private static void send(HttpExchange ex, String type, String text) throws Exception {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static boolean empty(JSONObject p, String key) {
        String v = p == null ? null : p.getString(key);
        return v == null || v.isEmpty();
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private byte[] cipher(byte[] data, int mode) throws Exception {
        if (encryptKey.isEmpty()) return data;
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(sha256(encryptKey), 0, 16, "AES"));
        return c.doFinal(data);
    }

    private String hmac(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(signKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8))).toUpperCase();
    }

    private static byte[] sha256(String s) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(String.valueOf(s).getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static final String H5_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>登录</title></head><body>"
            + "<button id=\"close\">关闭</button><script>"
            + "document.addEventListener('WebViewJavascriptBridgeReady',function(){var b=window.WebViewJavascriptBridge;"
            + "b.registerHandler('initPage',function(d,cb){window.initPage=JSON.parse(d);cb('{}');});"
            + "b.registerHandler('onBackPressed',function(d,cb){b.callHandler('closePage','',function(){});});"
            + "document.getElementById('close').onclick=function(){b.callHandler('closePage','{}',function(){});};});"
            + "</script></body></html>";
}
