// Stand-in for the IFAA auth server: answers the SDK's init (CAP) and final (REG/AUTH) posts on
// 127.0.0.1 from the requests, keeping registrations per device id.
package ifaa.server;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenletra.sdk.authenticatorservice.compat.constants.TagType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tlv.codec.TlvNode;

public class IfaaAuthServer {
    public final Gson gson = new Gson();
    public final SecureRandom random = new SecureRandom();
    /** deviceId -> registered token; pending registrations; tokens the server dropped. */
    public final Map<String, String> registered = new HashMap<>();
    public final Map<String, String> pending = new HashMap<>();
    public final Map<String, String> dropped = new HashMap<>();
    public final List<String> actions = new ArrayList<>();
    public HttpServer http;
    public KeyPair serverKey;

    public void start(String url) throws Exception {
        URI uri = URI.create(url);
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        serverKey = g.generateKeyPair();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    /** The server forgets a device's registration (its next init asks the device to deregister). */
    public synchronized void drop(String deviceId) {
        String token = registered.remove(deviceId);
        if (token != null) dropped.put(deviceId, token);
    }

    private void handle(HttpExchange ex) throws IOException {
        String answer;
        try {
            JsonObject req = gson.fromJson(new String(Base64.decode(form(ex).get("ifaaMsg"), Base64.DEFAULT),
                    StandardCharsets.UTF_8), JsonObject.class);
            answer = answer(ex.getRequestURI().getPath(), req);
        } catch (Exception e) {
            answer = "{\"code\":\"9999\",\"msg\":\"bad request: " + e + "\"}";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized String answer(String path, JsonObject req) throws Exception {
        String action = req.get("action").getAsString();
        String deviceId = req.get("deviceId").getAsString();
        actions.add(action);
        JsonObject rsp = new JsonObject();
        if (path.endsWith("/sInit") && "CAP".equals(action)) {
            String token = registered.get(deviceId);
            rsp.addProperty("code", "0000");
            if (token != null) {
                rsp.addProperty("action", "AUTH_INIT");
                rsp.addProperty("token", token);
                rsp.addProperty("msg", b64(envelope(authRequest(token))));
            } else {
                token = hex(random(16));
                pending.put(deviceId, token);
                rsp.addProperty("action", "REG_INIT");
                rsp.addProperty("msg", b64(envelope(request(TagType.TAG_REG_REQUEST, token, TagType.TAG_REG_TYPE))));
                String old = dropped.remove(deviceId);
                if (old != null) {
                    rsp.addProperty("nonce", envelope(node(TagType.TAG_UNREG_REQUEST, leaf(TagType.TAG_TOKEN, old.getBytes()),
                            leaf(TagType.TAG_DEREG_DATA, new byte[4]))));
                }
            }
            return rsp.toString();
        }
        // REG / AUTH: the TEE answer rides in "timestamp" (Base64 of {header, deviceModel, envelope}).
        JsonObject tee = gson.fromJson(new String(Base64.decode(req.get("timestamp").getAsString(), Base64.DEFAULT),
                StandardCharsets.UTF_8), JsonObject.class);
        TlvNode answer = new TlvNode();
        answer.decode(Base64.decode(tee.getAsJsonObject("envelope").get("content").getAsString(), Base64.URL_SAFE));
        String token = new String(answer.getValueByTag(TagType.TAG_TOKEN.getValue()), StandardCharsets.UTF_8);
        if ("REG".equals(action) && answer.getTag() == TagType.TAG_REG_RESPONSE.getValue() && token.equals(pending.get(deviceId))) {
            pending.remove(deviceId);
            registered.put(deviceId, token);
            rsp.addProperty("code", "0000");
            rsp.addProperty("msg", "register ok");
            rsp.addProperty("token", token);
        } else if ("AUTH".equals(action) && answer.getTag() == TagType.TAG_AUTH_RESPONSE.getValue() && token.equals(registered.get(deviceId))) {
            rsp.addProperty("code", "0000");
            rsp.addProperty("msg", "auth ok");
        } else {
            rsp.addProperty("code", "2018");
            rsp.addProperty("msg", "verify failed");
        }
        return rsp.toString();
    }

    private TlvNode authRequest(String token) throws Exception {
        byte[] authData = random(32);
        RSAPublicKey pub = (RSAPublicKey) serverKey.getPublic();
        byte[] n = pub.getModulus().toByteArray(), e = pub.getPublicExponent().toByteArray();
        byte[] chainSign = sign(ByteBuffer.allocate(8 + n.length + e.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(n.length).put(n).putInt(e.length).put(e).array());
        byte[] chain = ByteBuffer.allocate(20 + n.length + e.length + chainSign.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(1).putInt(1).putInt(n.length).put(n).putInt(e.length).put(e).putInt(chainSign.length).put(chainSign).array();
        TlvNode req = request(TagType.TAG_AUTH_REQUEST, token, TagType.TAG_AUTH_TYPE);
        req.getChildren().add(leaf(TagType.TAG_CERT_CHAIN, chain));
        req.getChildren().add(leaf(TagType.TAG_AUTH_DATA, authData));
        req.getChildren().add(leaf(TagType.TAG_SIGNATURE, sign(authData)));
        return req;
    }

    private TlvNode request(TagType root, String token, TagType typeTag) {
        return node(root, leaf(TagType.TAG_TOKEN, token.getBytes(StandardCharsets.UTF_8)),
                leaf(TagType.TAG_CHALLENGE, random(16)), leaf(typeTag, new byte[]{1, 0, 0, 0}));
    }

    private String envelope(TlvNode tlv) {
        Map<String, Object> env = new HashMap<>();
        env.put("content", Base64.encodeToString(tlv.encode(), Base64.URL_SAFE | Base64.NO_WRAP));
        Map<String, Object> params = new HashMap<>();
        params.put("header", "ifaa-server");
        params.put("envelope", env);
        return gson.toJson(params);
    }

    private byte[] sign(byte[] data) throws Exception {
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(serverKey.getPrivate());
        s.update(data);
        return s.sign();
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

    private byte[] random(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String b64(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(bos);
        }
        Map<String, String> map = new HashMap<>();
        for (String pair : bos.toString("UTF-8").split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return map;
    }
}
