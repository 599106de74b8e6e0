/*
 * Relays a certificate download result to the task's resultCallback, closing the AuthClient device
 * first on both success and failure so the device is released before the caller goes on.
 */
package app.cert.apply;

import com.byzk.cloudsignsdk.vo.ResultVO;

import app.jalnevel.service.AuthClient;
import sdk.callback.ResultCallback;

public class CertDownloadCallback implements ResultCallback{

    public final DownloadCertThread task;

    public CertDownloadCallback(DownloadCertThread task){
        this.task = task;
    }

    @Override
    public void onComplete(ResultVO resultVO) {
        AuthClient.getInstance().closeDevice();
        task.resultCallback.onComplete(resultVO);
    }

    @Override
    public void onFailure(String message) {
        AuthClient.getInstance().closeDevice();
        task.resultCallback.onFailure(message);
    }

}
