/*
 * Processes the token endpoint reply. On success it stores the token and a count read from a
 * response header into AppConfig before telling the listener. Success needs both a body code of
 * 20000 and a non-empty header. Each failure path logs and reports its own ResultEnum code.
 */
package app.jalnevel.service;

import com.byzk.cloudsignsdk.common.ResultEnum;
import com.byzk.cloudsignsdk.vo.ResultVO;
import com.google.gson.Gson;

import org.jetbrains.annotations.NotNull;

import app.common.AppConfig;
import app.ui.Logger2;
import cn.hutool.core.util.StrUtil;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import sdk.callback.ResultCallback;
import sdk.model.CertCheckResponse;

public class GetTokenCallback implements Callback<CertCheckResponse> {
  public final ResultCallback listener;

  public GetTokenCallback(JalneVelService api, ResultCallback listener) {
    this.listener = listener;
  }

  @Override
  public void onFailure(
      @NotNull Call<CertCheckResponse> call, @NotNull Throwable t) {
    Logger2.error(
        "[JalneVelService.getToken]", ResultEnum.GET_TOKEN_NETWORK_ERROR.getMsg() + ":" + t.getMessage());
    listener.onFailure(ResultEnum.GET_TOKEN_NETWORK_ERROR.getCode());
  }

  @Override
  public void onResponse(
          @NotNull Call<CertCheckResponse> call, @NotNull Response<CertCheckResponse> response) {
    if (response.isSuccessful()) {
      Gson gson = new Gson();
      String json = gson.toJson(response.body());
      CertCheckResponse result = gson.fromJson(json, CertCheckResponse.class);
      if (result.getCode() == 20000) {
        // The header name is built from the configured appId, so with appId "demo" the header read
        // is "demo_certNumber".
        String keySize = response.headers().get(AppConfig.get("appId") + "_certNumber");
        if (!StrUtil.isEmpty(keySize)) {
          // keySize and token are both stored before onComplete, so code run from the listener
          // reads the new values; the header text must parse as a decimal int.
          AppConfig.put("keySize", Integer.parseInt(keySize));
          AppConfig.put("token", result.getData());
          listener.onComplete(new ResultVO(ResultEnum.SUCCESS.getCode()));
        } else {
          Logger2.error(
              "[JalneVelService.getToken]",
              ResultEnum.GET_TOKEN_HEADER_EMPTY.getMsg() + ":" + response.raw().toString());
          listener.onFailure(ResultEnum.GET_TOKEN_HEADER_EMPTY.getCode());
        }
      } else {
        Logger2.error(
            "[JalneVelService.getToken]",
            ResultEnum.GET_TOKEN_SERVER_API_ERROR.getMsg() + ":" + result.getMessage());
        // A body code other than 20000, for example 20018, is reported as the server-error code
        // with that number appended as text.
        listener.onFailure(ResultEnum.GET_TOKEN_SERVER_API_ERROR.getCode() + result.getCode());
      }
    } else {
      Logger2.error(
          "[JalneVelService.getToken]",
          ResultEnum.GET_TOKEN_BAD_GATEWAY.getMsg() + ":" + response.raw().toString());
      listener.onFailure(ResultEnum.GET_TOKEN_BAD_GATEWAY.getCode());
    }
  }
}
