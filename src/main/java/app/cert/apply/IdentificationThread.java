/*
 * Starts the client-side handshake on its own thread. It gets clientHello from the shared
 * AuthClient, digests the pin with cryptoKey, and sends both with the user details to
 * getServerHello. The reply goes to IdentificationAuthCallback, which reads this thread's public
 * fields for the next request. Those fields must therefore hold their final values before
 * getServerHello is called.
 */
package app.cert.apply;

import com.byzk.cloudsignsdk.common.ResultEnum;

import app.ui.Logger2;
import app.jalnevel.service.AuthClient;
import app.jalnevel.service.JalneVelService;
import app.network.SdkUtils;
import isc.auth.client.AuthException;
import sdk.callback.ResultCallback;

/**
 *  线程 组装clientHello,发起getServerHello请求
 *         IdentificationAuthCallback(this，jalneVelService)：处理serverHello返回，生成clientAuth 后再次发起getServerAuth请求
 */
public class IdentificationThread extends Thread {
    public String key;
    public String certType;
    /**
     * Used only to digest encryptedPin in run.
     */
    public String cryptoKey;
    public String userNumber;
    public String idNumber;
    /**
     * Holds the raw pin until run replaces it with the digested form, which
     * IdentificationAuthCallback later sends.
     */
    public String encryptedPin;
    public ResultCallback resultCallback;

    /**
     *
     * @param key           用户密钥容器名
     * @param certType      证书类型
     * @param cryptoKey     密钥密码
     * @param userNumber    手机号码
     * @param idNumber      证件号码
     * @param encryptedPin  加密pin
     * @param resultCallback 回调
     */
    public IdentificationThread(String key, String certType,String cryptoKey, String userNumber, String idNumber, String encryptedPin, ResultCallback resultCallback) {
        this.key = key;
        this.certType = certType;
        this.cryptoKey = cryptoKey;
        this.userNumber = userNumber;
        this.idNumber = idNumber;
        this.encryptedPin = encryptedPin;
        this.resultCallback = resultCallback;
    }

    @Override
    public void run() {
        try {
            //生成clientHello
            String clientHello = AuthClient.getInstance().clientHello();
            JalneVelService jalneVelService = new JalneVelService();
            //加密PIN
            encryptedPin = SdkUtils.digestAndEncode(encryptedPin, cryptoKey);
            //调用CloudSignService的 getServerHello
            jalneVelService.getServerHello(
                    key,        //用户密钥容器名
                    clientHello,//调用crypto的 clientHello
                    certType,   //证书类型
                    userNumber, //电话号码
                    idNumber,   //证件号码
                    encryptedPin,
                    new IdentificationAuthCallback(this, jalneVelService));
        } catch (AuthException e) {
            // An AuthException ends the chain here. The exception's own code is appended as text
            // to the clientHello error code.
            Logger2.log("[IdentificationThread]", ResultEnum.RESOLVING_SCAN_CRYPT_API_CLIENT_HELLO_ERROR_V1.getMsg() + ":" + e.getMessage());
            resultCallback.onFailure(ResultEnum.RESOLVING_SCAN_CRYPT_API_CLIENT_HELLO_ERROR_V1.getCode() + e.getCode());
        }
    }
}
