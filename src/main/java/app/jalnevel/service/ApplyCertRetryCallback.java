/*
 * Interprets the reply to an issuance request that carries a separate login password alongside the
 * user PIN. Data.result of the Gson-parsed CertRequestWrapper chooses the branch. Three codes
 * fetch a fresh token. "0X01000000" sets up AuthClient, opens the device and writes the
 * certificate. Other codes become a service error carrying the server's result. Network failures
 * and non-2xx replies report fixed ResultEnum codes without a suffix.
 */
package app.jalnevel.service;

import com.byzk.cloudsignsdk.common.ResultEnum;
import com.byzk.cloudsignsdk.vo.ResultVO;
import com.google.gson.Gson;

import org.jetbrains.annotations.NotNull;

import app.ui.Logger2;
import app.network.SdkUtils;
import isc.auth.client.AuthException;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import sdk.callback.ResultCallback;
import sdk.model.CertRequestWrapper;

// 签发证书回调接口
public class ApplyCertRetryCallback implements Callback<Object> {
  /**
   * This follows the same flow as ApplyCertCallback but also keeps loginPwd. Its retry goes
   * through applyCertWithExtra.
   */
  public final JalneVelService api;
  public final ResultCallback listener;
  public final String userNumber;
  public final String certType;
  public final String idNumber;
  public final String symmetricKey;
  public final String loginPwd;
  public final String userPin;
  public final String section;

  /**
   * The parameter order differs from applyCertWithExtra's order, which puts userPin before
   * loginPwd, so callers must match arguments by name.
   */
  public ApplyCertRetryCallback(
      JalneVelService api,
      String certType,
      String userNumber,
      String idNumber,
      String loginPwd,
      String symmetricKey,
      String userPin,
      String section,
      ResultCallback listener) {
    this.api = api;
    this.certType = certType;
    this.userNumber = userNumber;
    this.idNumber = idNumber;
    this.loginPwd = loginPwd;
    this.symmetricKey = symmetricKey;
    this.userPin = userPin;
    this.section = section;
    this.listener = listener;
  }

  @Override
  public void onFailure(@NotNull Call<Object> call, @NotNull Throwable t) {
    Logger2.error(
        "[JalneVelService.applyCert2Http]",
        ResultEnum.APPLY_CERT_NETWORK_ERROR_APPLY_CERT.getMsg() + ":" + t.getMessage());
    listener.onFailure(ResultEnum.APPLY_CERT_NETWORK_ERROR_APPLY_CERT.getCode());
  }

  @Override
  public void onResponse(@NotNull Call<Object> call, @NotNull Response<Object> response) {
    if (response.isSuccessful()) {
      Gson gson = new Gson();
      // Serialising the already-decoded body back to text gives both the typed wrapper below and
      // the exact string handed to writeCert.
      String json = gson.toJson(response.body());
      CertRequestWrapper wrapper = gson.fromJson(json, CertRequestWrapper.class);
      String code = wrapper.Data.result;
      if (code.equals("20018") || code.equals("20020") || code.equals("20021")) {
        // The loginPwd is digested together with symmetricKey for the token request. If that
        // succeeds, ApplyCertRetryListener sends the request again.
        api.getToken(
            certType, userNumber, idNumber, SdkUtils.digestAndEncode(loginPwd, symmetricKey), new ApplyCertRetryListener(this));
      } else if (code.equals("0X01000000")) {
        // The static instance is cleared, then init gets symmetricKey, userPin and section. The
        // loginPwd is not passed to init here.
        AuthClient.instance = null;
        AuthClient authClient = AuthClient.init(symmetricKey, userPin, section);
        int ret = authClient.openDevice();
        // Only a zero return from openDevice leads to writing the certificate; any other value is
        // appended as text to the open-device error code.
        if (ret == 0) {
          try {
            AuthClient.getInstance().writeCert(2, json);
          } catch (AuthException e) {
            Logger2.error(
                "[JalneVelService.applyCert2Http]",
                ResultEnum.APPLY_CERT_CRYPT_API_WRITE_CERT_ERROR.getMsg()
                    + ":"
                    + e.getMessage());
            // The AuthException code is concatenated after the enum code, and the return keeps
            // onComplete from also firing after this failure.
            listener.onFailure(ResultEnum.APPLY_CERT_CRYPT_API_WRITE_CERT_ERROR.getCode() + e.getCode());
            return;
          }
          // Success reports "0" with the certificate string from Data.certInfo.cert rather than
          // the whole JSON body.
          listener.onComplete(new ResultVO("0", wrapper.Data.certInfo.cert));
        } else {
          listener.onFailure(ResultEnum.APPLY_CERT_CRYPT_API_OPEN_DEVICE_ERROR.getCode() + ret);
        }
      } else {
        Logger2.error(
            "[JalneVelService.applyCert2Http]",
            ResultEnum.APPLY_CERT_SERVICE_API_APPLY_CERT_ERROR.getMsg() + ":" + wrapper.Data.msg);
        // The server's own result string is appended, so a reply with result "30001" reports the
        // service-error code followed by "30001".
        listener.onFailure(ResultEnum.APPLY_CERT_SERVICE_API_APPLY_CERT_ERROR.getCode() + wrapper.Data.result);
      }
    } else {
      Logger2.error(
          "[JalneVelService.applyCert2Http]",
          ResultEnum.APPLY_CERT_BAD_GATEWAY_APPLY_CERT.getMsg() + ":" + response.raw().toString());
      listener.onFailure(ResultEnum.APPLY_CERT_BAD_GATEWAY_APPLY_CERT.getCode());
    }
  }
}
