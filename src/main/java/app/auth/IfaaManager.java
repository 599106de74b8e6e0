/*
 * Routes the two stages of the IFAA flow to handlers that are all built from one config.
 * register() checks device support, enrolment and camera permission, then asks the AuthProcessor
 * for a key status and chooses the next request by its code. handleResponse() parses the server
 * reply, verifies its signature when one is present, and forwards any nonce to the TEE. It then
 * dispatches REG_INIT actions to RegHandler and AUTH_INIT to AuthHandler. The process mode, which
 * setProcess also pushes to both handlers, decides whether messages in either direction are
 * Base64-wrapped.
 */
package app.auth;

import android.util.Base64;

import com.valmeza.ifaa.IFAAAuthTypeEnum;
import com.valmeza.ifaa.constants.Common;

import java.util.List;

import app.log.Logger2;
import ifaa.IFAAConfig;
import ifaa.IFAASdk;
import ifaa.callback.AuthCallback;
import ifaa.model.AuthResponse;
import ifaa.model.AuthResult;
import ifaa.util.EnvUtils;
import ifaa.util.IfaaPrefs;

public class IfaaManager {

    public IFAAConfig baseInfo;

    public RegHandler regHandler;
    public AuthHandler authHandler;
    public AuthProcessor keySyncHandler;

    /**
     * Null until setProcess is called; while null, neither method Base64-decodes or Base64-encodes
     * anything.
     */
    public Common.IFAAProcess process = null;
    public IfaaPrefs teeHelper = null;

    public IfaaManager(IFAAConfig params) {
        baseInfo = params;
        regHandler = new RegHandler(params);
        authHandler = new AuthHandler(params);
        keySyncHandler = new AuthProcessor(params);
        teeHelper = new IfaaPrefs(params);
    }

    public void handleResponse(String ifaaRsp, AuthCallback callback) {
        // The result starts as success and stays "0" when the request is handed off, so the final
        // check reports only failures; on success the handler answers through the callback later.
        AuthResult result = new AuthResult("0", "执行成功");

        // In MNO SDK mode the reply arrives Base64-encoded, so it is decoded before parsing; an
        // empty or undecodable reply is reported with code 9 at once.
        if (process == Common.IFAAProcess.IFAA_MNO_SDK) {
            if (EnvUtils.isEmpty(ifaaRsp)) {
                result.setResult("9", "ifaaMsg为空");
                callback.onResult(result);
                return;
            }
            try {
                ifaaRsp = new String(Base64.decode(ifaaRsp, Base64.DEFAULT));
            } catch (Exception e) {
                result.setResult("9", "ifaaMsg解Base64失败");
                callback.onResult(result);
                return;
            }
        }

        AuthResponse response = AuthResponse.fromJson(ifaaRsp);
        if (response == null) {
            Logger2.error(">>>ifaaRsp：" + ifaaRsp);
            result.setResult("9", "ifaaResponse序列化失败");
        } else {
            String action = response.getAction();
            if (EnvUtils.isEmpty(action)) {
                result.setResult("9", "action字段为空");
            } else {
                String keyMsgs = response.getToken();
                String signature = response.getSignature();
                // A signature, when present, replaces the preset success with the verifier's
                // result; a null result from it is still treated as success by the check below.
                if (!EnvUtils.isEmpty(signature)) {
                    result = keySyncHandler.verifyServerResponse(signature, keyMsgs);
                }
                if (result == null || result.getCode().compareToIgnoreCase("0") == 0) {
                    // A non-empty nonce is sent to the TEE through RegHandler.processTeeData
                    // before the action is dispatched; that request's outcome is only logged.
                    String teeData = response.getNonce();
                    if (!EnvUtils.isEmpty(teeData)) {
                        regHandler.processTeeData(teeData);
                    }

                    // The handlers get the raw, decoded JSON rather than the parsed response and
                    // parse it again themselves. Registration receives the callback wrapped with
                    // this manager, and authentication receives it unwrapped after the token is
                    // saved.
                    switch (action) {
                        case "REG_INIT_EXT":
                        case "REG_INIT":
                            regHandler.setCompleteOnResult(true);
                            regHandler.handleServerResponse(ifaaRsp, new AuthCallbackWrapper(this, callback));
                            break;
                        case "AUTH_INIT":
                            teeHelper.saveIfaaToken(keyMsgs);
                            authHandler.setCompleteOnResult(true);
                            authHandler.handleServerResponse(ifaaRsp, callback);
                            break;
                        default:
                            result = new AuthResult("9", "未知action : " + action);
                            break;
                    }
                }
            }
        }
        // Example: a reply that fails to parse leaves code "9", so the callback fires once here; a
        // dispatched REG_INIT leaves "0" and nothing is reported here.
        if (result != null && result.getCode().compareToIgnoreCase("0") != 0) {
            callback.onResult(result);
        }
    }

    public void setProcess(Common.IFAAProcess process) {
        this.process = process;
        regHandler.setProcess(process);
        authHandler.setAuthProcess(process);
    }

    /**
     * Returned codes: "1" for no IFAA or an unsupported auth type, "4" for nothing enrolled, "19"
     * for a missing camera permission on face auth. Otherwise the key status is used: "6" leads to
     * the auth support check, "5" to a REG_INIT request, and "10" clears the saved token and
     * builds REG_INIT_EXT. Any other code is returned unchanged.
     */
    public AuthResult register() {
        AuthResult result = new AuthResult();
        List<IFAAAuthTypeEnum> auths = IFAASdk.getSupportedAuthTypes(baseInfo.getContext());
        if (null == auths || auths.size() == 0) {
            result.setResult("1", "此设备不支持IFAA");
        } else {

            IFAAAuthTypeEnum dftType = baseInfo.getAuthType();
            if (!auths.contains(dftType)) {
                result.setResult("1", "此设备不支持此认证类型：" + dftType);
            } else {
                // 检查当前系统是否有录入指纹/人脸
                if (!baseInfo.initAuthenticator().hasEnrolled()) {
                    // The message stays null for auth types other than fingerprint and face.
                    String msg = null;
                    if (baseInfo.getAuthType() == IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT) {
                        msg = "此设备没有录入指纹，请录入指纹后继续，可引导用户跳转到指纹录入界面";
                    } else if (baseInfo.getAuthType() == IFAAAuthTypeEnum.AUTHTYPE_FACE) {
                        msg = "此设备没有录入人脸，请录入人脸后继续，可引导用户跳转到人脸录入界面";
                    }
                    result.setResult("4", msg);
                } else if (IFAAAuthTypeEnum.AUTHTYPE_FACE == baseInfo.getAuthType() &&
                        !EnvUtils.checkPermission(baseInfo.getContext().getApplicationContext(), "android.permission.CAMERA")) {
                    result.setResult("19", "尚未获得 android.permission.CAMERA 权限");
                } else {
                    result = keySyncHandler.checkStatus();
                    String code = result.getCode();
                    if ("0".compareToIgnoreCase(code) != 0) {
                        if ("6".compareToIgnoreCase(code) == 0) {
                            result = authHandler.checkSupport();
                        } else if ("5".compareToIgnoreCase(code) == 0) {
                            result = regHandler.startRegistration();
                        } else if ("10".compareToIgnoreCase(code) == 0) {
                            teeHelper.saveIfaaToken(null);
                            result = regHandler.buildRegRequest("REG_INIT_EXT");
                        }
                    }
                }
            }
        }
        // In MNO SDK mode only a successful message, the request JSON, is Base64-encoded, using
        // DEFAULT flags that add line breaks. Error texts are returned as they are.
        if (process == Common.IFAAProcess.IFAA_MNO_SDK) {
            String msg = result.getMsg();
            Logger2.debug(">>>ifaaReg：" + msg);
            if (result.getCode().equals("0") && msg != null) {
                msg = Base64.encodeToString(msg.getBytes(), Base64.DEFAULT);
                result.setMsg(msg);
            }
        }
        return result;
    }

    static public IFAAConfig getBaseInfo(IfaaManager self) {
        return self.baseInfo;
    }
}
