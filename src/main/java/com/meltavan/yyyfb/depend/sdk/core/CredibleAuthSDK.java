/*
 * Entry point an app calls to start the SDK's authentication flows. Each public flow method checks
 * its context, parameter and callback, stores the callback, gathers location and device data, and
 * then does one of three things: starts an activity carrying the parameter, hands the parameter to
 * XtSignUtil, or calls ApiManage directly. Results come back through response, which forwards a
 * DependResult to whichever callback was stored last, so the shared instance serves one listener
 * at a time. registerApp writes keys and the server base address into Setting, and h5Login and
 * h5Set read that base address when no dev URL is set.
 */
package com.meltavan.yyyfb.depend.sdk.core;

import android.content.Context;
import android.content.Intent;

import com.meltavan.yyyfb.depend.sdk.activity.AgencyLoginActivity;
import com.meltavan.yyyfb.depend.sdk.activity.DependWebLoginActivity;
import com.meltavan.yyyfb.depend.sdk.activity.EnterpriseIdentityLoginActivity;
import com.meltavan.yyyfb.depend.sdk.activity.EnterpriseLoginActivity;
import com.meltavan.yyyfb.depend.sdk.activity.NaturalIdentityLoginActivity;
import com.meltavan.yyyfb.depend.sdk.activity.NaturalLoginActivity;
import com.meltavan.yyyfb.depend.sdk.activity.NaturalRegisterActivity;
import com.meltavan.yyyfb.depend.sdk.activity.RealPersonCertificationActivity;
import com.meltavan.yyyfb.depend.sdk.activity.SecondCertificationActivity;
import com.meltavan.yyyfb.depend.sdk.activity.UseQrCodeElevateActivity;
import com.meltavan.yyyfb.depend.sdk.activity.UseQrCodeSecondCertificationActivity;
import com.meltavan.yyyfb.depend.sdk.activity.VerifyWithPictureTokenActivity;
import com.meltavan.yyyfb.depend.sdk.api.ApiManage;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.AgencyLoginParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.CertLoginParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.DeviceParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.ElevateParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.EnterpriseIdentityLoginParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.EnterpriseLoginParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.H5LoginParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.H5SetParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.NaturalIdentityLoginParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.NaturalLoginParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.RealPersonCertificationParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.RegisterParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.SecondCertificationParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.UseQrCodeLoginParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.UseQrCodeSecondCertificationParam;
import com.meltavan.yyyfb.depend.sdk.entity.requestentity.VerifyWithPictureTokenParam;
import com.meltavan.yyyfb.depend.sdk.entity.resultentity.DeviceInfoResult;
import com.meltavan.yyyfb.depend.sdk.entity.resultentity.LoginResult;
import com.meltavan.yyyfb.depend.sdk.entity.resultentity.RealPersonCertificationResult;
import com.meltavan.yyyfb.depend.sdk.entity.resultentity.RegisterResult;
import com.meltavan.yyyfb.depend.sdk.enumeration.DependMessage;
import com.meltavan.yyyfb.depend.sdk.enumeration.RequestUrl;
import com.meltavan.yyyfb.depend.sdk.retrofit2.RxStringListener;
import com.meltavan.yyyfb.depend.sdk.retrofit2.exception.ApiFailedException;
import com.meltavan.yyyfb.depend.sdk.util.ConstUtil;
import com.meltavan.yyyfb.depend.sdk.util.DeviceManager;
import com.meltavan.yyyfb.depend.sdk.util.LocationUtil;
import com.meltavan.yyyfb.depend.sdk.util.SharedPreferencesUtil;
import com.meltavan.yyyfb.depend.sdk.util.StringUtil;
import com.meltavan.yyyfb.depend.sdk.util.cert.XtSignUtil;

/**
 * 使用sdk，APP需要调用的接口
 */
public class CredibleAuthSDK {
    /**
     * Holds the single instance. It is volatile so that the double-checked locking in getInstance
     * never exposes a partly constructed object to another thread.
     */
    public volatile static CredibleAuthSDK dependManager;
    /**
     * The listener that response delivers to. Every flow method given a non-null callback
     * overwrites it. If two requests overlap, both results go to the callback of the later call.
     */
    public Callback callback;

    /**
     * Shared guard used by elevate, h5Set, secondCertification, useQrCodeLogin and
     * useQrCodeSecondCertification. A null callback returns false with no reply, since there is
     * nowhere to send one. The callback is stored before context and param are checked, so a
     * PARAM_EXCEPTION result reaches this caller rather than a previous one. The error data is a
     * plain Object, not a typed result as in the inline checks elsewhere.
     */
    private <T> boolean checkParam(Context context, T param, Callback callback) {
        if (callback == null) {
            return false;
        }
        this.callback = callback;
        if (context == null || param == null) {
            DependResult<Object> result = new DependResult<>();
            result.code = DependMessage.PARAM_EXCEPTION.getCode();
            result.msg = DependMessage.PARAM_EXCEPTION.getMsg();
            result.data = new Object();
            response(result);
            return false;
        }
        return true;
    }

    /**
     * Called only after validation passes, so invalid input skips location and device collection.
     * The DeviceInfoResult returned here is discarded; the call is made for its side effects.
     */
    private void getEnvironmentInfo(Context context) {
        LocationUtil.getLocation(context);
        DeviceManager.getDeviceInfoResult(context);
    }

    /**
     * The first null check avoids taking the lock once the instance exists. The second check,
     * inside the lock, stops two threads that both saw null from each constructing an instance.
     */
    public static CredibleAuthSDK getInstance() {
        if (dependManager == null) {
            synchronized (CredibleAuthSDK.class) {
                if (dependManager == null) {
                    dependManager = new CredibleAuthSDK();
                }
            }
        }
        return dependManager;
    }

    /**
     * 代理登录
     *
     * @param context  context
     * @param param param
     * @param callback callback
     */
    public void agencyLogin(Context context, AgencyLoginParam param, Callback callback) {
        // A null callback ends the call silently, because response would have no listener to
        // reach.
        if (callback == null) {
            return;
        }
        // Stored before the context check so the parameter error below is delivered to this
        // caller.
        this.callback = callback;
        if (context == null || param == null) {
            DependResult<LoginResult> result = new DependResult<>();
            result.code = DependMessage.PARAM_EXCEPTION.getCode();
            result.msg = DependMessage.PARAM_EXCEPTION.getMsg();
            result.data = new LoginResult();
            response(result);
            return;
        }
        getEnvironmentInfo(context);
        Intent intent = new Intent(context, AgencyLoginActivity.class);
        intent.putExtra("param", param);
        context.startActivity(intent);
    }

    /**
     * 客户端证书登录
     *
     * @param context  context
     * @param param param
     * @param callback callback
     */
    public void certLogin(Context context, CertLoginParam param, Callback callback) {
        if (callback == null) {
            return;
        }
        this.callback = callback;
        if (context == null || param == null) {
            DependResult<LoginResult> result = new DependResult<>();
            result.code = DependMessage.PARAM_EXCEPTION.getCode();
            result.msg = DependMessage.PARAM_EXCEPTION.getMsg();
            result.data = new LoginResult();
            response(result);
            return;
        }
        getEnvironmentInfo(context);
        XtSignUtil.certLogin(param);
    }

    /**
     * 设备信息
     *
     * @param context  context
     * @param param param
     * @param callback callback
     */
    public void deviceInfo(Context context, DeviceParam param, Callback callback) {
        if (callback == null) {
            return;
        }
        this.callback = callback;
        if (context == null || param == null) {
            DependResult<DeviceInfoResult> result = new DependResult<>();
            result.code = DependMessage.PARAM_EXCEPTION.getCode();
            result.msg = DependMessage.PARAM_EXCEPTION.getMsg();
            result.data = new DeviceInfoResult();
            response(result);
            return;
        }
        LocationUtil.getLocation(context);
        DependResult<DeviceInfoResult> result = new DependResult<>();
        result.code = DependMessage.SUCCESS.getCode();
        result.msg = DependMessage.SUCCESS.getMsg();
        result.data = DeviceManager.getDeviceInfoResult(context);
        response(result);
    }

    /**
     * app 使用二维码提权
     *
     * @param context  context
     * @param param param
     * @param callback callback
     */
    public void elevate(Context context, ElevateParam param, Callback callback) {
        // Validated through checkParam, so a bad context or param yields PARAM_EXCEPTION with
        // plain Object data.
        if (!checkParam(context, param, callback)) {
            return;
        }
        getEnvironmentInfo(context);
        Intent intent = new Intent(context, UseQrCodeElevateActivity.class);
        intent.putExtra("param", param);
        context.startActivity(intent);
    }

    /**
     * 企业身份登录
     *
     * @param context  context
     * @param param param
     * @param callback callback
     */
    public void enterpriseIdentityLogin(Context context, EnterpriseIdentityLoginParam param, Callback callback) {
        if (callback == null) {
            return;
        }
        this.callback = callback;
        if (context == null || param == null) {
            DependResult<LoginResult> result = new DependResult<>();
            result.code = DependMessage.PARAM_EXCEPTION.getCode();
            result.msg = DependMessage.PARAM_EXCEPTION.getMsg();
            result.data = new LoginResult();
            response(result);
            return;
        }
        getEnvironmentInfo(context);
        Intent intent = new Intent(context, EnterpriseIdentityLoginActivity.class);
        intent.putExtra("param", param);
        context.startActivity(intent);
    }

    /**
     * 企业登录
     *
     * @param context  context
     * @param param param
     * @param callback callback
     */
    public void enterpriseLogin(Context context, EnterpriseLoginParam param, Callback callback) {
        if (callback == null) {
            return;
        }
        this.callback = callback;
        if (context == null || param == null) {
            DependResult<LoginResult> result = new DependResult<>();
            result.code = DependMessage.PARAM_EXCEPTION.getCode();
            result.msg = DependMessage.PARAM_EXCEPTION.getMsg();
            result.data = new LoginResult();
            response(result);
            return;
        }
        getEnvironmentInfo(context);
        Intent intent = new Intent(context, EnterpriseLoginActivity.class);
        intent.putExtra("param", param);
        context.startActivity(intent);
    }

    /**
     * 进入登录页面
     *
     * @param context  context
     * @param param param
     * @param callback callback
     */
    public void h5Login(Context context, H5LoginParam param, Callback callback) {
        if (callback == null) {
            return;
        }
        this.callback = callback;
        if (context == null || param == null) {
            DependResult<LoginResult> result = new DependResult<>();
            result.code = DependMessage.PARAM_EXCEPTION.getCode();
            result.msg = DependMessage.PARAM_EXCEPTION.getMsg();
            result.data = new LoginResult();
            response(result);
            return;
        }
        getEnvironmentInfo(context);
        String url;
        // A non-empty ConstUtil.DEV_H5_LOGIN_URL overrides the configured server. Otherwise the
        // address is Setting.REQUEST_URL plus "/h5/", so a base of B gives B/h5/. Before
        // registerApp runs, the base is empty and the result is just "/h5/".
        if (StringUtil.isEmpty(ConstUtil.DEV_H5_LOGIN_URL)) {
            url = Setting.getH5LoginUrl();
        } else {
            url = ConstUtil.DEV_H5_LOGIN_URL;
        }
        // h5Login and h5Set share DependWebLoginActivity and differ only in the url and the extra
        // accessToken.
        Intent intent = new Intent(context, DependWebLoginActivity.class);
        intent.putExtra("appToken", param.appToken);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * 进入设置页面
     *
     * @param context  context
     * @param param param
     * @param callback callback
     */
    public void h5Set(Context context, H5SetParam param, Callback callback) {
        // Validated through checkParam, so its error data is a plain Object rather than a
        // LoginResult.
        if (!checkParam(context, param, callback)) {
            return;
        }
        getEnvironmentInfo(context);
        String url;
        // Chosen the same way as in h5Login: a non-empty dev URL wins; otherwise the settings
        // route is appended to the registered base address.
        if (StringUtil.isEmpty(ConstUtil.DEV_H5_SETTING_URL)) {
            url = Setting.getH5SettingUrl();
        } else {
            url = ConstUtil.DEV_H5_SETTING_URL;
        }
        Intent intent = new Intent(context, DependWebLoginActivity.class);
        intent.putExtra("appToken", param.appToken);
        // The settings page also receives the access token, in addition to the app token that both
        // web flows pass.
        intent.putExtra("accessToken", param.accessToken);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * Passes the context to the shared-preferences utility. No method in this class calls it, so
     * the app calls it itself.
     */
    public void init(Context context) {
        SharedPreferencesUtil.getInstance().init(context);
    }

    /**
     * 个人身份登录
     *
     * @param context  context
     * @param param param
     * @param callback callback
     */
    public void naturalIdentityLogin(Context context, NaturalIdentityLoginParam param, Callback callback) {
        if (callback == null) {
            return;
        }
        this.callback = callback;
        if (context == null || param == null) {
            DependResult<LoginResult> result = new DependResult<>();
            result.code = DependMessage.PARAM_EXCEPTION.getCode();
            result.msg = DependMessage.PARAM_EXCEPTION.getMsg();
            result.data = new LoginResult();
            response(result);
            return;
        }
        getEnvironmentInfo(context);
        Intent intent = new Intent(context, NaturalIdentityLoginActivity.class);
        intent.putExtra("param", param);
        context.startActivity(intent);
    }

    /**
     * 个人用户登录
     *
     * @param context  context
     * @param param param
     * @param callback callback
     */
    public void naturalLogin(Context context, NaturalLoginParam param, Callback callback) {
        if (callback == null) {
            return;
        }
        this.callback = callback;
        if (context == null || param == null) {
            DependResult<LoginResult> result = new DependResult<>();
            result.code = DependMessage.PARAM_EXCEPTION.getCode();
            result.msg = DependMessage.PARAM_EXCEPTION.getMsg();
            result.data = new LoginResult();
            response(result);
            return;
        }
        getEnvironmentInfo(context);
        Intent intent = new Intent(context, NaturalLoginActivity.class);
        intent.putExtra("param", param);
        context.startActivity(intent);
    }

    /**
     * 实人认证
     *
     * @param context  context
     * @param param param
     * @param callback callback
     */
    public void realPersonCertification(Context context, RealPersonCertificationParam param, Callback callback) {
        if (callback == null) {
            return;
        }
        this.callback = callback;
        if (context == null || param == null) {
            DependResult<RealPersonCertificationResult> result = new DependResult<>();
            result.code = DependMessage.PARAM_EXCEPTION.getCode();
            result.msg = DependMessage.PARAM_EXCEPTION.getMsg();
            result.data = new RealPersonCertificationResult();
            response(result);
            return;
        }
        getEnvironmentInfo(context);
        Intent intent = new Intent(context, RealPersonCertificationActivity.class);
        intent.putExtra("param", param);
        context.startActivity(intent);
    }

    /**
     * sdk 认证注册
     *
     * @param context  context
     * @param param param
     * @param callback callback
     */
    public void register(Context context, RegisterParam param, Callback callback) {
        if (callback == null) {
            return;
        }
        this.callback = callback;
        if (context == null || param == null) {
            DependResult<RegisterResult> result = new DependResult<>();
            result.code = DependMessage.PARAM_EXCEPTION.getCode();
            result.msg = DependMessage.PARAM_EXCEPTION.getMsg();
            result.data = new RegisterResult();
            response(result);
            return;
        }
        getEnvironmentInfo(context);
        Intent intent = new Intent(context, NaturalRegisterActivity.class);
        intent.putExtra("param", param);
        context.startActivity(intent);
    }

    /**
     * 注册app
     */
    public void registerApp(String encryptKey, String signKey, String urlName) {
        Setting.ENCRYPT_KEY = encryptKey;
        Setting.SIGN_KEY = signKey;
        Setting.REQUEST_URL = RequestUrl.getUrlByName(urlName);
    }

    /**
     * Generic so each flow can deliver its own data type through the one stored callback. If no
     * callback has been stored yet, the result is dropped.
     */
    public <T> void response(DependResult<T> result) {
        if (callback != null) {
            callback.onResponse(result);
        }
    }

    /**
     * 二次认证
     *
     * @param context  context
     * @param param param
     * @param callback callback
     */
    public void secondCertification(Context context, SecondCertificationParam param, Callback callback) {
        // Validated through checkParam, then opens SecondCertificationActivity with the parameter.
        if (!checkParam(context, param, callback)) {
            return;
        }
        getEnvironmentInfo(context);
        Intent intent = new Intent(context, SecondCertificationActivity.class);
        intent.putExtra("param", param);
        context.startActivity(intent);
    }

    /**
     * app 使用二维码登录
     *
     * @param context  context
     * @param param param
     * @param callback callback
     */
    public void useQrCodeLogin(Context context, UseQrCodeLoginParam param, Callback callback) {
        if (!checkParam(context, param, callback)) {
            return;
        }
        getEnvironmentInfo(context);
        // Performs the request directly through ApiManage, with no activity. The reply reaches the
        // caller from the listener below, after this method has returned.
        ApiManage.getInstance().useQrCodeLogin(param, new RxStringListener() {
            @Override
            public void onError(Throwable e) {
                DependResult<Object> result = new DependResult<>();
                // Reads the error code through a cast, so this relies on every error reaching this
                // listener being an ApiFailedException. The exception message becomes the result
                // message.
                result.code = ((ApiFailedException) e).getCode();
                result.msg = e.getMessage();
                result.data = new Object();
                response(result);
            }

            @Override
            public void onNext(String data) {
                // The returned string is not read; success is reported with SUCCESS and an empty
                // Object as data.
                DependResult<Object> result = new DependResult<>();
                result.code = DependMessage.SUCCESS.getCode();
                result.msg = DependMessage.SUCCESS.getMsg();
                result.data = new Object();
                response(result);
            }
        });
    }

    /**
     * app 使用二维码二次认证
     *
     * @param context  context
     * @param param param
     * @param callback callback
     */
    public void useQrCodeSecondCertification(Context context, UseQrCodeSecondCertificationParam param, Callback callback) {
        // Validated through checkParam, then opens UseQrCodeSecondCertificationActivity with the
        // parameter.
        if (!checkParam(context, param, callback)) {
            return;
        }
        getEnvironmentInfo(context);
        Intent intent = new Intent(context, UseQrCodeSecondCertificationActivity.class);
        intent.putExtra("param", param);
        context.startActivity(intent);
    }

    /**
     * 人脸对比
     *
     * @param context  context
     * @param param param
     * @param callback callback
     */
    public void verifyWithPictureToken(Context context, VerifyWithPictureTokenParam param, Callback callback) {
        if (callback == null) {
            return;
        }
        this.callback = callback;
        if (context == null || param == null) {
            DependResult<RealPersonCertificationResult> result = new DependResult<>();
            result.code = DependMessage.PARAM_EXCEPTION.getCode();
            result.msg = DependMessage.PARAM_EXCEPTION.getMsg();
            result.data = new RealPersonCertificationResult();
            response(result);
            return;
        }
        // Copies verifyToken, effDate and expDate into token, startDate and endDate. This is done
        // before the parameter is put into the intent, so the copied fields travel with it.
        param.token = param.verifyToken;
        param.startDate = param.effDate;
        param.endDate = param.expDate;
        getEnvironmentInfo(context);
        Intent intent = new Intent(context, VerifyWithPictureTokenActivity.class);
        intent.putExtra("param", param);
        context.startActivity(intent);
    }
}
