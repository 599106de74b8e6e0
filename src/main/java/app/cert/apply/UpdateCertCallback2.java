/*
 * Handles the certificate service's reply to an update started by UpdateCertThread2. On success it
 * writes the reply into the device and passes certInfo.certData, with result "0", to the thread's
 * callback. Errors from the write or from the service become failure codes. The shared AuthClient
 * device is closed on every path once the caller has been told.
 */
package app.cert.apply;

import com.byzk.cloudsignsdk.common.ResultEnum;
import com.byzk.cloudsignsdk.vo.ResultVO;
import com.google.gson.Gson;

import app.jalnevel.service.AuthClient;
import app.ui.Logger2;
import sdk.model.CertRequestWrapper;
import sdk.callback.ResultCallback;

import isc.auth.client.AuthException;

public class UpdateCertCallback2 implements ResultCallback {

    public final UpdateCertThread2 updateThread;

    public UpdateCertCallback2(UpdateCertThread2 updateThread) {
        this.updateThread = updateThread;
    }

    @Override
    public void onComplete(ResultVO resultVO) {

        String result = resultVO.getData();

        Gson gson = new Gson();

        CertRequestWrapper certRequestRo = gson.fromJson(result, CertRequestWrapper.class);

        if ("0X01000000".equals(certRequestRo.Data.result)) {

            // 更新证书结果返回0
            try {
                // The full reply JSON is handed to writeCert, not only the certificate data it
                // contains.
                AuthClient.getInstance().writeCert(2, result);
            } catch (AuthException e) {
                Logger2.log("[" + UpdateCertThread2.class.getSimpleName() + "]",
                        ResultEnum.UPDATE_CERT_CRYPT_API_WRITE_CERT_ERROR1.getMsg() + ":" + e.getMessage());
                updateThread.callback.onFailure(ResultEnum.UPDATE_CERT_CRYPT_API_WRITE_CERT_ERROR1.getCode() + e.getCode());
                // Closes the device here and returns, so the closeDevice after the if/else does
                // not run again and onComplete is never called after onFailure.
                AuthClient.getInstance().closeDevice();
                return;
            }

            updateThread.callback.onComplete(new ResultVO("0", certRequestRo.Data.certInfo.certData));

        } else {

            Logger2.log("[" + UpdateCertThread2.class.getSimpleName() + "]",
                    ResultEnum.UPDATE_CERT_SERVICE_API_UPDATE_CERT_ERROR1.getMsg() + ":" + certRequestRo.Data.msg);
            // The service's result string is appended directly to the enum code, with no
            // separator.
            updateThread.callback.onFailure(ResultEnum.UPDATE_CERT_SERVICE_API_UPDATE_CERT_ERROR1.getCode() + certRequestRo.Data.result);
        }
        AuthClient.getInstance().closeDevice();
    }

    @Override
    public void onFailure(String errorCode) {
        AuthClient.getInstance().closeDevice();
        updateThread.callback.onFailure(errorCode);
    }
}
