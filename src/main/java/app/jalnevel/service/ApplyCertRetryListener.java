package app.jalnevel.service;

import com.byzk.cloudsignsdk.vo.ResultVO;

import sdk.callback.ResultCallback;

// 签发证书回调接口
public class ApplyCertRetryListener implements ResultCallback {
  public final ApplyCertRetryCallback owner;

  public ApplyCertRetryListener(ApplyCertRetryCallback that) {
    this.owner = that;
  }

  @Override
  public void onComplete(ResultVO result) {
    // This sends the request again through applyCertWithExtra, which carries loginPwd, using the
    // owner's stored arguments and original listener. The token reply is ignored.
    owner.api.applyCertWithExtra(
        owner.symmetricKey,
        owner.certType,
        owner.userNumber,
        owner.idNumber,
        owner.userPin,
        owner.loginPwd,
        owner.section,
        owner.listener);
  }

  @Override
  public void onFailure(String code) {
    owner.listener.onFailure(code);
  }
}
