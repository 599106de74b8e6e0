/*
 * Runs on its own thread to check a request for certificate types "1" and "4" in a fixed order,
 * then builds a certificate number and a catalog from the configured appId and the inputs. It then
 * opens the device through the shared static AuthClient and, on success, passes the query to
 * JalneVelService with a ForwardingCallback built from this thread. The caller's callback gets
 * either a failure code from run or whatever that forwarding callback passes on.
 */
package app.cert.apply;

import app.jalnevel.service.AuthClient;
import app.jalnevel.service.JalneVelService;
import app.common.AppConfig;
import app.ui.Logger2;
import app.common.AppPaths;
import static com.byzk.cloudsignsdk.common.ResultEnum.*;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.ReUtil;
import cn.hutool.core.util.StrUtil;
import sdk.callback.ResultCallback;

/**
 * Validates the inputs for certificate types "1" and "4", opens the device through AuthClient,
 * then asks JalneVelService for the certificate info. Each failed check logs, sends exactly one
 * code to callback and stops.
 */
public class CertInfoThread extends Thread {

    public String certType;
    public String userNumber;
    public String idNumber;
    public String userPin;
    public ResultCallback callback;

    public CertInfoThread(String certType, String userNumber, String idNumber, String userPin, ResultCallback callback) {
        this.certType = certType;
        this.userNumber = userNumber;
        this.idNumber = idNumber;
        this.userPin = userPin;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (StrUtil.isEmpty(certType)) {
            Logger2.log("[CertInfoThread]", GET_CERT_INFO_RY_TYPE_EMPTY.getMsg());
            callback.onFailure(GET_CERT_INFO_RY_TYPE_EMPTY.getCode());
            return;
        }

        // Only the exact strings "1" and "4" pass, so " 1" or "01" gets the type error code; the
        // type-specific branches below rely on this narrowing.
        if (!"1".equals(certType) && !"4".equals(certType)) {
            Logger2.log("[CertInfoThread]", GET_CERT_INFO_CERT_RY_TYPE_ERROR.getMsg());
            callback.onFailure(GET_CERT_INFO_CERT_RY_TYPE_ERROR.getCode());
            return;
        }

        if (StrUtil.isEmpty(userNumber)) {
            Logger2.log("[CertInfoThread]", GET_CERT_INFO_CERT_USER_NUMBER_EMPTY.getMsg());
            callback.onFailure(GET_CERT_INFO_CERT_USER_NUMBER_EMPTY.getCode());
            return;
        }

        // The number must be exactly 11 digits: a leading 1, a second and third digit from the
        // listed pairs, then eight digits. For example "13812345678" passes and "12345678901"
        // fails.
        if (!ReUtil.isMatch("^1(3[0-9]|4[01456879]|5[0-35-9]|6[2567]|7[0-8]|8[0-9]|9[0-35-9])\\d{8}$",
                userNumber)) {
            Logger2.log("[CertInfoThread]", GET_CERT_INFO_CERT_USER_NUMBER_ERROR.getMsg());
            callback.onFailure(GET_CERT_INFO_CERT_USER_NUMBER_ERROR.getCode());
            return;
        }

        // The empty code depends on certType, which is already "1" or "4", so exactly one branch
        // runs before the return.
        if (StrUtil.isEmpty(idNumber)) {
            if ("1".equals(certType)) {
                Logger2.log("[CertInfoThread]", GET_CERT_INFO_CERT_USER_SBH_EMPTY1.getMsg());
                callback.onFailure(GET_CERT_INFO_CERT_USER_SBH_EMPTY1.getCode());
            } else if ("4".equals(certType)) {
                Logger2.log("[CertInfoThread]", GET_CERT_INFO_CERT_USER_SBH_EMPTY2.getMsg());
                callback.onFailure(GET_CERT_INFO_CERT_USER_SBH_EMPTY2.getCode());
            }

            return;
        }

        if ("1".equals(certType)) {
            // Type "1" only bounds the length to 15 to 20 characters of any kind, which also keeps
            // idNumber.substring(2, 6) below in range.
            if (!ReUtil.isMatch("^.{15,20}$", idNumber)) {
                Logger2.log("[CertInfoThread]", GET_CERT_INFO_CERT_USER_SBH_ERROR1.getMsg());
                callback.onFailure(GET_CERT_INFO_CERT_USER_SBH_ERROR1.getCode());
                return;
            }
        } else if ("4".equals(certType)) {
            // Type "4" needs 18 characters: a nonzero digit, five digits, 18, 19, 20 or 30-39, two
            // digits, a month 01-12, a day field, three digits, and a digit or X/x.
            if (!ReUtil.isMatch("^[1-9]\\d{5}(18|19|20|(3\\d))\\d{2}((0[1-9])|(1[0-2]))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$",
                    idNumber)) {
                Logger2.log("[CertInfoThread]", GET_CERT_INFO_CERT_USER_SBH_ERROR2.getMsg());
                callback.onFailure(GET_CERT_INFO_CERT_USER_SBH_ERROR2.getCode());
                return;
            }
        }

        if (StrUtil.isEmpty(userPin)) {
            Logger2.log("[CertInfoThread]", GET_CERT_INFO_USER_PIN_EMPTY.getMsg());
            callback.onFailure(GET_CERT_INFO_USER_PIN_EMPTY.getCode());
            return;
        }

        // The appId is read on every run and prefixes both certNo and catalog, so an empty value
        // stops the request before the device is touched.
        String appIdStr = AppConfig.get("appId");
        if (StrUtil.isEmpty(appIdStr)) {
            Logger2.log("[CertInfoThread]", GET_CERT_INFO_APP_ID_EMPTY.getMsg());
            callback.onFailure(GET_CERT_INFO_APP_ID_EMPTY.getCode());
            return;
        }

        String certNo = appIdStr + "_" + userNumber + "_" + idNumber;

        // Catalog: appId plus a code taken from the ID number; codes not in the known list fall back to their first three digits followed by "00"
        String sectionCode = "1" + idNumber.substring(2, 6);
        // Example: an id number starting "110105" gives sectionCode "10105". If that is not in
        // AppPaths.sectionCodes, the catalog ends in "10100".
        String catalog = appIdStr + (!ArrayUtil.contains(AppPaths.sectionCodes, sectionCode) ? sectionCode.substring(0, 3) + "00" : sectionCode);

        // The static instance is cleared before init is called with this request's certNo, PIN and
        // catalog.
        AuthClient.instance = null;
        int code = AuthClient.init(certNo, userPin, catalog).openDevice();
        if (code == 0) {
            JalneVelService jalneVelService = new JalneVelService();
            jalneVelService.getCertInfo(certNo, certType, userNumber, idNumber, userPin, new ForwardingCallback(this));
        } else {
            // The nonzero openDevice result is appended as text to the enum code, so a return of 5
            // adds "5" to its end.
            callback.onFailure(GET_CERT_INFO_CRYPT_API_OPEN_DEVICE_ERROR.getCode() + code);
        }
    }
}
