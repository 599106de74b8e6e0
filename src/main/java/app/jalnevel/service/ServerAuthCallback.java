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

/**
 * Handles the server-auth reply. Code 0 succeeds, codes 20018, 20020 and 20021 refresh the token
 * and retry, and any other code fails. Network errors and non-success HTTP status map to their own
 * codes.
 */
public class ServerAuthCallback implements Callback<CertCheckResponse> {

    public final JalneVelService client;
    public final String account;
    public final String appId;
    public final String secret;
    public final String deviceCode;
    public final String sessionToken;
    public final String token;
    public final String nonce;
    public final ResultCallback callback;

    public ServerAuthCallback(JalneVelService client,
         String account,
         String appId,
         String secret,
         String deviceCode,
         String sessionToken,
         String token,
         String nonce,
         ResultCallback callback) {
        this.client = client;
        this.account = account;
        this.appId = appId;
        this.secret = secret;
        this.deviceCode = deviceCode;
        this.sessionToken = sessionToken;
        this.token = token;
        this.nonce = nonce;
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
            // The body is converted to CertCheckResponse by a Gson round trip.
            CertCheckResponse result = gson.fromJson(
                gson.toJson(response.body()), CertCheckResponse.class);
            int code = result.getCode();
            // 遇到以下错误码时先获取令牌再重新请求
            if(code == 20018 || code == 20020 || code == 20021) {
                this.client.getToken(this.account, this.appId, this.secret, this.deviceCode, new ServerAuthRetryCallback(this));
                return;
            }
            if (code == 0) {
                // Success carries status 0 and the sessionToken given to this callback, not a
                // value taken from the reply.
                this.callback.onComplete(new ResultVO(ResultEnum.SUCCESS.getCode(), 0, sessionToken));
            } else {
                Logger2.log("[JalneVelService.getServerAuth]",
                    ResultEnum.RESOLVING_SCAN_SERVER_API_SERVER_AUTH_ERROR.getMsg() + ":" + result.getMessage());
                // The server code is appended as text to the enum code. Example: server code 5
                // gives the enum code followed by "5".
                this.callback.onFailure(ResultEnum.RESOLVING_SCAN_SERVER_API_SERVER_AUTH_ERROR.getCode() + result.getCode());
            }
        } else {
            Logger2.log("[JalneVelService.getServerAuth]", ResultEnum.RESOLVING_SCAN_SERVER_AUTH_BAD_GATEWAY_V1.getMsg() + ":" + response.raw().toString());
            this.callback.onFailure(ResultEnum.RESOLVING_SCAN_SERVER_AUTH_BAD_GATEWAY_V1.getCode());
        }
    }
}
