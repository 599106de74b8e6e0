/*
 * Single-method callback that hands a message string to its implementer.
 */
package renvevex.ccb.llbt.ccbpaylibrary.linstener;

public interface GovPayResponseThirdSdkListener {
    void thirdSdkListener(String msg);
}
