package app.jalnevel.service;

import com.byzk.cloudsignsdk.vo.ResultVO;

import sdk.callback.ResultCallback;

/**
 * Once a token refresh succeeds, resends sendAutograph with the saved key, certificate fields and
 * pin, using the original listener. A refresh failure goes to that listener.
 */
public class SignRetryCallback implements ResultCallback {
    public final SendAutographCallback owner;

    public SignRetryCallback(SendAutographCallback callback) {
        this.owner = callback;
    }

    @Override
    public void onComplete(ResultVO resultVO) {
        // 重新发送签名请求
        this.owner.api.sendAutograph(
            this.owner.key,
            this.owner.loginId,
            this.owner.signature,
            this.owner.certType,
            this.owner.userNumber,
            this.owner.idNumber,
            this.owner.pin,
            this.owner.listener);
    }

    @Override
    public void onFailure(String msg) {
        this.owner.listener.onFailure(msg);
    }
}
