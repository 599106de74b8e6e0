// Stand-in for the cloud-sign SDK's result callback (vendor interface).
package signing.client.core.callback;

import com.byzk.cloudsignsdk.vo.ResultVO;

public interface ResultCallback {
    void onComplete(ResultVO resultVO);
    void onFailure(String msg);
}
