/*
 * Wraps the caller's callback for one initSimple run. It records whether the TEE-unavailable flag
 * was set when the run started. On the final result it restarts initSimple if that flag has since
 * cleared; otherwise results and status updates go to IFAASdk.currentCallback.
 */
package ifaa;

import com.valmeza.ifaa.AuthStatusCode;

import app.log.Logger2;

import ifaa.callback.AuthCallback;
import ifaa.model.AuthResult;
import ifaa.util.IfaaPrefs;

public final class ResultForwarder implements AuthCallback {

    public final IfaaPrefs session;
    public final boolean teeFallback;

    public ResultForwarder(IfaaPrefs session, boolean teeFallback) {
        this.session = session;
        this.teeFallback = teeFallback;
    }

    @Override
    public void onResult(AuthResult result) {
        boolean teeFallbackNow = session.getIsIfaa().equals("FLAG_TEE_UNAVAILABLE");
        Logger2.info(teeFallback + " -> nextRunningIntee : " + teeFallbackNow);
        // Example: started true and now false clears the stored token and reruns; true/true, or a
        // start of false, forwards the result.
        if (teeFallback && !teeFallbackNow) {
            Logger2.info("切换环境：" + session.getIfaaToken());
            session.saveIfaaToken(null);
            IFAASdk.initSimple(IFAASdk.currentConfig, IFAASdk.currentCallback);
            return;
        }
        IFAASdk.currentCallback.onResult(result);
    }

    @Override
    public void onStatus(AuthStatusCode authStatusCode) {
        Logger2.info("执行回调 : " + authStatusCode.name());
        IFAASdk.currentCallback.onStatus(authStatusCode);
    }
}
