/*
 * Handles the server reply to a certificate logout begun by LogoutCertThread2. The device is
 * closed first in both outcomes, the reply data is parsed as a CertRequestWrapper, and result
 * "0X01000000" counts as success. On success the local certificate folder is removed and the
 * thread's callback gets ResultVO("0"). Otherwise the server message is logged and the result is
 * appended to the logout error code.
 */
package app.cert.apply;

import com.byzk.cloudsignsdk.common.ResultEnum;
import com.byzk.cloudsignsdk.vo.ResultVO;
import com.google.gson.Gson;

import java.io.File;

import app.ui.Logger2;
import app.common.AppPaths;
import app.jalnevel.service.AuthClient;
import cn.hutool.core.io.FileUtil;
import sdk.callback.ResultCallback;
import sdk.model.CertRequestWrapper;

public class LogoutCertFinalCallback implements ResultCallback {
    /**
     * Supplies deviceId and containerName, which locate the folder to delete, and the callback
     * that receives the outcome.
     */
    public final LogoutCertThread2 logoutThread;

    public LogoutCertFinalCallback(LogoutCertThread2 logoutThread) {
        this.logoutThread = logoutThread;
    }

    @Override
    public void onComplete(ResultVO resultVO) {
        AuthClient.getInstance().closeDevice();
        CertRequestWrapper certRequestWrapper = new Gson().fromJson(resultVO.getData(), CertRequestWrapper.class);
        // The comparison is on the exact string, so a different letter case of the same code
        // counts as failure.
        if ("0X01000000".equals(certRequestWrapper.Data.result)) {
            //注销证书操作在新建的文件夹里面查询该手机号的证书进行删除
            String path = AppPaths.basePath + File.separator + logoutThread.deviceId;
            // If FileUtil.ls(path) gives more than one entry, only the containerName subfolder goes
            // to FileUtil.del. Otherwise the whole deviceId folder does.
            if (FileUtil.ls(path) != null && FileUtil.ls(path).length > 1) {
                //文件夹下有两个或两个以上文件夹，将当前手机号对应的证书文件夹删除
                FileUtil.del(path + File.separator + logoutThread.containerName);
            } else {
                FileUtil.del(path);
            }
            logoutThread.callback.onComplete(new ResultVO("0"));
        } else {
            Logger2.log("[LogoutCertThread2]", ResultEnum.LOGOUT_CERT_SERVICE_API_LOGOUT_CERT_ERROR1.getMsg() + ":" + certRequestWrapper.Data.msg);
            logoutThread.callback.onFailure(ResultEnum.LOGOUT_CERT_SERVICE_API_LOGOUT_CERT_ERROR1.getCode() + certRequestWrapper.Data.result);
        }
    }

    @Override
    public void onFailure(String errorCode) {
        AuthClient.getInstance().closeDevice();
        logoutThread.callback.onFailure(errorCode);
    }
}
