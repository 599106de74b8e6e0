/*
 * Checks a type "5" request through nested if-else branches instead of early returns, so each run
 * leads to exactly one callback code or one service call. A request with a user number matching
 * the 11-digit pattern and a non-empty login password goes to JalneVelService.getCertInfo with a
 * CertInfoThread3Listener. No AuthClient device is opened in this class.
 */
package app.cert.apply;

import app.jalnevel.service.JalneVelService;
import app.common.AppConfig;
import app.ui.Logger2;
import static com.byzk.cloudsignsdk.common.ResultEnum.*;
import cn.hutool.core.util.ReUtil;
import cn.hutool.core.util.StrUtil;
import sdk.callback.ResultCallback;

public class CertInfoThread3 extends Thread {
   public String certType;
   public String userNumber;
   public String loginPwd;
   public ResultCallback callback;

   public CertInfoThread3(String certType, String userNumber, String loginPwd, ResultCallback callback) {
      this.certType = certType;
      this.userNumber = userNumber;
      this.loginPwd = loginPwd;
      this.callback = callback;
   }

   @Override
   public void run() {
      // Any certType that is neither empty nor "5" falls through to the type error branch at the
      // end.
      if (StrUtil.isEmpty(this.certType)) {
         Logger2.log("[CertInfoThread3]", GET_CERT_INFO_RY_TYPE_EMPTY3.getMsg());
         this.callback.onFailure(GET_CERT_INFO_RY_TYPE_EMPTY3.getCode());
      } else if ("5".equals(this.certType)) {
         if (StrUtil.isEmpty(this.userNumber)) {
            Logger2.log("[CertInfoThread3]", GET_CERT_INFO_USER_NUMBER_EMPTY3.getMsg());
            this.callback.onFailure(GET_CERT_INFO_USER_NUMBER_EMPTY3.getCode());
         } else if (!ReUtil.isMatch("^1(3[0-9]|4[01456879]|5[0-35-9]|6[2567]|7[0-8]|8[0-9]|9[0-35-9])\\d{8}$", this.userNumber)) {
            Logger2.log("[CertInfoThread3]", GET_CERT_INFO_USER_NUMBER_ERROR3.getMsg());
            this.callback.onFailure(GET_CERT_INFO_USER_NUMBER_ERROR3.getCode());
         } else if (StrUtil.isEmpty(this.loginPwd)) {
            Logger2.log("[CertInfoThread3]", GET_CERT_INFO_LOGIN_PWD_EMPTY3.getMsg());
            this.callback.onFailure(GET_CERT_INFO_LOGIN_PWD_EMPTY3.getCode());
         } else {
            String appIdStr = AppConfig.get("appId");
            if (StrUtil.isEmpty(appIdStr)) {
               Logger2.log("[CertInfoThread3]", GET_CERT_INFO_APP_ID_EMPTY3.getMsg());
               this.callback.onFailure(GET_CERT_INFO_APP_ID_EMPTY3.getCode());
            } else {
               // The separator here is a hyphen, so appId "A1" and user number "13812345678" give
               // "A1-13812345678".
               String certNo = appIdStr + "-" + this.userNumber;
               JalneVelService jalneVelService = new JalneVelService();
               // The login password goes in the argument position where the other threads pass the
               // user PIN, and the id number is empty.
               jalneVelService.getCertInfo(certNo, this.certType, this.userNumber, "", this.loginPwd, new CertInfoThread3Listener(this));
            }
         }
      } else {
         Logger2.log("[CertInfoThread3]", GET_CERT_INFO_RY_TYPE_ERROR3.getMsg());
         this.callback.onFailure(GET_CERT_INFO_RY_TYPE_ERROR3.getCode());
      }
   }
}
