/*
 * Handles the reply to the cloud certificate change started by CertUpdateThread: on success it
 * writes the returned certificate to the local crypto device, then reports the outcome to the
 * thread's callback. Each branch of onComplete and onFailure closes the device that
 * CertUpdateThread opened, so this callback must only be used after openDevice succeeded.
 */
package app.cert.apply;

import com.byzk.cloudsignsdk.common.ResultEnum;
import com.byzk.cloudsignsdk.vo.ResultVO;
import com.google.gson.Gson;

import app.ui.Logger2;
import app.jalnevel.service.AuthClient;
import isc.auth.client.AuthException;
import sdk.callback.ResultCallback;
import sdk.model.CertRequestWrapper;

public class CertUpdateCallback implements ResultCallback {

    public final CertUpdateThread thread;

    public CertUpdateCallback(CertUpdateThread certUpdateThread) {
        this.thread = certUpdateThread;
    }

    @Override
    public void onComplete(ResultVO resultVO) {
        Gson gson = new Gson();
        CertRequestWrapper certRequestWrapper = gson.fromJson(resultVO.getData(), CertRequestWrapper.class);
        //云改证成功，更新本地证书
        if ("0X01000000".equals(certRequestWrapper.Data.result)) {
            // The whole reply data string, not just the parsed part, is what gets written to the
            // device.
            try {
                //更新本地证书
                AuthClient.getInstance().writeCert(2,resultVO.getData());
            } catch (AuthException e) {
                Logger2.log("[UpdateCertThread3]", ResultEnum.UPDATE_CERT_CRYPT_API_WRITE_CERT_ERROR3.getMsg() + ":" + e.getMessage());
                thread.callback.onFailure(ResultEnum.UPDATE_CERT_CRYPT_API_WRITE_CERT_ERROR3.getCode() + e.getCode());
                //关闭密码设别
                AuthClient.getInstance().closeDevice();
                // Returning here skips the closeDevice call below, which has already run, and
                // stops a success result from being sent after a write failure.
                return;
            }

            //更新云证书成功
            thread.callback.onComplete(new ResultVO("0", certRequestWrapper.Data.certInfo.certId));
        } else {
            //更新云证书失败
            Logger2.log("[UpdateCertThread3]", ResultEnum.UPDATE_CERT_SERVICE_API_UPDATE_CERT_ERROR3.getMsg() + ":" + certRequestWrapper.Data.msg);
            // The failure code is the enum code followed by the server's result value.
            thread.callback.onFailure(ResultEnum.UPDATE_CERT_SERVICE_API_UPDATE_CERT_ERROR3.getCode() + certRequestWrapper.Data.result);
        }
        //关闭密码设别
        AuthClient.getInstance().closeDevice();
    }

    @Override
    public void onFailure(String errInfo) {
        //关闭密码设别
        AuthClient.getInstance().closeDevice();
        thread.callback.onFailure(errInfo);
    }
}
