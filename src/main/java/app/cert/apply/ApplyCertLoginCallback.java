/*
 * Handles the login response for an ApplyCertThread2 run. The result data is parsed as JSON into a
 * CertInfoResponse. It then goes, with the thread's own callback, to processLoginResult, or a
 * failure code is reported to that callback. Every outcome is reported through thread.callback, so
 * the thread must have its callback set before this object receives a result.
 */
package app.cert.apply;

import com.alibaba.fastjson.JSON;
import com.byzk.cloudsignsdk.common.ResultEnum;
import com.byzk.cloudsignsdk.vo.ResultVO;

import app.ui.Logger2;
import sdk.callback.ResultCallback;
import sdk.model.CertInfoResponse;

/**
 * 申请证书登陆回调
 */
public class ApplyCertLoginCallback implements ResultCallback {

    public final ApplyCertThread2 thread;

    public ApplyCertLoginCallback(ApplyCertThread2 thread) {
        this.thread = thread;
    }

    @Override
    public void onComplete(ResultVO resultVO) {
        // The payload comes from getData() on the ResultVO. The parsed response supplies errCode
        // and msg for the check below.
        CertInfoResponse certInfoResponse = JSON.parseObject(resultVO.getData(), CertInfoResponse.class);
        // Only an errCode exactly equal to this string continues to processLoginResult. Any other value
        // fails, with errCode appended to the login error code.
        if (!certInfoResponse.errCode.equals("0X01000000")) {
            Logger2.log("[ApplyCertThread2]", ResultEnum.APPLY_CERT_SERVICE_API_LOGIN_ERROR1.getMsg() + ":" + certInfoResponse.msg);
            this.thread.callback.onFailure(ResultEnum.APPLY_CERT_SERVICE_API_LOGIN_ERROR1.getCode() + certInfoResponse.errCode);
            return;
        }
        this.thread.processLoginResult(certInfoResponse, this.thread.callback);
    }

    @Override
    public void onFailure(String code) {
        // A transport failure code passes through unchanged, unlike a rejected errCode, which gets
        // the login error prefix.
        this.thread.callback.onFailure(code);
    }
}
