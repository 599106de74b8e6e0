/*
 * Relays a CertInfoThread3 service result to that thread's callback. On both the success and the
 * failure path it first calls closeDevice on the current AuthClient instance.
 */
package app.cert.apply;

import app.jalnevel.service.AuthClient;
import com.byzk.cloudsignsdk.vo.ResultVO;
import sdk.callback.ResultCallback;

public class CertInfoThread3Listener implements ResultCallback {

    public final CertInfoThread3 thread;

    public CertInfoThread3Listener(CertInfoThread3 thread) {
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
