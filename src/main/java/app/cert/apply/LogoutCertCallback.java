/*
 * Handles the certificate service's reply to a revocation started by LogoutCertThread3. It
 * releases the device, then either removes local certificate files or passes an error code to the
 * thread's own callback. It reads the thread's public deviceId and containerName, so the thread
 * must set both before the service replies.
 */
package app.cert.apply;

import com.byzk.cloudsignsdk.common.ResultEnum;
import com.byzk.cloudsignsdk.vo.ResultVO;
import com.google.gson.Gson;

import app.jalnevel.service.AuthClient;
import app.common.AppPaths;
import app.ui.Logger2;
import cn.hutool.core.io.FileUtil;
import sdk.model.CertRequestWrapper;
import sdk.callback.ResultCallback;

import java.io.File;

public class LogoutCertCallback implements ResultCallback {

    public final LogoutCertThread3 logoutThread;

    public LogoutCertCallback(LogoutCertThread3 logoutThread) {
        this.logoutThread = logoutThread;
    }

    @Override
    public void onComplete(ResultVO resultVO) {

        // The device is closed before the reply is parsed, so it is released on both the success
        // and the error branch.
        AuthClient.getInstance().closeDevice();

        String result = resultVO.getData();

        Gson gson = new Gson();

        CertRequestWrapper certRequestRo = gson.fromJson(result, CertRequestWrapper.class);

        if ("0X01000000".equals(certRequestRo.Data.result)) {

            // The device directory is AppPaths.basePath joined with the deviceId; the container
            // file to remove sits inside it under the containerName.
            String destPath = AppPaths.basePath + File.separator + logoutThread.deviceId;

            // 若设备目录下有两个或以上的文件，则只删除容器文件
            if (FileUtil.ls(destPath) != null && FileUtil.ls(destPath).length > 1) {
                FileUtil.del(destPath + File.separator + logoutThread.containerName);
                // 若设备目录下有一个或以下的文件，则删除整个设备目录
            } else {
                FileUtil.del(destPath);
            }

            // 注销证书结果返回0
            logoutThread.callback.onComplete(new ResultVO("0"));

        } else {

            Logger2.log("[" + LogoutCertThread3.class.getSimpleName() + "]",
                    ResultEnum.LOGOUT_CERT_SERVICE_API_LOGOUT_CERT_ERROR1.getMsg() + ":" + certRequestRo.Data.msg);
            // The failure code is the enum code with the service's own result string appended
            // directly, with no separator between them.
            logoutThread.callback.onFailure(
                    ResultEnum.LOGOUT_CERT_SERVICE_API_LOGOUT_CERT_ERROR1.getCode() + certRequestRo.Data.result);
        }
    }

    @Override
    public void onFailure(String errorCode) {
        AuthClient.getInstance().closeDevice();
        logoutThread.callback.onFailure(errorCode);
    }
}
