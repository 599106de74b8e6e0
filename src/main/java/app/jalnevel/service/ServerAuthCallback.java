/*
 * Handles the Retrofit reply to getServerAuth. Network errors and non-2xx replies map to fixed
 * failure codes; for a 2xx reply the body code decides. Codes 20018, 20020 and 20021 fetch a new
 * token, and a ServerAuthRetryCallback then repeats the request with the stored clientAuthCode and
 * random. Code 0 succeeds, and any other code fails; the fields hold all that the repeat needs.
 */
package app.jalnevel.service;

import com.byzk.cloudsignsdk.common.ResultEnum;
import com.byzk.cloudsignsdk.vo.ResultVO;
import com.google.gson.Gson;

import app.ui.Logger2;
import sdk.model.CertCheckResponse;
import sdk.callback.ResultCallback;
import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

public class ServerAuthCallback implements Callback<CertCheckResponse> {

    public final JalneVelService client;
    public final String certType;
    public final String userNumber;
    public final String idNumber;
    public final String pin;
    public final String key;
    public final String clientAuthCode;
    public final String random;
    public final ResultCallback callback;

    public ServerAuthCallback(JalneVelService client,
         String certType,
         String userNumber,
         String idNumber,
         String pin,
         String key,
         String clientAuthCode,
         String random,
         ResultCallback callback) {
        this.client = client;
        this.certType = certType;
        this.userNumber = userNumber;
        this.idNumber = idNumber;
        this.pin = pin;
        this.key = key;
        this.clientAuthCode = clientAuthCode;
        this.random = random;
        this.callback = callback;
    }

    @Override
    public void onFailure(@org.jetbrains.annotations.NotNull Call<CertCheckResponse> call, @org.jetbrains.annotations.NotNull Throwable t) {
        Logger2.log("[JalneVelService.getServerAuth]", ResultEnum.RESOLVING_SCAN_SERVER_AUTH_NETWORK_ERROR_V1.getMsg() + ":" + t.getMessage());
        this.callback.onFailure(ResultEnum.RESOLVING_SCAN_SERVER_AUTH_NETWORK_ERROR_V1.getCode());
    }

    @Override
    public void onResponse(@org.jetbrains.annotations.NotNull Call<CertCheckResponse> call, @org.jetbrains.annotations.NotNull Response<CertCheckResponse> response) {
        if (response.isSuccessful()) {
            Gson gson = new Gson();
            // The body is serialized and parsed back with Gson before its code is read.
            CertCheckResponse result = gson.fromJson(
                gson.toJson(response.body()), CertCheckResponse.class);
            int code = result.getCode();
            // 遇到以下错误码时先获取令牌再重新请求
            if(code == 20018 || code == 20020 || code == 20021) {
                this.client.getToken(this.certType, this.userNumber, this.idNumber, this.pin, new ServerAuthRetryCallback(this));
                return;
            }
            if (code == 0) {
                // Success carries status 0 and the key given to this callback, not a
                // value taken from the reply.
                this.callback.onComplete(new ResultVO(ResultEnum.SUCCESS.getCode(), 0, key));
            } else {
                Logger2.log("[JalneVelService.getServerAuth]",
                    ResultEnum.RESOLVING_SCAN_SERVER_API_SERVER_AUTH_ERROR.getMsg() + ":" + result.getMessage());
                // The failure text is the enum code with the server's numeric code appended; for
                // example, server code 30001 adds "30001" after the enum code.
                this.callback.onFailure(ResultEnum.RESOLVING_SCAN_SERVER_API_SERVER_AUTH_ERROR.getCode() + result.getCode());
            }
        } else {
            // A non-2xx reply logs the raw response and fails with the bad-gateway code, without
            // reading the body.
            Logger2.log("[JalneVelService.getServerAuth]", ResultEnum.RESOLVING_SCAN_SERVER_AUTH_BAD_GATEWAY_V1.getMsg() + ":" + response.raw().toString());
            this.callback.onFailure(ResultEnum.RESOLVING_SCAN_SERVER_AUTH_BAD_GATEWAY_V1.getCode());
        }
    }
}
