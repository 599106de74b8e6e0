/*
 * Backs a page-side HTTP request object keyed by instanceId. open stores method, URL and timeout
 * in requests, and setHeaders and setPostData fill in that config afterwards, so open must come
 * first. send gives the config to a fresh PowerXmlHttpMgr running on its own thread; that thread
 * calls NetClient, fills the config's responseBuffer and queues PowerNet.onData(id, status) on the
 * window's WebView. The page then reads the body with getData and removes the entry with close.
 */
package com.dorvotra.powerapp.service;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.service.utils.NetClient;

import app.shell.ActivityProvider;
import app.download.MainApplication;
import app.ui.Logger2;
import app.bridge.HttpRequestConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求代理，处理网络请求
 */
public class PowerXmlHttpMgr extends ActivityProvider implements Runnable {

    /**
     * Entries live from open until close; calling open again with the same id replaces the entry.
     */
    public Map<Integer, HttpRequestConfig> requests = new HashMap<Integer, HttpRequestConfig>();

    public PowerXmlHttpMgr() {

    }

    @JavascriptInterface
    public void setHeaders(int activityId, int instanceId, String headers) {

        HttpRequestConfig config = requests.get(instanceId);
        config.body = headers;
    }

    @JavascriptInterface
    public void setPostData(int activityId, int instanceId, String method, String key, String value) {

        HttpRequestConfig config = requests.get(instanceId);
        config.headers.put(key, value);
    }

    @JavascriptInterface
    public void open(int activityId, int instanceId, String method, String url, int timeout) {

        HttpRequestConfig config = new HttpRequestConfig();
        config.method = method;
        config.url = url;
        // A timeout of 0 becomes 20000; any other value is kept as given.
        config.timeout = timeout == 0 ? 20000 : timeout;
        requests.put(instanceId, config);
    }

    @JavascriptInterface
    public void send(int activityId, int instanceId) {

        // The worker is a separate instance, but currentRequest is the same config object stored
        // in requests, so the body it writes is what getData later reads.
        PowerXmlHttpMgr mgr = new PowerXmlHttpMgr();
        mgr.callbackId = instanceId;
        mgr.windowId = activityId;
        mgr.currentRequest = requests.get(instanceId);
        Thread connectThread = new Thread(mgr);
        connectThread.start();
    }

    public int callbackId = 0;
    public int windowId = 0;

    public HttpRequestConfig currentRequest = null;

    @Override
    public void run() {

        int id = this.callbackId;
        int position = this.windowId;
        final NetClient client = new NetClient();

        final WebView webview = MainApplication.getInstance().getServiceManager().getWebView(position);
        WindowActivity activity = (WindowActivity) getActivity(position);
        StringBuffer javaToWeb = new StringBuffer();

        try {
            currentRequest.responseBuffer = new StringBuffer();
            // The method is compared without regard to case; anything other than "get" is sent as
            // a POST together with the headers.
            if ("get".equalsIgnoreCase(currentRequest.method)) {
                client.doGet(currentRequest.url, currentRequest.parseParams(),
                        currentRequest.timeout, currentRequest.responseBuffer);
            } else {
                client.doPost(currentRequest.url, currentRequest.parseParams(),
                        currentRequest.headers, currentRequest.timeout, currentRequest.responseBuffer);
            }

            // Only a status reaches the page, for example PowerNet.onData(7,1) on success; the
            // body is fetched afterwards through getData.
            javaToWeb.append("javascript:PowerNet.onData(");
            javaToWeb.append(id);
            javaToWeb.append(",");
            javaToWeb.append(1);
            javaToWeb.append(");");
            activity.enqueueExecScriptOnView(webview, javaToWeb.toString());
        } catch (RuntimeException ex) {
            javaToWeb.append("javascript:PowerNet.onData(");
            javaToWeb.append(id);
            javaToWeb.append(",");
            javaToWeb.append(-1);
            javaToWeb.append(");");
            try {
                activity.enqueueExecScriptOnView(webview, javaToWeb.toString());
            } catch (Exception _ex) {
                // do nothing.
            }
        }
    }

    @JavascriptInterface
    public String getData(int activityId, int respId) {

        HttpRequestConfig config = requests.get(respId);
        if (config == null) {
            Logger2.e("error", "错误，PowerXmlHttpMgr getData找不到数据，id:" + respId);
            return "";
        }
        return config.responseBuffer.toString();
    }

    @JavascriptInterface
    public void close(int activityId, int respId) {

        requests.remove(respId);
    }
}
