/*
 * Handles the reply to a signature submission. The Gson-parsed CertCheckResponse code drives a
 * switch: three codes start a token refresh with SignRetryCallback, 20000 reports success, and any
 * other code is logged and reported with the code appended. Transport errors and non-2xx replies
 * map to fixed ResultEnum codes.
 */
package app.jalnevel.service;

import com.byzk.cloudsignsdk.common.ResultEnum;
import com.byzk.cloudsignsdk.vo.ResultVO;
import com.google.gson.Gson;

import org.jetbrains.annotations.NotNull;

import app.ui.Logger2;
import app.network.SdkUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import sdk.callback.ResultCallback;
import sdk.model.CertCheckResponse;

// 签名回调接口
public class SendAutographCallback implements Callback<CertCheckResponse> {
  public final String idNumber;
  public final String signature;
  public final String loginId;
  public final String userNumber;
  public final String certType;
  public final String pin;
  public final String key;
  public final ResultCallback listener;
  public final JalneVelService api;

  /**
   * Constructor parameters are stored unchanged; callers must follow this order, pin then loginId,
   * key and signature.
   */
  public SendAutographCallback(
      JalneVelService api,
      String certType,
      String userNumber,
      String idNumber,
      String pin,
      String loginId,
      String key,
      String signature,
      ResultCallback listener) {
    this.api = api;
    this.certType = certType;
    this.userNumber = userNumber;
    this.idNumber = idNumber;
    this.pin = pin;
    this.loginId = loginId;
    this.key = key;
    this.signature = signature;
    this.listener = listener;
  }

  @Override
  public void onFailure(@NotNull Call<CertCheckResponse> call, @NotNull Throwable t) {
    Logger2.error(
        "[JalneVelService.sendAutograph]",
        ResultEnum.RESOLVING_SCAN_SET_VALUE_NETWORK_ERROR_V1.getMsg() + ":" + t.getMessage());
    // Network failures report a fixed code; the throwable's message is logged but not passed to
    // the listener.
    listener.onFailure(ResultEnum.RESOLVING_SCAN_SET_VALUE_NETWORK_ERROR_V1.getCode());
  }

  @Override
  public void onResponse(
      @NotNull Call<CertCheckResponse> call, @NotNull Response<CertCheckResponse> response) {
    if (response.isSuccessful()) {
      Gson gson = new Gson();
      String json = gson.toJson(response.body());
      CertCheckResponse result = gson.fromJson(json, CertCheckResponse.class);
      // The boxed code is unboxed for the int switch; 20021, for example, shares the token branch
      // with 20020 and 20018.
      int code = result.getCode().intValue();
      switch (code) {
        // These three codes request a new token, with the pin digested together with loginId. If
        // that succeeds, SignRetryCallback sends the signature again.
        case 20020:
        case 20021:
        case 20018:
          api.getToken(
              certType,
              userNumber,
              idNumber,
              SdkUtils.digestAndEncode(pin, loginId),
              new SignRetryCallback(this));
          break;
        case 20000:
          // The payload is the key given at construction, not anything read from the response.
          listener.onComplete(new ResultVO(ResultEnum.SUCCESS.getCode(), 1, key));
          break;
        default:
          Logger2.error(
              "[JalneVelService.sendAutograph]",
              ResultEnum.RESOLVING_SCAN_SERVER_API_SEND_AUTOGRAPH_ERROR.getMsg()
                  + ":"
                  + result.getMessage());
          // The numeric code is concatenated onto the enum code as text, so code 40001 yields the
          // enum code followed by "40001".
          listener.onFailure(
              ResultEnum.RESOLVING_SCAN_SERVER_API_SEND_AUTOGRAPH_ERROR.getCode()
                  + result.getCode());
          break;
      }
    } else {
      Logger2.error(
          "[JalneVelService.sendAutograph]",
          ResultEnum.RESOLVING_SCAN_SET_VALUE_BAD_GATEWAY_V1.getMsg()
              + ":"
              + response.raw().toString());
      // Unlike the server-error branch, a bad-gateway reply carries no suffix, and the raw HTTP
      // response text goes only to the log.
      listener.onFailure(ResultEnum.RESOLVING_SCAN_SET_VALUE_BAD_GATEWAY_V1.getCode());
    }
  }
}
