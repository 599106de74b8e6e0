/*
 * Single-method callback that receives a flag string.
 */
package renvevex.ccb.llbt.ccbpaylibrary.linstener;

public interface GovSearchChangeListener {
    void searchResult(String flag);
}
