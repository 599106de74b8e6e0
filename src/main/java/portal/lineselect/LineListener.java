/*
 * Receives a selector's outcome: the chosen line address, or an error status.
 */
package portal.lineselect;

/**
 * 最优线路选取结果回调接口
 *
 */
public interface LineListener {
	public void onSelected(String addr);
	public void onError(int status);
}
