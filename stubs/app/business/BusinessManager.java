// Stand-in for the cloud-sign SDK's BusinessManager (vendor certificate store and handshake): the device holds
// no certificate, so checkCert answers status 0 (需要申请证书) and the handshake steps fail.
package app.business;

import com.byzk.cloudsignsdk.vo.ResultVO;

import signing.client.core.callback.ResultCallback;

public class BusinessManager {
    private static final BusinessManager INSTANCE = new BusinessManager();

    public static BusinessManager getInstance() {
        return INSTANCE;
    }

    public void checkCert(String userType, String mobile, String creditCode, ResultCallback callback) {
        if (mobile == null || mobile.isEmpty()) {
            callback.onFailure("手机号为空");
            return;
        }
        callback.onComplete(new ResultVO("0", 0));
    }

    public void clientHello(String userType, String mobile, String creditCode, String pin, ResultCallback callback) {
        callback.onFailure("无证书");
    }

    public void clientAuth(String serverHello, String uuid, ResultCallback callback) {
        callback.onFailure("无证书");
    }
}
