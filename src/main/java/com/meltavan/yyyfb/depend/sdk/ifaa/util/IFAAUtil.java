/*
 * Runs one system fingerprint check and reports through IfaaAuthListener. It calls onLoad and the
 * waiting status first, then STATUS_NO_MATCH for each rejected finger. The check ends with
 * onFinish, carrying IFAAConst.SIMPLE_IFAA_CODE, on a match, or with onFail on an error. The
 * singleton keeps the CancellationSignal of the latest check, so cancel() can stop it.
 */
package com.meltavan.yyyfb.depend.sdk.ifaa.util;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import com.meltavan.yyyfb.depend.sdk.ifaa.IFAAConst;
import com.valmeza.ifaa.AuthStatusCode;

/**
 * Fingerprint check before quick login: one authentication of an enrolled finger, reported to the
 * listener on the main thread. onFinish carries the app code the gateway issued (IFAAConst).
 */
public class IFAAUtil {
    private static final IFAAUtil INSTANCE = new IFAAUtil();

    /**
     * Each auth call replaces this, so cancel() only reaches the latest check. It is cleared after
     * cancelling, so a second cancel() does nothing.
     */
    private CancellationSignal cancellationSignal;

    public interface IfaaAuthListener {
        void onFinish(String appCode);
        void onStatus(AuthStatusCode authStatusCode);
        void onFail(String code, String msg);
        void onLoad();
    }

    public static IFAAUtil getInstance() {
        return INSTANCE;
    }

    public void cancel() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    private static FingerprintManager manager(Context context) {
        return (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public static boolean isSupportFingerPrint(Context context) {
        try {
            FingerprintManager fm = manager(context);
            // Hardware alone is not enough: at least one enrolled finger is needed. A
            // SecurityException, such as a missing permission, also counts as unsupported.
            return fm != null && fm.isHardwareDetected() && fm.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            return false;
        }
    }

    public void auth(Context context, final IfaaAuthListener listener) {
        if (!isSupportFingerPrint(context)) {
            // An unsupported device fails at once, with the enum name as the code, and onLoad is
            // never called.
            listener.onFail(AuthStatusCode.RESULT_FAIL.name(), "设备不支持指纹或未录入指纹");
            return;
        }
        listener.onLoad();
        listener.onStatus(AuthStatusCode.STATUS_WAITING_FOR_INPUT);
        cancellationSignal = new CancellationSignal();
        // The check uses no crypto object and flags of 0. The Handler makes every callback run on
        // the main thread.
        manager(context).authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                listener.onFinish(IFAAConst.SIMPLE_IFAA_CODE);
            }

            @Override
            public void onAuthenticationFailed() {
                // A rejected finger is not final: the sensor keeps listening, so this can fire
                // several times before success or error.
                listener.onStatus(AuthStatusCode.STATUS_NO_MATCH);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Here the code is the platform's numeric error as text, unlike the enum name used
                // for unsupported devices.
                listener.onFail(String.valueOf(errorCode), String.valueOf(errString));
            }
        }, new Handler(Looper.getMainLooper()));
    }
}
