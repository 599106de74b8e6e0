/*
 * Validates a download request for certificate types "1" and "4" with the same checks, in the same
 * order, as CertInfoThread but with DOWNLOAD_CERT codes, then opens the device through the shared
 * static AuthClient. If a certificate file already exists under the local base path for this
 * catalog and certNo, its text is returned at once as a success result. Otherwise JalneVelService
 * downloads the certificate and DownloadCertListener relays the outcome to callback.
 */
package app.cert.apply;

import app.jalnevel.service.AuthClient;
import app.jalnevel.service.JalneVelService;
import app.network.SdkUtils;
import app.common.AppConfig;
import app.ui.Logger2;
import app.common.AppPaths;
import static com.byzk.cloudsignsdk.common.ResultEnum.*;
import com.byzk.cloudsignsdk.vo.ResultVO;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.ReUtil;
import cn.hutool.core.util.StrUtil;
import sdk.callback.ResultCallback;

import java.io.File;

public class DownloadCertThread2 extends Thread {
   public String certType;
   public String userNumber;
   public String idNumber;
   public String userPin;
   public ResultCallback callback;

   public DownloadCertThread2(String certType, String userNumber, String idNumber, String userPin, ResultCallback callback) {
      this.certType = certType;
      this.userNumber = userNumber;
      this.idNumber = idNumber;
      this.userPin = userPin;
      this.callback = callback;
   }

   @Override
   public void run() {
      // The first checks form one else-if chain, while the id-number format checks below return
      // early; either way only the first failing check sends a code.
      if (StrUtil.isEmpty(this.certType)) {
         Logger2.log("[DownloadCertThread]", DOWNLOAD_CERT_RY_TYPE_EMPTY.getMsg());
         this.callback.onFailure(DOWNLOAD_CERT_RY_TYPE_EMPTY.getCode());
      } else if (!"1".equals(this.certType) && !"4".equals(this.certType)) {
         Logger2.log("[DownloadCertThread]", DOWNLOAD_CERT_RY_TYPE_ERROR.getMsg());
         this.callback.onFailure(DOWNLOAD_CERT_RY_TYPE_ERROR.getCode());
      } else if (StrUtil.isEmpty(this.userNumber)) {
         Logger2.log("[DownloadCertThread]", DOWNLOAD_CERT_USER_NUMBER_EMPTY.getMsg());
         this.callback.onFailure(DOWNLOAD_CERT_USER_NUMBER_EMPTY.getCode());
      } else if (!ReUtil.isMatch("^1(3[0-9]|4[01456879]|5[0-35-9]|6[2567]|7[0-8]|8[0-9]|9[0-35-9])\\d{8}$", this.userNumber)) {
         Logger2.log("[DownloadCertThread]", DOWNLOAD_CERT_USER_NUMBER_ERROR.getMsg());
         this.callback.onFailure(DOWNLOAD_CERT_USER_NUMBER_ERROR.getCode());
      } else if (StrUtil.isEmpty(this.idNumber)) {
         if ("1".equals(this.certType)) {
            Logger2.log("[DownloadCertThread]", DOWNLOAD_CERT_USER_SBH_EMPTY1.getMsg());
            this.callback.onFailure(DOWNLOAD_CERT_USER_SBH_EMPTY1.getCode());
         } else if ("4".equals(this.certType)) {
            Logger2.log("[DownloadCertThread]", DOWNLOAD_CERT_USER_SBH_EMPTY2.getMsg());
            this.callback.onFailure(DOWNLOAD_CERT_USER_SBH_EMPTY2.getCode());
         }

      } else {
         if ("1".equals(this.certType)) {
            // The 15-to-20 length for type "1" also keeps idNumber.substring(2, 6) below in range;
            // type "4" needs the 18-character pattern instead.
            if (!ReUtil.isMatch("^.{15,20}$", this.idNumber)) {
               Logger2.log("[DownloadCertThread]", DOWNLOAD_CERT_USER_SBH_ERROR1.getMsg());
               this.callback.onFailure(DOWNLOAD_CERT_USER_SBH_ERROR1.getCode());
               return;
            }
         } else if ("4".equals(this.certType)) {
            if (!ReUtil.isMatch("^[1-9]\\d{5}(18|19|20|(3\\d))\\d{2}((0[1-9])|(1[0-2]))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$", this.idNumber)) {
               Logger2.log("[DownloadCertThread]", DOWNLOAD_CERT_USER_SBH_ERROR2.getMsg());
               this.callback.onFailure(DOWNLOAD_CERT_USER_SBH_ERROR2.getCode());
               return;
            }
         }

         // The PIN is checked only after the id number has passed its format check, so a request
         // with both a bad id and an empty PIN reports the id error.
         if (StrUtil.isEmpty(this.userPin)) {
            Logger2.log("[DownloadCertThread]", DOWNLOAD_CERT_USER_PIN_EMPTY.getMsg());
            this.callback.onFailure(DOWNLOAD_CERT_USER_PIN_EMPTY.getCode());
         } else {
            String appIdStr = AppConfig.get("appId");
            if (StrUtil.isEmpty(appIdStr)) {
               Logger2.log("[DownloadCertThread]", DOWNLOAD_CERT_APP_ID_EMPTY.getMsg());
               this.callback.onFailure(DOWNLOAD_CERT_APP_ID_EMPTY.getCode());
            } else {
               // Catalog: appId plus a code taken from the ID number; codes not in the known list fall back to their first three digits followed by "00"
               String sectionCode = "1" + this.idNumber.substring(2, 6);
               // Example: an id number starting "110105" gives "10105", which falls back to
               // "10100" if it is absent from AppPaths.sectionCodes.
               String catalog = appIdStr + (!ArrayUtil.contains(AppPaths.sectionCodes, sectionCode) ? sectionCode.substring(0, 3) + "00" : sectionCode);
               // Example: appId "A1" and user number "13812345678" give a certNo that begins
               // "A1_13812345678_", followed by the id number.
               String certNo = appIdStr + "_" + this.userNumber + "_" + this.idNumber;
               // The static instance is cleared before init is called with this request's certNo,
               // PIN and catalog; both the local-file branch and DownloadCertListener later call
               // closeDevice through AuthClient.getInstance().
               AuthClient.instance = null;
               int code = AuthClient.init(certNo, this.userPin, catalog).openDevice();
               if (code == 0) {
                  // Use the locally stored certificate if present, otherwise download it
                  String certPath = AppPaths.basePath + File.separator + catalog + File.separator + certNo;
                  String filePath = certPath + File.separator + "SM2256" + File.separator + "CERT.Data";
                  // When SdkUtils.isFileValid accepts the file, the device is closed right here,
                  // because no service call and so no listener follows on this path. The file's
                  // UTF-8 text becomes the result data under the SUCCESS code.
                  if (SdkUtils.isFileValid(certPath, "SM2256" + File.separator + "CERT.Data")) {
                     AuthClient.getInstance().closeDevice();
                     this.callback.onComplete(new ResultVO(SUCCESS.getCode(), FileUtil.readUtf8String(filePath)));
                  } else {
                     JalneVelService jalneVelService = new JalneVelService();
                     jalneVelService.downloadCert(certNo, this.certType, this.userNumber, this.idNumber, this.userPin, new DownloadCertListener(this));
                  }
               } else {
                  // The nonzero openDevice result is appended as text to the enum code; for
                  // example, a return of 5 adds "5" to its end.
                  this.callback.onFailure(DOWNLOAD_CERT_CRYPT_API_OPEN_DEVICE_ERROR.getCode() + code);
               }
            }
         }
      }
   }
}
