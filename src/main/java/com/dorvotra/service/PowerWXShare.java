/*
 * Sends WeChat SDK requests from page script: launching a release mini program by original id and
 * path, and sharing a web page with a thumbnail to a chosen scene. Each call creates its own
 * IWXAPI with the app id string; share also registers it, while the mini-program calls do not. A
 * second onOpenApplet takes an Activity directly for Java callers.
 */
package com.dorvotra.service;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.JavascriptInterface;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import app.download.MainApplication;
import app.shell.ActivityProvider;
import app.image.BitmapLoader;

public class PowerWXShare extends ActivityProvider {
    /**
     * The id is the type followed by the current millis, so "webpage" at 1000 ms gives
     * "webpage1000"; a null type yields the millis alone.
     */
    private String createTransactionId(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

    @JavascriptInterface
    public void onOpenApplet(int handle, String path, String oriID) {
        // The window found for handle serves as the context for the API object.
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(handle), "WX_APP_ID_PLACEHOLDER");

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = oriID;
        req.path = path; // 拉起的小程序的path
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE; // 0正式版
        api.sendReq(req);
    }

    @JavascriptInterface
    public void share(int handle, String url, String title, String description, String str, String pic, String iscycle) {
        // share takes its context from the application instance, so handle plays no part in it.
        IWXAPI api = WXAPIFactory.createWXAPI(MainApplication.getInstance(), "WX_APP_ID_PLACEHOLDER", false);
        // 将应用的appId注册到微信
        api.registerApp("WX_APP_ID_PLACEHOLDER");

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        if (!ImageLoader.getInstance().isInited()) { // BitmapLoader needs the image loader initialised
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(MainApplication.getInstance()));
        }
        Bitmap thumb = BitmapLoader.getBitmap(pic);
        // Scaling to a fixed 200 by 200 ignores the source aspect ratio.
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(thumb, 200, 200, true); // 缩放缩略图
        msg.setThumbImage(resizedBitmap);
        resizedBitmap.recycle();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransactionId("webpage");
        req.message = msg;
        // A missing iscycle falls back to "0", the SDK's chat-session scene; text that is not a
        // number makes parseInt throw before anything is sent.
        if (iscycle == null || "".equals(iscycle)) {
            iscycle = "0";
        }
        req.scene = Integer.parseInt(iscycle);
        //调用api接口发送数据到微信
        api.sendReq(req);
    }

    @JavascriptInterface
    public void onOpenApplet(Activity act, String path, String oriID) {
        IWXAPI api = WXAPIFactory.createWXAPI(act, "WX_APP_ID_PLACEHOLDER");

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = oriID;
        req.path = path; // 拉起的小程序的path
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE; // 0正式版
        api.sendReq(req);
    }
}
