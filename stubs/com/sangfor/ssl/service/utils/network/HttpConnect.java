// Stand-in for the Sangfor VPN SDK's HTTP client com.sangfor.ssl.service.utils.network.HttpConnect (keeps the TWFID cookie per host).
package com.sangfor.ssl.service.utils.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpConnect {
    public static final int TIMEOUT = 10000;
    /** host:port -> cookie name -> value, shared by every instance like the SDK's cookie jar. */
    public static final Map<String, Map<String, String>> cookies = new HashMap<>();

    public static boolean Gn(String url) {
        return url != null && url.toLowerCase().startsWith("https://");
    }

    public static boolean Fn(String url) {
        return url != null && url.toLowerCase().startsWith("http://");
    }

    /** Sends the form with the method and returns the reply text; the cipher suite is the gateway's name for it and only logged. */
    public String a(String url, Map<String, String> form, String method, String cipherSuite) throws Exception {
        return new String(request(url, form, method), "UTF-8");
    }

    public String j(String url, Map<String, String> form) throws Exception {
        return new String(request(url, form, "GET"), "UTF-8");
    }

    public String b(String url, Map<String, String> form, String method) throws Exception {
        return new String(request(url, form, method), "UTF-8");
    }

    public byte[] c(String url, Map<String, String> form, String method) throws Exception {
        return request(url, form, method);
    }

    public String ac(String host, String name) {
        synchronized (cookies) {
            Map<String, String> jar = cookies.get(key(host));
            return jar == null ? null : jar.get(name);
        }
    }

    public void z(String host, String name, String value) {
        synchronized (cookies) {
            Map<String, String> jar = cookies.get(key(host));
            if (jar == null) {
                jar = new HashMap<>();
                cookies.put(key(host), jar);
            }
            jar.put(name, value);
        }
    }

    private static String key(String url) {
        try {
            URL u = new URL(url);
            return u.getHost() + ":" + (u.getPort() == -1 ? u.getDefaultPort() : u.getPort());
        } catch (Exception e) {
            return url;
        }
    }

    private byte[] request(String url, Map<String, String> form, String method) throws Exception {
        String body = null;
        if (form != null && !form.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : form.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            body = sb.toString();
        }
        if (body != null && "GET".equalsIgnoreCase(method)) {
            url = url + (url.contains("?") ? "&" : "?") + body;
            body = null;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setInstanceFollowRedirects(false);
        conn.setRequestMethod(method == null ? "GET" : method.toUpperCase());
        StringBuilder cookie = new StringBuilder();
        synchronized (cookies) {
            Map<String, String> jar = cookies.get(key(url));
            if (jar != null) {
                for (Map.Entry<String, String> e : jar.entrySet()) {
                    if (cookie.length() > 0) cookie.append("; ");
                    cookie.append(e.getKey()).append('=').append(e.getValue());
                }
            }
        }
        if (cookie.length() > 0) {
            conn.setRequestProperty("Cookie", cookie.toString());
        }
        if ("POST".equalsIgnoreCase(method)) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body == null ? new byte[0] : body.getBytes("UTF-8"));
            out.close();
        }
        int code = conn.getResponseCode();
        List<String> setCookies = conn.getHeaderFields().get("Set-Cookie");
        if (setCookies != null) {
            for (String c : setCookies) {
                String pair = c.split(";")[0];
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    z(url, pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        if (code >= 400) {
            conn.disconnect();
            throw new java.io.IOException("HTTP " + code + " " + url);
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            buf.write(b, 0, n);
        }
        in.close();
        conn.disconnect();
        return buf.toByteArray();
    }
}
