/*
 * Wraps another ResultCallback so the AuthClient device is closed before any result is passed on.
 * ApplyCertThread2 uses it for the certificate request sent after it creates a new user's
 * container and key pair.
 */
package app.cert.apply;

import com.byzk.cloudsignsdk.vo.ResultVO;

import app.jalnevel.service.AuthClient;
import sdk.callback.ResultCallback;

public class ApplyCertReleaseCallback1 implements ResultCallback {
    public final ResultCallback callback;

    public ApplyCertReleaseCallback1(final ApplyCertThread2 applyCertThread2, final ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete(ResultVO data) {
        // Closing comes first on both paths, so the wrapped callback runs only after the close
        // call returns.
        AuthClient.getInstance().closeDevice();
        callback.onComplete(data);
    }

    @Override
    public void onFailure(String errorCode) {
        AuthClient.getInstance().closeDevice();
        callback.onFailure(errorCode);
    }
}
