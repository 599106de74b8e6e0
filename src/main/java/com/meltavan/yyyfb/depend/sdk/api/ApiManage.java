/*
 * Client entry point for the authentication gateway. A lazily created singleton sets up the shared
 * HTTP configuration once. Each public method then posts one JSON request and reports the raw
 * result to an RxStringListener. Before posting, most methods set an Authorization header (usually
 * the appToken from their parameter object) and an encrypted X-DEVICE-INFO header on the shared
 * HttpConfigManager instance rather than passing them to the call. Bodies go through
 * RequestUtil.getDependRequest, sometimes with an access token, except in the application-token
 * call, which posts its parameter object as is.
 */
package com.meltavan.yyyfb.depend.sdk.api;

import com.meltavan.yyyfb.depend.sdk.core.Setting;
import com.meltavan.yyyfb.depend.sdk.entity.jshandlerentity.SendRequest;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.AgencyLoginParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.ElevateParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.EnterpriseIdentityLoginParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.EnterpriseLoginParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.GetAppTokenParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.NaturalIdentityLoginParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.NaturalLoginParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.RealPersonCertificationParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.RegisterParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.SecondCertificationParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.ServerAuthParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.ServerHelloParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.UseQrCodeLoginParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.UseQrCodeSecondCertificationParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.UserCertRegisterParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.VerifyWithPictureTokenParam;
import com.meltavan.yyyfb.depend.sdk.enumeration.RequestUrl;
import com.meltavan.yyyfb.depend.sdk.retrofit2.HttpConfigManager;
import com.meltavan.yyyfb.depend.sdk.retrofit2.RxStringListener;
import com.meltavan.yyyfb.depend.sdk.retrofit2.utils.HttpManager;
import com.meltavan.yyyfb.depend.sdk.util.DeviceManager;
import com.meltavan.yyyfb.depend.sdk.util.RequestUtil;
import com.meltavan.yyyfb.depend.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class ApiManage {

    /**
     * Prefix joined to every fixed endpoint path below; sendRequest is the only method that posts
     * to a caller-given path without it.
     */
    public static final String GATEWAY = "/api";

    /**
     * Private, so the holder's field is the only instance; the constructor runs initHttp, so the
     * first getInstance call configures HTTP.
     */
    private ApiManage() {
        initHttp();
    }

    /**
     * Initialization-on-demand holder: the JVM creates INSTANCE when this nested class is first
     * loaded, which happens on the first getInstance call, and class initialization makes that
     * creation happen once even across threads.
     */
    private static class ApiManageHolder {
        public static ApiManage INSTANCE = new ApiManage();
    }

    public static ApiManage getInstance() {
        return ApiManageHolder.INSTANCE;
    }

    /**
     * Public and static, so it can also run outside the constructor; it reads Setting.REQUEST_URL
     * at call time and builds fresh headers and TLS objects on each call.
     */
    public static void initHttp() {
        // An empty base URL falls back to the QUANGUO_DEV entry of RequestUrl, and that value is
        // written back to Setting so later reads see the same URL.
        if (StringUtil.isEmpty(Setting.REQUEST_URL)) {
            Setting.REQUEST_URL = RequestUrl.QUANGUO_DEV.getUrl();
        }
        // Starts with no fixed headers; the per-call headers are added later through
        // addExtraHeader.
        Map<String, String> headers = new HashMap<>();
        // The three 100000L values are handed to init unchanged. CheckMapFunction is passed along;
        // it returns a body unchanged only for an accepted code and otherwise throws
        // ApiFailedException.
        HttpConfigManager.getInstance().init(Setting.REQUEST_URL, headers, 100000L, 100000L, 100000L, new CheckMapFunction());
        // The TLS settings come from HttpsHelper, whose methods log and return null when setup
        // fails, so these setters can receive null.
        HttpConfigManager.getInstance().setSslSocketFactory(HttpsHelper.getSSLSocketFactory());
        HttpConfigManager.getInstance().setX509TrustManager(HttpsHelper.getTrustManager());
        HttpConfigManager.getInstance().setHostnameVerifier(HttpsHelper.getHostnameVerifier());
    }

    /**
     * 获取应用token
     *
     * @param getAppTokenParam
     * @param rxStringListener
     */
    public void getAppToken(GetAppTokenParam getAppTokenParam, RxStringListener rxStringListener) {
        // Removes any Authorization extra header so that the token request carries none; unlike
        // the other calls, no X-DEVICE-INFO header is added here.
        HttpConfigManager.getInstance().removeExtraHeader("Authorization");
        // The parameter object is posted directly, without getDependRequest wrapping.
        HttpManager.postObjJson(GATEWAY + "/v1.0/auth/oauth2/getApplicationToken", getAppTokenParam, rxStringListener);
    }

    /**
     * 自然人登录
     *
     * @param naturalLoginParam
     * @param rxStringListener
     */
    public void naturalLogin(NaturalLoginParam naturalLoginParam, RxStringListener rxStringListener) {
        // Both headers must be set before postObjJson because they are placed on the shared
        // configuration, not handed to the call; the encrypted device info is recomputed on every
        // call.
        HttpConfigManager.getInstance().addExtraHeader("Authorization", naturalLoginParam.appToken);
        HttpConfigManager.getInstance().addExtraHeader("X-DEVICE-INFO", RequestUtil.getEncryptXDeviceInfo());
        // getDependRequest turns the parameter object into the posted body; the methods below
        // repeat this pattern, and only the path and the parameter type change.
        HttpManager.postObjJson(GATEWAY + "/v1.0/auth/faceLogin/naturalLogin", RequestUtil.getDependRequest(naturalLoginParam), rxStringListener);
    }

    /**
     * 人证比对后登录
     *
     * @param naturalIdentityLoginParam
     * @param rxStringListener
     */
    public void naturalIdentityLogin(NaturalIdentityLoginParam naturalIdentityLoginParam, RxStringListener rxStringListener) {
        HttpConfigManager.getInstance().addExtraHeader("Authorization", naturalIdentityLoginParam.appToken);
        HttpConfigManager.getInstance().addExtraHeader("X-DEVICE-INFO", RequestUtil.getEncryptXDeviceInfo());
        HttpManager.postObjJson(GATEWAY + "/v1.0/auth/faceLogin/naturalIdentityLogin", RequestUtil.getDependRequest(naturalIdentityLoginParam), rxStringListener);
    }

    /**
     * 刷脸登陆
     *
     * @param enterpriseLoginParam
     * @param rxStringListener
     */
    public void enterpriseLogin(EnterpriseLoginParam enterpriseLoginParam, RxStringListener rxStringListener) {
        HttpConfigManager.getInstance().addExtraHeader("Authorization", enterpriseLoginParam.appToken);
        HttpConfigManager.getInstance().addExtraHeader("X-DEVICE-INFO", RequestUtil.getEncryptXDeviceInfo());
        HttpManager.postObjJson(GATEWAY + "/v1.0/auth/faceLogin/enterpriseLogin", RequestUtil.getDependRequest(enterpriseLoginParam), rxStringListener);
    }

    /**
     * 企业人证识别
     *
     * @param enterpriseIdentityLoginParam
     * @param rxStringListener
     */
    public void enterpriseIdentityLogin(EnterpriseIdentityLoginParam enterpriseIdentityLoginParam, RxStringListener rxStringListener) {
        HttpConfigManager.getInstance().addExtraHeader("Authorization", enterpriseIdentityLoginParam.appToken);
        HttpConfigManager.getInstance().addExtraHeader("X-DEVICE-INFO", RequestUtil.getEncryptXDeviceInfo());
        HttpManager.postObjJson(GATEWAY + "/v1.0/auth/faceLogin/enterpriseIdentityLogin", RequestUtil.getDependRequest(enterpriseIdentityLoginParam), rxStringListener);
    }

    /**
     * 经办人登陆
     *
     * @param agencyLoginParam
     * @param rxStringListener
     */
    public void agencyLogin(AgencyLoginParam agencyLoginParam, RxStringListener rxStringListener) {
        HttpConfigManager.getInstance().addExtraHeader("Authorization", agencyLoginParam.appToken);
        HttpConfigManager.getInstance().addExtraHeader("X-DEVICE-INFO", RequestUtil.getEncryptXDeviceInfo());
        HttpManager.postObjJson(GATEWAY + "/v1.0/auth/faceLogin/agencyLogin", RequestUtil.getDependRequest(agencyLoginParam), rxStringListener);
    }

    /**
     * 注册自然人
     *
     * @param registerParam
     * @param rxStringListener
     */
    public void createNatural(RegisterParam registerParam, RxStringListener rxStringListener) {
        HttpConfigManager.getInstance().addExtraHeader("Authorization", registerParam.appToken);
        HttpConfigManager.getInstance().addExtraHeader("X-DEVICE-INFO", RequestUtil.getEncryptXDeviceInfo());
        HttpManager.postObjJson(GATEWAY + "/v1.0/idm/external/natural/createNatural", RequestUtil.getDependRequest(registerParam), rxStringListener);
    }

    /**
     * 二次认证
     *
     * @param secondCertificationParam
     * @param rxStringListener
     */
    public void secondCertification(SecondCertificationParam secondCertificationParam, RxStringListener rxStringListener) {
        HttpConfigManager.getInstance().addExtraHeader("Authorization", secondCertificationParam.appToken);
        HttpConfigManager.getInstance().addExtraHeader("X-DEVICE-INFO", RequestUtil.getEncryptXDeviceInfo());
        // Posts to the faceCheck useQRCode path; the QR-code second certification further down
        // uses the qrcodeAuth path instead.
        HttpManager.postObjJson(GATEWAY + "/v1.0/auth/faceCheck/useQRCode", RequestUtil.getDependRequest(secondCertificationParam), rxStringListener);
    }

    /**
     * 证书提升
     *
     * @param useQrCodeElevateParam
     * @param rxStringListener
     */
    public void useQrCodeElevate(ElevateParam useQrCodeElevateParam, RxStringListener rxStringListener) {
        HttpConfigManager.getInstance().addExtraHeader("Authorization", useQrCodeElevateParam.appToken);
        HttpConfigManager.getInstance().addExtraHeader("X-DEVICE-INFO", RequestUtil.getEncryptXDeviceInfo());
        // Same faceCheck family as secondCertification, under the elevate sub-path.
        HttpManager.postObjJson(GATEWAY + "/v1.0/auth/faceCheck/elevate/useQRCode", RequestUtil.getDependRequest(useQrCodeElevateParam), rxStringListener);
    }

    /**
     * 扫码登录
     *
     * @param useQrCodeLoginParam
     * @param rxStringListener
     */
    public void useQrCodeLogin(UseQrCodeLoginParam useQrCodeLoginParam, RxStringListener rxStringListener) {
        HttpConfigManager.getInstance().addExtraHeader("Authorization", useQrCodeLoginParam.appToken);
        HttpConfigManager.getInstance().addExtraHeader("X-DEVICE-INFO", RequestUtil.getEncryptXDeviceInfo());
        // Unlike the other calls, this one also passes the parameter's access_token to
        // getDependRequest, so the body is built from both the object and that token.
        HttpManager.postObjJson(GATEWAY + "/v1.0/auth/qrcodeLogin/useQRCodeLogin", RequestUtil.getDependRequest(useQrCodeLoginParam, useQrCodeLoginParam.access_token), rxStringListener);
    }

    /**
     * 扫码二次认证
     *
     * @param useQrCodeSecondCertificationParam
     * @param rxStringListener
     */
    public void useQrCodeSecondCertification(UseQrCodeSecondCertificationParam useQrCodeSecondCertificationParam, RxStringListener rxStringListener) {
        HttpConfigManager.getInstance().addExtraHeader("Authorization", useQrCodeSecondCertificationParam.appToken);
        HttpConfigManager.getInstance().addExtraHeader("X-DEVICE-INFO", RequestUtil.getEncryptXDeviceInfo());
        HttpManager.postObjJson(GATEWAY + "/v1.0/auth/qrcodeAuth/useQRCode", RequestUtil.getDependRequest(useQrCodeSecondCertificationParam), rxStringListener);
    }

    /**
     * 获取一次性人脸识别token
     *
     * @param verifyWithPictureTokenParam
     * @param rxStringListener
     */
    public void verifyWithPictureToken(VerifyWithPictureTokenParam verifyWithPictureTokenParam, RxStringListener rxStringListener) {
        HttpConfigManager.getInstance().addExtraHeader("Authorization", verifyWithPictureTokenParam.appToken);
        HttpConfigManager.getInstance().addExtraHeader("X-DEVICE-INFO", RequestUtil.getEncryptXDeviceInfo());
        HttpManager.postObjJson(GATEWAY + "/v1.0/idm/natural/verifyWithPictureToken", RequestUtil.getDependRequest(verifyWithPictureTokenParam), rxStringListener);
    }

    /**
     * 实人认证
     *
     * @param realPersonCertificationParam
     * @param rxStringListener
     */
    public void realPersonCertification(RealPersonCertificationParam realPersonCertificationParam, RxStringListener rxStringListener) {
        HttpConfigManager.getInstance().addExtraHeader("Authorization", realPersonCertificationParam.appToken);
        HttpConfigManager.getInstance().addExtraHeader("X-DEVICE-INFO", RequestUtil.getEncryptXDeviceInfo());
        // Shares the idm natural path family with verifyWithPictureToken but posts to
        // verifyWithPicture, without the Token suffix.
        HttpManager.postObjJson(GATEWAY + "/v1.0/idm/natural/verifyWithPicture", RequestUtil.getDependRequest(realPersonCertificationParam), rxStringListener);
    }

    /**
     * 获取应用码
     *
     * @param token
     * @param rxStringListener
     */
    public void getSimpleIfaaCode(String token, RxStringListener rxStringListener) {
        // The token arrives as a plain string instead of a field of a parameter object.
        HttpConfigManager.getInstance().addExtraHeader("Authorization", token);
        HttpConfigManager.getInstance().addExtraHeader("X-DEVICE-INFO", RequestUtil.getEncryptXDeviceInfo());
        // No fields are needed, so an empty raw HashMap is wrapped, and the body holds only what
        // getDependRequest adds.
        HttpManager.postObjJson(GATEWAY + "/v1.0/auth/app/user/getAppCode", RequestUtil.getDependRequest(new HashMap()), rxStringListener);
    }

    /**
     * 用户证书注册
     *
     * @param userCertRegisterParam
     * @param rxStringListener
     */
    public void userCertRegister(UserCertRegisterParam userCertRegisterParam, RxStringListener rxStringListener) {
        // No Authorization header is set here; only the device info header is refreshed before
        // posting.
        HttpConfigManager.getInstance().addExtraHeader("X-DEVICE-INFO", RequestUtil.getEncryptXDeviceInfo());
        HttpManager.postObjJson(GATEWAY + "/v1.0/auth/cert/userRegister", RequestUtil.getDependRequest(userCertRegisterParam), rxStringListener);
    }

    /**
     * 认证服务端认证协商
     *
     * @param serverHelloParam
     * @param rxStringListener
     */
    public void serverHello(ServerHelloParam serverHelloParam, RxStringListener rxStringListener) {
        HttpConfigManager.getInstance().addExtraHeader("Authorization", serverHelloParam.appToken);
        HttpConfigManager.getInstance().addExtraHeader("X-DEVICE-INFO", RequestUtil.getEncryptXDeviceInfo());
        HttpManager.postObjJson(GATEWAY + "/v1.0/auth/cert/serverHello", RequestUtil.getDependRequest(serverHelloParam), rxStringListener);
    }

    /**
     * 服务端认证
     *
     * @param serverAuthParam
     * @param rxStringListener
     */
    public void serverAuth(ServerAuthParam serverAuthParam, RxStringListener rxStringListener) {
        HttpConfigManager.getInstance().addExtraHeader("Authorization", serverAuthParam.appToken);
        HttpConfigManager.getInstance().addExtraHeader("X-DEVICE-INFO", RequestUtil.getEncryptXDeviceInfo());
        HttpManager.postObjJson(GATEWAY + "/v1.0/auth/cert/serverAuth", RequestUtil.getDependRequest(serverAuthParam), rxStringListener);
    }

    /**
     * Generic passthrough that posts to whatever urlPath the SendRequest holds. It also adds a
     * DEVICEINFO header carrying the device UUID, which no other method sets.
     */
    public void sendRequest(String token, SendRequest sendRequest, RxStringListener rxStringListener) {
        HttpConfigManager.getInstance().addExtraHeader("Authorization", token);
        HttpConfigManager.getInstance().addExtraHeader("X-DEVICE-INFO", RequestUtil.getEncryptXDeviceInfo());
        HttpConfigManager.getInstance().addExtraHeader("DEVICEINFO", DeviceManager.getDeviceUUID());
        String accessToken = sendRequest.params.getString("access_token");
        // An empty access_token in params selects the one-argument getDependRequest. Otherwise the
        // token is passed along; for example, params holding access_token "t1" lead to
        // getDependRequest(params, "t1").
        if (StringUtil.isEmpty(accessToken)) {
            HttpManager.postObjJson(sendRequest.urlPath, RequestUtil.getDependRequest(sendRequest.params), rxStringListener);
        } else {
            HttpManager.postObjJson(sendRequest.urlPath, RequestUtil.getDependRequest(sendRequest.params, accessToken), rxStringListener);
        }
    }
}
