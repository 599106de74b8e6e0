/*
 * Single-method callback with no arguments, signalling a back action.
 */
package renvevex.ccb.llbt.ccbpaylibrary.linstener;

public interface H5ToSDKToAppBackListener {
    void h5ToSDKToAppBack();
}
