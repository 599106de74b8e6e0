package app.jalnevel.service;

import com.alibaba.fastjson.JSON;
import com.byzk.cloudsignsdk.common.ResultEnum;
import com.byzk.cloudsignsdk.vo.ResultVO;
import com.google.gson.Gson;

import org.jetbrains.annotations.NotNull;

import app.ui.Logger2;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import sdk.callback.ResultCallback;
import sdk.model.CertInfoResponse;

/**
 * The fields keep the request arguments so that ChangePwdRetryListener can send it again after a
 * token refresh.
 */
public class ChangePwdCallback implements Callback<CertInfoResponse> {
  public final JalneVelService api;
  public final String userId;
  public final String appId;
  public final String certNo;
  public final String devId;
  public final String pin;
  public final String signData;
  public final ResultCallback listener;

  public ChangePwdCallback(
      JalneVelService api,
      String appId,
      String userId,
      String certNo,
      String pin,
      String devId,
      String signData,
      ResultCallback listener) {
    this.api = api;
    this.appId = appId;
    this.userId = userId;
    this.certNo = certNo;
    this.pin = pin;
    this.devId = devId;
    this.signData = signData;
    this.listener = listener;
  }

  @Override
  public void onFailure(@NotNull Call<CertInfoResponse> call, @NotNull Throwable t) {
    Logger2.error(
        "[JalneVelService.changePwd2Net]",
        ResultEnum.CHANGE_PWD_NETWORK_ERROR.getMsg() + ":" + t.getMessage());
    listener.onFailure(ResultEnum.CHANGE_PWD_NETWORK_ERROR.getCode());
  }

  @Override
  public void onResponse(
      @NotNull Call<CertInfoResponse> call, @NotNull Response<CertInfoResponse> response) {
    if (response.isSuccessful()) {
      Gson gson = new Gson();
      String json = gson.toJson(response.body());
      // The body is serialized with Gson and parsed with fastjson. errCode must not be null, or
      // the equals checks below throw.
      CertInfoResponse result = JSON.parseObject(json, CertInfoResponse.class);
      String code = result.errCode;
      if (code.equals("20018") || code.equals("20020") || code.equals("20021")) {
        // Codes 20018, 20020 and 20021 request a token. If that succeeds, the password change is
        // sent again.
        api.getToken(appId, userId, certNo, pin, new ChangePwdRetryListener(this));
      } else if (code.equals("0X01000000")) {
        // Only the exact string "0X01000000" counts as success, because equals is case-sensitive.
        listener.onComplete(new ResultVO(ResultEnum.SUCCESS.getCode()));
      } else {
        Logger2.error(
            "[JalneVelService.changePwd2Net]",
            ResultEnum.CHANGE_PIN_SERVICE_API_CHANGE_PWD_ERROR.getMsg() + ":" + result.msg);
        // errCode is appended as text to the enum code.
        listener.onFailure(
            ResultEnum.CHANGE_PIN_SERVICE_API_CHANGE_PWD_ERROR.getCode() + result.errCode);
      }
    } else {
      Logger2.error(
          "[JalneVelService.changePwd2Net]",
          ResultEnum.CHANGE_PWD_BAD_GATEWAY.getMsg() + ":" + response.raw().toString());
      listener.onFailure(ResultEnum.CHANGE_PWD_BAD_GATEWAY.getCode());
    }
  }
}
