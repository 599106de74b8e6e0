/*
 * After a token refresh succeeds, reissues changePassword with every value the owning
 * ChangePwdCallback stored, pin before pwd, and forwards a token failure code unchanged to the
 * owner's listener.
 */
package app.jalnevel.service;

import com.byzk.cloudsignsdk.vo.ResultVO;

import sdk.callback.ResultCallback;

public class ChangePwdRetryListener implements ResultCallback {
  public final ChangePwdCallback owner;

  public ChangePwdRetryListener(ChangePwdCallback that) {
    this.owner = that;
  }

  @Override
  public void onComplete(ResultVO result) {
    owner.api.changePassword(owner.symmetricKey, owner.certType, owner.userNumber, owner.idNumber, owner.pin, owner.pwd, owner.listener);
  }

  @Override
  public void onFailure(String code) {
    owner.listener.onFailure(code);
  }
}
