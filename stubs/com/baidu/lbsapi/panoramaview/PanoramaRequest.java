// Stand-in for the Baidu panorama SDK's request client: asks the panorama server for a panorama's recommendations.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;

import com.baidu.pano.platform.plugin.PluginHttpExecutor;

import java.nio.charset.StandardCharsets;

public class PanoramaRequest {
    private static PanoramaRequest instance;
    private final Context context;

    private PanoramaRequest(Context context) {
        this.context = context;
    }

    public static synchronized PanoramaRequest getInstance(Context context) {
        if (instance == null) instance = new PanoramaRequest(context.getApplicationContext());
        return instance;
    }

    /** The server's answer as text, or null when it fails. */
    public String getPanoramaRecommendInfo(String pid) {
        byte[] body = PluginHttpExecutor.request(context, "/scape/?qt=prec&sid=" + pid);
        return body == null ? null : new String(body, StandardCharsets.UTF_8);
    }
}
