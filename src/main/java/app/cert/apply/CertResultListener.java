/*
 * Relays a service result to the callback of the CertDownloadThread it was built with. It calls
 * closeDevice on the current AuthClient instance before passing on either the result or the
 * failure code.
 */
package app.cert.apply;

import app.jalnevel.service.AuthClient;
import com.byzk.cloudsignsdk.vo.ResultVO;
import sdk.callback.ResultCallback;

public class CertResultListener implements ResultCallback {
   public final CertDownloadThread thread;

   public CertResultListener(CertDownloadThread thread) {
      this.thread = thread;
   }

   @Override
   public void onComplete(ResultVO resultVo) {
      AuthClient.getInstance().closeDevice();
      this.thread.callback.onComplete(resultVo);
   }

   @Override
   public void onFailure(String code) {
      AuthClient.getInstance().closeDevice();
      this.thread.callback.onFailure(code);
   }
}
