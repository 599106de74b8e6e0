/*
 * Closes the AuthClient device on both the success and the failure callback and then forwards the
 * result unchanged to the ResultCallback it was built with.
 */
package app.cert.apply;

import com.byzk.cloudsignsdk.vo.ResultVO;

import app.jalnevel.service.AuthClient;
import sdk.callback.ResultCallback;

public class ApplyCertReleaseCallback6 implements ResultCallback {
    public final ResultCallback callback;

    public ApplyCertReleaseCallback6(final ApplyCertThread3 applyCertThread3, final ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete(ResultVO data) {
        // Because the device is closed before forwarding, the wrapped callback runs only after the
        // close call has returned.
        AuthClient.getInstance().closeDevice();
        callback.onComplete(data);
    }

    @Override
    public void onFailure(String errorCode) {
        AuthClient.getInstance().closeDevice();
        callback.onFailure(errorCode);
    }
}
