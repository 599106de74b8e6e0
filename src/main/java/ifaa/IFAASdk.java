/*
 * Static entry points for biometric authentication. Capability checks ask DeviceInfoUtil or the
 * IFAA manager what the device supports and has enrolled, and cancel or release act per type. A
 * simple flow runs from startAuth to initSimple and IfaaManager.register, then to HttpClient.post
 * and IfaaManager.handleResponse through a ResultForwarder, which may call initSimple again. State
 * is static and shared by every caller: the current config and callback, the active IfaaManager
 * and the retry count. The instance methods act on the static authSession, so building an IFAASdk
 * or running initSimple replaces the session they use.
 */
package ifaa;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.util.Base64;

import android.support.annotation.RequiresApi;

import com.valmeza.ifaa.IFAAAuthTypeEnum;
import com.valmeza.ifaa.constants.Common;
import com.valmeza.ifaa.utils.HttpClient;

import authkit.api.Authenticator;
import authkit.device.DeviceInfoUtil;
import authkit.vendor.ifaa.factory.IfaaManagerFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.ifaa.android.manager.IFAAManager;

import app.log.Logger2;

import app.auth.IfaaManager;
import ifaa.callback.AuthCallback;
import ifaa.model.AuthResult;
import ifaa.util.EnvUtils;
import ifaa.util.IfaaPrefs;

public class IFAASdk {
    /**
     * Set only by initSilently, after DeviceInfoUtil.initialize returns.
     */
    public static boolean isInit = false;
    public IFAAConfig config;
    /**
     * Replaced by the constructor and by every initSimple call; runMnoAuth and authMnoWithPayload
     * use whichever was set last.
     */
    public static IfaaManager authSession = null;
    public static int authRetryCount = 3;
    public static boolean simpleInitDone = false;
    /**
     * Remembered so initSimple can be called again with null arguments, and so ResultForwarder can
     * reach the caller.
     */
    public static IFAAConfig currentConfig = null;
    public static AuthCallback currentCallback = null;

    public IFAASdk(IFAAConfig config) {
        this.config = config;
        authSession = new IfaaManager(config);
    }

    public static String getVersion() {
        return "[1.4.7.release] [release]";
    }

    public static void setAuthRetryCount(int count) {
        // Accepts 1 to 5: for example 3 is stored, while 0 or 6 is logged and the old value kept.
        if (count > 0 && count < 6) {
            IFAASdk.authRetryCount = count;
        } else {
            Logger2.error("设置认证次数必须大于0小于6");
        }
    }

    public static int getAuthRetryCount() {
        return authRetryCount;
    }

    /**
     * 返回指纹id
     */
    @RequiresApi(api = 23)
    public static String getFingerprintSetId(Context context) {
        // Returns "0" both when nothing is enrolled and when the reflective call below fails, so
        // callers cannot tell the two apart.
        if (!isFingerprintReady(context)) {
            Logger2.error("系统没有录入指纹！！");
            return "0";
        }
        FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
        Method getIdMethod;
        long deviceId = 0;
        try {
            // getAuthenticatorId is not public API, so it is looked up by reflection; any
            // exception leaves deviceId at 0.
            getIdMethod = fingerprintManager.getClass().getDeclaredMethod("getAuthenticatorId");
            deviceId = (Long) getIdMethod.invoke(fingerprintManager);
        } catch (Exception e) {
            Logger2.error("getLocalFpSetId error: " + e.getMessage());
        }
        return String.valueOf(deviceId);
    }

    /**
     * 获取设备是否能进行指纹
     */
    public static boolean isFingerprintReady(Context context) {
        Authenticator ifaaAuthenticator;
        ifaaAuthenticator = DeviceInfoUtil.getAuthenticator(context, IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT.getValue(), EnvUtils.getEnvironment(context));
        if (ifaaAuthenticator == null) {
            return false;
        }
        // A missing authenticator counts as not ready; otherwise enrollment decides.
        return ifaaAuthenticator.hasEnrolled();
    }

    /**
     * 静默初始化
     */
    public static void initSilently(Context context) {
        Logger2.init(context);
        Logger2.debug(">>>>>>>静默初始化IFAAInit");
        DeviceInfoUtil.initialize(context);
        isInit = true;
    }

    /**
     * 获取可用的验证模式
     */
    public static List<IFAAAuthTypeEnum> getSupportedAuthTypes(Context context) {
        int support = 0;
        List<IFAAAuthTypeEnum> list = new ArrayList<>();
        if (context == null) {
            Logger2.error("参数错误，context == null");
            return list;
        }
        try {
            IFAAManager ifaaManager = IfaaManagerFactory.getManager(context);
            if (ifaaManager != null) {
                // support is a bit mask; each check below tests one type's bit, and matches are
                // added in check order.
                support = ifaaManager.getSupportBIOTypes(context);
                // Example: if only the FINGERPRINT and FACE bits are set, the list becomes
                // [FINGERPRINT, FACE].
                if ((IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT.getValue() & support) != 0) {
                    list.add(IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT);
                }
                if ((IFAAAuthTypeEnum.AUTHTYPE_IRIS.getValue() & support) != 0) {
                    list.add(IFAAAuthTypeEnum.AUTHTYPE_IRIS);
                }
                if ((IFAAAuthTypeEnum.AUTHTYPE_FACE.getValue() & support) != 0) {
                    list.add(IFAAAuthTypeEnum.AUTHTYPE_FACE);
                }
                if ((IFAAAuthTypeEnum.AUTHTYPE_HARDWARE_IC.getValue() & support) != 0) {
                    list.add(IFAAAuthTypeEnum.AUTHTYPE_HARDWARE_IC);
                }
                if ((support & IFAAAuthTypeEnum.AUTHTYPE_IN_SCREEN_FINGERPRINT.getValue()) != 0) {
                    list.add(IFAAAuthTypeEnum.AUTHTYPE_IN_SCREEN_FINGERPRINT);
                }
            }
        } catch (Exception e) {
            // Types found before the exception stay in the list.
            Logger2.error(e.getMessage());
        }
        // Falls back to the system FingerprintManager only when IFAA did not report fingerprint
        // and the API level is at least 23.
        if (!list.contains(IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT) && Build.VERSION.SDK_INT >= 23) {
            if (EnvUtils.checkPermission(context, "android.permission.USE_FINGERPRINT")) {
                FingerprintManager fm = (FingerprintManager) context.getSystemService("fingerprint");
                // Needs both detected hardware and DeviceInfoUtil support; enrollment is not
                // checked here.
                if (fm != null && fm.isHardwareDetected() && DeviceInfoUtil.isTypeSupported(context, IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT.getValue())) {
                    list.add(IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT);
                }
            } else {
                Logger2.warn("Must have android.permission.USE_FINGERPRINT permission.");
            }
        }
        return list;
    }

    /**
     * 验证是否可用
     *
     * @param context 上下文对象
     * @param type    验证类型
     * @return true:可以调用startAuth, false:不可以调用startAuth
     */
    public static boolean isAuthTypeReady(Context context, IFAAAuthTypeEnum type) {
        Authenticator ifaaAuthenticator;
        // Same test as isFingerprintReady, but for any type: an authenticator must exist and
        // report enrollment.
        ifaaAuthenticator = DeviceInfoUtil.getAuthenticator(context, type.getValue(), EnvUtils.getEnvironment(context));
        if (ifaaAuthenticator == null) {
            return false;
        }
        return ifaaAuthenticator.hasEnrolled();
    }

    /**
     * 判断某种认证类型是否支持
     *
     * @param context 上下文
     * @param type    验证类型
     * @return true - 支持，false - 不支持
     */
    public static boolean isAuthTypeSupported(Context context, IFAAAuthTypeEnum type) {
        if (context == null) {
            Logger2.error("参数错误，context == null");
            return false;
        }
        return DeviceInfoUtil.isTypeSupported(context, type.getValue());
    }

    /**
     * 取消验证
     */
    public static void cancelAuth(Context context, IFAAAuthTypeEnum type) {
        Authenticator authenticator;
        // The lookup uses the application context, while the environment is read from the context
        // as passed.
        authenticator = DeviceInfoUtil.getAuthenticator(context.getApplicationContext(), type.getValue(), EnvUtils.getEnvironment(context));
        if (authenticator != null) {
            authenticator.cancel();
        }
    }

    /**
     * 释放验证
     */
    public static void releaseAuth(Context context, IFAAAuthTypeEnum type) {
        Authenticator authenticator;
        authenticator = DeviceInfoUtil.getAuthenticator(context.getApplicationContext(), type.getValue(), EnvUtils.getEnvironment(context));
        if (authenticator != null) {
            authenticator.release();
        }
    }

    /**
     * 启动验证
     *
     * @param context         上下文
     * @param type            验证类型
     * @param sessionId       由ifaa服务端返回的sessionId
     * @param requestPayloads 由ifaa服务端返回的请求数据，需要传递到客户端进行验证的报文
     * @param authCallback    由发起端设置回调函数，用于验证完成结果返回
     */
    public static void startAuth(Context context, IFAAAuthTypeEnum type, String sessionId, String requestPayloads, AuthCallback authCallback) {
        // Each call builds a fresh config; with type FINGERPRINT, setAuthType leaves its
        // authenticator null, since that is the default.
        IFAAConfig config = new IFAAConfig(context);
        config.setAuthType(type);
        config.startSession(sessionId, requestPayloads);
        initSimple(config, authCallback);
    }

    public AuthResult runMnoAuth() {
        // Works on the static session from the last constructor or initSimple call.
        authSession.setProcess(Common.IFAAProcess.IFAA_MNO_SDK);
        return authSession.register();
    }


    /**
     * 简便初始化函数，直接在里面进行服务端请求和处理，通过回调返回给客户端结果
     */
    public static void initSimple(final IFAAConfig config, final AuthCallback callback) {
        IFAAConfig runConfig;
        AuthCallback runCallback;

        // A null config or callback falls back to the stored one; a non-null one replaces it for
        // later re-runs.
        if (config == null) {
            runConfig = currentConfig;
        } else {
            currentConfig = config;
            runConfig = config;
        }
        if (callback == null) {
            runCallback = currentCallback;
        } else {
            currentCallback = callback;
            runCallback = callback;
        }
        simpleInitDone = true;
        // Clearing here limits getLogBuffer to the current attempt, including re-runs started by
        // ResultForwarder.
        Logger2.clearLogBuffer();
        authSession = new IfaaManager(runConfig);
        authSession.setProcess(Common.IFAAProcess.IFAA_SIMPLE);
        AuthResult result = authSession.register();
        String code = result.getCode();
        String ifaaMsg = result.getMsg();
        // Any code other than "0" ends the flow and is passed straight to the callback, with no
        // network request.
        if (!code.equals(ResultCodes.CODE_0)) {
            runCallback.onResult(result);
            return;
        }
        Logger2.debug(">>>>ifaa请求报文:" + ifaaMsg);
        HttpClient.AliPostAction postUrl = HttpClient.AliPostAction.SIMPLE_IFAA_INIT;
        // The register message is Base64-encoded and sent as the ifaaMsg form field.
        FormBody body = new FormBody.Builder().add("ifaaMsg", Base64.encodeToString(ifaaMsg.getBytes(), 0)).build();
        HttpClient httpClient = new HttpClient(Common.IFAAProcess.IFAA_SIMPLE);
        String ifaaInitMsg = httpClient.post(body, postUrl);
        Logger2.debug(">>>>ifaa请求响应:" + ifaaInitMsg);
        // A null response is reported as CODE_20 without touching the session.
        if (ifaaInitMsg == null) {
            runCallback.onResult(new AuthResult(ResultCodes.CODE_20, "网络请求失败"));
            return;
        }

        // 执行请求
        IfaaPrefs session = new IfaaPrefs(runConfig);
        // The flag is read before the response is handled; ResultForwarder reads it again
        // afterwards to detect a change.
        boolean teeFallback = session.getIsIfaa().equals("FLAG_TEE_UNAVAILABLE");
        ResultForwarder forwarder = new ResultForwarder(session, teeFallback);
        authSession.handleResponse(ifaaInitMsg, forwarder);
    }

    /**
     * 统一处理函数
     *
     * @param payload  第三方接收到服务端的返回后传递给SDK的报文数据
     * @param callback 回调函数，返回给客户端结果
     */
    public void authMnoWithPayload(String payload, AuthCallback callback) {
        authSession.setProcess(Common.IFAAProcess.IFAA_MNO_SDK);
        // The caller passes the server's reply; it is handled by the same static session as
        // runMnoAuth.
        authSession.handleResponse(payload, callback);
    }
}
