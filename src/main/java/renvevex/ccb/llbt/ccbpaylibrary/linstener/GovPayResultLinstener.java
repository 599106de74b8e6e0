/*
 * Single-method callback that receives a result message string.
 */
package renvevex.ccb.llbt.ccbpaylibrary.linstener;

public interface GovPayResultLinstener {
    void payResultCallBack(String msg);
}
