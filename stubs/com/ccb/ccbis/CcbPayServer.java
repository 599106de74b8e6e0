// Stand-in for the CCB pay server (CCBIS, ibsbjstar.ccb.com.cn) used by the shared purse SDK: listens on
// 127.0.0.1 and answers from the form it is sent; started by tests and runs, never by the app.
// POST /CCBIS/ccbMain (tx 530551) -> PAYURL; POST /CCBIS/B2CMainPlat -> QRURL; GET /CCBIS/qr -> the unpaid pay page.
package com.ccb.ccbis;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class CcbPayServer {
    private final HttpServer server;

    public CcbPayServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/CCBIS/ccbMain", ex -> answer(ex, payUrl(form(ex))));
        server.createContext("/CCBIS/B2CMainPlat", ex -> answer(ex, qrUrl(form(ex))));
        server.createContext("/CCBIS/qr", ex -> page(ex));
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private String payUrl(Map<String, String> f) {
        String missing = missing(f, "MERCHANTID", "POSID", "BRANCHID", "ORDERID", "PAYMENT", "CCB_IBSVersion", "SDK_VERSION");
        if (missing != null) {
            return error("0130Z1101001", "缺少参数" + missing);
        }
        // PAYURL, and QRURL below, lead back to this loopback server rather than to the bank's
        // hosts, so a test's whole pay flow stays local.
        return "{\"SUCCESS\":\"true\",\"PAYURL\":\"" + url("/CCBIS/B2CMainPlat") + "?ORDERID=" + enc(f.get("ORDERID"))
                + "&PAYMENT=" + enc(f.get("PAYMENT")) + "\"}";
    }

    private String qrUrl(Map<String, String> f) {
        String missing = missing(f, "ORDERID", "PAYMENT");
        if (missing != null) {
            return error("0130Z1101002", "缺少参数" + missing);
        }
        return "{\"SUCCESS\":\"true\",\"QRURL\":\"" + url("/CCBIS/qr") + "?ORDERID=" + enc(f.get("ORDERID")) + "\"}";
    }

    /**
     * The page is fixed and never reads the query: every ORDERID shows the same unpaid notice,
     * unlike a real pay page for that order.
     */
    private void page(HttpExchange ex) throws IOException {
        byte[] b = "<html><body><p>订单待支付</p></body></html>".getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private static String missing(Map<String, String> f, String... names) {
        for (String n : names) {
            if (f.get(n) == null || f.get(n).isEmpty()) {
                return n;
            }
        }
        return null;
    }

    private static String error(String code, String msg) {
        return "{\"SUCCESS\":\"false\",\"ERRCODE\":\"" + code + "\",\"ERRMSG\":\"" + msg + "\"}";
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
        }
        Map<String, String> f = new LinkedHashMap<>();
        for (String pair : buf.toString("UTF-8").split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                f.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return f;
    }

    private static void answer(HttpExchange ex, String json) throws IOException {
        byte[] b = json.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
