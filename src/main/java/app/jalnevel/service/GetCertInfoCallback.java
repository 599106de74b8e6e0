/*
 * Retrofit callback for the certificate-info request. Transport failures and non-2xx responses
 * become error codes, and a 2xx body is handled by its errCode. The three token-expiry codes
 * request a new token through the same JalneVelService, passing this callback to
 * CertRetryListener, and stop without reporting anything. "0X01000000" returns the CEb part of the
 * body as JSON, and any other code is reported with errCode appended. The constructor keeps all
 * request values so the token request can be built from them.
 */
package app.jalnevel.service;

import com.alibaba.fastjson.JSON;
import com.byzk.cloudsignsdk.common.ResultEnum;
import com.byzk.cloudsignsdk.vo.ResultVO;
import com.google.gson.Gson;

import app.ui.Logger2;
import app.network.SdkUtils;
import sdk.callback.ResultCallback;
import sdk.model.CertInfoResponse;
import retrofit2.Response;

/**
 * 查询证书 网络请求回调
 */
public class GetCertInfoCallback implements retrofit2.Callback<CertInfoResponse> {

    /**
     * In this class it is used only for the token refresh.
     */
    public final JalneVelService certFetcher;
    public final String certType;
    public final String userNumber;
    public final String idNumber;
    public final String pin;
    public final String symmetricKey;
    public final ResultCallback resultCallback;

    public GetCertInfoCallback(JalneVelService jalneVelService, String certType, String userNumber, String idNumber,
                               String pin, String symmetricKey, ResultCallback resultCallback) {
        this.certFetcher = jalneVelService;
        this.certType = certType;
        this.userNumber = userNumber;
        this.idNumber = idNumber;
        this.pin = pin;
        // Besides the retry, symmetricKey is used here only to digest
        // pin before getToken.
        this.symmetricKey = symmetricKey;
        this.resultCallback = resultCallback;
    }

    //网络请求失败回调
    @Override
    public void onFailure(@org.jetbrains.annotations.NotNull retrofit2.Call<CertInfoResponse> call, @org.jetbrains.annotations.NotNull Throwable t) {
        // The throwable is only logged. The caller receives the fixed network error code.
        Logger2.log("[JalneVelService.getCertInfo]", ResultEnum.GET_CERT_INFO_NETWORK_ERROR.getMsg() + ":" + t.getMessage());
        resultCallback.onFailure(ResultEnum.GET_CERT_INFO_NETWORK_ERROR.getCode());
    }

    //结果处理
    @Override
    public void onResponse(@org.jetbrains.annotations.NotNull retrofit2.Call<CertInfoResponse> call, @org.jetbrains.annotations.NotNull Response<CertInfoResponse> response) {
        //网络请求成功
        if (response.isSuccessful()) {
            //序列化
            CertInfoResponse certInfoResponse = JSON.parseObject(new Gson().toJson(response.body()), CertInfoResponse.class);
            //结果
            String errCode = certInfoResponse.errCode;
            //判断token是否过期
            if (errCode.equals("20018") || errCode.equals("20020") || errCode.equals("20021")) {
                //token过期重新获取
                certFetcher.getToken(certType, userNumber, idNumber, SdkUtils.digestAndEncode(pin, symmetricKey), new CertRetryListener(this));
                // Returning here means resultCallback hears nothing from this response. Any later
                // outcome comes through the retry chain.
                return;
            }


            // Success is reported with the literal "0" as its code and only the CEb field as data,
            // not the whole response.
            if (errCode.equals("0X01000000")) {
                //业务处理成功
                resultCallback.onComplete(new ResultVO("0", JSON.toJSONString(certInfoResponse.CEb)));
            } else {
                Logger2.log("[JalneVelService.getCertInfo]", ResultEnum.GET_CERT_INFO_SERVICE_API_GET_CERT_INFO_ERROR.getMsg() + ":" + certInfoResponse.msg);
                resultCallback.onFailure(ResultEnum.GET_CERT_INFO_SERVICE_API_GET_CERT_INFO_ERROR.getCode() + certInfoResponse.errCode);
            }
        } else {
            // For non-2xx replies the raw response, not the body, is logged.
            Logger2.log("[JalneVelService.getCertInfo]", ResultEnum.GET_CERT_INFO_BAD_GATEWAY.getMsg() + ":" + response.raw().toString());
            resultCallback.onFailure(ResultEnum.GET_CERT_INFO_BAD_GATEWAY.getCode());
        }
    }
}
