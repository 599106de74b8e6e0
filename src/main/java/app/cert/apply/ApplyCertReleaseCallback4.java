/*
 * Decorates a ResultCallback so that both completion and failure first close the AuthClient device
 * and then forward the same data or error code to the wrapped callback.
 */
package app.cert.apply;

import com.byzk.cloudsignsdk.vo.ResultVO;

import app.jalnevel.service.AuthClient;
import sdk.callback.ResultCallback;

public class ApplyCertReleaseCallback4 implements ResultCallback {
    public final ResultCallback callback;

    public ApplyCertReleaseCallback4(final ApplyCertThread3 applyCertThread3, final ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete(ResultVO data) {
        // The close happens before forwarding, so the wrapped callback runs after the device has
        // been released.
        AuthClient.getInstance().closeDevice();
        callback.onComplete(data);
    }

    @Override
    public void onFailure(String errorCode) {
        AuthClient.getInstance().closeDevice();
        callback.onFailure(errorCode);
    }
}
