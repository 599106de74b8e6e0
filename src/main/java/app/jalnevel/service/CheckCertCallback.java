package app.jalnevel.service;

import com.byzk.cloudsignsdk.common.ResultEnum;
import com.byzk.cloudsignsdk.vo.ResultVO;
import com.google.gson.Gson;

import app.jalnevel.callback.ResultCallback;
import app.jalnevel.model.CertCheckResponse;
import app.common.Logger2;
import r.F;

/**
 * 检查证书回调
 */
public class CheckCertCallback implements r.d_2<CertCheckResponse> {

    public final ResultCallback callback;

    public CheckCertCallback(JalneVelService signService, ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void a(@p.e.a.d_2 r.b_2<CertCheckResponse> call, @p.e.a.d_2 Throwable throwable) {
        // Transport failure: the cause's message is logged and the network-error code reported.
        Logger2.log("[JalneVelService.checkCert2Net]", ResultEnum.CHECK_CERT_NETWORK_ERROR.getMsg() + ":" + throwable.getMessage());
        callback.onFailure(ResultEnum.CHECK_CERT_NETWORK_ERROR.getCode());
    }

    @Override
    public void a(@p.e.a.d_2 r.b_2<CertCheckResponse> call, @p.e.a.d_2 F<CertCheckResponse> response) {
        if (response.isSuccessful()) {
            // The body is re-serialized and parsed again to obtain a CertCheckResponse.
            CertCheckResponse certCheckResponse = new Gson().fromJson(new Gson().toJson(response.body()), CertCheckResponse.class);
            // Only business code 20000 counts as success; any other code still completes, with
            // "-1", not onFailure.
            if (certCheckResponse.getCode().intValue() == 20000) {
                callback.onComplete(new ResultVO(ResultEnum.SUCCESS.getCode()));
            } else {
                callback.onComplete(new ResultVO("-1"));
            }
        } else {
            // Any non-2xx HTTP status is reported with the bad-gateway code.
            Logger2.log("[JalneVelService.checkCert2Net]", ResultEnum.CHECK_CERT_BAD_GATEWAY.getMsg() + ":" + response.bDa().toString());
            callback.onFailure(ResultEnum.CHECK_CERT_BAD_GATEWAY.getCode());
        }
    }
}
