/*
 * Last step of the identification chain: passes the getServerAuth outcome, whether success data or
 * an error code, unchanged to the resultCallback of the IdentificationThread reached through
 * authCallback.
 */
package app.cert.apply;

import com.byzk.cloudsignsdk.vo.ResultVO;

import sdk.callback.ResultCallback;

/**
 * clientAuth 步骤回调
 */
public class IdentificationStepCallback implements ResultCallback {
    public final IdentificationAuthCallback authCallback;

    public IdentificationStepCallback(IdentificationAuthCallback authCallback) {
        this.authCallback = authCallback;
    }

    @Override
    public void onComplete(ResultVO resultVO) {
        //回调到业务层   onComplete
        authCallback.thread.resultCallback.onComplete(resultVO);
    }

    @Override
    public void onFailure(String errorCode) {
        authCallback.thread.resultCallback.onFailure(errorCode);
    }
}
