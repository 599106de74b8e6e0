/*
 * Handles the reply to a certificate download. The Gson-serialised body is parsed with fastjson
 * into CertInfoResponse, and its errCode picks the branch. Three codes request a token, after
 * which DownloadCertRetryListener reissues downloadCert. "0X01000000" writes the body through
 * AuthClient.getInstance() and reports the certificate. Other codes become a service error. No
 * AuthClient is initialised or opened here; the write goes to whatever instance getInstance
 * returns.
 */
package app.jalnevel.service;

import com.alibaba.fastjson.JSON;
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
import sdk.model.CertInfoResponse;

public class DownloadCertCallback implements Callback<CertInfoResponse> {
  public final JalneVelService api;
  public final String userNumber;
  public final String certType;
  public final String idNumber;
  public final String symmetricKey;
  public final String pin;
  public final ResultCallback listener;

  public DownloadCertCallback(
      JalneVelService api,
      String certType,
      String userNumber,
      String idNumber,
      String pin,
      String symmetricKey,
      ResultCallback listener) {
    this.api = api;
    this.certType = certType;
    this.userNumber = userNumber;
    this.idNumber = idNumber;
    this.pin = pin;
    this.symmetricKey = symmetricKey;
    this.listener = listener;
  }

  @Override
  public void onFailure(@NotNull Call<CertInfoResponse> call, @NotNull Throwable t) {
    Logger2.error(
        "[JalneVelService.downloadCert]",
        ResultEnum.DOWNLOAD_CERT_NETWORK_ERROR.getMsg() + ":" + t.getMessage());
    listener.onFailure(ResultEnum.DOWNLOAD_CERT_NETWORK_ERROR.getCode());
  }

  @Override
  public void onResponse(
      @NotNull Call<CertInfoResponse> call, @NotNull Response<CertInfoResponse> response) {
    if (response.isSuccessful()) {
      Gson gson = new Gson();
      // This text is what gets written to the device; the next line serialises the body again for
      // parsing.
      String json = gson.toJson(response.body());
      CertInfoResponse result = JSON.parseObject(gson.toJson(response.body()), CertInfoResponse.class);
      String code = result.errCode;
      if (code.equals("20018") || code.equals("20020") || code.equals("20021")) {
        // The token credential is the pin digested together with symmetricKey, matching the
        // issuance flow.
        api.getToken(certType, userNumber, idNumber, SdkUtils.digestAndEncode(pin, symmetricKey), new DownloadCertRetryListener(this));
      } else if (code.equals("0X01000000")) {
        try {
          AuthClient.getInstance().writeCert(2, json);
        } catch (AuthException e) {
          Logger2.error(
              "[JalneVelService.downloadCert]",
              ResultEnum.DOWNLOAD_CERT_CRYPT_API_WRITE_CERT_ERROR.getMsg()
                  + ":"
                  + e.getMessage());
          // The AuthException code is appended to the write-error code, and returning here
          // prevents the success callback below from also running.
          listener.onFailure(ResultEnum.DOWNLOAD_CERT_CRYPT_API_WRITE_CERT_ERROR.getCode() + e.getCode());
          return;
        }
        // Success carries the certificate from result.info.cert, not the full JSON that was
        // written.
        listener.onComplete(new ResultVO(ResultEnum.SUCCESS.getCode(), result.info.cert));
      } else {
        Logger2.error(
            "[JalneVelService.downloadCert]",
            ResultEnum.DOWNLOAD_CERT_SERVICE_API_DOWNLOAD_CERT_ERROR.getMsg() + ":" + result.msg);
        // As in the other callbacks, the server errCode is concatenated as text onto the enum
        // code.
        listener.onFailure(ResultEnum.DOWNLOAD_CERT_SERVICE_API_DOWNLOAD_CERT_ERROR.getCode() + result.errCode);
      }
    } else {
      Logger2.error(
          "[JalneVelService.downloadCert]",
          ResultEnum.DOWNLOAD_CERT_BAD_GATEWAY.getMsg() + ":" + response.raw().toString());
      listener.onFailure(ResultEnum.DOWNLOAD_CERT_BAD_GATEWAY.getCode());
    }
  }
}
