/*
 * Asynchronous outcome: a ResultVO on success, or a failure code string.
 */
package sdk.callback;

import com.byzk.cloudsignsdk.vo.ResultVO;

/**
 * 云签名SDK结果回调
 */
public interface ResultCallback {

    void onComplete(ResultVO resultVO);

    void onFailure(String code);
}
