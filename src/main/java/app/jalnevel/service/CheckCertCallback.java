/*
 * Maps the asynchronous result of the certificate-existence call from JalneVelService.checkCert
 * onto the caller's ResultCallback. A transport failure or a non-2xx HTTP reply is logged and
 * reported through onFailure with a fixed ResultEnum code. A 2xx reply always goes to onComplete,
 * so a negative answer from the server is not treated as a failure.
 */
package app.jalnevel.service;

import com.byzk.cloudsignsdk.common.ResultEnum;
import com.byzk.cloudsignsdk.vo.ResultVO;
import com.google.gson.Gson;

import sdk.callback.ResultCallback;
import sdk.model.CertCheckResponse;
import app.ui.Logger2;
import retrofit2.Response;

/**
 * 检查证书回调
 */
public class CheckCertCallback implements retrofit2.Callback<CertCheckResponse> {

    public final ResultCallback callback;

    public CheckCertCallback(JalneVelService signService, ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(@org.jetbrains.annotations.NotNull retrofit2.Call<CertCheckResponse> call, @org.jetbrains.annotations.NotNull Throwable throwable) {
        Logger2.log("[JalneVelService.checkCert2Net]", ResultEnum.CHECK_CERT_NETWORK_ERROR.getMsg() + ":" + throwable.getMessage());
        callback.onFailure(ResultEnum.CHECK_CERT_NETWORK_ERROR.getCode());
    }

    @Override
    public void onResponse(@org.jetbrains.annotations.NotNull retrofit2.Call<CertCheckResponse> call, @org.jetbrains.annotations.NotNull Response<CertCheckResponse> response) {
        if (response.isSuccessful()) {
            // The body is serialized and parsed back with Gson, which yields a CertCheckResponse
            // rebuilt from its JSON form.
            CertCheckResponse certCheckResponse = new Gson().fromJson(new Gson().toJson(response.body()), CertCheckResponse.class);
            // Only a body code of 20000 gives a ResultVO with the SUCCESS code; any other code,
            // for example 20001, gives ResultVO("-1").
            if (certCheckResponse.getCode().intValue() == 20000) {
                callback.onComplete(new ResultVO(ResultEnum.SUCCESS.getCode()));
            } else {
                callback.onComplete(new ResultVO("-1"));
            }
        } else {
            Logger2.log("[JalneVelService.checkCert2Net]", ResultEnum.CHECK_CERT_BAD_GATEWAY.getMsg() + ":" + response.raw().toString());
            callback.onFailure(ResultEnum.CHECK_CERT_BAD_GATEWAY.getCode());
        }
    }
}
