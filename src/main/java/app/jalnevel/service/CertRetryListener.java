/*
 * Once the token request it was given succeeds, replays getCertInfo on the owning
 * GetCertInfoCallback's certFetcher with its stored credentials and ignores the token reply; any
 * failure code goes straight to the owner's resultCallback.
 */
package app.jalnevel.service;

import com.byzk.cloudsignsdk.vo.ResultVO;

import sdk.callback.ResultCallback;

public class CertRetryListener implements ResultCallback {
  public final GetCertInfoCallback owner;

  public CertRetryListener(GetCertInfoCallback that) {
    this.owner = that;
  }

  @Override
  public void onComplete(ResultVO result) {
    owner.certFetcher.getCertInfo(
        owner.symmetricKey,
        owner.certType,
        owner.userNumber,
        owner.idNumber,
        owner.pin,
        owner.resultCallback);
  }

  @Override
  public void onFailure(String code) {
    owner.resultCallback.onFailure(code);
  }
}
