/*
 * Drives the registration side of IFAA through the TEE authenticator and turns TEE outcomes into
 * AuthResult codes for the caller's AuthCallback. buildRegRequest produces the REG_INIT or
 * REG_INIT_EXT JSON that goes to the server. handleServerResponse takes the reply, decodes its
 * Base64 message and hands it to the TEE, with this object as the TeeCallback. onStatus and
 * onResult then report progress, and on TEE success onResult builds the final REG request. The
 * callback and ifaaMessage fields are set by handleServerResponse and read by onStatus, onResult
 * and sendAuthData, which rely on it having run first.
 */
package app.auth;

import android.os.Build;
import android.util.Base64;

import com.valmeza.ifaa.AuthStatusCode;
import com.valmeza.ifaa.IFAAAuthTypeEnum;
import com.valmeza.ifaa.activity.FaceAuthActivity;
import com.valmeza.ifaa.activity.FingerPrintAuthActivity;
import com.valmeza.ifaa.constants.Common;

import ifaa.util.EnvUtils;
import app.log.CommonUtil;
import app.log.Logger2;
import ifaa.IFAAConfig;
import ifaa.IFAASdk;
import ifaa.callback.AuthCallback;
import ifaa.model.AuthRequest;
import ifaa.model.AuthResponse;
import ifaa.model.AuthResult;
import ifaa.util.EnvUtils;
import ifaa.util.IfaaPrefs;
import sdk.tee.client.auth.TeeCallback;
import sdk.tee.client.auth.TeeResponse;
import sdk.tee.client.auth.model.TeeRequest;
import sdk.tee.client.auth.model.TeeResult;
import authkit.device.DeviceInfoUtil;
import app.crypto.util.StringUtils;

public class RegHandler implements TeeCallback {

    /**
     * Stays null when the constructor receives a null config, because the constructor returns
     * before assigning it.
     */
    public IFAAConfig baseInfo = null;
    public Common.IFAAProcess process = null;

    /**
     * Replaced on each handleServerResponse call and shared by every later status and result
     * report.
     */
    public AuthCallback callback = null;
    /**
     * Refers to this instance once construction succeeds, and is passed as the TeeCallback in
     * handleServerResponse.
     */
    public RegHandler self = null;
    /**
     * The decoded server message, kept so that sendAuthData can submit it to the TEE again.
     */
    public String ifaaMessage;

    /**
     * When true, onResult sends RESULT_COMPLETED before looking at the outcome; when false, it
     * sends it only after a failure.
     */
    public boolean completeOnResult = false;

    public RegHandler(IFAAConfig ifaaBaseInfo) {
        if (CommonUtil.isNull(ifaaBaseInfo)) {
            Logger2.error("传入参数错误, ifaaBaseInfo == null");
            return;
        }

        baseInfo = ifaaBaseInfo;
        self = this;
    }

    public void setProcess(Common.IFAAProcess process) {
        this.process = process;
    }


    public void handleServerResponse(String rspStr, AuthCallback callback) {

        this.callback = callback;

        AuthResult authResult = null;

        Logger2.debug(" 服务器返回数据 ： " + rspStr);

        if (CommonUtil.isEmpty(rspStr)) {
            String msg = "返回数据 serverMsg 为空";
            Logger2.error(msg);
            authResult = new AuthResult("9", msg);
        } else {
            AuthResponse ifaaResponse = AuthResponse.fromJson(rspStr);

            if (CommonUtil.isNull(ifaaResponse)) {
                String msg = "ifaaResponse == null ";
                Logger2.error(msg);
                authResult = new AuthResult("9", msg);
            } else {
                Logger2.debug("ifaa.code = " + ifaaResponse.getCode());

                // Server code 2018 means registration signature verification failed. The first
                // time, if simple init has finished, the key sync flag is set, init is rerun, and
                // the method returns without any callback. Once the flag is set, 2018 falls
                // through and is reported as code 9 below.
                if ("2018".equals(ifaaResponse.getCode())) {
                    Logger2.warn("注册验签失败");
                    if (!AuthProcessor.forceKeySync) {
                        if (IFAASdk.simpleInitDone) {
                            Logger2.warn("重新同步密钥");
                            AuthProcessor.forceKeySync = true;
                            IFAASdk.initSimple(null, null);
                            return;
                        }
                    }

                }
                // Only "0000" counts as success; any other server code passes the server's message
                // on with code 9.
                if (!"0000".equals(ifaaResponse.getCode())) {
                    Logger2.error("服务器错误 ： " + ifaaResponse.getMsg());
                    authResult = new AuthResult("9", ifaaResponse.getMsg());
                } else {

                    String ifaaMessageBase64 = ifaaResponse.getMsg();
                    Logger2.debug("ifaaMessageBase64 = " + ifaaMessageBase64);
                    if (null == ifaaMessageBase64) {
                        String msg = "ifaaMessageBase64 == null ";
                        Logger2.error(msg);
                        authResult = new AuthResult("9", msg);
                    } else {
                        // Decoded with NO_WRAP flags and turned into a String with the platform
                        // default charset.
                        String ifaaMessage = new String(Base64.decode(ifaaMessageBase64, Base64.NO_WRAP));
                        Logger2.debug("ifaaMessage : " + ifaaMessage);
                        if (StringUtils.isEmpty(ifaaMessage)) {
                            String msg = "ifaaMessage == null ";
                            Logger2.error(msg);
                            authResult = new AuthResult("9", msg);
                        } else {
                            this.ifaaMessage = ifaaMessage;
                            // The TEE answers asynchronously through onStatus and onResult of
                            // self, so this branch leaves authResult null and the callback is not
                            // called here.
                            TeeRequest request = new TeeRequest(2, 2);
                            request.setData(ifaaMessage);
                            request.setUserId(baseInfo.getTelecomId());
                            request.setTransType(baseInfo.getBizId());
                            baseInfo.initAuthenticator().authenticate(request, self);
                        }
                    }
                }

            }

        }

        // Only failures detected before the TEE call are reported from this method.
        if (null != authResult) {
            this.callback.onResult(authResult);
        }
    }

    /**
     * Resubmits the stored server message with the same request shape as handleServerResponse;
     * before that method has run, the data is null.
     */
    public void sendAuthData() {
        TeeRequest request = new TeeRequest(2, 2);
        request.setData(ifaaMessage);
        request.setUserId(baseInfo.getTelecomId());
        request.setTransType(baseInfo.getBizId());
        baseInfo.initAuthenticator().authenticate(request, this);
    }

    @Override
    public void onStatus(int status) {
        Logger2.debug("注册 status : " + status);

        AuthStatusCode code = null;
        switch (status) {
            case 1:
                code = AuthStatusCode.STATUS_WAITING_FOR_INPUT;
                break;
            case 2:
                code = AuthStatusCode.STATUS_INPUTTING;
                break;
            case 103:
                code = AuthStatusCode.STATUS_NO_MATCH;
                break;
            case 100:
                code = AuthStatusCode.RESULT_SUCCESS;
                break;
            case 113:
                code = AuthStatusCode.RESULT_TIMEOUT;
                break;
            default:
                Logger2.error("未知状态码 ： " + status);
                return;
        }

        callback.onStatus(code);
        if (baseInfo.isPending()) {
            if (baseInfo.getAuthType() == IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT) {
                FingerPrintAuthActivity.launch(baseInfo, code, true);
            } else {
                FaceAuthActivity.launch(true, this, null, baseInfo, code, callback);
            }
        }
    }

    public void setCompleteOnResult(boolean completeOnResult) {
        this.completeOnResult = completeOnResult;
    }


    /**
     * Checks run in order and the first failure wins: "1" for no IFAA support, "19" for face auth
     * without camera permission, "4" for nothing enrolled, "17" for an empty TEE device id. On "0"
     * the message holds the request JSON for the server.
     */
    public AuthResult buildRegRequest(String action) {
        Logger2.debug("开始检查是否支持IFAA");
        AuthResult result;
        if (!baseInfo.initAuthenticator().isSupported()) {
            Logger2.error("当前系统不支持IFAA");
            result = new AuthResult("1", "当前系统不支持IFAA");
        } else if (IFAAAuthTypeEnum.AUTHTYPE_FACE == baseInfo.getAuthType()
                && !EnvUtils.checkPermission(baseInfo.getContext().getApplicationContext(), "android.permission.CAMERA")) {
            result = new AuthResult("19", "尚未获得 android.permission.CAMERA 权限");
        } else {
            Logger2.debug("开始检查当前系统是否有录入指纹/人脸");
            if (!baseInfo.initAuthenticator().hasEnrolled()) {
                Logger2.error("此设备没有录入指纹/人脸，请录入指纹/人脸后继续，可引导用户跳转到指纹/人脸录入界面");
                result = new AuthResult("4", "此设备没有录入指纹/人脸，请录入指纹/人脸后继续，可引导用户跳转到指纹/人脸录入界面");
            } else {
                if (CommonUtil.isEmpty(baseInfo.initAuthenticator().getDeviceId())) {
                    String msg = "TEE 错误:deviceId == null";
                    Logger2.error(msg);
                    result = new AuthResult("17", msg);
                } else {
                    AuthRequest ifaaRequest = new AuthRequest();
                    ifaaRequest.setVersion(baseInfo.getSdkVersionFull());
                    ifaaRequest.setAction(action);
                    ifaaRequest.setUid(baseInfo.getAppId());
                    ifaaRequest.setTransactionId(baseInfo.getPayloadKey());
                    ifaaRequest.setTransType(baseInfo.getBizId());
                    ifaaRequest.setUserId(baseInfo.getTelecomId());
                    String secret = EnvUtils.getSecret(baseInfo.getContext());
                    ifaaRequest.setSecret(secret);
                    ifaaRequest.setPlatform("1");
                    ifaaRequest.setDeviceId(baseInfo.initAuthenticator().getDeviceId());
                    ifaaRequest.setAuthType(baseInfo.getAuthType().getValue());
                    ifaaRequest.setSignature(baseInfo.getSdkVersion());
                    // The fingerprint set id is added only on API level 23 and above.
                    if (Build.VERSION.SDK_INT >= 23) {
                        String setID = IFAASdk.getFingerprintSetId(baseInfo.getContext());
                        ifaaRequest.setEncryptedData(setID);
                    }

                    String authData = DeviceInfoUtil.getDeviceInfo(baseInfo.getContext(), null);
                    Logger2.debug("authData = " + authData);
                    // The timestamp field carries the device info, Base64-encoded without line
                    // breaks.
                    ifaaRequest.setTimestamp(Base64.encodeToString(authData.getBytes(), Base64.NO_WRAP));

                    String ifaaRequestJson = ifaaRequest.toJson();
                    Logger2.debug("注册请求 ifaaRequestJson is : \n" + ifaaRequestJson);
                    result = new AuthResult("0", ifaaRequestJson);
                }
            }
        }
        return result;
    }

    /**
     * Sends the response nonce to the TEE as its own request, with a DeregListener that only logs
     * the outcome.
     */
    public void processTeeData(String teeData) {
        TeeRequest request = new TeeRequest(4, 2);
        request.setData(teeData);

        Logger2.debug(">> DRG TEE");
        baseInfo.initAuthenticator().authenticate(request, new DeregListener(this));
    }


    public AuthResult startRegistration() {
        return buildRegRequest("REG_INIT");
    }

    @Override
    public void onResult(TeeResult result) {
        Logger2.debug("注册 AUTH Result : " + result.getResult());
        if (completeOnResult) {
            notifyAuthComplete();
        }
        String authStr = null;
        // Code "14" is the default and is what a 103 (fingerprint or face mismatch) ends with,
        // since that branch does not set a code.
        String code = "14";
        if (103 == result.getResult()) {
            AuthStatusCode statusCode = AuthStatusCode.RESULT_FAIL;
            callback.onStatus(statusCode);
            // The message text is set only when the config is pending; otherwise the failure
            // carries a null message.
            if (baseInfo.isPending()) {
                if (baseInfo.getAuthType() == IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT) {
                    FingerPrintAuthActivity.launch(baseInfo, statusCode, true);
                    authStr = "系统指纹验证失败";
                } else if (baseInfo.getAuthType() == IFAAAuthTypeEnum.AUTHTYPE_FACE) {
                    FaceAuthActivity.launch(true, this, null, baseInfo, statusCode, callback);
                    authStr = "系统人脸验证失败";
                }
            }
        } else if (102 == result.getResult()) {
            AuthStatusCode statusCode = AuthStatusCode.RESULT_CANCELED;
            // The fallback branch also clears the pressed flag, so the next cancel is reported as
            // a plain cancel unless fallback is pressed again.
            if (baseInfo.isPending() && FingerPrintAuthActivity.isFallbackPressed()
                    && baseInfo.getAuthType() == IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT
                    && FingerPrintAuthActivity.isFallbackPressed()) {
                statusCode = AuthStatusCode.RESULT_FALLBACK;
                FingerPrintAuthActivity.setFallbackPressed(false);
                code = "16";
                authStr = "认证操作已被取消并跳转到其他操作";
            } else {
                code = "12";
                authStr = "本地认证操作已被取消";
            }
            callback.onStatus(statusCode);
        } else if (129 == result.getResult()) {
            AuthStatusCode statusCode = AuthStatusCode.RESULT_SYSTEMBLOCK;
            callback.onStatus(statusCode);
            if (baseInfo.isPending()) {
                if (baseInfo.getAuthType() == IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT) {
                    FingerPrintAuthActivity.launch(baseInfo, statusCode, true);
                    authStr = "连续多次校验失败，指纹校验被暂时锁定";
                } else {
                    FaceAuthActivity.launch(true, this, null, baseInfo, statusCode, callback);
                    authStr = "连续多次校验失败，人脸校验被暂时锁定";
                }
            }
            code = "15";

        } else if (113 == result.getResult()) {
            AuthStatusCode statusCode = AuthStatusCode.RESULT_TIMEOUT;
            callback.onStatus(statusCode);
            if (baseInfo.isPending()) {
                if (baseInfo.getAuthType() == IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT) {
                    FingerPrintAuthActivity.launch(baseInfo, statusCode, true);
                }
            }
            code = "13";
            authStr = "认证超时";
        } else if (405 == result.getResult()) {
            Logger2.error("错误 ： RESULT_TEE_INVOKE_RETURN_NULL");
            code = "17";
            authStr = "TEE调用返回空";
        } else if (406 == result.getResult()) {
            Logger2.error("错误 ： RESULT_SERVICE_BUSY");
            code = "9";
            authStr = "服务被占用，请勿重复操作.";
        } else if (100 != result.getResult()) {
            // Records the TEE-unavailable flag through preferences built from the context, before
            // the error is classified.
            IfaaPrefs helper = new IfaaPrefs(baseInfo.getContext());
            helper.saveIsIfaa("FLAG_TEE_UNAVAILABLE");
            if (result.getErrorMessage() != null
                    && result.getErrorMessage().contains("NOT_SUPPORT_ERROR_TYPE")
                    && "Xiaomi".equalsIgnoreCase(Build.BRAND)) {
                code = "18";
                authStr = "错误 : 手机系统问题, 请升级系统版本";
            } else {
                authStr = "错误 : TEE异常. code = " + result.getResult() + "; msg = " + result.getErrorMessage();
                Logger2.error(authStr);
                // drop the cached TEE state after an unexpected TEE failure
                TeeResponse.cachedInstance = null;
                TeeResponse.cachedService = null;
                TeeResponse.cachedSession = null;
                TeeResponse.cachedConnection = null;
                code = "24";
            }
        }

        AuthResult authResult = null;

        // Failures send the completion status here unless it was already sent above. Only
        // fingerprint auth gets an AuthResult; face failures reach the caller solely through
        // onStatus and the launched activity.
        if (100 != result.getResult()) {
            if (!completeOnResult) {
                notifyAuthComplete();
            }
            if (baseInfo.getAuthType() == IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT) {
                authResult = new AuthResult(code, authStr);
            }
        } else {
            String responseData = result.getData();
            Logger2.debug("responseData : " + responseData);

            // The TEE output is Base64-encoded without line breaks and sent in the timestamp field
            // of the final REG request.
            responseData = Base64.encodeToString(responseData.getBytes(), Base64.NO_WRAP);


            AuthRequest ifaaRequest = new AuthRequest();
            ifaaRequest.setVersion(baseInfo.getSdkVersionFull());
            ifaaRequest.setAction("REG");
            ifaaRequest.setUid(baseInfo.getAppId());
            ifaaRequest.setTransactionId(baseInfo.getPayloadKey());
            ifaaRequest.setTransType(baseInfo.getBizId());
            ifaaRequest.setUserId(baseInfo.getTelecomId());
            ifaaRequest.setSecret("com.valmeza.ifaa");
            ifaaRequest.setPlatform("1");
            ifaaRequest.setDeviceId(baseInfo.initAuthenticator().getDeviceId());
            ifaaRequest.setAuthType(baseInfo.getAuthType().getValue());
            ifaaRequest.setSignature(baseInfo.getSdkVersion());
            if (Build.VERSION.SDK_INT >= 23) {
                String setID = IFAASdk.getFingerprintSetId(baseInfo.getContext());
                ifaaRequest.setEncryptedData(setID);
            }
            ifaaRequest.setTimestamp(responseData);

            String ifaaRequestJson = null;
            // Simple and SMS modes return toFinalJson as it is, while MNO SDK mode Base64-encodes
            // toJson with DEFAULT flags. With a null or other process, authResult stays null and
            // no result is delivered.
            if (process == Common.IFAAProcess.IFAA_SIMPLE || process == Common.IFAAProcess.IFAA_SMS) {
                ifaaRequestJson = ifaaRequest.toFinalJson();
                authResult = new AuthResult("0", ifaaRequestJson);
            } else if (process == Common.IFAAProcess.IFAA_MNO_SDK) {
                ifaaRequestJson = ifaaRequest.toJson();
                authResult = new AuthResult("0", Base64.encodeToString(ifaaRequestJson.getBytes(), Base64.DEFAULT));
            }
            Logger2.debug("注册响应 ifaaRequestJson is : \n" + ifaaRequestJson);
        }
        if (null != authResult) {
            callback.onResult(authResult);
        }
    }


    /**
     * Reports RESULT_COMPLETED when a callback is present. A pending config then relaunches the
     * activity that matches the auth type, with the completed status.
     */
    public void notifyAuthComplete() {
        Logger2.debug("sendAuthStatusCodeComplete");
        AuthStatusCode statusCode = AuthStatusCode.RESULT_COMPLETED;

        if (null != this.callback) {
            this.callback.onStatus(statusCode);
        }

        if (baseInfo.isPending()) {
            if (baseInfo.getAuthType() == IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT) {
                FingerPrintAuthActivity.launch(baseInfo, statusCode, true);
            } else if (baseInfo.getAuthType() == IFAAAuthTypeEnum.AUTHTYPE_FACE) {
                FaceAuthActivity.launch(true, this, null, baseInfo, statusCode, this.callback);
            }
        }
    }
}
