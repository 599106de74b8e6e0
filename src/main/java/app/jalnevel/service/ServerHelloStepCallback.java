/*
 * Continues the token-refresh path of GetServerHelloCallback. When getToken succeeds,
 * getServerHello is called again with the stored key, clientHello, user values and original
 * resultCallback, and the token result itself is ignored. A failure goes straight to that
 * resultCallback.
 */
package app.jalnevel.service;

import com.byzk.cloudsignsdk.vo.ResultVO;

import sdk.callback.ResultCallback;

/**
 * 获取token 结果回调
 * 成功后重新请求serverHello
 */
public class ServerHelloStepCallback implements ResultCallback {
    public final GetServerHelloCallback serverHelloTask;

    public ServerHelloStepCallback(GetServerHelloCallback serverHelloTask) {
        this.serverHelloTask = serverHelloTask;
    }

    //获取token 成功
    @Override
    public void onComplete(ResultVO resultVO) {
        serverHelloTask.certService.getServerHello(
                serverHelloTask.key, serverHelloTask.clientHello, serverHelloTask.certType,
                serverHelloTask.userNumber, serverHelloTask.userPin, serverHelloTask.loginPassword,
                serverHelloTask.resultCallback);
    }

    //失败
    @Override
    public void onFailure(String errorCode) {
        serverHelloTask.resultCallback.onFailure(errorCode);
    }
}
