/*
 * Signs each comma-separated record of signData with the current AuthClient device, joins the
 * signatures and sends them with the scan key and user details through
 * JalneVelService.sendAutograph, which gets the caller's callback. A signing error reports the SM2
 * sign failure code instead, and the finally block closes the device in both cases, after
 * sendAutograph has returned.
 */
package app.cert.apply;

import com.byzk.cloudsignsdk.common.ResultEnum;

import isc.auth.client.AuthException;

import sdk.callback.ResultCallback;
import app.jalnevel.service.AuthClient;
import app.jalnevel.service.JalneVelService;
import app.ui.Logger2;

/**
 * 签名SM2线程
 */
public class AutographSM2Thread extends Thread {
    /**
     * 扫码得到的业务标识
     */
    public String key;

    /**
     * 用户密钥容器名
     */
    public String loginId;

    /**
     * 待签名数据（多条以逗号分隔）
     */
    public String signData;

    /**
     * 证件类型
     */
    public String certType;

    /**
     * 人员证件号
     */
    public String userNumber;

    /**
     * 证件号码
     */
    public String idNumber;

    /**
     * 签名的Pin码
     */
    public String pin;

    /**
     * 扫码回调
     */
    public ResultCallback callback;

    public AutographSM2Thread(String key, String loginId,
                              String signData, String certType, String userNumber,
                              String idNumber, String pin, ResultCallback callback) {
        this.key = key;
        this.loginId = loginId;
        this.signData = signData;
        this.certType = certType;
        this.userNumber = userNumber;
        this.idNumber = idNumber;
        this.pin = pin;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // 签名
            StringBuilder signStr = new StringBuilder();
            // split drops trailing empty strings, so "abcd," yields one element and that record is
            // signed without the comma. Empty input yields [""] and signs "" with length 0.
            String[] result = signData.split(",");
            // One record is signed with no comma added. With several records, each signature gets
            // a trailing comma, so "aa,bb" yields "sigA,sigB,". The length passed is half the
            // string length, for example 2 for "abcd".
            if (result.length == 1) {
                signStr.append(AuthClient.getInstance().signData(result[0], (result[0].length() / 2),
                        "GBECSM3", 24));
            } else {
                for (String record : result) {
                    signStr.append(AuthClient.getInstance().signData(record, (record.length() / 2),
                            "GBECSM3", 24));
                    signStr.append(",");
                }
            }
            // 发起
            new JalneVelService().sendAutograph(key, loginId,
                    signStr.toString(), certType, userNumber, idNumber, pin,
                    callback);
        } catch (AuthException ex) {
            // SM2签名失败
            Logger2.log("[AutographSM2Thread]", ResultEnum.RESOLVING_SCAN_CRYPT_API_SM2_SIGN_ERROR_V1.getMsg() +
                    ":" + ex.getMessage());
            // The reported code is the enum code followed by the AuthException's own code, joined
            // as one string.
            callback.onFailure(ResultEnum.RESOLVING_SCAN_CRYPT_API_SM2_SIGN_ERROR_V1.getCode() +
                    ex.getCode());
        } finally {
            // 关闭设备
            AuthClient.getInstance().closeDevice();
        }
    }
}
