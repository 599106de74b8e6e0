/*
 * Checks revocation input for person type "5" on a background thread and opens the device through
 * the shared AuthClient. It then asks JalneVelService.manageCert to revoke, with
 * LogoutCertCallback handling the reply. The checks run in a fixed order, and the first one that
 * fails logs and reports its ResultEnum code through callback.onFailure, then stops. deviceId and
 * containerName are public because LogoutCertCallback reads them to find the local files to
 * delete, so both are assigned before manageCert is called.
 */
package app.cert.apply;

import com.byzk.cloudsignsdk.common.ResultEnum;
import app.jalnevel.service.AuthClient;
import app.jalnevel.service.JalneVelService;
import app.common.AppConfig;
import app.ui.Logger2;
import cn.hutool.core.util.ReUtil;
import cn.hutool.core.util.StrUtil;
import sdk.callback.ResultCallback;

/**
 * 
 * 注销证书线程
 *
 */
public class LogoutCertThread3 extends Thread {

    public String certType;                            //人员类型

    public String userNumber;                          //手机号码

    public String userPin;                             //用户口令

    /**
     * Sent to the certificate service as its password argument, while userPin is only given to
     * AuthClient.init.
     */
    public String loginPwd;                            //登录密码

    public ResultCallback callback;                    //异步回调

    /**
     * Joined with "-" in this class, so it names a different container from the "_"-joined names
     * that the other certificate threads build for the same number.
     */
    public String containerName;                       //容器名

    public String deviceId;                            //设备ID

    public LogoutCertThread3(String certType, String userNumber, String userPin, String loginPwd, ResultCallback callback) {
        super();
        this.certType = certType;
        this.userNumber = userNumber;
        this.userPin = userPin;
        this.loginPwd = loginPwd;
        this.callback = callback;
    }

    @Override
    public void run() {

        authService("CO106");
    }

    private void authService(String operationCode) {

        // 1：证书人员类型为空
        if (! StrUtil.isEmpty(certType)) {

            // 2：证书人员类型错误
            if ("5".equals(certType)) {

                // 3：手机号码为空
                if (! StrUtil.isEmpty(userNumber)) {

                    // A match guarantees 11 digits, which keeps userNumber.substring(2, 6) below
                    // in range.
                    String regexPattern = "^1(3[0-9]|4[01456879]|5[0-35-9]|6[2567]|7[0-8]|8[0-9]|9[0-35-9])\\d{8}$";

                    // 4：手机号码格式错误
                    if (! ReUtil.isMatch(regexPattern, userNumber)) {
                        Logger2.log("[LogoutCertThread3]", ResultEnum.LOGOUT_CERT_USER_NUMBER_ERROR3.getMsg());
                        callback.onFailure(ResultEnum.LOGOUT_CERT_USER_NUMBER_ERROR3.getCode());
                        return;
                    }

                    // 5：用户口令为空
                    if (! StrUtil.isEmpty(userPin)) {

                        // 6：登录密码为空
                        if (! StrUtil.isEmpty(loginPwd)) {

                            String appId = AppConfig.get("appId");

                            // 7：App识别号为空
                            if (! StrUtil.isEmpty(appId)) {

                                // 生成设备ID
                                deviceId = "1" + userNumber.substring(2, 6);

                                // For appId "A" and userNumber "13812345678" the ID becomes "A" +
                                // "1" + "8123" = "A18123". appId is read from AppConfig again here
                                // instead of using the local value.
                                deviceId = AppConfig.get("appId") + deviceId;

                                // 生成容器名
                                containerName = appId + "-" + userNumber;

                                // 重置客户端实例
                                AuthClient.instance = null;

                                // 调用Client层的初始化口令、容器、设备
                                AuthClient authClient = AuthClient.init(containerName, userPin, deviceId);

                                // 调用Client层的打开设备接口
                                int openResult = authClient.openDevice();

                                // 打开设备成功
                                if (openResult == 0) {

                                    // Reached only when openDevice returned 0. LogoutCertCallback
                                    // closes the device when the service replies, on both its
                                    // success and failure paths.
                                    JalneVelService certService = new JalneVelService();

                                    // 调用证书服务的证书管理接口
                                    certService.manageCert(containerName, operationCode, certType, userNumber, "", loginPwd, new LogoutCertCallback(this));

                                } else {
                                    // The open result is appended to the enum code as a decimal
                                    // number.
                                    callback.onFailure(ResultEnum.LOGOUT_CERT_CRYPT_API_OPEN_DEVICE_ERROR3.getCode() + openResult);
                                }

                            } else {
                                Logger2.log("[LogoutCertThread3]", ResultEnum.LOGOUT_CERT_APP_ID_EMPTY3.getMsg());
                                callback.onFailure(ResultEnum.LOGOUT_CERT_APP_ID_EMPTY3.getCode());
                            }

                        } else {
                            Logger2.log("[LogoutCertThread3]", ResultEnum.LOGOUT_CERT_LOGIN_PWD_EMPTY3.getMsg());
                            callback.onFailure(ResultEnum.LOGOUT_CERT_LOGIN_PWD_EMPTY3.getCode());
                        }

                    } else {
                        Logger2.log("[LogoutCertThread3]", ResultEnum.LOGOUT_CERT_USER_PIN_EMPTY3.getMsg());
                        callback.onFailure(ResultEnum.LOGOUT_CERT_USER_PIN_EMPTY3.getCode());
                    }

                } else {
                    // Null or empty numbers are reported here, before the pattern check, so the
                    // pattern never sees them.
                    Logger2.log("[LogoutCertThread3]", ResultEnum.LOGOUT_CERT_USER_NUMBER_EMPTY3.getMsg());
                    callback.onFailure(ResultEnum.LOGOUT_CERT_USER_NUMBER_EMPTY3.getCode());
                }

            } else {
                // Only "5" is accepted; any other non-empty type ends here.
                Logger2.log("[LogoutCertThread3]", ResultEnum.LOGOUT_CERT_RY_TYPE_ERROR3.getMsg());
                callback.onFailure(ResultEnum.LOGOUT_CERT_RY_TYPE_ERROR3.getCode());
            }

        } else {
            Logger2.log("[LogoutCertThread3]", ResultEnum.LOGOUT_CERT_RY_TYPE_EMPTY3.getMsg());
            callback.onFailure(ResultEnum.LOGOUT_CERT_RY_TYPE_EMPTY3.getCode());
        }
    }
}
