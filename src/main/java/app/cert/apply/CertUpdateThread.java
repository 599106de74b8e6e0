/*
 * Runs a cloud certificate change off the calling thread. It validates the input, derives the user
 * and container identifiers, opens the local crypto device and then asks JalneVelService to manage
 * the certificate. Each validation failure logs, calls callback.onFailure and stops. After the
 * request is sent, CertUpdateCallback reads this thread's public fields and finishes the flow,
 * including closing the device.
 */
package app.cert.apply;

import com.byzk.cloudsignsdk.common.ResultEnum;

import app.common.AppConfig;
import app.ui.Logger2;
import app.jalnevel.service.AuthClient;
import app.jalnevel.service.JalneVelService;
import sdk.callback.ResultCallback;
import cn.hutool.core.util.ReUtil;
import cn.hutool.core.util.StrUtil;

public class CertUpdateThread extends Thread {

    public String certType;
    public String userNumber;
    public String userPin;
    public String loginPwd;
    /**
     * Gets the result of the run, either from the checks here or relayed by CertUpdateCallback.
     */
    public ResultCallback callback;

    public CertUpdateThread(String certType, String userNumber, String userPin, String loginPwd, ResultCallback callback) {
        this.certType = certType;
        this.userNumber = userNumber;
        this.userPin = userPin;
        this.loginPwd = loginPwd;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (StrUtil.isEmpty(certType)) {
            Logger2.log("[UpdateCertThread3]", ResultEnum.UPDATE_CERT_RY_TYPE_EMPTY3.getMsg());
            callback.onFailure(ResultEnum.UPDATE_CERT_RY_TYPE_EMPTY3.getCode());
            return;
        }
        //如果非默认申请校验类型
        if (!"5".equals(certType)) {
            Logger2.log("[UpdateCertThread3]", ResultEnum.UPDATE_CERT_RY_TYPE_ERROR3.getMsg());
            callback.onFailure(ResultEnum.UPDATE_CERT_RY_TYPE_ERROR3.getCode());
            return;
        }
        if (StrUtil.isEmpty(userNumber)) {
            Logger2.log("[UpdateCertThread3]", ResultEnum.UPDATE_CERT_USER_NUMBER_EMPTY3.getMsg());
            callback.onFailure(ResultEnum.UPDATE_CERT_USER_NUMBER_EMPTY3.getCode());
            return;
        }
        // The pattern requires exactly 11 digits starting with 1, which also keeps the
        // substring(2,6) below in range.
        if (!ReUtil.isMatch("^1(3[0-9]|4[01456879]|5[0-35-9]|6[2567]|7[0-8]|8[0-9]|9[0-35-9])\\d{8}$", userNumber)) {
            Logger2.log("[UpdateCertThread3]", ResultEnum.UPDATE_CERT_USER_NUMBER_ERROR3.getMsg());
            callback.onFailure(ResultEnum.UPDATE_CERT_USER_NUMBER_ERROR3.getCode());
            return;
        }
        if (StrUtil.isEmpty(userPin)) {
            Logger2.log("[UpdateCertThread3]", ResultEnum.UPDATE_CERT_USER_PIN_EMPTY3.getMsg());
            callback.onFailure(ResultEnum.UPDATE_CERT_USER_PIN_EMPTY3.getCode());
            return;
        }
        if (StrUtil.isEmpty(loginPwd)) {
            Logger2.log("[UpdateCertThread3]", ResultEnum.UPDATE_CERT_LOGIN_PWD_EMPTY3.getMsg());
            callback.onFailure(ResultEnum.UPDATE_CERT_LOGIN_PWD_EMPTY3.getCode());
            return;
        }
        // appId is checked before any identifiers are derived, because it prefixes both userId and
        // containerName.
        String appId = AppConfig.get("appId");
        if (StrUtil.isEmpty(appId)) {
            Logger2.log("[UpdateCertThread3]", ResultEnum.UPDATE_CERT_APP_ID_EMPTY3.getMsg());
            callback.onFailure(ResultEnum.UPDATE_CERT_APP_ID_EMPTY3.getCode());
            return;
        }

        // Example: "13812345678" gives sectionCode "18123", containerName appId + "18123", and userId
        // appId + "-13812345678".
        String sectionCode = "1" + userNumber.substring(2,6);
        String containerName =AppConfig.get("appId") + sectionCode;
        String userId = appId + "-" + userNumber;

        //重置密码服务实例
        AuthClient.instance = null;
        //初始化密码服务并打开设备,使密码服务处于可以正常使用的准备状态
        int  openNumber = AuthClient.init(userId, userPin, containerName).openDevice();
        // The shared static AuthClient.instance is cleared before init so this run works on its
        // own instance. A nonzero openDevice return is appended to the error code, and returning
        // here means no CertUpdateCallback is created, so no closeDevice call follows.
        if(openNumber !=0 ){
            callback.onFailure(ResultEnum.UPDATE_CERT_CRYPT_API_OPEN_DEVICE_ERROR3.getCode() + openNumber);
            return;
        }
        //云改证
        JalneVelService jalneVelService = new JalneVelService();
        // run ends after this call, and CertUpdateCallback handles the reply.
        jalneVelService.manageCert(userId, "CO101", certType, userNumber, "", loginPwd, new CertUpdateCallback(this));
    }
}
