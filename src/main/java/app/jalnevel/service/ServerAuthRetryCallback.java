package app.jalnevel.service;

import com.byzk.cloudsignsdk.vo.ResultVO;

import sdk.callback.ResultCallback;

/**
 * Repeats getServerAuth with the stored token, nonce and credentials once a token refresh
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
            this.owner.sessionToken,
            this.owner.token,
            this.owner.nonce,
            this.owner.account,
            this.owner.appId,
            this.owner.secret,
            this.owner.deviceCode,
            this.owner.callback);
    }

    @Override
    public void onFailure(String msg) {
        this.owner.callback.onFailure(msg);
    }
}
