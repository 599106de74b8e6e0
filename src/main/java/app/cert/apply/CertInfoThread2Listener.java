/*
 * Forwards a CertInfoThread2 service result to that thread's callback. In both the success and the
 * failure case it first calls closeDevice on the current AuthClient instance, so the caller sees
 * the outcome only after that call.
 */
package app.cert.apply;

import app.jalnevel.service.AuthClient;
import com.byzk.cloudsignsdk.vo.ResultVO;
import sdk.callback.ResultCallback;

public class CertInfoThread2Listener implements ResultCallback {

    public final CertInfoThread2 thread;

    public CertInfoThread2Listener(CertInfoThread2 thread) {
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
