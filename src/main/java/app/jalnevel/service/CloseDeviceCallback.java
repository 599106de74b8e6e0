/*
 * Wraps a ResultCallback so that the shared AuthClient device is closed before a result or failure
 * is passed on, for flows that left the device open.
 */
package app.jalnevel.service;

import com.byzk.cloudsignsdk.vo.ResultVO;

import sdk.callback.ResultCallback;

public class CloseDeviceCallback implements ResultCallback {

    public final ResultCallback callback;

    public CloseDeviceCallback(DirectoryScanner scanner, ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete(ResultVO resultVO) {
        AuthClient.getInstance().closeDevice();
        this.callback.onComplete(resultVO);
    }

    @Override
    public void onFailure(String msg) {
        AuthClient.getInstance().closeDevice();
        this.callback.onFailure(msg);
    }
}
