/*
 * Wraps CertInfoThread's callback so that each result first closes the AuthClient device and then
 * reaches holder.callback unchanged.
 */
package app.cert.apply;

import com.byzk.cloudsignsdk.vo.ResultVO;

import sdk.callback.ResultCallback;
import app.jalnevel.service.AuthClient;

/**
 * 转发{@link CertInfoThread}中的回调
 * <p>
 * 在原回调之前先调用{@link AuthClient#closeDevice()}
 */
public class ForwardingCallback implements ResultCallback {
    public final CertInfoThread holder;

    /**
     * holder.callback is read at each call, not when this object is built.
     */
    public ForwardingCallback(CertInfoThread holder) {
        this.holder = holder;
    }

    @Override
    public void onComplete(ResultVO resultVO) {
        AuthClient.getInstance().closeDevice();
        holder.callback.onComplete(resultVO);
    }

    @Override
    public void onFailure(String errorCode) {
        AuthClient.getInstance().closeDevice();
        holder.callback.onFailure(errorCode);
    }
}
