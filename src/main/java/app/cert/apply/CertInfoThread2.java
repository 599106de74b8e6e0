/*
 * Checks a request for certificate types "2" and "3" in order and stops at the first failure with
 * a type-specific code. It then builds a certificate number and a catalog from appId and the user
 * number alone, opens the device through the shared AuthClient, and asks JalneVelService for the
 * certificate info with an empty id number. A CertInfoThread2Listener built from this thread
 * carries the service result back to callback.
 */
package app.cert.apply;

import app.jalnevel.service.AuthClient;
import app.jalnevel.service.JalneVelService;
import app.common.AppConfig;
import app.ui.Logger2;
import static com.byzk.cloudsignsdk.common.ResultEnum.*;
import cn.hutool.core.util.ReUtil;
import cn.hutool.core.util.StrUtil;
import sdk.callback.ResultCallback;

public class CertInfoThread2 extends Thread {

    public String certType;
    public String userNumber;
    public String userPin;
    public ResultCallback callback;

    public CertInfoThread2(String certType, String userNumber, String userPin, ResultCallback callback) {
        this.certType = certType;
        this.userNumber = userNumber;
        this.userPin = userPin;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (StrUtil.isEmpty(certType)) {
            Logger2.log("[CertInfoThread2]", GET_CERT_INFO_RY_TYPE_EMPTY1.getMsg());
            callback.onFailure(GET_CERT_INFO_RY_TYPE_EMPTY1.getCode());
            return;
        }

        if (!("2".equals(certType) || "3".equals(certType))) {
            Logger2.log("[CertInfoThread2]", GET_CERT_INFO_RY_TYPE_ERROR1.getMsg());
            callback.onFailure(GET_CERT_INFO_RY_TYPE_ERROR1.getCode());
            return;
        }

        // Each type has its own empty code; the type check above guarantees that one branch runs.
        if (StrUtil.isEmpty(userNumber)) {
            if ("2".equals(certType)) {
                Logger2.log("[CertInfoThread2]", GET_CERT_INFO_USER_NUMBER_EMPTY1.getMsg());
                callback.onFailure(GET_CERT_INFO_USER_NUMBER_EMPTY1.getCode());
            } else if ("3".equals(certType)) {
                Logger2.log("[CertInfoThread2]", GET_CERT_INFO_USER_NUMBER_EMPTY2.getMsg());
                callback.onFailure(GET_CERT_INFO_USER_NUMBER_EMPTY2.getCode());
            }

            return;
        }

        if ("2".equals(certType)) {
            // Type "2" checks only the length, so any 11 characters pass, even "ABCDEFGHIJK",
            // while type "3" needs the digit pattern. In both cases the length of 11 keeps
            // userNumber.substring(2, 6) in range.
            if (userNumber.length() != 11) {
                Logger2.log("[CertInfoThread2]", GET_CERT_INFO_USER_NUMBER_ERROR1.getMsg());
                callback.onFailure(GET_CERT_INFO_USER_NUMBER_ERROR1.getCode());
                return;
            }
        } else if ("3".equals(certType)) {
            if (!ReUtil.isMatch("^1(3[0-9]|4[01456879]|5[0-35-9]|6[2567]|7[0-8]|8[0-9]|9[0-35-9])\\d{8}$",
                    userNumber)) {
                Logger2.log("[CertInfoThread2]", GET_CERT_INFO_USER_NUMBER_ERROR2.getMsg());
                callback.onFailure(GET_CERT_INFO_USER_NUMBER_ERROR2.getCode());
                return;
            }
        }

        if (StrUtil.isEmpty(userPin)) {
            Logger2.log("[CertInfoThread2]", GET_CERT_INFO_USER_PIN_EMPTY1.getMsg());
            callback.onFailure(GET_CERT_INFO_USER_PIN_EMPTY1.getCode());
            return;
        }

        String appIdStr = AppConfig.get("appId");
        if (StrUtil.isEmpty(appIdStr)) {
            Logger2.log("[CertInfoThread2]", GET_CERT_INFO_APP_ID_EMPTY1.getMsg());
            callback.onFailure(GET_CERT_INFO_APP_ID_EMPTY1.getCode());
            return;
        }

        // Example: appId "A1" and user number "13812345678" give certNo "A1_13812345678".
        String certNo = new StringBuilder().append(appIdStr).append("_").append(userNumber).toString();

        // Catalog: appId plus a code built from digits 3-6 of the user number
        String sectionCode = new StringBuilder().append("1").append(userNumber.substring(2, 6)).toString();
        // Example: user number "13812345678" gives sectionCode "18123" and a catalog of appId + "18123".
        // There is no fallback against AppPaths.sectionCodes here.
        String catalog = new StringBuilder().append(AppConfig.get("appId")).append(sectionCode).toString();

        // The static instance is cleared before init gets this request's values;
        // CertInfoThread2Listener later calls closeDevice on AuthClient.getInstance().
        AuthClient.instance = null;
        int code = AuthClient.init(certNo, userPin, catalog).openDevice();
        if (code == 0) {
            JalneVelService jalneVelService = new JalneVelService();
            // The id number argument is an empty string, so the request is identified by certNo
            // and the user number only.
            jalneVelService.getCertInfo(certNo, certType, userNumber, "", userPin, new CertInfoThread2Listener(this));
        } else {
            // The nonzero openDevice result is appended as text to the enum code; for example, a
            // return of 5 adds "5".
            callback.onFailure(GET_CERT_INFO_CRYPT_API_OPEN_DEVICE_ERROR1.getCode() + code);
        }
    }
}
