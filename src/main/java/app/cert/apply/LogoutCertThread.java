package app.cert.apply;

import com.byzk.cloudsignsdk.common.ResultEnum;

import app.common.AppConfig;
import app.ui.Logger2;
import app.common.AppPaths;
import app.jalnevel.service.AuthClient;
import app.jalnevel.service.JalneVelService;
import cn.hutool.core.util.ReUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.ArrayUtil;
import sdk.callback.ResultCallback;

/**
 * 注销证书，输入用户证书类型，手机号，身份证号
 */
public class LogoutCertThread extends Thread {
    /**
     * deviceId and certId are filled in by run(). LogoutCertStepCallback reads them to locate the
     * folders.
     */
    public String certType;
    public String userNumber;
    public String idNumber;
    public String userPin;
    public String deviceId;
    public String certId;
    public ResultCallback resultCallback;

    public LogoutCertThread(String certType, String userNumber, String idNumber, String userPin, ResultCallback resultCallback) {
        this.certType = certType;
        this.userNumber = userNumber;
        this.idNumber = idNumber;
        this.userPin = userPin;
        this.resultCallback = resultCallback;
    }

    @Override
    public void run() {
        //证书类型
        if (!StrUtil.isEmpty(certType)) {
            // Only types "1" and "4" get past this check, so one of the two empty-idNumber branches
            // below always returns.
            if (!"1".equals(certType) && !"4".equals(certType)) {
                Logger2.log("[LogoutCertThread]", ResultEnum.LOGOUT_CERT_RY_TYPE_ERROR.getMsg());
                resultCallback.onFailure(ResultEnum.LOGOUT_CERT_RY_TYPE_ERROR.getCode());
                return;
            }
            //用户电话号码
            if (StrUtil.isEmpty(userNumber)) {
                Logger2.log("[LogoutCertThread]", ResultEnum.LOGOUT_CERT_USER_NUMBER_EMPTY.getMsg());
                resultCallback.onFailure(ResultEnum.LOGOUT_CERT_USER_NUMBER_EMPTY.getCode());
                return;
            }
            // This is the same 11-digit pattern with a leading 1 that the download flow uses.
            if (!ReUtil.isMatch("^1(3[0-9]|4[01456879]|5[0-35-9]|6[2567]|7[0-8]|8[0-9]|9[0-35-9])\\d{8}$", userNumber)) {
                Logger2.log("[LogoutCertThread]", ResultEnum.LOGOUT_CERT_USER_NUMBER_ERROR.getMsg());
                resultCallback.onFailure(ResultEnum.LOGOUT_CERT_USER_NUMBER_ERROR.getCode());
                return;
            }
            //用户身份证号/社保号码
            if (StrUtil.isEmpty(idNumber)) {
                if ("1".equals(certType)) {
                    Logger2.log("[LogoutCertThread]", ResultEnum.LOGOUT_CERT_USER_SBH_EMPTY1.getMsg());
                    resultCallback.onFailure(ResultEnum.LOGOUT_CERT_USER_SBH_EMPTY1.getCode());
                    return;
                }
                if ("4".equals(certType)) {
                    Logger2.log("[LogoutCertThread]", ResultEnum.LOGOUT_CERT_USER_SBH_EMPTY2.getMsg());
                    resultCallback.onFailure(ResultEnum.LOGOUT_CERT_USER_SBH_EMPTY2.getCode());
                    return;
                }
            } else {
                // Type 1 accepts any 15 to 20 characters. Type 4 needs an 18-character pattern:
                // six digits not starting with 0, a year starting 18, 19, 20 or 3x, a month of 01
                // to 12, a day, three digits and a final digit or X/x. Both lengths keep
                // idNumber.substring(2, 6) in range.
                if ("1".equals(certType)) {
                    if (!ReUtil.isMatch("^.{15,20}$", idNumber)) {
                        Logger2.log("[LogoutCertThread]", ResultEnum.LOGOUT_CERT_USER_SBH_ERROR1.getMsg());
                        resultCallback.onFailure(ResultEnum.LOGOUT_CERT_USER_SBH_ERROR1.getCode());
                        return;
                    }
                } else if ("4".equals(certType)) {
                    //证书类型为4 校验身份证号
                    if (!ReUtil.isMatch("^[1-9]\\d{5}(18|19|20|(3\\d))\\d{2}((0[1-9])|(1[0-2]))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$", idNumber)) {
                        Logger2.log("[LogoutCertThread]", ResultEnum.LOGOUT_CERT_USER_SBH_ERROR2.getMsg());
                        resultCallback.onFailure(ResultEnum.LOGOUT_CERT_USER_SBH_ERROR2.getCode());
                        return;
                    }
                }
            }

            // userPin is the pin given to AuthClient.init.
            if (StrUtil.isEmpty(userPin)) {
                Logger2.log("[LogoutCertThread]", ResultEnum.LOGOUT_CERT_USER_PIN_EMPTY.getMsg());
                resultCallback.onFailure(ResultEnum.LOGOUT_CERT_USER_PIN_EMPTY.getCode());
                return;
            }
            String appId = AppConfig.get("appId");
            if (StrUtil.isEmpty(appId)) {
                Logger2.log("[LogoutCertThread]", ResultEnum.LOGOUT_CERT_APP_ID_EMPTY.getMsg());
                resultCallback.onFailure(ResultEnum.LOGOUT_CERT_APP_ID_EMPTY.getCode());
                return;
            }
            // Worked example: idNumber AB1234XXXXXXXXX gives 1234 and deviceId 11234. If that code
            // is not in deviceCodes it becomes 11200, and then appId is prefixed.
            deviceId = "1" + idNumber.substring(2, 6);
            // When the five-character code fails the check against AppPaths.sectionCodes, its last
            // two characters are replaced by 00.
            if (!ArrayUtil.contains(AppPaths.sectionCodes, (Object) deviceId)) {
                deviceId = deviceId.substring(0, 3) + "00";
            }
            deviceId = appId + deviceId;
            // certId joins appId, userNumber and idNumber with underscores. It is the key name
            // given to AuthClient and the per-user folder targeted after logout.
            certId = appId + "_" + userNumber + "_" + idNumber;

            // Clears any client left from an earlier call before init builds one for this key, pin
            // and container.
            AuthClient.instance = null;
            AuthClient authClient = AuthClient.init(certId, userPin, deviceId);
            int initRet = authClient.openDevice();
            if (initRet == 0) {
                //请求网络
                JalneVelService jalneVelService = new JalneVelService();
                // The device stays open during the request. LogoutCertStepCallback closes it in
                // both outcomes.
                jalneVelService.manageCert(certId, "CO106", certType, userNumber, idNumber, userPin, new LogoutCertStepCallback(this));
            } else {
                // A non-zero openDevice result is appended to the enum code. Nothing is logged on
                // this path.
                resultCallback.onFailure(ResultEnum.LOGOUT_CERT_CRYPT_API_OPEN_DEVICE_ERROR.getCode() + initRet);
            }
        } else {
            Logger2.log("[LogoutCertThread]", ResultEnum.LOGOUT_CERT_RY_TYPE_EMPTY.getMsg());
            resultCallback.onFailure(ResultEnum.LOGOUT_CERT_RY_TYPE_EMPTY.getCode());
        }
    }
}
