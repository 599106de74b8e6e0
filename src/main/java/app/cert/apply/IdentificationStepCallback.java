package app.cert.apply;

import com.byzk.cloudsignsdk.vo.ResultVO;

import sdk.callback.ResultCallback;

/**
 * clientAuth 步骤回调
 */
public class IdentificationStepCallback implements ResultCallback {
    public final IdentificationAuthCallback identificationThread;

    public IdentificationStepCallback(IdentificationAuthCallback thread) {
        this.identificationThread = thread;
    }

    /**
     * This is the last step of the identification chain. The getServerAuth result goes to the
     * caller unchanged.
     */
    @Override
    public void onComplete(ResultVO resultVO) {
        //回调到业务层   onComplete
        identificationThread.thread.resultCallback.onComplete(resultVO);
    }

    /**
     * Errors from getServerAuth are forwarded as received, with no extra logging.
     */
    @Override
    public void onFailure(String errorCode) {
        identificationThread.thread.resultCallback.onFailure(errorCode);
    }
}
