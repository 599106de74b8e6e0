/*
 * Sends certificate, login, password, handshake and token requests to the server configured under
 * "address", and delivers each result only through the supplied ResultCallback. Every public
 * method runs the same steps in order. It builds a JSON body and reads the address from AppConfig.
 * If the address is null or empty, it logs and calls onFailure with an operation-specific
 * ResultEnum code, and nothing is sent. Otherwise it creates the API for that address and enqueues
 * the request with a dedicated callback object that receives this service plus the caller's
 * values. No state is kept between calls, so a configuration change takes effect on the next call.
 */
package app.jalnevel.service;

import com.alibaba.fastjson.JSON;
import com.byzk.cloudsignsdk.common.ResultEnum;
import com.google.gson.Gson;

import sdk.callback.ResultCallback;
import app.jalnevel.model.CertQuery;
import app.jalnevel.model.CertRequest;
import sdk.model.CertRequestWrapper;
import app.jalnevel.model.RequestExtra;
import app.jalnevel.model.SignRequestBuilder;
import app.common.AppConfig;
import app.ui.Logger2;
import app.network.SdkUtils;
import app.common.AppPaths;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class JalneVelService {

    /**
     * 申请证书
     */
    public void applyCert(String symmetricKey, String certType, String userNumber, String idNumber, String pin,
            String section, ResultCallback resultCallback) {
        // Builds the GenCert request with certType, artihmeticType, type and ipUrlGroup fixed as
        // literals, so the caller's certType, userNumber, idNumber, pin and section never enter
        // the body and only reach ApplyCertCallback.
        CertRequest certReq = new CertRequest();
        certReq.identificationType = "GenCert";
        certReq.projectCode = "100022";
        certReq.symmetricalKey = symmetricKey;
        certReq.certType = "256";
        certReq.artihmeticType = "SM2";
        // Reads the ANID.Data file under AppPaths.basePath as UTF-8 text into keyStore; this
        // happens before the address check, so the file is read even when the call then fails for
        // an empty address.
        certReq.keyStore = FileUtil.readUtf8String(AppPaths.basePath + File.separator + "ANID.Data");
        certReq.type = "CO100";
        certReq.ipUrlGroup = "3";
        certReq.appId = AppConfig.get("appId");
        RequestExtra requestExtra = new RequestExtra("", "", "");

        CertRequestWrapper wrapper = new CertRequestWrapper(certReq, requestExtra);
        // Gson serializes the certificate request and the extra block together as one JSON object.
        String content = new Gson().toJson(wrapper);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), content);
        String urlAddress = AppConfig.get("address");
        // StrUtil.isEmpty is true for both null and "", so a missing AppConfig key and a blank
        // value both end here with no network call.
        if (StrUtil.isEmpty(urlAddress)) {
            Logger2.log("[JalneVelService.applyCert2Http]", ResultEnum.APPLY_CERT_ADDRESS_EMPTY.getMsg());
            resultCallback.onFailure(ResultEnum.APPLY_CERT_ADDRESS_EMPTY.getCode());
            return;
        }
        // enqueue returns at once; the outcome reaches resultCallback later through
        // ApplyCertCallback.
        SdkUtils.createApi(urlAddress).certService(body).enqueue(new ApplyCertCallback(this, certType, userNumber, idNumber, pin, symmetricKey, section, resultCallback));
    }

    /**
     * 申请证书
     */
    public void applyCertWithExtra(String symmetricKey, String certType, String userNumber, String idNumber, String userPin,
            String loginPwd, String section, ResultCallback resultCallback) {
        // Unlike applyCert, this takes both userPin and loginPwd. section is not sent; it
        // only reaches the callback.
        CertRequest certReq = new CertRequest();
        // The body is built exactly as in applyCert; only the callback object and the values it
        // receives differ.
        certReq.identificationType = "GenCert";
        certReq.projectCode = "100022";
        certReq.symmetricalKey = symmetricKey;
        certReq.certType = "256";
        certReq.artihmeticType = "SM2";
        certReq.keyStore = FileUtil.readUtf8String(AppPaths.basePath + File.separator + "ANID.Data");
        certReq.type = "CO100";
        certReq.ipUrlGroup = "3";
        certReq.appId = AppConfig.get("appId");
        RequestExtra requestExtra = new RequestExtra("", "", "");

        CertRequestWrapper wrapper = new CertRequestWrapper(certReq, requestExtra);
        String content = new Gson().toJson(wrapper);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), content);
        String urlAddress = AppConfig.get("address");
        if (StrUtil.isEmpty(urlAddress)) {
            Logger2.log("[JalneVelService.applyCert2Http]", ResultEnum.APPLY_CERT_ADDRESS_EMPTY.getMsg());
            resultCallback.onFailure(ResultEnum.APPLY_CERT_ADDRESS_EMPTY.getCode());
            return;
        }
        // Argument order differs from applyCert: loginPwd takes the slot where applyCert passes
        // pin, and userPin follows symmetricKey, so ApplyCertRetryCallback's constructor must
        // match this order.
        SdkUtils.createApi(urlAddress).certService(body).enqueue(new ApplyCertRetryCallback(this, certType, userNumber, idNumber, loginPwd, symmetricKey, userPin, section, resultCallback));
    }

    /**
     * 管理证书
     */
    public void manageCert(String symkey, String type, String certType, String userNumber, String idNumber, String pin, ResultCallback resultCallback) {
        // Same body as applyCert, except that type comes from the caller instead of the fixed
        // "CO100".
        CertRequest certReq = new CertRequest();
        certReq.identificationType = "GenCert";
        certReq.projectCode = "100022";
        certReq.symmetricalKey = symkey;
        certReq.certType = "256";
        certReq.artihmeticType = "SM2";
        certReq.keyStore = FileUtil.readUtf8String(AppPaths.basePath + File.separator + "ANID.Data");
        certReq.type = type;
        certReq.ipUrlGroup = "3";
        certReq.appId = AppConfig.get("appId");
        RequestExtra requestExtra = new RequestExtra("", "", "");

        CertRequestWrapper wrapper = new CertRequestWrapper(certReq, requestExtra);
        String content = new Gson().toJson(wrapper);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), content);
        String urlAddress = AppConfig.get("address");
        // An empty address reports the same APPLY_CERT_ADDRESS_EMPTY code as the apply methods,
        // only under a different log tag.
        if (StrUtil.isEmpty(urlAddress)) {
            Logger2.log("[JalneVelService.managerCert2Http]", ResultEnum.APPLY_CERT_ADDRESS_EMPTY.getMsg());
            resultCallback.onFailure(ResultEnum.APPLY_CERT_ADDRESS_EMPTY.getCode());
            return;
        }
        // type is passed to ManagerCertCallback as well as being placed in the body.
        SdkUtils.createApi(urlAddress).certService(body).enqueue(new ManagerCertCallback(this, certType, userNumber, idNumber, pin, symkey, type, resultCallback));
    }

    /**
     * 查询证书
     */
    public void downloadCert(String symkey, String certType, String userNumber, String idNumber, String pin, ResultCallback resultCallback) {
        // The query carries symkey, the literal "sm2" and the ANID.Data text; SignRequestBuilder
        // wraps it under the name "getCert", and the body goes to mobileShield rather than
        // certService.
        CertQuery certQuery = new CertQuery(symkey, "sm2", FileUtil.readUtf8String(AppPaths.basePath + File.separator + "ANID.Data"));
        String content = SignRequestBuilder.build("getCert", certQuery);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), content);
        String urlAddress = AppConfig.get("address");
        if (StrUtil.isEmpty(urlAddress)) {
            Logger2.log("[JalneVelService.downloadCert]", ResultEnum.DOWNLOAD_CERT_ADDRESS_EMPTY.getMsg());
            resultCallback.onFailure(ResultEnum.DOWNLOAD_CERT_ADDRESS_EMPTY.getCode());
            return;
        }
        SdkUtils.createApi(urlAddress).mobileShield(body).enqueue(new DownloadCertCallback(this, certType, userNumber, idNumber, pin, symkey, resultCallback));
    }

    /**
     * 登录
     */
    public void login(String symmetricKey, String certType, String userNumber, String idNumber, String pin, ResultCallback resultCallback) {
        // Login sends only the symmetric key and the pin; no key store file is read.
        CertQuery certQuery = new CertQuery(symmetricKey, pin);
        String content = SignRequestBuilder.build("login", certQuery);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), content);
        String urlAddress = AppConfig.get("address");
        if (StrUtil.isEmpty(urlAddress)) {
            Logger2.log("[JalneVelService.loginApp2Net]", ResultEnum.APPLY_CERT_ADDRESS_EMPTY.getMsg());
            resultCallback.onFailure(ResultEnum.APPLY_CERT_ADDRESS_EMPTY.getCode());
            return;
        }
        SdkUtils.createApi(urlAddress).mobileShield(body).enqueue(new LoginCallback(this, certType, userNumber, idNumber, pin, symmetricKey, resultCallback));
    }

    public void changePassword(String symmetricKey, String certType, String userNumber, String idNumber, String pin, String pwd, ResultCallback resultCallback) {
        // Sends pin and pwd together, with an empty string as the fourth value.
        CertQuery certQuery = new CertQuery(symmetricKey, pin, pwd, "");
        String content = SignRequestBuilder.build("changePwd", certQuery);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), content);
        String urlAddress = AppConfig.get("address");
        if (StrUtil.isEmpty(urlAddress)) {
            Logger2.log("[JalneVelService.changePwd2Net]", ResultEnum.CHANGE_PWD_ADDRESS_EMPTY.getMsg());
            resultCallback.onFailure(ResultEnum.CHANGE_PWD_ADDRESS_EMPTY.getCode());
            return;
        }
        // The callback receives pwd before symmetricKey, with pin last, an order its constructor
        // has to match.
        SdkUtils.createApi(urlAddress).mobileShield(body).enqueue(new ChangePwdCallback(this, certType, userNumber, idNumber, pwd, symmetricKey, pin, resultCallback));
    }

    /**
     * 获取用户的证书信息
     */
    public void getCertInfo(String symmetricKey, String certType, String userNumber, String idNumber, String pin, ResultCallback resultCallback) {
        // Fields are set directly: symmetricKey goes into identificationType, type is the literal
        // "sm2" and keyStore is the ANID.Data text.
        CertQuery certQuery = new CertQuery();
        certQuery.identificationType = symmetricKey;
        certQuery.keyStore = FileUtil.readUtf8String(AppPaths.basePath + File.separator + "ANID.Data");
        certQuery.type = "sm2";
        String content = SignRequestBuilder.build("certinfo", certQuery);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), content);
        String urlAddress = AppConfig.get("address");
        if (StrUtil.isEmpty(urlAddress)) {
            Logger2.log("[JalneVelService.getCertInfo]", ResultEnum.GET_CERT_INFO_ADDRESS_EMPTY.getMsg());
            resultCallback.onFailure(ResultEnum.GET_CERT_INFO_ADDRESS_EMPTY.getCode());
            return;
        }
        SdkUtils.createApi(urlAddress).mobileShield(body).enqueue(new GetCertInfoCallback(this, certType, userNumber, idNumber, pin, symmetricKey, resultCallback));
    }

    public void getServerHello(String key, String clientHello, String certType, String userNumber, String idNumber, String pin, ResultCallback resultCallback) {
        // The raw map is serialized by Gson, which by default omits entries whose value is null,
        // so a null argument removes that key from the body rather than sending null.
        HashMap params = new HashMap<>();
        params.put("key", key);
        params.put("clientHello", clientHello);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), new Gson().toJson(params));
        String urlAddress = AppConfig.get("address");
        if (StrUtil.isEmpty(urlAddress)) {
            Logger2.log("[JalneVelService.getServerHello]", ResultEnum.RESOLVING_SCAN_ADDRESS_EMPTY_V1.getMsg());
            resultCallback.onFailure(ResultEnum.RESOLVING_SCAN_ADDRESS_EMPTY_V1.getCode());
            return;
        }
        SdkUtils.createApi(urlAddress).serverHello(body).enqueue(new GetServerHelloCallback(this, certType, userNumber, idNumber, pin, key, clientHello, resultCallback));
    }

    public void sendAutograph(String key, String loginId, String signature, String certType, String userNumber, String idNumber, String pin, ResultCallback resultCallback) {
        HashMap params = new HashMap<>();
        params.put("key", key);
        params.put("loginId", loginId);
        params.put("signature", signature);
        // cert is always sent as an empty string.
        params.put("cert", "");
        // storetime is the current device time as yyyyMMddHHmmss, a 14-digit string from year down
        // to second in the default time zone; Locale.CHINA only fixes the formatting locale.
        params.put("storetime", new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()));
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), new Gson().toJson(params));
        String urlAddress = AppConfig.get("address");
        if (StrUtil.isEmpty(urlAddress)) {
            Logger2.log("[JalneVelService.sendAutograph]", ResultEnum.RESOLVING_SCAN_ADDRESS_EMPTY_V1.getMsg());
            resultCallback.onFailure(ResultEnum.RESOLVING_SCAN_ADDRESS_EMPTY_V1.getCode());
            return;
        }
        // The callback receives loginId before key, unlike this method's parameter order.
        SdkUtils.createApi(urlAddress).setValue(body).enqueue(new SendAutographCallback(this, certType, userNumber, idNumber, pin, loginId, key, signature, resultCallback));
    }

    public void getServerAuth(String key, String clientAuthCode, String random, String certType, String userNumber, String idNumber, String pin, ResultCallback resultCallback) {
        HashMap params = new HashMap<>();
        params.put("key", key);
        params.put("clientAuthCode", clientAuthCode);
        params.put("random", random);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), new Gson().toJson(params));
        String urlAddress = AppConfig.get("address");
        if (StrUtil.isEmpty(urlAddress)) {
            Logger2.log("[JalneVelService.getServerAuth]", ResultEnum.RESOLVING_SCAN_ADDRESS_EMPTY_V1.getMsg());
            resultCallback.onFailure(ResultEnum.RESOLVING_SCAN_ADDRESS_EMPTY_V1.getCode());
            return;
        }
        SdkUtils.createApi(urlAddress).serverAuth(body).enqueue(new ServerAuthCallback(this, certType, userNumber, idNumber, pin, key, clientAuthCode, random, resultCallback));
    }

    /**
     * 获取token
     */
    public void getToken(String loginType, String phone, String mobileIdentifyCard, String loginPwd, ResultCallback resultCallback) {
        // Unlike the other request bodies, this map is serialized with fastjson rather than Gson.
        HashMap userInfo = new HashMap();
        //账号类型
        userInfo.put("userType", loginType);
        //应用编号
        userInfo.put("appId", AppConfig.get("appId"));
        //登陆密码
        userInfo.put("password", loginPwd);
        // loginType decides which identity fields are added. "1" sends phone as mobilePhoneNumber
        // and mobileIdentifyCard as taxpayerCode. "2" sends phone as taxCode. "3" and "5" send
        // only mobilePhoneNumber, and "4" adds identifyCard. Any other value, null included,
        // leaves only userType, appId and password. For example, loginType "2" with phone "X"
        // yields userType, appId, password and taxCode "X".
        if ("1".equals(loginType)) {
            userInfo.put("mobilePhoneNumber", phone);
            userInfo.put("taxpayerCode", mobileIdentifyCard);
        } else if ("2".equals(loginType)) {
            userInfo.put("taxCode", phone);
        } else if ("3".equals(loginType)) {
            userInfo.put("mobilePhoneNumber", phone);
        } else if ("4".equals(loginType)) {
            userInfo.put("mobilePhoneNumber", phone);
            userInfo.put("identifyCard", mobileIdentifyCard);
        } else if ("5".equals(loginType)) {
            userInfo.put("mobilePhoneNumber", phone);
        }
        String urlAddress = AppConfig.get("address");
        if (StrUtil.isEmpty(urlAddress)) {
            Logger2.log("[JalneVelService.getToken]", ResultEnum.GET_TOKEN_ADDRESS_EMPTY.getMsg());
            resultCallback.onFailure(ResultEnum.GET_TOKEN_ADDRESS_EMPTY.getCode());
            return;
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),
                JSON.toJSONString(userInfo));
        // GetTokenCallback receives no request values, only this service and resultCallback.
        SdkUtils.createApi(urlAddress).authenticate(requestBody).enqueue(new GetTokenCallback(this, resultCallback));
    }

    /**
     * 证书是否存在（服务端）
     */
    public void checkCert(String symmetricKey, ResultCallback resultCallback) {
        // The body holds only the symmetric key under "key", and CheckCertCallback interprets the
        // answer.
        HashMap params = new HashMap<>();
        params.put("key", symmetricKey);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), new Gson().toJson(params));
        String urlAddress = AppConfig.get("address");
        if (StrUtil.isEmpty(urlAddress)) {
            // This path logs through Logger2.info, where the other methods use Logger2.log.
            Logger2.info("[JalneVelService.checkCert2Net]", ResultEnum.APPLY_CERT_ADDRESS_EMPTY.getMsg());
            resultCallback.onFailure(ResultEnum.APPLY_CERT_ADDRESS_EMPTY.getCode());
            return;
        }
        SdkUtils.createApi(urlAddress).isExistCert(body).enqueue(new CheckCertCallback(this, resultCallback));
    }
}
