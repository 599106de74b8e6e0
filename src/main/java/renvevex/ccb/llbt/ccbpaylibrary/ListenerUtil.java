/*
 * Holds the listeners that the payment screens report back to, in one lazily created shared
 * instance with a pay-result slot, an H5-back slot and a search-change slot. Callers register
 * through the overloaded setListener methods or the wrappers that ignore null, and readers fetch
 * listeners through the getters. Each slot keeps only the latest listener, and passing null to a
 * setListener overload clears that slot.
 */
package renvevex.ccb.llbt.ccbpaylibrary;

import renvevex.ccb.llbt.ccbpaylibrary.linstener.GovPayResultLinstener;
import renvevex.ccb.llbt.ccbpaylibrary.linstener.GovSearchChangeListener;
import renvevex.ccb.llbt.ccbpaylibrary.linstener.H5ToSDKToAppBackListener;

public class ListenerUtil {

    public static ListenerUtil listenerUtil;

    public GovPayResultLinstener listener;

    public H5ToSDKToAppBackListener h5ToSDKToAppBacklistener;

    public GovSearchChangeListener searchListener;

    public static ListenerUtil getInstance() {
        if (null == listenerUtil) {
            synchronized (ListenerUtil.class) {
                listenerUtil = new ListenerUtil();
            }
        }
        return listenerUtil;
    }

    public void setListener(GovPayResultLinstener listener) {
        this.listener = listener;
    }

    public GovPayResultLinstener getListener() {
        return listener;
    }

    /**
     * Ignores null so an existing H5-back listener is kept; the call resolves to the
     * H5ToSDKToAppBackListener overload of setListener because of the argument's declared type.
     */
    public void h5ToSDKToAppBackResult(H5ToSDKToAppBackListener linstener) {
        if (null != linstener) {
            setListener(linstener);
        }
    }

    public void setListener(H5ToSDKToAppBackListener listener) {
        this.h5ToSDKToAppBacklistener = listener;
    }

    public H5ToSDKToAppBackListener getH5ToSDKToAppBackListener() {
        return h5ToSDKToAppBacklistener;
    }

    public void searchChangeResult(GovSearchChangeListener linstener) {
        if (null != linstener) {
            setListener(linstener);
        }
    }

    public void setListener(GovSearchChangeListener listener) {
        this.searchListener = listener;
    }

    public GovSearchChangeListener getSearchListener() {
        return searchListener;
    }


}
