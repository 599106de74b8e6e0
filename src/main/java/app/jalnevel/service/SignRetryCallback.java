package app.jalnevel.service;

import com.byzk.cloudsignsdk.vo.ResultVO;

import sdk.callback.ResultCallback;

/**
 * Once a token refresh succeeds, resends sendAutograph with the saved data, certificate fields and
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
            this.owner.data,
            this.owner.devId,
            this.owner.certAlias,
            this.owner.appId,
            this.owner.userId,
            this.owner.certNo,
            this.owner.pin,
            this.owner.listener);
    }

    @Override
    public void onFailure(String msg) {
        this.owner.listener.onFailure(msg);
    }
}
