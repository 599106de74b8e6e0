/*
 * Checks certificate-update input for person types "1" and "4" on a background thread. It derives
 * a device ID from the ID number and a container name from the phone and ID numbers, then opens
 * the device through the shared AuthClient. It then asks JalneVelService.manageCert to update,
 * with UpdateCertCallback handling the reply. The checks run in a fixed order, and the first one
 * that fails logs and reports its ResultEnum code through callback.onFailure, ending the work.
 * Unlike UpdateCertThread2, this class requires an ID number and sends it to the service.
 */
package app.cert.apply;

import com.byzk.cloudsignsdk.common.ResultEnum;
import app.jalnevel.service.AuthClient;
import app.jalnevel.service.JalneVelService;
import app.common.AppPaths;
import app.common.AppConfig;
import app.ui.Logger2;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.ReUtil;
import cn.hutool.core.util.StrUtil;
import sdk.callback.ResultCallback;

/**
 * 
 * 更新证书线程
 *
 */
public class UpdateCertThread extends Thread {

    public String certType;                    //人员类型

    public String userNumber;                  //手机号码

    public String idNumber;                      //证件号码

    public String userPin;                     //用户口令

    public ResultCallback callback;            //异步回调

    /**
     * Nothing is checked on construction; every check waits until the thread runs.
     */
    public UpdateCertThread(String certType,
                            String userNumber,
                            String idNumber,
                            String userPin,
                            ResultCallback callback) {
        this.certType = certType;
        this.userNumber = userNumber;
        this.idNumber = idNumber;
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
            if ("1".equals(certType) || "4".equals(certType)) {

                // 3：手机号码为空
                if (! StrUtil.isEmpty(userNumber)) {

                    // The phone number must be 11 digits starting with 1, with the next two digits
                    // from the listed ranges. It is checked for both person types.
                    String regexPattern = "^1(3[0-9]|4[01456879]|5[0-35-9]|6[2567]|7[0-8]|8[0-9]|9[0-35-9])\\d{8}$";

                    // 4：手机号码错误
                    if (ReUtil.isMatch(regexPattern, userNumber)) {

                        // 5：证件号码为空
                        if (! StrUtil.isEmpty(idNumber)) {

                            // Type "1" accepts any 15 to 20 characters, while type "4" must match
                            // the 18-character structure below. Both leave at least 6 characters
                            // for the substring taken later.
                            if ("1".equals(certType)) {

                                // Any characters, 15 to 20 of them, which keeps
                                // idNumber.substring(2, 6) below in range.
                                regexPattern = "^.{15,20}$";

                                // 6：证件号码长度错误
                                if (! ReUtil.isMatch(regexPattern, idNumber)) {
                                    Logger2.log("[UpdateCertThread]", ResultEnum.UPDATE_CERT_USER_SBH_ERROR1.getMsg());
                                    callback.onFailure(ResultEnum.UPDATE_CERT_USER_SBH_ERROR1.getCode());
                                    return;
                                }

                            } else if ("4".equals(certType)) {

                                // The structure is: a nonzero digit and five more digits, then 18,
                                // 19, 20 or 3 followed by a digit, then two digits. After that
                                // come a month from 01 to 12, a day field, three digits, and a
                                // final digit or X in either case.
                                regexPattern = "^[1-9]\\d{5}(18|19|20|(3\\d))\\d{2}((0[1-9])|(1[0-2]))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$";

                                // 6：身份证号码错误
                                if (! ReUtil.isMatch(regexPattern, idNumber)) {
                                    Logger2.log("[UpdateCertThread]", ResultEnum.UPDATE_CERT_USER_SBH_ERROR2.getMsg());
                                    callback.onFailure(ResultEnum.UPDATE_CERT_USER_SBH_ERROR2.getCode());
                                    return;
                                }
                            }

                            // 7：用户口令为空
                            if (! StrUtil.isEmpty(userPin)) {

                                String appId = AppConfig.get("appId");

                                // 8：App识别号为空
                                if (! StrUtil.isEmpty(appId)) {

                                    // 生成设备ID
                                    String deviceId = "1" + idNumber.substring(2, 6);

                                    // 不在有效编码列表中时，截取前三位并补00
                                    if (! ArrayUtil.contains(AppPaths.sectionCodes, (Object) deviceId)) {
                                        // Example: idNumber "XY34567890ABCDEF" gives "13456". If
                                        // that is not in AppPaths.sectionCodes, it becomes "134" +
                                        // "00" = "13400".
                                        deviceId = deviceId.substring(0, 3) + "00";
                                    }

                                    // appId is prefixed only after the section-code fallback, so
                                    // the fallback trims just the five-character section part; for
                                    // example, "A" + "13400" gives "A13400". The container name
                                    // below joins appId, the phone number and the ID number with
                                    // "_".
                                    deviceId = appId + deviceId;

                                    // 生成容器名
                                    String containerName = appId + "_" + userNumber + "_" + idNumber;

                                    // 重置客户端实例
                                    AuthClient.instance = null;

                                    // 调用Client层的初始化口令、容器、设备
                                    AuthClient authClient = AuthClient.init(containerName, userPin, deviceId);

                                    // 调用Client层的打开设备接口
                                    int openResult = authClient.openDevice();

                                    // 打开设备成功
                                    if (openResult == 0) {

                                        // Reached only when openDevice returned 0.
                                        // UpdateCertCallback closes the shared device once the
                                        // service replies.
                                        JalneVelService certService = new JalneVelService();

                                        // 调用证书服务的证书管理接口
                                        certService.manageCert(containerName, operationCode, certType, userNumber, idNumber, userPin, new UpdateCertCallback(this));

                                    } else {
                                        // The failed open result is appended to the enum code as a
                                        // decimal number.
                                        callback.onFailure(ResultEnum.UPDATE_CERT_CRYPT_API_OPEN_DEVICE_ERROR.getCode() + openResult);
                                    }

                                } else {
                                    Logger2.log("[UpdateCertThread]", ResultEnum.UPDATE_CERT_APP_ID_EMPTY.getMsg());
                                    callback.onFailure(ResultEnum.UPDATE_CERT_APP_ID_EMPTY.getCode());
                                }

                            } else {
                                Logger2.log("[UpdateCertThread]", ResultEnum.UPDATE_CERT_USER_PIN_EMPTY.getMsg());
                                callback.onFailure(ResultEnum.UPDATE_CERT_USER_PIN_EMPTY.getCode());

                            }

                        } else {

                            // The outer check allows only "1" or "4", so exactly one of these
                            // branches reports the empty ID number.
                            if ("1".equals(certType)) {

                                Logger2.log("[UpdateCertThread]", ResultEnum.UPDATE_CERT_USER_SBH_EMPTY1.getMsg());
                                callback.onFailure(ResultEnum.UPDATE_CERT_USER_SBH_EMPTY1.getCode());

                            } else if ("4".equals(certType)) {

                                Logger2.log("[UpdateCertThread]", ResultEnum.UPDATE_CERT_USER_SBH_EMPTY2.getMsg());
                                callback.onFailure(ResultEnum.UPDATE_CERT_USER_SBH_EMPTY2.getCode());
                            }
                        }

                    } else {
                        // Reached when the phone number is non-empty but fails the pattern.
                        Logger2.log("[UpdateCertThread]", ResultEnum.UPDATE_CERT_USER_NUMBER_ERROR.getMsg());
                        callback.onFailure(ResultEnum.UPDATE_CERT_USER_NUMBER_ERROR.getCode());
                    }

                } else {
                    Logger2.log("[UpdateCertThread]", ResultEnum.UPDATE_CERT_USER_NUMBER_EMPTY.getMsg());
                    callback.onFailure(ResultEnum.UPDATE_CERT_USER_NUMBER_EMPTY.getCode());
                }

            } else {
                // Any non-empty type other than "1" and "4" ends here.
                Logger2.log("[UpdateCertThread]", ResultEnum.UPDATE_CERT_RY_TYPE_ERROR.getMsg());
                callback.onFailure(ResultEnum.UPDATE_CERT_RY_TYPE_ERROR.getCode());
            }

        } else {
            Logger2.log("[UpdateCertThread]", ResultEnum.UPDATE_CERT_RY_TYPE_EMPTY.getMsg());
            callback.onFailure(ResultEnum.UPDATE_CERT_RY_TYPE_EMPTY.getCode());
        }
    }

}
