/*
 * Wraps a caller's ResultCallback so the shared AuthClient device is closed before any result or
 * failure code is passed on unchanged. ApplyCertThread uses it when operation "2" reapplies with
 * an existing key.
 */
package app.cert.apply;

import com.byzk.cloudsignsdk.vo.ResultVO;

import app.jalnevel.service.AuthClient;
import sdk.callback.ResultCallback;

/**
 * 更新证书回调
 */
public class ApplyCertUpdateCallback implements ResultCallback {

    public final ResultCallback callback;

    public ApplyCertUpdateCallback(ApplyCertThread applyCertThread, ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete(ResultVO result) {
        // The device is closed before forwarding, so the wrapped callback already sees it closed.
        AuthClient.getInstance().closeDevice();
        callback.onComplete(result);
    }

    @Override
    public void onFailure(String code) {
        AuthClient.getInstance().closeDevice();
        callback.onFailure(code);
    }

}
