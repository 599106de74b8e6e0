/*
 * Turns the reply to a password change request into one ResultCallback outcome. The body is
 * re-serialised with Gson and parsed with fastjson into CertInfoResponse, and errCode selects the
 * branch. Three codes request a token whose ChangePwdRetryListener repeats changePassword.
 * "0X01000000" is reported as success with no payload. Other codes become a service error. Unlike
 * the certificate callbacks, nothing is written to a device here.
 */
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

public class ChangePwdCallback implements Callback<CertInfoResponse> {
  public final JalneVelService api;
  public final String userNumber;
  public final String certType;
  public final String idNumber;
  public final String symmetricKey;
  /**
   * Stored as given and passed both to the token request and to changePassword on retry.
   */
  public final String pwd;
  public final String pin;
  public final ResultCallback listener;

  public ChangePwdCallback(
      JalneVelService api,
      String certType,
      String userNumber,
      String idNumber,
      String pwd,
      String symmetricKey,
      String pin,
      ResultCallback listener) {
    this.api = api;
    this.certType = certType;
    this.userNumber = userNumber;
    this.idNumber = idNumber;
    this.pwd = pwd;
    this.symmetricKey = symmetricKey;
    this.pin = pin;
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
      CertInfoResponse result = JSON.parseObject(json, CertInfoResponse.class);
      String code = result.errCode;
      if (code.equals("20018") || code.equals("20020") || code.equals("20021")) {
        // The token request receives pwd unchanged, not digested with symmetricKey as the issuance
        // and download callbacks do.
        api.getToken(certType, userNumber, idNumber, pwd, new ChangePwdRetryListener(this));
      } else if (code.equals("0X01000000")) {
        listener.onComplete(new ResultVO(ResultEnum.SUCCESS.getCode()));
      } else {
        Logger2.error(
            "[JalneVelService.changePwd2Net]",
            ResultEnum.CHANGE_PIN_SERVICE_API_CHANGE_PWD_ERROR.getMsg() + ":" + result.msg);
        // The server errCode is appended as text, so errCode "30001" produces the change-password
        // error code followed by "30001".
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
