/*
 * Runs certificate retrieval for cert type "5" on its own thread and reports each outcome through
 * resultCallback, either onComplete with a ResultVO or onFailure with an error-code string. Inputs
 * are checked in a fixed order: type, phone number, pin, login password, then the configured
 * appId. The first failing check logs its message and stops. A valid request derives a container
 * name and user key and opens the device through a newly initialised AuthClient. It then returns
 * the certificate cached on disk if SdkUtils finds it valid, or else hands the download to
 * JalneVelService with a CertDownloadCallback that receives this thread.
 */
package app.cert.apply;

import com.byzk.cloudsignsdk.common.ResultEnum;
import com.byzk.cloudsignsdk.vo.ResultVO;

import java.io.File;

import app.common.AppConfig;
import app.ui.Logger2;
import app.common.AppPaths;
import app.jalnevel.service.AuthClient;
import app.jalnevel.service.JalneVelService;
import app.network.SdkUtils;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ReUtil;
import cn.hutool.core.util.StrUtil;
import sdk.callback.ResultCallback;

/**
 * 线程下载证书
 */
public class DownloadCertThread extends Thread {
    /**
     * Only the value "5" passes run. Null or empty fails with one error code, and any other value
     * fails with another.
     */
    public String certType;
    public String userNumber;
    public String userPin;
    public String loginPassword;
    /**
     * Every early return in run calls this once before returning. On the download branch run
     * itself calls neither method and passes this thread to CertDownloadCallback instead.
     */
    public ResultCallback resultCallback;

    public DownloadCertThread(String certType, String userNumber, String userPin, String loginPassword, ResultCallback resultCallback) {
        this.certType = certType;
        this.userNumber = userNumber;
        this.userPin = userPin;
        this.loginPassword = loginPassword;
        this.resultCallback = resultCallback;
    }

    @Override
    public void run() {
        //证书类型
        if (!StrUtil.isEmpty(certType)) {
            if ("5".equals(certType)) {
                //用户电话号码
                if (StrUtil.isEmpty(userNumber)) {
                    Logger2.log("[DownloadCertThread3]", ResultEnum.DOWNLOAD_CERT_USER_NUMBER_EMPTY3.getMsg());
                    resultCallback.onFailure(ResultEnum.DOWNLOAD_CERT_USER_NUMBER_EMPTY3.getCode());
                    return;
                }
                // The pattern accepts exactly 11 digits starting with 1, so once it passes,
                // substring(2, 6) below is always in range.
                if (!ReUtil.isMatch("^1(3[0-9]|4[01456879]|5[0-35-9]|6[2567]|7[0-8]|8[0-9]|9[0-35-9])\\d{8}$", userNumber)) {
                    Logger2.log("[DownloadCertThread3]", ResultEnum.DOWNLOAD_CERT_USER_NUMBER_ERROR3.getMsg());
                    resultCallback.onFailure(ResultEnum.DOWNLOAD_CERT_USER_NUMBER_ERROR3.getCode());
                    return;
                }
                if (StrUtil.isEmpty(userPin)) {
                    Logger2.log("[DownloadCertThread3]", ResultEnum.DOWNLOAD_CERT_USER_PIN_EMPTY3.getMsg());
                    resultCallback.onFailure(ResultEnum.DOWNLOAD_CERT_USER_PIN_EMPTY3.getCode());
                    return;
                }
                if (StrUtil.isEmpty(loginPassword)) {
                    Logger2.log("[DownloadCertThread3]", ResultEnum.DOWNLOAD_CERT_LOGIN_PWD_EMPTY3.getMsg());
                    resultCallback.onFailure(ResultEnum.DOWNLOAD_CERT_LOGIN_PWD_EMPTY3.getCode());
                    return;
                }
                String appId = AppConfig.get("appId");
                if (StrUtil.isEmpty(appId)) {
                    Logger2.log("[DownloadCertThread3]", ResultEnum.DOWNLOAD_CERT_APP_ID_EMPTY3.getMsg());
                    resultCallback.onFailure(ResultEnum.DOWNLOAD_CERT_APP_ID_EMPTY3.getCode());
                    return;
                }
                // Worked example: userNumber 13812345678 gives digits 8123, sectionCode 18123,
                // containerName appId + "18123" and userKey appId + "-13812345678".
                String sectionCode = "1" + userNumber.substring(2, 6);

                String containerName = AppConfig.get("appId") + sectionCode;
                String userKey = appId + "-" + userNumber;

                // The static instance field is set to null before init, so no AuthClient from an
                // earlier request stays in that field when init runs with this user's key, pin and
                // container.
                AuthClient.instance = null;
                AuthClient authClient = AuthClient.init(userKey, userPin, containerName);
                int initRet = authClient.openDevice();
                // Only 0 counts as success. Any other value is appended as text to the open-device
                // error code, so -1 gives that code followed by "-1".
                if (initRet == 0) {
                    // The cached certificate is looked for at
                    // rootPath/containerName/userKey/SM2256/CERT.Data.
                    String path = AppPaths.basePath + File.separator + containerName + File.separator + userKey;
                    String fileName = "SM2256" + File.separator + "CERT.Data";
                    // SdkUtils.isFileValid decides whether the local copy at path/fileName can be
                    // used. When it cannot, the network branch is taken.
                    boolean fileValid = SdkUtils.isFileValid(path, fileName);
                    if (!fileValid) {
                        //请求网络
                        JalneVelService jalneVelService = new JalneVelService();
                        // The fourth argument is passed as an empty string. The device opened
                        // above is not closed on this branch here.
                        jalneVelService.downloadCert(userKey, certType, userNumber, "", loginPassword, new CertDownloadCallback(this));
                    } else {
                        // The device is closed before the cached certificate text, read as UTF-8,
                        // goes to onComplete with the success code.
                        AuthClient.getInstance().closeDevice();
                        resultCallback.onComplete(new ResultVO(ResultEnum.SUCCESS.getCode(), FileUtil.readUtf8String(path + File.separator + fileName)));
                    }
                } else {
                    resultCallback.onFailure(ResultEnum.DOWNLOAD_CERT_CRYPT_API_OPEN_DEVICE_ERROR3.getCode() + initRet);
                }
            } else {
                Logger2.log("[DownloadCertThread3]", ResultEnum.DOWNLOAD_CERT_RY_TYPE_ERROR3.getMsg());
                resultCallback.onFailure(ResultEnum.DOWNLOAD_CERT_RY_TYPE_ERROR3.getCode());
            }
        } else {
            Logger2.log("[DownloadCertThread3]", ResultEnum.DOWNLOAD_CERT_RY_TYPE_EMPTY3.getMsg());
            resultCallback.onFailure(ResultEnum.DOWNLOAD_CERT_RY_TYPE_EMPTY3.getCode());
        }
    }
}
