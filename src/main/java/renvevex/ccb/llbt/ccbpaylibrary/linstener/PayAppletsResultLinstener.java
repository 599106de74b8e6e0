/*
 * Single-method callback that receives a result message string.
 */
package renvevex.ccb.llbt.ccbpaylibrary.linstener;

public interface PayAppletsResultLinstener {
    void payWeChatAppletsResult(String msg);
}
