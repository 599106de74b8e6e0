// Stand-in for the Baidu panorama SDK's plugin HTTP client: sends the SDK's GETs to the server set in baidu_pano_server (path and query kept).
package com.baidu.pano.platform.plugin;

import android.content.Context;

import com.dorvotra.zhsw.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PluginHttpExecutor {

    public static byte[] getThumbnail(Context context, String url) {
        return request(context, url);
    }

    /** GET of the path and query of url on the panorama server; the body, or null on failure. */
    public static byte[] request(Context context, String url) {
        HttpURLConnection conn = null;
        try {
            URL target = new URL(context.getString(R.string.baidu_pano_server) + (url.startsWith("/") ? url : new URL(url).getFile()));
            conn = (HttpURLConnection) target.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != 200) return null;
            try (InputStream in = conn.getInputStream()) {
                return in.readAllBytes();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
