/*
 * Wraps an AuthCallback and rewrites certain results before passing them on, while status events
 * go through unchanged. A "0" result's message is posted as the form field ifaaMsg, and the
 * server's reply replaces the result. A "24" result clears the local authenticator and
 * re-initialises the simple flow first. Every result then reaches the wrapped callback.
 */
package app.auth;

import com.valmeza.ifaa.AuthStatusCode;
import com.valmeza.ifaa.constants.Common;
import com.valmeza.ifaa.utils.HttpClient;

import ifaa.IFAASdk;
import ifaa.ResultForwarder;
import ifaa.callback.AuthCallback;
import app.crypto.util.StringUtils;
import ifaa.model.AuthResult;

import okhttp3.FormBody;

public class AuthCallbackWrapper implements AuthCallback {
    public final IfaaManager registration;
    public final AuthCallback callback;

    public AuthCallbackWrapper(IfaaManager registration,
                               AuthCallback callback) {
        this.registration = registration;
        this.callback = callback;
    }

    @Override
    public void onResult(AuthResult authResult) {
        String code = authResult.getCode();
        String msg  = authResult.getMsg();

        // 认证成功需要再发到服务器校验一遍
        if ("0".equals(code)) {
            // The reply is read from postTo's return value, so the rewritten result is only built
            // once the post has finished.
            HttpClient httpClient = new HttpClient(Common.IFAAProcess.IFAA_SIMPLE);
            FormBody requestBody = new FormBody.Builder()
                .add("ifaaMsg", msg)
                .build();
            String reply = httpClient.postTo(requestBody, "https://simple-auth.example/ifaa/sAuth");
            // An empty or missing reply turns the original "0" into failure code "9".
            if (StringUtils.isEmpty(reply)) {
                authResult = new AuthResult("9", "服务端注册失败");
            } else {
                // A non-empty reply is delivered as code "23" carrying the reply text, so a "0"
                // received here never reaches the inner callback unchanged.
                authResult = new AuthResult("23", reply);
            }
        } else if ("24".equals(code)) {
            // 重载本地注册数据
            IfaaManager.getBaseInfo(registration).clearAuthenticator();
            // Re-initialisation gets the inner callback, so its results bypass this wrapper; a
            // run's forwarder gives way to the stored callback (null), as stored it would forward
            // to itself. The "24" result is still forwarded below.
            IFAASdk.initSimple(
                IfaaManager.getBaseInfo(registration), this.callback instanceof ResultForwarder ? null : this.callback);
        }
        // Runs after any re-initialisation, so the inner callback receives each result exactly
        // once.
        this.callback.onResult(authResult);
    }

    @Override
    public void onStatus(AuthStatusCode status) {
        this.callback.onStatus(status);
    }
}
