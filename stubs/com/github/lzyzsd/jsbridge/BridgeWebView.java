// Stand-in for JsBridge (com.github.lzyzsd:jsbridge, JitPack only): a WebView passing named messages between page and
// Java handlers through one JavaScript interface ("WebViewJavascriptBridgeNative") and window.WebViewJavascriptBridge.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {
    public static final String NATIVE = "WebViewJavascriptBridgeNative";
    static final String PAGE_SIDE = "(function(){if(window.WebViewJavascriptBridge)return;var n=0,cbs={},hs={};"
            + "window.WebViewJavascriptBridge={registerHandler:function(h,f){hs[h]=f;},"
            + "callHandler:function(h,d,f){var id='';if(f){id='js_'+(++n);cbs[id]=f;}" + NATIVE + ".send(h,typeof d==='string'?d:JSON.stringify(d),id);},"
            + "_handleResponse:function(id,d){var f=cbs[id];delete cbs[id];if(f)f(d);},"
            + "_handleMessageFromNative:function(m){var f=hs[m.handlerName];if(f)f(m.data,function(r){" + NATIVE + ".respond(m.callbackId,typeof r==='string'?r:JSON.stringify(r));});}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();";

    public final Map<String, BridgeHandler> handlers = new HashMap<>();
    public final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    public final List<String> pending = new ArrayList<>();
    public BridgeHandler defaultHandler = new DefaultHandler();
    public boolean pageReady;
    private long uniqueId;
    private final Handler main = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeSide(), NATIVE);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void registerHandler(String name, BridgeHandler handler) {
        if (handler != null) handlers.put(name, handler);
    }

    public void callHandler(String name, String data, CallBackFunction callback) {
        try {
            JSONObject m = new JSONObject().put("handlerName", name).put("data", data);
            if (callback != null) {
                String id = "java_" + (++uniqueId);
                responseCallbacks.put(id, callback);
                m.put("callbackId", id);
            }
            String script = "javascript:WebViewJavascriptBridge._handleMessageFromNative(" + m + ");";
            if (pageReady) evaluateJavascript(script, null); else pending.add(script);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    void onPageLoaded() {
        // The page side is an inline script here, while the library loads
        // WebViewJavascriptBridge.js from its assets when the page finishes loading.
        evaluateJavascript("javascript:" + PAGE_SIDE, null);
        pageReady = true;
        for (String script : pending) evaluateJavascript(script, null);
        pending.clear();
    }

    /** The page's calls arrive on a binder thread and are handled on the main thread. */
    public class NativeSide {
        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    BridgeHandler h = handlers.containsKey(handlerName) ? handlers.get(handlerName) : defaultHandler;
                    h.handler(data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String result) {
                            if (callbackId == null || callbackId.isEmpty()) return;
                            evaluateJavascript("javascript:WebViewJavascriptBridge._handleResponse(" + JSONObject.quote(callbackId) + "," + JSONObject.quote(result) + ");", null);
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void respond(final String callbackId, final String data) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    CallBackFunction f = responseCallbacks.remove(callbackId);
                    if (f != null) f.onCallBack(data);
                }
            });
        }
    }
}
