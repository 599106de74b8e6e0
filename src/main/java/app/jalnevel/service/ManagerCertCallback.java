/*
 * Handles the reply to a certificate management request of the given type. Data.result of the
 * Gson-parsed CertRequestWrapper is checked only for the three codes that trigger a token refresh,
 * after which ManagerCertRetryListener calls manageCert again. Every other result, including
 * server errors, is passed to the listener as success with the raw JSON. Network failures and
 * non-2xx replies reuse the issuance error codes.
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
import sdk.model.CertRequestWrapper;

public class ManagerCertCallback implements Callback<Object> {
  public final JalneVelService api;
  public final String userNumber;
  public final String certType;
  public final String idNumber;
  public final String symmetricKey;
  public final String pin;
  /**
   * The management type, kept so the retry can pass it back to manageCert.
   */
  public final String type;
  public final ResultCallback listener;

  public ManagerCertCallback(
      JalneVelService api,
      String certType,
      String userNumber,
      String idNumber,
      String pin,
      String symmetricKey,
      String type,
      ResultCallback listener) {
    this.api = api;
    this.certType = certType;
    this.userNumber = userNumber;
    this.idNumber = idNumber;
    this.pin = pin;
    this.symmetricKey = symmetricKey;
    this.type = type;
    this.listener = listener;
  }

  @Override
  public void onFailure(@NotNull Call<Object> call, @NotNull Throwable t) {
    Logger2.error(
        "[JalneVelService.managerCert2Http]",
        ResultEnum.APPLY_CERT_NETWORK_ERROR_APPLY_CERT.getMsg() + ":" + t.getMessage());
    listener.onFailure(ResultEnum.APPLY_CERT_NETWORK_ERROR_APPLY_CERT.getCode());
  }

  @Override
  public void onResponse(@NotNull Call<Object> call, @NotNull Response<Object> response) {
    if (response.isSuccessful()) {
      Gson gson = new Gson();
      String json = gson.toJson(response.body());
      CertRequestWrapper wrapper = gson.fromJson(json, CertRequestWrapper.class);
      String code = wrapper.Data.result;
      if (code.equals("20018") || code.equals("20020") || code.equals("20021")) {
        // The token credential is pin digested with symmetricKey, as in issuance.
        api.getToken(certType, userNumber, idNumber, SdkUtils.digestAndEncode(pin, symmetricKey), new ManagerCertRetryListener(this));
      } else {
        // No result code is interpreted here, so the caller must read Data.result from the JSON
        // string itself to tell success from failure.
        listener.onComplete(new ResultVO("0", json));
      }
    } else {
      Logger2.error(
          "[JalneVelService.managerCert2Http]",
          ResultEnum.APPLY_CERT_BAD_GATEWAY_APPLY_CERT.getMsg() + ":" + response.raw().toString());
      listener.onFailure(ResultEnum.APPLY_CERT_BAD_GATEWAY_APPLY_CERT.getCode());
    }
  }
}
