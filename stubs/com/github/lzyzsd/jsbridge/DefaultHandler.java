// Stand-in for JsBridge (com.github.lzyzsd:jsbridge, JitPack only): answers calls of unknown handlers.
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("DefaultHandler response data");
        }
    }
}
