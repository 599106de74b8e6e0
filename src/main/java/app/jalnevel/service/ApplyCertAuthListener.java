/*
 * Bridges a token refresh back into certificate issuance: once the token request it was handed
 * completes, it replays applyCert with every argument stored on its ApplyCertCallback, and it
 * forwards any failure code unchanged.
 */
package app.jalnevel.service;

import com.byzk.cloudsignsdk.vo.ResultVO;

import sdk.callback.ResultCallback;

// 签发证书回调接口
public class ApplyCertAuthListener implements ResultCallback {
  public final ApplyCertCallback owner;

  public ApplyCertAuthListener(ApplyCertCallback that) {
    this.owner = that;
  }

  @Override
  public void onComplete(ResultVO result) {
    owner.api.applyCert(
        owner.symmetricKey,
        owner.certType,
        owner.userNumber,
        owner.idNumber,
        owner.pin,
        owner.section,
        owner.listener);
  }

  @Override
  public void onFailure(String code) {
    owner.listener.onFailure(code);
  }
}
