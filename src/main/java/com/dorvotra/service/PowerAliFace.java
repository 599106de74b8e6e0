/*
 * Exposes methods to page script that resolve a window from an integer handle; start builds a JSON
 * object from some of its arguments and logs it.
 */
package com.dorvotra.service;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorvotra.powerapp.activity.WindowActivity;

import app.shell.ActivityProvider;
import app.ui.Logger2;

public class PowerAliFace extends ActivityProvider {
    public WindowActivity mActivity;

    @JavascriptInterface
    public String getBizCode(int handle) {
        // An empty string means the handle matched no window; on a match the window is kept in
        // mActivity and null is returned.
        WindowActivity act = (WindowActivity) getActivity(handle);
        if (act == null) {
            return "";
        }
        mActivity = act;
        return null;
    }

    @JavascriptInterface
    public void start(int handle, String bizcode, String url, String certifyId, String ingoreIdx) {
        WindowActivity act = (WindowActivity) getActivity(handle);
        // Only bizcode, url and certifyId go into the logged JSON; ingoreIdx is not included.
        JSONObject jo = new JSONObject();
        jo.put("bizcode", bizcode);
        jo.put("url", url);
        jo.put("certifyId", certifyId);
        Logger2.error("ali", JSON.toJSONString(jo));
    }
}
