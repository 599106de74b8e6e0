/*
 * Keeps one shared result listener for applet payments in a lazily created singleton, which
 * CCBController reads to deliver result messages. Setting a new listener replaces the old one, and
 * null clears it.
 */
package renvevex.ccb.llbt.ccbpaylibrary;

import renvevex.ccb.llbt.ccbpaylibrary.linstener.PayAppletsResultLinstener;

public class PayAppletsManager {

    public static PayAppletsManager payAppletsManager;

    public PayAppletsResultLinstener listener;

    public static PayAppletsManager getInstance() {
        if (payAppletsManager == null) {
            synchronized (PayAppletsManager.class){
                if (payAppletsManager == null) {
                    payAppletsManager = new PayAppletsManager();
                }
            }
        }
        return payAppletsManager;
    }

    public void setListener(PayAppletsResultLinstener linstener) {
        this.listener = linstener;
    }

    public PayAppletsResultLinstener getListener() {
        return listener;
    }


}
