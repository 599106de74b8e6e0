/*
 * Checks certificate-download inputs on a background thread, then opens an AuthClient device for
 * the user and either returns a locally stored certificate or starts a download. A failed check
 * logs its ResultEnum message, reports its code through callback and ends the run. Checks run in a
 * fixed order: type, number, PIN, then appId. On a zero open status it reads SM2256/CERT.Data
 * under the user's container directory if that file is present and non-empty; otherwise
 * JalneVelService.downloadCert runs with a CertResultListener wrapping this thread. A non-zero
 * status is reported as a failure code with the status appended.
 */
package app.cert.apply;

import com.byzk.cloudsignsdk.common.ResultEnum;
import com.byzk.cloudsignsdk.vo.ResultVO;

import java.io.File;

import app.jalnevel.service.AuthClient;
import app.jalnevel.service.JalneVelService;
import app.network.SdkUtils;
import app.common.AppPaths;
import app.common.AppConfig;
import app.ui.Logger2;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ReUtil;
import cn.hutool.core.util.StrUtil;
import sdk.callback.ResultCallback;

/**
 * CertDownloadThread.java
 * 下载证书线程
 */
public class CertDownloadThread extends Thread{

    public String certType;//证书类型
    public String userNumber;//用户号码
    public String userPin;//密码
    public ResultCallback callback;//结果回调

    public CertDownloadThread(String certType, String userNumber, String userPin, ResultCallback callback){
        this.certType = certType;
        this.userNumber = userNumber;
        this.userPin = userPin;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (StrUtil.isEmpty(certType)) {
            Logger2.log("[DownloadCertThread2]",ResultEnum.DOWNLOAD_CERT_RY_TYPE_EMPTY1.getMsg());
            callback.onFailure(ResultEnum.DOWNLOAD_CERT_RY_TYPE_EMPTY1.getCode());
            return;
        }

        // Only types "2" and "3" get past this check, and every later branch assumes one of them.
        if (!"2".equals(certType) && !"3".equals(certType)) {
            Logger2.log("[DownloadCertThread2]",ResultEnum.DOWNLOAD_CERT_RY_TYPE_ERROR1.getMsg());
            callback.onFailure(ResultEnum.DOWNLOAD_CERT_RY_TYPE_ERROR1.getCode());
            return;
        }

        if (StrUtil.isEmpty(userNumber)) {
            if ("2".equals(certType)) {
                Logger2.log("[DownloadCertThread2]",ResultEnum.DOWNLOAD_CERT_USER_NUMBER_EMPTY1.getMsg());
                callback.onFailure(ResultEnum.DOWNLOAD_CERT_USER_NUMBER_EMPTY1.getCode());
                return;
            } else if ("3".equals(certType)) {
                Logger2.log("[DownloadCertThread2]",ResultEnum.DOWNLOAD_CERT_USER_NUMBER_EMPTY2.getMsg());
                callback.onFailure(ResultEnum.DOWNLOAD_CERT_USER_NUMBER_EMPTY2.getCode());
                return;
            }
        } else {
            if ("2".equals(certType)) {
                // Type 2 checks only the length, so any 11 characters pass, digits or not.
                if (userNumber.length() != 11) {
                    Logger2.log("[DownloadCertThread2]",ResultEnum.DOWNLOAD_CERT_USER_NUMBER_ERROR1.getMsg());
                    callback.onFailure(ResultEnum.DOWNLOAD_CERT_USER_NUMBER_ERROR1.getCode());
                    return;
                }
            } else if ("3".equals(certType)) {
                // Type 3 needs exactly 11 digits: a leading 1, a two-digit block from the listed
                // ranges, then eight more digits.
                String regxMobile = "^1(3[0-9]|4[01456879]|5[0-35-9]|6[2567]|7[0-8]|8[0-9]|9[0-35-9])\\d{8}$";
                if (!ReUtil.isMatch(regxMobile,userNumber)) {
                    Logger2.log("[DownloadCertThread2]",ResultEnum.DOWNLOAD_CERT_USER_NUMBER_ERROR2.getMsg());
                    callback.onFailure(ResultEnum.DOWNLOAD_CERT_USER_NUMBER_ERROR2.getCode());
                    return;
                }
            }
        }

        if (StrUtil.isEmpty(userPin)) {
            Logger2.log("[DownloadCertThread2]",ResultEnum.DOWNLOAD_CERT_USER_PIN_EMPTY1.getMsg());
            callback.onFailure(ResultEnum.DOWNLOAD_CERT_USER_PIN_EMPTY1.getCode());
            return;
        }

        // appId comes from AppConfig and prefixes both the container name and certId built below.
        String appId = AppConfig.get("appId");
        if (StrUtil.isEmpty(appId)) {
            Logger2.log("[DownloadCertThread2]",ResultEnum.DOWNLOAD_CERT_APP_ID_EMPTY1.getMsg());
            callback.onFailure(ResultEnum.DOWNLOAD_CERT_APP_ID_EMPTY1.getCode());
            return;
        }

        // userNumber has passed a length or pattern check of 11 characters, so substring(2, 6) is
        // in range; e.g. "13812345678" gives "8123" and sectionCode "18123".
        String sectionCode = "1" + userNumber.substring(2, 6);
        String containerName = AppConfig.get("appId") + sectionCode;
        // e.g. appId "A" with that number gives certId "A_13812345678".
        String certId = appId + "_" + userNumber;
        AuthClient.instance = null;
        // A status of 0 means the device opened; any other value ends the run with the failure
        // below.
        int status = AuthClient.init(certId,userPin,containerName).openDevice();
        if (status == 0) {
            // The stored certificate lives under basePath/containerName/certId, with the file
            // itself at SM2256/CERT.Data.
            String certPath = AppPaths.basePath + File.separator + containerName + File.separator + certId;
            // A present, non-empty certificate is returned as its UTF-8 text with the SUCCESS
            // code, without any network call, and the device is closed first.
            if (SdkUtils.isFileValid(certPath, "SM2256" + File.separator + "CERT.Data")) {
                AuthClient.getInstance().closeDevice();
                callback.onComplete(new ResultVO(ResultEnum.SUCCESS.getCode(),
                        FileUtil.readUtf8String(certPath + File.separator + "SM2256" + File.separator + "CERT.Data")));
            } else {
                JalneVelService jalneVelService = new JalneVelService();
                jalneVelService.downloadCert(certId,certType,userNumber,"",userPin,new CertResultListener(this));
            }
        } else {
            // This is string concatenation, so the status digits follow the code, e.g. status -3
            // appends "-3".
            callback.onFailure(ResultEnum.DOWNLOAD_CERT_CRYPT_API_OPEN_DEVICE_ERROR1.getCode() + status);
        }


    }
}
