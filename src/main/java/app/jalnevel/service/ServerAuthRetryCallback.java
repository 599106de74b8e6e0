package app.jalnevel.service;

import com.byzk.cloudsignsdk.vo.ResultVO;

import sdk.callback.ResultCallback;

/**
 * Repeats getServerAuth with the stored clientAuthCode, random and credentials once a token refresh
 * succeeds. A refresh failure goes straight to the original callback.
 */
public class ServerAuthRetryCallback implements ResultCallback {
    public final ServerAuthCallback owner;

    public ServerAuthRetryCallback(ServerAuthCallback callback) {
        this.owner = callback;
    }

    @Override
    public void onComplete(ResultVO resultVO) {
        // 重新请求服务端认证
        this.owner.client.getServerAuth(
            this.owner.key,
            this.owner.clientAuthCode,
            this.owner.random,
            this.owner.certType,
            this.owner.userNumber,
            this.owner.idNumber,
            this.owner.pin,
            this.owner.callback);
    }

    @Override
    public void onFailure(String msg) {
        this.owner.callback.onFailure(msg);
    }
}
