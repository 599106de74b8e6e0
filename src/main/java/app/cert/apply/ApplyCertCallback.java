/*
 * Parses the certificate-application reply from JSON into a CertInfoResponse and routes it. A
 * success error code hands the response back to the owning ApplyCertThread through onLoginResult.
 * Any other code, or a transport failure, goes to that thread's result callback.
 */
package app.cert.apply;

import com.alibaba.fastjson.JSON;
import com.byzk.cloudsignsdk.common.ResultEnum;
import com.byzk.cloudsignsdk.vo.ResultVO;

import app.ui.Logger2;
import sdk.callback.ResultCallback;
import sdk.model.CertInfoResponse;

public class ApplyCertCallback implements ResultCallback {

    public final ApplyCertThread applyThread;

    public ApplyCertCallback(ApplyCertThread applyThread) {
        this.applyThread = applyThread;
    }

    @Override
    public void onComplete(ResultVO resultVO) {
        CertInfoResponse certInfoResponse = JSON.parseObject(resultVO.getData(), CertInfoResponse.class);
        //请求成功
        if (certInfoResponse.errCode.equals("0X01000000")) {

            applyThread.onLoginResult(certInfoResponse, applyThread.callback);
        }else{
            Logger2.log("[ApplyCertThread]", ResultEnum.APPLY_CERT_SERVICE_API_LOGIN_ERROR.getMsg() + ":" + certInfoResponse.msg);
            // The failure code reported to the caller joins the enum code with the server's
            // errCode, so both are visible.
            applyThread.callback.onFailure(ResultEnum.APPLY_CERT_SERVICE_API_LOGIN_ERROR.getCode() + certInfoResponse.errCode);
        }
    }

    @Override
    public void onFailure(String errInfo) {
        applyThread.callback.onFailure(errInfo);
    }
}
