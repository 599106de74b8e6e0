/*
 * DownloadCertThread2 uses this listener only when the certificate must be downloaded. It calls
 * closeDevice on the current AuthClient instance, then passes the result or failure code to that
 * thread's callback.
 */
package app.cert.apply;

import app.jalnevel.service.AuthClient;
import com.byzk.cloudsignsdk.vo.ResultVO;
import sdk.callback.ResultCallback;

public class DownloadCertListener implements ResultCallback {

    public final DownloadCertThread2 thread;

    public DownloadCertListener(DownloadCertThread2 thread) {
        this.thread = thread;
    }

    @Override
    public void onComplete(ResultVO resultVo) {
        AuthClient.getInstance().closeDevice();
        thread.callback.onComplete(resultVo);
    }

    @Override
    public void onFailure(String code) {
        AuthClient.getInstance().closeDevice();
        thread.callback.onFailure(code);
    }
}
