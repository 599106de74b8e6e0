/*
 * Runs one authentication session across the client callback, the server's messages and the TEE
 * authenticator. checkSupport checks the device and local registration, stores the token and
 * returns an AUTH_INIT request as JSON. handleServerResponse decodes the server reply, stores the
 * callback and hands the payload to the TEE with this object as the TeeCallback. The TEE then
 * reports progress through onStatus and a final outcome through onResult, which on success builds
 * the AUTH request in the format chosen by authProcess. checkSupport should run before
 * handleServerResponse so that token is set, and handleServerResponse must run before any TEE
 * callback so that callback is not null.
 */
package app.auth;

import android.Manifest;
import android.os.Build;
import android.util.Base64;

import com.valmeza.ifaa.AuthStatusCode;
import com.valmeza.ifaa.IFAAAuthTypeEnum;
import com.valmeza.ifaa.activity.FaceAuthActivity;
import com.valmeza.ifaa.activity.FingerPrintAuthActivity;
import com.valmeza.ifaa.constants.Common;

import ifaa.IFAAConfig;
import ifaa.IFAASdk;
import ifaa.callback.AuthCallback;
import sdk.tee.client.auth.TeeCallback;
import sdk.tee.client.auth.model.TeeRequest;
import sdk.tee.client.auth.model.TeeResult;
import authkit.device.DeviceInfoUtil;
import app.log.CommonUtil;
import app.log.Logger2;
import ifaa.model.AuthRequest;
import ifaa.model.AuthResponse;
import ifaa.model.AuthResult;
import ifaa.util.EnvUtils;
import ifaa.util.IfaaPrefs;

public class AuthHandler implements TeeCallback {
    /**
     * Stays null when the constructor is given null, as does localRegistry.
     */
    public IFAAConfig baseInfo = null;
    public IfaaPrefs localRegistry = null;
    /**
     * Decoded server payload saved by handleServerResponse so that resendAuthRequest can send it
     * to the TEE again.
     */
    public String lastMessage;
    /**
     * TEE data from the last successful result; onResult also puts it, Base64-encoded, in the
     * request's timestamp field.
     */
    public String responseData;
    /**
     * Assigned only in handleServerResponse; onStatus and onResult call it without a null check.
     */
    public AuthCallback callback = null;
    /**
     * Chooses the success payload format in onResult; any value other than the three handled
     * processes produces no result at all.
     */
    public Common.IFAAProcess authProcess;
    /**
     * Read from local storage by checkSupport; used in the AUTH request and returned with code
     * "11" for TEE result 407.
     */
    public String token = null;
    // 连续认证失败计数器
    public int failCount = 0;
    // 标记是否在收到认证结果时上报认证完毕状态
    public boolean completeOnResult = false;

    /**
     * Logs the error and returns early on null, so no storage is created.
     */
    public AuthHandler(IFAAConfig baseInfo) {
        if (CommonUtil.isNull(baseInfo)) {
            Logger2.error("传入参数错误, ifaaBaseInfo == null");
            return;
        }
        this.baseInfo = baseInfo;
        this.localRegistry = new IfaaPrefs(baseInfo);
    }

    public void setAuthProcess(Common.IFAAProcess authProcess) {
        this.authProcess = authProcess;
    }

    /**
     * Every failure to unpack the reply is reported at once as code "9". On success no result is
     * sent from here; the outcome arrives later through onStatus and onResult. For example, a
     * reply whose code is "0000" and whose msg is Base64 text is decoded and passed to the TEE.
     */
    public void handleServerResponse(String serverMsg, AuthCallback authCallback) {
        this.callback = authCallback;
        Logger2.debug(" 服务器返回数据 ： " + serverMsg);
        AuthResult authResult;
        if (CommonUtil.isEmpty(serverMsg)) {
            Logger2.error("返回数据 serverMsg 为空");
            authResult = new AuthResult("9", "返回数据 serverMsg 为空");
        } else {
            AuthResponse ifaa = AuthResponse.fromJson(serverMsg);
            if (CommonUtil.isNull(ifaa)) {
                Logger2.error("ifaaResponse == null ");
                authResult = new AuthResult("9", "ifaaResponse == null ");
            } else {
                Logger2.debug("ifaa.code = " + ifaa.getCode());
                // Any server code other than "0000" is passed on as "9" with the server's own
                // message.
                if (!"0000".equals(ifaa.getCode())) {
                    String errorMsg = ifaa.getMsg();
                    Logger2.error("服务器错误 ： " + errorMsg);
                    authResult = new AuthResult("9", errorMsg);
                } else {
                    String ifaaMessageBase64 = ifaa.getMsg();
                    Logger2.debug("ifaaMessageBase64 = " + ifaaMessageBase64);
                    if (ifaaMessageBase64 == null) {
                        Logger2.error("ifaaMessageBase64 == null ");
                        authResult = new AuthResult("9", "ifaaMessageBase64 == null ");
                    } else {
                        // Decoded with the platform's default charset; invalid Base64 makes
                        // Base64.decode throw rather than return a "9" result.
                        String ifaaMessage = new String(Base64.decode(ifaaMessageBase64, Base64.NO_WRAP));
                        Logger2.debug("ifaaMessage : " + ifaaMessage);
                        // An empty decoded payload is treated like a missing one.
                        if ("".equals(ifaaMessage)) {
                            Logger2.error("ifaaMessage == null ");
                            authResult = new AuthResult("9", "ifaaMessage == null ");
                        } else {
                            // 保存上一次的大对象信息
                            lastMessage = ifaaMessage;
                            // 发送给 TEE 进行认证
                            TeeRequest authMessage = new TeeRequest(3, 2);
                            authMessage.setData(ifaaMessage);
                            authMessage.setUserId(baseInfo.getTelecomId());
                            authMessage.setTransType(baseInfo.getBizId());
                            // Registers this handler as the TEE callback, so onStatus and onResult
                            // follow asynchronously.
                            baseInfo.initAuthenticator().authenticate(authMessage, this);
                            // 重置失败计数器
                            failCount = 0;
                            authResult = null;
                        }
                    }
                }
            }
        }
        // Stays null only on the path that dispatched to the TEE.
        if (authResult != null) {
            this.callback.onResult(authResult);
        }
    }

    /**
     * 将上一次的大对象重新发送给 TEE 进行认证。
     */
    public void resendAuthRequest() {
        // Requires a previous successful handleServerResponse; otherwise lastMessage is null. It
        // also leaves failCount unchanged.
        TeeRequest authMessage = new TeeRequest(3, 2);
        authMessage.setData(lastMessage);
        authMessage.setUserId(baseInfo.getTelecomId());
        authMessage.setTransType(baseInfo.getBizId());
        baseInfo.initAuthenticator().authenticate(authMessage, this);
    }

    @Override
    public void onStatus(int status) {
        // Maps TEE progress codes 1, 2, 103, 100 and 113 to status codes; any other value is
        // logged and neither the callback nor the screen is told.
        Logger2.debug("认证 status : " + status);

        AuthStatusCode code;
        if (status == 1) {
            code = AuthStatusCode.STATUS_WAITING_FOR_INPUT;
        } else if (status == 2) {
            code = AuthStatusCode.STATUS_INPUTTING;
        } else if (status == 103) {
            code = AuthStatusCode.STATUS_NO_MATCH;
            // 连续认证失败计数器
            failCount++;

        } else if (status == 100) {
            code = AuthStatusCode.RESULT_SUCCESS;

        } else if (status == 113) {
            code = AuthStatusCode.RESULT_TIMEOUT;
        } else {
            Logger2.error("未知状态码 ： " + status);
            return;
        }

        // sdk客户端回调
        this.callback.onStatus(code);

        // 同步状态到认证界面
        if (baseInfo.isPending()) {
            if (IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT == baseInfo.getAuthType()) {
                FingerPrintAuthActivity.launch(
                    baseInfo, code, Boolean.valueOf(false));
            } else {
                FaceAuthActivity.launch(false, null,
                    this, baseInfo, code, this.callback);
            }
        }
    }

    public void setCompleteOnResult(boolean completeOnResult) {
        this.completeOnResult = completeOnResult;
    }

    /**
     * 认证准备
     * 1、是否支持Ifaa
     * 2、是否有指纹/人脸录入
     * 3、人脸认证时是否有相机权限
     * 4、是否注册Ifaa
     * 5、是否能获取 deviceId
     */
    public AuthResult checkSupport() {
        // Checks run in order and the first failure returns its code: "1" unsupported, "4" nothing
        // enrolled, "19" no camera permission for face, "5" no token, "17" no device ID. If all
        // pass, the result is "0" with the request JSON as its message.
        Logger2.debug("开始检查是否支持IFAA");
        // 判断是否支持IFAA
        if (!baseInfo.initAuthenticator().isSupported()) {
            Logger2.error("当前系统不支持IFAA");
            return new AuthResult("1", "当前系统不支持IFAA");
        }

        // 判断指纹/人脸是否有录入
        Logger2.debug("开始检查当前系统是否有录入指纹/人脸");
        if (!baseInfo.initAuthenticator().hasEnrolled()) {
            Logger2.error("此设备没有录入指纹/人脸，请录入指纹/人脸后继续，可引导用户跳转到指纹/人脸录入界面");
            return new AuthResult("4", "此设备没有录入指纹/人脸，请录入指纹/人脸后继续，可引导用户跳转到指纹/人脸录入界面");
        }

        if (IFAAAuthTypeEnum.AUTHTYPE_FACE == baseInfo.getAuthType()) {
            Logger2.debug("当前认证类型为人脸，检查该应用是否有相机权限");
            if (!EnvUtils.checkPermission(baseInfo.getContext().getApplicationContext(),
                Manifest.permission.CAMERA)) {
                return new AuthResult("19", "尚未获得 android.permission.CAMERA 权限");
            }
        }

        // 是否注册过ifaa
        token = localRegistry.getIfaaToken();
        if (CommonUtil.isEmpty(token)) {
            Logger2.error("本地为未注册状态");
            return new AuthResult("5", "本地为未注册状态");
        }

        if (CommonUtil.isEmpty(baseInfo.initAuthenticator().getDeviceId())) {
            Logger2.error("TEE 错误:deviceId == null");
            return new AuthResult("17", "TEE 错误:deviceId == null");
        }

        // 生成认证初始化请求，交由客户端处理
        AuthRequest request = new AuthRequest();
        request.setVersion(baseInfo.getSdkVersionFull());
        request.setAction("AUTH_INIT");
        request.setUid(baseInfo.getAppId());
        request.setTransactionId(baseInfo.getPayloadKey());
        request.setTransType(baseInfo.getBizId());
        request.setUserId(baseInfo.getTelecomId());
        request.setSecret("com.valmeza.ifaa");
        request.setPlatform("1");
        request.setDeviceId(baseInfo.initAuthenticator().getDeviceId());
        request.setAuthType(baseInfo.getAuthType().getValue());
        request.setToken(token);
        request.setSignature(baseInfo.getSdkVersion());
        // The fingerprint-set value is only sent on API 23 and above; older devices omit the
        // field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            request.setEncryptedData(IFAASdk.getFingerprintSetId(baseInfo.getContext()));
        }
        // The timestamp field carries the Base64 form of the device-info string, not a clock
        // value.
        String timeStamp = DeviceInfoUtil.getDeviceInfo(baseInfo.getContext(),null);
        request.setTimestamp(Base64.encodeToString(timeStamp.getBytes(), android.util.Base64.NO_WRAP));

        String ifaaRequestJson = request.toJson();
        Logger2.debug("认证请求 ifaaRequestJson is : \n" + ifaaRequestJson);
        return new AuthResult("0", ifaaRequestJson);
    }

    /**
     * Unlike onStatus and onResult, checks callback for null, so it can run before
     * handleServerResponse has set one.
     */
    public void notifyComplete() {
        Logger2.debug("sendAuthStatusCodeComplete");
        AuthStatusCode code = AuthStatusCode.RESULT_COMPLETED;
        // Sends RESULT_COMPLETED to the client, then mirrors it to the pending screen.
        if (this.callback != null) {
            this.callback.onStatus(code);
        }

        // 同步状态到认证界面
        if (baseInfo.isPending()) {
            if (IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT == baseInfo.getAuthType()) {
                FingerPrintAuthActivity.launch(
                    baseInfo, code, Boolean.valueOf(false));
            } else {
                FaceAuthActivity.launch(false, null, this, baseInfo,
                    code, this.callback);
            }
        }
    }

    @Override
    public void onResult(TeeResult result) {
        Logger2.debug("认证 AUTH Result : " + result.getResult());

        // 回调认证回话结束状态状态
        if (this.completeOnResult) {
            notifyComplete();
        }

        String responseCode;
        String responseMessage = null;

        AuthResult authResult = null;
        // Result codes map as follows: 100 "0", 103 "14", 102 "16" or "12", 129 "15", 113 "13",
        // 405 "17", and anything else "17" or "18".
        if (result.getResult() == 100) {
            Logger2.info("认证成功！！！");
            responseCode = "0";

        } else if (result.getResult() == 103) {

            AuthStatusCode code = AuthStatusCode.RESULT_FAIL;
            this.callback.onStatus(code);
            // 同步状态到认证界面
            if (baseInfo.isPending()) {
                if (baseInfo.getAuthType() == IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT) {
                    FingerPrintAuthActivity.launch(
                        baseInfo, code, Boolean.valueOf(false));
                } else {
                    FaceAuthActivity.launch(false, null,
                        this, baseInfo, code, this.callback);
                }
            }
            responseCode = "14";
            responseMessage = "系统验证失败";

        } else if (result.getResult() == 102) {
            AuthStatusCode code = AuthStatusCode.RESULT_CANCELED;

            // Fallback code "16" needs a pending fingerprint screen and a true
            // FingerPrintAuthActivity.isFallbackPressed(); otherwise a cancel is code "12".
            if (baseInfo.isPending() && IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT == baseInfo.getAuthType()
                && FingerPrintAuthActivity.isFallbackPressed()) {
                // 用户选择了回退操作
                code = AuthStatusCode.RESULT_FALLBACK;
                FingerPrintAuthActivity.setFallbackPressed(false);

                responseCode = "16";
                responseMessage = "本地认证操作已被取消并跳转到其他操作";

            } else {
                responseCode = "12";
                responseMessage = "本地认证操作已被取消";
            }
            this.callback.onStatus(code);

        } else if (result.getResult() == 129) {
            // The lock-out message is only set while a screen is pending; otherwise code "15"
            // carries a null message.
            AuthStatusCode code = AuthStatusCode.RESULT_SYSTEMBLOCK;

            this.callback.onStatus(code);

            if (baseInfo.isPending()) {
                if (IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT == baseInfo.getAuthType()) {
                    FingerPrintAuthActivity.launch(
                        baseInfo, code, Boolean.valueOf(false));
                    responseMessage = "连续多次校验失败，指纹校验被暂时锁定";
                } else {
                    FaceAuthActivity.launch(false, null,
                        this, baseInfo, code, this.callback);
                    responseMessage = "连续多次校验失败，人脸校验被暂时锁定";
                }
            }
            responseCode = "15";

        } else if (result.getResult() == 113) {
            AuthStatusCode code = AuthStatusCode.RESULT_TIMEOUT;

            this.callback.onStatus(code);

            // A timeout is only mirrored to the fingerprint screen; the face screen is not updated
            // here.
            if (baseInfo.isPending() && IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT == baseInfo.getAuthType()) {
                FingerPrintAuthActivity.launch(
                    baseInfo, code, Boolean.valueOf(false));
            }
            responseCode = "13";
            responseMessage = "认证超时";

        } else if (result.getResult() == 405) {
            Logger2.error("错误 ： RESULT_TEE_INVOKE_RETURN_NULL");
            responseCode = "17";
            responseMessage = "TEE调用返回空";

        } else {
            // Any unlisted code marks the TEE as unavailable and erases the stored token, so the
            // next checkSupport returns "5". Result 407 also takes this path.
            localRegistry.saveIsIfaa("FLAG_TEE_UNAVAILABLE");
            responseCode = "17";
            if (result.getErrorMessage() != null &&
                result.getErrorMessage().contains("NOT_SUPPORT_ERROR_TYPE")
                && "Xiaomi".equalsIgnoreCase(android.os.Build.BRAND)) {
                responseCode = "18";
                responseMessage = "错误 : 手机系统问题, 请升级系统版本";
            } else if (result.getErrorMessage() != null &&
                result.getErrorMessage().contains("IFAA_ERR_UN_INITIALIZED")) {
                responseMessage = "错误 : 本地尚未注册";
            } else {
                responseMessage = "错误 : TEE 认证失败. 错误信息为 " + result.getErrorMessage();
            }
            localRegistry.saveIfaaToken(null);
        }

        // 认证失败，不生成认证请求
        if (result.getResult() != 100) {
            Logger2.error("认证失败 " + result.getResult() + " ：" + responseMessage);
            // 发送用户认证回话结束状态给客户端
            if (!this.completeOnResult) {
                notifyComplete();
            }

            // A failure result is only delivered for fingerprint; for face, authResult stays null
            // and callback.onResult is never called.
            if (IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT == baseInfo.getAuthType()) {
                if (result.getResult() == 407) {
                    // The token field still holds the value read by checkSupport, even though the
                    // stored copy was just erased.
                    authResult = new AuthResult("11", token);
                } else {//认证失败
                    authResult = new AuthResult(responseCode, responseMessage);
                }
            }
        } else {
            // 认证成功，生成认证请求
            AuthRequest request = new AuthRequest();
            request.setVersion(baseInfo.getSdkVersionFull());
            request.setAction("AUTH");
            request.setUid(baseInfo.getAppId());
            request.setTransactionId(baseInfo.getPayloadKey());
            request.setTransType(baseInfo.getBizId());
            request.setUserId(baseInfo.getTelecomId());
            request.setSecret("com.valmeza.ifaa");
            request.setPlatform("1");
            request.setDeviceId(baseInfo.initAuthenticator().getDeviceId());
            request.setAuthType(baseInfo.getAuthType().getValue());
            request.setToken(token);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                request.setEncryptedData(IFAASdk.getFingerprintSetId(baseInfo.getContext()));
            }
            request.setSignature(baseInfo.getSdkVersion());
            responseData = result.getData();
            Logger2.info("responseData = " + responseData);
            // The success request carries the TEE data in its timestamp field, whereas the
            // AUTH_INIT request carries device info there.
            request.setTimestamp(Base64.encodeToString(responseData.getBytes(), android.util.Base64.NO_WRAP));

            String msg = null;
            // 根据不同流程生成发送给服务器的数据
            if (authProcess == Common.IFAAProcess.IFAA_SIMPLE ||
                authProcess == Common.IFAAProcess.IFAA_SMS) {
                msg = request.toFinalJson();
                authResult = new AuthResult("0", msg);
            } else if (authProcess == Common.IFAAProcess.IFAA_MNO_SDK) {
                msg = request.toJson();
                authResult = new AuthResult("0", Base64.encodeToString(
                    msg.getBytes(), android.util.Base64.DEFAULT));
            }

            // msg is null here when authProcess matched none of the branches.
            Logger2.info("认证响应 ifaaRequestJson is : \n" + msg);
            if (!this.completeOnResult) {
                notifyComplete();
            }
        }

        // Null both for a non-fingerprint failure and for a success under an unhandled
        // authProcess.
        if (authResult != null) {
            this.callback.onResult(authResult);
        }
    }
}
