/*
 * Handles the serverHello reply in the identification chain started by IdentificationThread. It
 * splits the reply into serverHello and sessionId, asks the shared AuthClient to compute
 * clientAuth from serverHello, and sends both to getServerAuth on the same JalneVelService. The
 * final result goes through IdentificationStepCallback to the thread's resultCallback. Failures
 * here also end at that callback.
 */
package app.cert.apply;

import com.byzk.cloudsignsdk.common.ResultEnum;
import com.byzk.cloudsignsdk.vo.ResultVO;

import app.ui.Logger2;
import app.jalnevel.service.AuthClient;
import app.jalnevel.service.JalneVelService;
import isc.auth.client.AuthException;
import sdk.callback.ResultCallback;

/**
 * serverHello 步骤回调
 *      返回数据格式为 serverHello:sessionId
 *      根据serverHello 生成clientAuth 后请求 getServerAuth
 */
public class IdentificationAuthCallback implements ResultCallback {
    public final IdentificationThread thread;
    public final JalneVelService jalneVelService;

    public IdentificationAuthCallback(IdentificationThread thread, JalneVelService jalneVelService) {
        this.thread = thread;
        this.jalneVelService = jalneVelService;
    }

    @Override
    public void onComplete(ResultVO resultVO) {
        //serverHello 返回
        String data = resultVO.getData();
        // The data is expected as serverHello:sessionId. Any parts after a second colon are
        // ignored.
        String serverHello = data.split(":")[0];
        //sessionId
        String sessionId = data.split(":")[1];
        //根据serverHello 获取clientAuth
        try {
            String clientAuth = AuthClient.getInstance().clientAuth(serverHello);
            // thread.encryptedPin already holds the value digested in IdentificationThread.run,
            // because run overwrites that field before this callback is created.
            jalneVelService.getServerAuth(
                    thread.key,         //用户密钥容器名
                    clientAuth,      //clientAuth 参数
                    sessionId,       //sessionId
                    thread.certType,    //证书类型
                    thread.userNumber,  //手机号码
                    thread.idNumber,    //证件号码
                    thread.encryptedPin,
                    new IdentificationStepCallback(this)
            );

        } catch (AuthException e) {
            Logger2.log("[IdentificationThread]", ResultEnum.RESOLVING_SCAN_CRYPT_API_CLIENT_AUTH_ERROR_V1.getMsg() + ":" + e.getMessage());
            thread.resultCallback.onFailure(ResultEnum.RESOLVING_SCAN_CRYPT_API_CLIENT_AUTH_ERROR_V1.getCode() + e.getCode());
        }
    }

    @Override
    public void onFailure(String errorCode) {
        thread.resultCallback.onFailure(errorCode);
    }
}
