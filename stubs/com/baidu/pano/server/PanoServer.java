// Stand-in for the Baidu panorama server (baidu_pano_server): an HTTP server on 127.0.0.1 that answers /scape/?qt=prec
// with the indoor album of the place a panorama id belongs to (the part before the first "-": its lobby, its exit
// (Type 3) and its hall, in that order) and /scape/?qt=pdata with a PNG thumbnail coloured from the panorama id;
// started by tests, never by the app.
package com.baidu.pano.server;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PanoServer {
    private final HttpServer server;
    /** Each request's path and query, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<String>();

    public PanoServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/scape/", this::scape);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void scape(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        requests.add(ex.getRequestURI().getRawPath() + (query == null ? "" : "?" + query));
        Map<String, String> q = new HashMap<String, String>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        String sid = q.get("sid");
        if (sid == null || sid.isEmpty()) {
            send(ex, 400, "text/plain", "sid missing".getBytes(StandardCharsets.UTF_8));
        } else if ("prec".equals(q.get("qt"))) {
            String place = sid.contains("-") ? sid.substring(0, sid.indexOf('-')) : sid;
            JSONArray album = new JSONArray();
            album.add(room("1", place + "-lobby", "Lobby"));
            album.add(room("3", place + "-door", "Exit"));
            album.add(room("2", place + "-hall", "Hall"));
            // the album goes as a JSON string inside "content"
            send(ex, 200, "application/json", new JSONObject().fluentPut("content", album.toJSONString()).toJSONString().getBytes(StandardCharsets.UTF_8));
        } else if ("pdata".equals(q.get("qt"))) {
            Bitmap thumbnail = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            thumbnail.eraseColor(0xff000000 | sid.hashCode());
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            thumbnail.compress(Bitmap.CompressFormat.PNG, 100, png);
            send(ex, 200, "image/png", png.toByteArray());
        } else {
            send(ex, 404, "text/plain", "unknown qt".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JSONObject room(String type, String pid, String info) {
        return new JSONObject().fluentPut("Type", type).fluentPut("PID", pid).fluentPut("Info", info);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
