/*
 * Runs certificate login as a chain of nested callbacks, where each step starts only from the
 * previous step's success: local certificate check, local client hello, gateway serverHello, local
 * client auth with the gateway's uuid, then gateway serverAuth. Nothing is returned; every outcome
 * reaches the caller through CredibleAuthSDK.response. Step and Reply route library and network
 * failures to fail, so each stage writes only its success path.
 */
package com.meltavan.yyyfb.depend.sdk.util.cert;

import com.byzk.cloudsignsdk.vo.ResultVO;
import com.meltavan.yyyfb.depend.sdk.api.ApiManage;
import com.meltavan.yyyfb.depend.sdk.core.CredibleAuthSDK;
import com.meltavan.yyyfb.depend.sdk.core.DependResult;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.CertLoginParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.ServerAuthParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.ServerHelloParam;
import com.meltavan.yyyfb.depend.sdk.entity.resultentity.LoginResult;
import com.meltavan.yyyfb.depend.sdk.entity.resultentity.ServerHelloResult;
import com.meltavan.yyyfb.depend.sdk.enumeration.CheckCertResult;
import com.meltavan.yyyfb.depend.sdk.enumeration.DependMessage;
import com.meltavan.yyyfb.depend.sdk.retrofit2.RxStringListener;
import com.meltavan.yyyfb.depend.sdk.util.ResponseUtil;

import app.jalnevel.service.DirectoryScanner;
import sdk.callback.ResultCallback;

/**
 * 协签登录: the device certificate's handshake with the gateway (checkCert, clientHello, serverHello,
 * clientAuth, serverAuth); the outcome goes to CredibleAuthSDK.response as a LoginResult.
 */
public class XtSignUtil {

    /**
     * param provides mobile, creditCode and pin for the local steps, and appToken and relatedType
     * for the gateway calls. All nested callbacks capture it.
     */
    public static void certLogin(final CertLoginParam param) {
        DirectoryScanner.getInstance().checkCert("1", param.mobile, param.creditCode, new Step() {
            @Override
            public void onComplete(ResultVO resultVO) {
                // Any status other than OK stops here with XT_SIGN_NO_CERT, using the
                // CheckCertResult name of that status as the message, before the PIN is used.
                if (CheckCertResult.OK.getValue() != resultVO.getStatus()) {
                    answer(DependMessage.XT_SIGN_NO_CERT.getCode(), CheckCertResult.getNameByValue(resultVO.getStatus()), new LoginResult());
                    return;
                }
                DirectoryScanner.getInstance().clientHello("1", param.mobile, param.creditCode, param.pin, new Step() {
                    @Override
                    public void onComplete(ResultVO hello) {
                        ServerHelloParam serverHelloParam = new ServerHelloParam();
                        serverHelloParam.appToken = param.appToken;
                        // The hello data from the library is forwarded unchanged as
                        // server_client_hello.
                        serverHelloParam.server_client_hello = hello.getData();
                        ApiManage.getInstance().serverHello(serverHelloParam, new Reply() {
                            @Override
                            public void onNext(String data) {
                                // Declared final because its uuid is needed again two steps later
                                // in ServerAuthParam.
                                final ServerHelloResult serverHello = ResponseUtil.getDatagram(data, ServerHelloResult.class);
                                // A reply that cannot be opened, unzipped or parsed gives null,
                                // which ends the login with XT_SIGN_ERROR.
                                if (serverHello == null) {
                                    fail(DependMessage.HTTP_RESPONSE_EXCEPTION.getMsg());
                                    return;
                                }
                                DirectoryScanner.getInstance().clientAuth(serverHello.serverHelloResult, serverHello.uuid, new Step() {
                                    @Override
                                    public void onComplete(ResultVO auth) {
                                        ServerAuthParam serverAuthParam = new ServerAuthParam();
                                        serverAuthParam.appToken = param.appToken;
                                        serverAuthParam.relatedType = param.relatedType;
                                        // Sends the uuid from the serverHello reply together with
                                        // the client auth data.
                                        serverAuthParam.uuid = serverHello.uuid;
                                        serverAuthParam.str_client_auth = auth.getData();
                                        serverAuthParam.user_type = "1";
                                        serverAuthParam.post_type = "1";
                                        serverAuthParam.login_type = "0";
                                        ApiManage.getInstance().serverAuth(serverAuthParam, new Reply() {
                                            @Override
                                            public void onNext(String data) {
                                                LoginResult loginResult = ResponseUtil.getDatagram(data, LoginResult.class);
                                                if (loginResult == null) {
                                                    fail(DependMessage.HTTP_RESPONSE_EXCEPTION.getMsg());
                                                    return;
                                                }
                                                // This is the only path that reports SUCCESS, and
                                                // its payload is the LoginResult parsed from the
                                                // serverAuth datagram.
                                                answer(DependMessage.SUCCESS.getCode(), DependMessage.SUCCESS.getMsg(), loginResult);
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Wraps code, message and data in a DependResult for the SDK singleton. Every caller here
     * passes a non-null LoginResult, an empty one on failure.
     */
    private static void answer(int code, String msg, LoginResult data) {
        DependResult<LoginResult> result = new DependResult<>();
        result.code = code;
        result.msg = msg;
        result.data = data;
        CredibleAuthSDK.getInstance().response(result);
    }

    /**
     * Every error path except the missing-certificate one uses XT_SIGN_ERROR. The message comes
     * from the caller and can be null when a throwable has none.
     */
    private static void fail(String msg) {
        answer(DependMessage.XT_SIGN_ERROR.getCode(), msg, new LoginResult());
    }

    /**
     * Base class for the library callbacks: subclasses implement only onComplete, and onFailure
     * ends the login.
     */
    private abstract static class Step implements ResultCallback {
        @Override
        public void onFailure(String msg) {
            fail(msg);
        }
    }

    /**
     * Base class for the gateway calls: subclasses implement only onNext, and any error ends the
     * login with the throwable's message.
     */
    private abstract static class Reply extends RxStringListener {
        @Override
        public void onError(Throwable e) {
            fail(e.getMessage());
        }
    }
}
