// Stand-in for the boot-page service (R.string.bootpage_url): an HTTP server on 127.0.0.1 that answers the splash's
// POST {"code": "client_bootpage"} with the URL of the boot image it publishes (named by the image's SHA-1, so a new
// image gets a new URL; no entry while none is published) and serves that image; started by tests, never by the app.
package app.splash.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BootPageServer {
    public static final String INFO = "/taxapp/upgrade/getClientBootpageInfo.action";
    public static final String IMAGES = "/taxapp/upgrade/bootpage/";
    private final HttpServer server;
    private volatile byte[] image;
    private volatile String imageName;
    /** Each request as "METHOD path body", in order. */
    public final List<String> requests = new CopyOnWriteArrayList<String>();

    public BootPageServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext(INFO, this::info);
        server.createContext(IMAGES, this::image);
        server.start();
    }

    /** Publishes png as the boot image; null withdraws it. */
    public void publish(byte[] png) throws Exception {
        image = png;
        imageName = png == null ? null : hex(MessageDigest.getInstance("SHA-1").digest(png)) + ".png";
    }

    /** The URL of the published image, or null. */
    public String imageUrl() {
        String name = imageName;
        return name == null ? null : "http://127.0.0.1:" + server.getAddress().getPort() + IMAGES + name;
    }

    public void stop() {
        server.stop(0);
    }

    private void info(HttpExchange ex) throws IOException {
        String body = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8);
        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + body);
        JSONObject reply = new JSONObject();
        JSONObject request;
        try {
            request = JSON.parseObject(body);
        } catch (Exception e) {
            request = null;
        }
        if (!"POST".equals(ex.getRequestMethod()) || request == null || !"client_bootpage".equals(request.getString("code"))) {
            reply.fluentPut("code", "1").fluentPut("msg", "未知的配置代码").fluentPut("data", new JSONArray());
        } else {
            JSONArray data = new JSONArray();
            String url = imageUrl();
            if (url != null) {
                data.add(new JSONObject().fluentPut("dictValueCode", "url").fluentPut("dictValueName", url));
            }
            reply.fluentPut("code", "0").fluentPut("msg", "成功").fluentPut("data", data);
        }
        send(ex, 200, "application/json;charset=UTF-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange ex) throws IOException {
        read(ex.getRequestBody());
        String path = ex.getRequestURI().getPath();
        requests.add(ex.getRequestMethod() + " " + path + " ");
        byte[] png = image;
        if (png != null && path.equals(IMAGES + imageName)) {
            send(ex, 200, "image/png", png);
        } else {
            send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream is = in) {
            return is.readAllBytes();
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
