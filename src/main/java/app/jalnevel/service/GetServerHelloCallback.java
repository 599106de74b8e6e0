/*
 * Retrofit callback for the serverHello request, holding every value needed to send that request
 * again. A transport failure or non-2xx response becomes a fixed error code. A 2xx body is copied
 * through Gson into a CertCheckResponse and handled by its integer code. 20018, 20020 and 20021
 * trigger getToken with ServerHelloStepCallback, which repeats getServerHello once the token
 * arrives. 0 passes the data on with the success code, and any other code is logged and appended
 * to the serverHello error code.
 */
package app.jalnevel.service;

import com.byzk.cloudsignsdk.common.ResultEnum;
import com.byzk.cloudsignsdk.vo.ResultVO;
import com.google.gson.Gson;

import app.ui.Logger2;
import sdk.callback.ResultCallback;
import sdk.model.CertCheckResponse;
import retrofit2.Response;

/**
 *  获取serverHello 网络请求回调
 */
public class GetServerHelloCallback implements retrofit2.Callback<CertCheckResponse> {

    public final JalneVelService certService;
    public final String certType;
    public final String userNumber;
    public final String userPin;
    public final String loginPassword;
    public final String key;
    public final String clientHello;
    /**
     * This is the caller's callback. The retry in ServerHelloStepCallback passes this same object
     * on, so the final outcome still reaches the original caller.
     */
    public final ResultCallback resultCallback;

    /**
     * key and clientHello are kept so that ServerHelloStepCallback can send them again for the
     * retry.
     */
    public GetServerHelloCallback(JalneVelService jalneVelService, String certType, String userNumber, String userPin,
                                  String loginPassword, String key, String clientHello, ResultCallback resultCallback) {
        this.certService = jalneVelService;
        this.certType = certType;
        this.userNumber = userNumber;
        this.userPin = userPin;
        this.loginPassword = loginPassword;
        this.key = key;
        this.clientHello = clientHello;
        this.resultCallback = resultCallback;
    }

    //网络请求失败回调
    @Override
    public void onFailure(@org.jetbrains.annotations.NotNull retrofit2.Call<CertCheckResponse> call, @org.jetbrains.annotations.NotNull Throwable t) {
        // Only the throwable's message is logged. It is not passed to the caller.
        Logger2.log("[JalneVelService.getServerHello]", ResultEnum.RESOLVING_SCAN_SERVER_HELLO_NETWORK_ERROR_V1.getMsg() + ":" + t.getMessage());
        resultCallback.onFailure(ResultEnum.RESOLVING_SCAN_SERVER_HELLO_NETWORK_ERROR_V1.getCode());
    }

    //结果处理
    @Override
    public void onResponse(@org.jetbrains.annotations.NotNull retrofit2.Call<CertCheckResponse> call, @org.jetbrains.annotations.NotNull Response<CertCheckResponse> response) {
        //网络请求成功
        if (response.isSuccessful()) {
            //序列化
            CertCheckResponse certCheckResponse = new Gson().fromJson(new Gson().toJson(response.body()), CertCheckResponse.class);
            //结果
            int code = certCheckResponse.getCode();
            //判断token是否过期
            if (code == 20018 || code == 20020 || code == 20021) {
                //token过期重新获取
                certService.getToken(certType, userNumber, userPin, loginPassword, new ServerHelloStepCallback(this));
                // Each expiry reply leads to one more getToken call, and nothing in this class
                // counts the attempts.
                return;
            }


            if (code == 0) {
                //业务处理成功
                resultCallback.onComplete(new ResultVO(ResultEnum.SUCCESS.getCode(), certCheckResponse.getData()));
            } else {
                Logger2.log("[JalneVelService.getServerHello]", ResultEnum.RESOLVING_SCAN_SERVER_API_SERVER_HELLO_ERROR.getMsg() + ":" + certCheckResponse.getMessage());
                // The integer code is appended as text, so a code of 5 gives the serverHello error
                // code followed by "5".
                resultCallback.onFailure(ResultEnum.RESOLVING_SCAN_SERVER_API_SERVER_HELLO_ERROR.getCode() + certCheckResponse.getCode());
            }
        } else {
            Logger2.log("[JalneVelService.getServerHello]", ResultEnum.RESOLVING_SCAN_SERVER_HELLO_BAD_GATEWAY_V1.getMsg() + ":" + response.raw().toString());
            resultCallback.onFailure(ResultEnum.RESOLVING_SCAN_SERVER_HELLO_BAD_GATEWAY_V1.getCode());
        }
    }
}
