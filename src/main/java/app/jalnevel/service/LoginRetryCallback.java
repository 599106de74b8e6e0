/*
 * After a token refresh, repeats login with the symmetric key and credentials saved in the
 * LoginCallback; the token result is ignored, and a refresh failure goes to the original callback.
 */
package app.jalnevel.service;

import com.byzk.cloudsignsdk.vo.ResultVO;

import sdk.callback.ResultCallback;

public class LoginRetryCallback implements ResultCallback {
    public final LoginCallback owner;

    public LoginRetryCallback(LoginCallback callback) {
        this.owner = callback;
    }

    @Override
    public void onComplete(ResultVO resultVO) {
        // 重新登录
        this.owner.client.login(
            this.owner.symmetricKey,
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
