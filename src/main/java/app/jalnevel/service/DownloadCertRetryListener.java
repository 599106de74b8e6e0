/*
 * When the token request succeeds, calls downloadCert again with the owning DownloadCertCallback's
 * stored symmetricKey, identifiers, pin and listener, discarding the token result; a token failure
 * code goes straight to that listener.
 */
package app.jalnevel.service;

import com.byzk.cloudsignsdk.vo.ResultVO;

import sdk.callback.ResultCallback;

public class DownloadCertRetryListener implements ResultCallback {
  public final DownloadCertCallback owner;

  public DownloadCertRetryListener(DownloadCertCallback that) {
    this.owner = that;
  }

  @Override
  public void onComplete(ResultVO result) {
    owner.api.downloadCert(
        owner.symmetricKey, owner.certType, owner.userNumber, owner.idNumber, owner.pin, owner.listener);
  }

  @Override
  public void onFailure(String code) {
    owner.listener.onFailure(code);
  }
}
