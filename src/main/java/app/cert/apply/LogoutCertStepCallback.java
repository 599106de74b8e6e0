/*
 * Handles the manageCert reply sent by LogoutCertThread. It closes the device, parses the data as
 * a CertRequestWrapper and treats result "0X01000000" as success. On success it deletes
 * certificate files under AppPaths.basePath and reports ResultVO("0"). Any other result logs the
 * server message and reports the logout error code with the result appended.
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

/**
 * 注销证书 请求结果回调
 */
public class LogoutCertStepCallback implements ResultCallback {
    /**
     * deviceId and certId are read here only after LogoutCertThread.run has set them, which it
     * does before sending the request.
     */
    public final LogoutCertThread logoutThread;

    public LogoutCertStepCallback(LogoutCertThread logoutThread) {
        this.logoutThread = logoutThread;
    }

    @Override
    public void onComplete(ResultVO resultVO) {
        AuthClient.getInstance().closeDevice();
        CertRequestWrapper certRequestWrapper = new Gson().fromJson(resultVO.getData(), CertRequestWrapper.class);
        if ("0X01000000".equals(certRequestWrapper.Data.result)) {
            //注销证书操作在新建的文件夹里面查询该手机号的证书进行删除
            String path = AppPaths.basePath + File.separator + logoutThread.deviceId;
            // If FileUtil.ls(path) gives more than one entry, only this user's certId subfolder
            // goes to FileUtil.del. Otherwise the whole device folder does.
            if (FileUtil.ls(path) != null && FileUtil.ls(path).length > 1) {
                //文件夹下有两个或两个以上文件夹，将当前手机号对应的证书文件夹删除
                FileUtil.del(path + File.separator + logoutThread.certId);
            } else {
                // One deviceId folder can hold several users. deviceId depends only on appId and a
                // five-character code cut from idNumber, while certId also adds the phone number
                // and the full idNumber.
                FileUtil.del(path);
            }
            logoutThread.resultCallback.onComplete(new ResultVO("0"));
        } else {
            Logger2.log("[LogoutCertThread]", ResultEnum.LOGOUT_CERT_SERVICE_API_LOGOUT_CERT_ERROR.getMsg() + ":" + certRequestWrapper.Data.msg);
            logoutThread.resultCallback.onFailure(ResultEnum.LOGOUT_CERT_SERVICE_API_LOGOUT_CERT_ERROR.getCode() + certRequestWrapper.Data.result);
        }
    }

    @Override
    public void onFailure(String errorCode) {
        AuthClient.getInstance().closeDevice();
        logoutThread.resultCallback.onFailure(errorCode);
    }
}
