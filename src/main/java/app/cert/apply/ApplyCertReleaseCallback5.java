/*
 * Wraps a ResultCallback so that each result first triggers AuthClient.closeDevice and is then
 * passed, unchanged, to the callback given to the constructor.
 */
package app.cert.apply;

import com.byzk.cloudsignsdk.vo.ResultVO;

import app.jalnevel.service.AuthClient;
import sdk.callback.ResultCallback;

public class ApplyCertReleaseCallback5 implements ResultCallback {
    public final ResultCallback callback;

    public ApplyCertReleaseCallback5(final ApplyCertThread3 applyCertThread3, final ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete(ResultVO data) {
        // The order is fixed: release the device, then notify. Any follow-up work in the wrapped
        // callback runs with the device closed.
        AuthClient.getInstance().closeDevice();
        callback.onComplete(data);
    }

    @Override
    public void onFailure(String errorCode) {
        AuthClient.getInstance().closeDevice();
        callback.onFailure(errorCode);
    }
}
