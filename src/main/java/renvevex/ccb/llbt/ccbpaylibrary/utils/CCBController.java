/*
 * Passes payment result messages from the applet flow to the listener registered in
 * PayAppletsManager, through a lazily created shared instance. toBack logs the message and calls
 * setResultCallBack, which does nothing when no listener is set.
 */
package renvevex.ccb.llbt.ccbpaylibrary.utils;

import android.content.Context;
import android.util.Log;

import renvevex.ccb.llbt.ccbpaylibrary.PayAppletsManager;
import renvevex.ccb.llbt.ccbpaylibrary.linstener.PayAppletsResultLinstener;

public class CCBController {
    public static PayResultCallback mcallback;

    public static CCBController instance;

    public static CCBController getInstance() {
        if (instance == null) {
            synchronized (CCBController.class) {
                if (instance == null) {
                    instance = new CCBController();
                }
            }
        }
        return instance;
    }

    public void setResultCallBack(String message) {
        if (PayAppletsManager.getInstance().getListener() != null) {
            PayAppletsManager.getInstance().getListener().payWeChatAppletsResult(message);
        }
    }

    /**
     * Delivery depends on the listener registered in PayAppletsManager, so that listener must be
     * set before this runs.
     */
    public void toBack(Context context, String payMessage, PayAppletsResultLinstener listener) {
        Log.i("TAG", "===:" + payMessage);
        setResultCallBack(payMessage);
    }
}
