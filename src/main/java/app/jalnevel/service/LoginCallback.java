/*
 * Handles the Retrofit reply to login. A network failure or a non-2xx reply becomes a fixed error
 * code, and a 2xx reply is checked for the token errors 20018, 20020 and 20021. Those codes fetch
 * a new token through JalneVelService.getToken with a LoginRetryCallback, which repeats login with
 * the saved fields. Any other body is passed on as JSON with a SUCCESS code, and the fields keep
 * everything the repeat needs.
 */
package app.jalnevel.service;

import com.alibaba.fastjson.JSON;
import com.byzk.cloudsignsdk.common.ResultEnum;
import com.byzk.cloudsignsdk.vo.ResultVO;
import com.google.gson.Gson;

import app.ui.Logger2;
import sdk.model.CertInfoResponse;
import sdk.callback.ResultCallback;
import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

public class LoginCallback implements Callback<CertInfoResponse> {

    public final JalneVelService client;
    public final String certType;
    public final String userNumber;
    public final String idNumber;
    public final String pin;
    public final String symmetricKey;
    public final ResultCallback callback;

    public LoginCallback(JalneVelService client,
                         String certType,
                         String userNumber,
                         String idNumber,
                         String pin,
                         String symmetricKey,
                         ResultCallback callback) {
        this.client = client;
        this.certType = certType;
        this.userNumber = userNumber;
        this.idNumber = idNumber;
        this.pin = pin;
        this.symmetricKey = symmetricKey;
        this.callback = callback;
    }

    @Override
    public void onFailure(@org.jetbrains.annotations.NotNull Call<CertInfoResponse> call, @org.jetbrains.annotations.NotNull Throwable t) {
        Logger2.log("[JalneVelService.loginApp2Net]", ResultEnum.APPLY_CERT_NETWORK_ERROR_LOGIN.getMsg() + ":" + t.getMessage());
        this.callback.onFailure(ResultEnum.APPLY_CERT_NETWORK_ERROR_LOGIN.getCode());
    }

    @Override
    public void onResponse(@org.jetbrains.annotations.NotNull Call<CertInfoResponse> call, @org.jetbrains.annotations.NotNull Response<CertInfoResponse> response) {
        if (response.isSuccessful()) {
            Gson gson = new Gson();
            // The body is written to JSON with Gson and read back with fastjson to reach errCode,
            // which must be non-null for the checks below.
            CertInfoResponse result = JSON.parseObject(
                gson.toJson(response.body()), CertInfoResponse.class);
            // 遇到以下错误码时先获取令牌再重新登录
            String errCode = result.errCode;
            if (errCode.equals("20018") || errCode.equals("20020") || errCode.equals("20021")) {
                this.client.getToken(this.certType, this.userNumber, this.idNumber, this.pin, new LoginRetryCallback(this));
                return;
            }
            // Every other errCode, nonzero ones included, is reported as SUCCESS with the raw body
            // JSON, so checking it is left to the caller.
            this.callback.onComplete(new ResultVO(ResultEnum.SUCCESS.getCode(), gson.toJson(response.body())));
        } else {
            Logger2.log("[JalneVelService.loginApp2Net]", ResultEnum.APPLY_CERT_BAD_GATEWAY_LOGIN.getMsg() + ":" + response.raw().toString());
            this.callback.onFailure(ResultEnum.APPLY_CERT_BAD_GATEWAY_LOGIN.getCode());
        }
    }
}
