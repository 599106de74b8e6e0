/*
 * Checks certificate-update input for person types "2" and "3" on a background thread, then opens
 * the device through the shared AuthClient using IDs derived from the user number. It then asks
 * JalneVelService.manageCert to update, with UpdateCertCallback2 handling the reply. The checks
 * run in a fixed order, and the first one that fails logs and reports its ResultEnum code through
 * callback.onFailure, then stops. No ID number is collected, so an empty string goes to the
 * service in its place.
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
 * 更新证书线程
 * 
 */
public class UpdateCertThread2 extends Thread {

    public String certType;                                    //人员类型

    public String userNumber;                                  //用户号码

    public String userPin;                                     //用户口令

    public ResultCallback callback;                            //异步回调

    /**
     * Nothing is checked on construction; every check waits until the thread runs.
     */
    public UpdateCertThread2(String certType,
                             String userNumber,
                             String userPin,
                             ResultCallback callback) {
        this.certType = certType;
        this.userNumber = userNumber;
        this.userPin = userPin;
        this.callback = callback;
    }

    @Override
    public void run() {
        authService("CO101");
    }

    private void authService(String operationCode) {

        // 1：证书人员类型为空
        if (! StrUtil.isEmpty(certType)) {

            // 2：证书人员类型错误
            if ("2".equals(certType) || "3".equals(certType)) {

                // 3：用户号码为空
                if (! StrUtil.isEmpty(userNumber)) {

                    // Type "2" needs only exactly 11 characters of any kind, while type "3" must
                    // match the mobile pattern. Both guarantee the length that substring(2, 6)
                    // needs later.
                    if ("2".equals(certType)) {

                        // 4：用户号码长度错误
                        if (userNumber.length() != 11) {
                            Logger2.log("[UpdateCertThread2]", ResultEnum.UPDATE_CERT_USER_NUMBER_ERROR1.getMsg());
                            callback.onFailure(ResultEnum.UPDATE_CERT_USER_NUMBER_ERROR1.getCode());
                            return;
                        }

                    } else if ("3".equals(certType)) {

                        // 4：手机号码格式错误
                        String regexPattern = "^1(3[0-9]|4[01456879]|5[0-35-9]|6[2567]|7[0-8]|8[0-9]|9[0-35-9])\\d{8}$";

                        // The pattern accepts 11 digits: a 1, two digits from the listed ranges,
                        // then eight digits.
                        if (! ReUtil.isMatch(regexPattern, userNumber)) {
                            Logger2.log("[UpdateCertThread2]", ResultEnum.UPDATE_CERT_USER_NUMBER_ERROR2.getMsg());
                            callback.onFailure(ResultEnum.UPDATE_CERT_USER_NUMBER_ERROR2.getCode());
                            return;
                        }
                    }

                    // 5：用户口令为空
                    if (! StrUtil.isEmpty(userPin)) {

                        String appId = AppConfig.get("appId");

                        // 6：App识别号为空
                        if (! StrUtil.isEmpty(appId)) {

                            // 生成设备ID
                            String deviceId = "1" + userNumber.substring(2, 6);

                            // Example: appId "A" and user number "13812345678" give "1" + "8123"
                            // and then "A18123". Unlike UpdateCertThread, there is no section-code
                            // fallback, and appId is read from AppConfig again.
                            deviceId = AppConfig.get("appId") + deviceId;

                            // 生成容器名
                            String containerName = appId + "_" + userNumber;

                            // 重置客户端实例
                            AuthClient.instance = null;

                            // 调用Client层的初始化口令、容器、设备
                            AuthClient authClient = AuthClient.init(containerName, userPin, deviceId);

                            // 调用Client层的打开设备接口
                            int openResult = authClient.openDevice();

                            // 打开设备成功
                            if (openResult == 0) {

                                // Reached only when openDevice returned 0. UpdateCertCallback2
                                // closes the shared device once the service replies, on success or
                                // failure.
                                JalneVelService certService = new JalneVelService();

                                // 调用证书服务的证书管理接口
                                certService.manageCert(containerName, operationCode, certType, userNumber, "", userPin, new UpdateCertCallback2(this));

                            } else {
                                // The failed open result is appended to the enum code as a number;
                                // for example, a result of 5 adds "5".
                                callback.onFailure(ResultEnum.UPDATE_CERT_CRYPT_API_OPEN_DEVICE_ERROR1.getCode() + openResult);
                            }

                        } else {
                            Logger2.log("[UpdateCertThread2]", ResultEnum.UPDATE_CERT_APP_ID_EMPTY1.getMsg());
                            callback.onFailure(ResultEnum.UPDATE_CERT_APP_ID_EMPTY1.getCode());
                        }

                    } else {
                        Logger2.log("[UpdateCertThread2]", ResultEnum.UPDATE_CERT_USER_PIN_EMPTY1.getMsg());
                        callback.onFailure(ResultEnum.UPDATE_CERT_USER_PIN_EMPTY1.getCode());

                    }

                } else {

                    // certType can only be "2" or "3" here, so one of these branches always
                    // reports the empty number.
                    if ("2".equals(certType)) {

                        Logger2.log("[UpdateCertThread2]", ResultEnum.UPDATE_CERT_USER_NUMBER_EMPTY1.getMsg());
                        callback.onFailure(ResultEnum.UPDATE_CERT_USER_NUMBER_EMPTY1.getCode());

                    } else if ("3".equals(certType)) {

                        Logger2.log("[UpdateCertThread2]", ResultEnum.UPDATE_CERT_USER_NUMBER_EMPTY2.getMsg());
                        callback.onFailure(ResultEnum.UPDATE_CERT_USER_NUMBER_EMPTY2.getCode());
                    }
                }

            } else {

                // Any non-empty type other than "2" and "3" ends here.
                Logger2.log("[UpdateCertThread2]", ResultEnum.UPDATE_CERT_RY_TYPE_ERROR1.getMsg());
                callback.onFailure(ResultEnum.UPDATE_CERT_RY_TYPE_ERROR1.getCode());

            }

        } else {
            Logger2.log("[UpdateCertThread2]", ResultEnum.UPDATE_CERT_RY_TYPE_EMPTY1.getMsg());
            callback.onFailure(ResultEnum.UPDATE_CERT_RY_TYPE_EMPTY1.getCode());
        }
    }

}
