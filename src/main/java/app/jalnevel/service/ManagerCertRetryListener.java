package app.jalnevel.service;

import com.byzk.cloudsignsdk.vo.ResultVO;

import sdk.callback.ResultCallback;

public class ManagerCertRetryListener implements ResultCallback {
  public final ManagerCertCallback owner;

  public ManagerCertRetryListener(ManagerCertCallback that) {
    this.owner = that;
  }

  @Override
  public void onComplete(ResultVO result) {
      // This calls manageCert again, with type second, using the owner's stored arguments and
      // original listener. The token reply itself is ignored.
      owner.api.manageCert(
              owner.symmetricKey,
              owner.type,
              owner.certType,
              owner.userNumber,
              owner.idNumber,
              owner.pin,
              owner.listener);
  }

  @Override
  public void onFailure(String code) {
    owner.listener.onFailure(code);
  }
}
