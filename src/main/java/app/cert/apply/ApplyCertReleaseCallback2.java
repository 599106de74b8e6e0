/*
 * Forwards a result to a wrapped ResultCallback after closing the AuthClient device.
 * ApplyCertThread2 uses it for the certificate request under status "2" when the existing
 * Denrandom.Data key file is reused.
 */
package app.cert.apply;

import com.byzk.cloudsignsdk.vo.ResultVO;

import app.jalnevel.service.AuthClient;
import sdk.callback.ResultCallback;

public class ApplyCertReleaseCallback2 implements ResultCallback {
    public final ResultCallback callback;

    public ApplyCertReleaseCallback2(final ApplyCertThread2 applyCertThread2, final ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete(ResultVO data) {
        // The device is closed whether the request succeeded or failed, and the data or error code
        // is forwarded unchanged.
        AuthClient.getInstance().closeDevice();
        callback.onComplete(data);
    }

    @Override
    public void onFailure(String errorCode) {
        AuthClient.getInstance().closeDevice();
        callback.onFailure(errorCode);
    }
}
