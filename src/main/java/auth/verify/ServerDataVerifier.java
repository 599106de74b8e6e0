/*
 * Checks a server-sent blob and, when it passes, builds the reply bytes. verifyServerData parses
 * the blob as an AuthRequest and checks its certificate chain with
 * DeviceKeyHelper.verifyWithAnyRoot. It then rebuilds the server RSA key from the chain's modulus
 * and exponent to check the AuthData signature, and only after that creates an AuthResponse with
 * the stored Context. Each outcome is an IfaaResult: code 0 with response bytes on success,
 * otherwise a result code with null data.
 */
package auth.verify;

import android.content.Context;

import com.zenletra.sdk.authenticatorservice.compat.exception.AuthenticatorException;
import com.zenletra.sdk.util.RSAUtils;

import app.auth.device.DeviceKeyHelper;
import auth.data.CertChainData;
import auth.message.AuthRequest;
import auth.message.AuthResponse;
import auth.message.IfaaResult;
import app.auth.core.log.AuthLogger;

import java.security.PublicKey;

/**
 * 服务端下发数据的签名校验者
 */
public class ServerDataVerifier {
    public Context context = null;

    public ServerDataVerifier(Context context){
        this.context = context;
    }


    /**
     * 验证authServer下发的公钥证书,用于校验auth server下发的AuthData的合法性
     *
     * @param sData 服务端返回的签名数据 (AuthData + 公钥证书链信息 + 签名信息 )
     * @return IfaaResult
     */
    public IfaaResult verifyServerData(byte[] sData) {
        byte[] responseData = null;
        int code = 0;

        if (sData != null && sData.length >= 1) {
            try {
                AuthRequest authRequest = new AuthRequest(sData);
                CertChainData certChainData = authRequest.getCertChain();

                /* step1: 验证证书链的签名 */
                boolean verifyResult = DeviceKeyHelper.verifyWithAnyRoot(certChainData.getCertChain(), certChainData.getSign());

                if (!verifyResult) {
                    AuthLogger.error("verify server cert failed.");
                    return new IfaaResult(2046820362, null);
                }

                /* step2: 使用服务端公钥 验证 服务端数据 authData 的签名 */
                byte[] authData = authRequest.getAuthData();
                byte[] sig = authRequest.getSign();
                try {
                    // Any exception while building the key or verifying gives the same result code
                    // as a failed signature check.
                    PublicKey serverPublicKey = RSAUtils.buildPublicKey(certChainData.getModulus(), certChainData.getPublicExponent());
                    boolean isServerVerifyPassed = RSAUtils.verify(serverPublicKey, authData, sig, RSAUtils.RSASignAlgorithm.SHA256_PKCS1_1_5.getAlgorithm());
                    if (!isServerVerifyPassed) {
                        AuthLogger.error("verify server signature failed.");
                        return new IfaaResult(2046820362, null);
                    }
                } catch (Exception e) {
                    AuthLogger.logException(e);
                    return new IfaaResult(2046820362, null);
                }

                /* step3: 生成响应数据 */
                AuthResponse response = new AuthResponse(context, authRequest);
                responseData = response.toBytes();

            }catch (AuthenticatorException e){
                // Internal error codes 1001, 1005 and 1006 each map to their own result code, and
                // any other code maps to one shared default; exceptions of other types are not
                // caught here and reach the caller.
                code = e.getErrCode();
                /* 将内部错误码转换为返回的结果码 */
                switch (code){
                    case 1001 :
                        code = 2046820355;
                        break;

                    case 1005 :
                        code = 2046820374;
                        break;

                    case 1006 :
                        code = 2046820361;
                        break;

                    default:
                        code = 2046820353;
                        break;
                }

                IfaaResult result = new IfaaResult(code, null);
                AuthLogger.logException(e);

                return result;
            }
        } else {
            AuthLogger.error("reqData is null.");
            // Null or empty input gets the same result code as an AuthenticatorException with code
            // 1001.
            return new IfaaResult(2046820355, null);
        }

        return new IfaaResult(0, responseData);
    }

}
