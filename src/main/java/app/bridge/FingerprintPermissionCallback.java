/*
 * Starts fingerprint authentication once the requested permissions are granted, and tells the page
 * through fingerCallBack when it cannot start. The SDK level picks the API: levels 23 to 27 use
 * the framework FingerprintManager with FingerprintAuthCallback, and 28 and above use the support
 * FingerprintManagerCompat with SupportFingerprintAuthCallback. Each path first checks for sensor
 * hardware (code 5 if missing), then for enrolled fingers (code 4 if none), and only then
 * authenticates. The later codes 0 to 3 come from the result callback, which is given this object
 * so it can reach the same PowerFingerprint.
 */
package app.bridge;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import app.ui.Logger2;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.service.PowerFingerprint;
import permissions.PermissionCallback;

import java.util.List;

public class FingerprintPermissionCallback implements PermissionCallback {
    /**
     * The auth callbacks read this to find the window that should receive fingerCallBack scripts.
     */
    public final PowerFingerprint fingerprint;

    public FingerprintPermissionCallback(PowerFingerprint fingerprint) {
        this.fingerprint = fingerprint;
    }

    @Override
    public void onGranted(List<String> permissions, boolean all) {
        // Nothing happens unless every requested permission was granted; a partial grant returns
        // without notifying the page.
        if (all) {
            // FingerprintManager exists only from API 23, so this branch covers 23 through 27 and
            // the next branch takes 28 and later.
            if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 28) {
                Logger2.error("Fingerprint", Build.VERSION.SDK_INT + "");
                WindowActivity activity = PowerFingerprint.getWindowActivity(fingerprint);
                FingerprintManager fingerprintManager = activity.getSystemService(FingerprintManager.class);
                //硬件是否支持指纹
                if (fingerprintManager.isHardwareDetected()) {
                    Logger2.error("Fingerprint", "硬件支持指纹");
                    if (fingerprintManager.hasEnrolledFingerprints()) {
                        Logger2.error("Fingerprint", "有录入指纹");
                        FingerprintManager.AuthenticationCallback authenticationCallback = new FingerprintAuthCallback(this);
                        // With no crypto object, the result only says whether an enrolled finger
                        // matched, and no key is unlocked. With a null handler, the framework
                        // delivers the callbacks on the main looper.
                        FingerprintManager.CryptoObject cryptoObject = null;
                        int flags = 0;
                        // A fresh signal is made for each attempt, and after this call only the
                        // framework holds it.
                        CancellationSignal cancellationSignal = new CancellationSignal();
                        Handler handler = null;
                        fingerprintManager.authenticate(cryptoObject, cancellationSignal, flags, authenticationCallback, handler);
                    } else {
                        activity.runJavascript("fingerCallBack(4)");
                        Logger2.error("Fingerprint", "没有录入指纹");
                    }
                } else {
                    activity.runJavascript("fingerCallBack(5)");
                    Logger2.error("Fingerprint", "硬件不支持指纹");
                }
            } else if (Build.VERSION.SDK_INT >= 28) {
                Logger2.error("Fingerprint", Build.VERSION.SDK_INT + "");
                WindowActivity activity = PowerFingerprint.getWindowActivity(fingerprint);
                // The compat manager is built from the activity context. Its authenticate takes
                // flags before the cancellation signal, the reverse of the framework call above.
                FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(activity);
                ///硬件支持指纹
                if (fingerprintManager.isHardwareDetected()) {
                    Logger2.error("Fingerprint", "硬件支持指纹");
                    /// 是否录入过指纹
                    if (fingerprintManager.hasEnrolledFingerprints()) {
                        Logger2.error("Fingerprint", "有录入指纹");
                        FingerprintManagerCompat.CryptoObject cryptoObject = null;
                        int flags = 0;
                        // The support API needs its own CancellationSignal type, so the android.os
                        // one used in the other branch cannot be reused here.
                        android.support.v4.os.CancellationSignal cancellationSignal = new android.support.v4.os.CancellationSignal();
                        FingerprintManagerCompat.AuthenticationCallback authenticationCallback = new SupportFingerprintAuthCallback(this);
                        Handler handler = null;
                        fingerprintManager.authenticate(cryptoObject, flags, cancellationSignal, authenticationCallback, handler);
                    } else {
                        activity.runJavascript("fingerCallBack(4)");
                        Logger2.error("Fingerprint", "没有录入指纹");
                    }
                } else {
                    activity.runJavascript("fingerCallBack(5)");
                    Logger2.error("Fingerprint", "硬件不支持指纹");
                }
            } else {
                // Below API 23, only the SDK level is logged, and the page gets no fingerCallBack
                // at all.
                Logger2.error("Fingerprint", Build.VERSION.SDK_INT + "");
            }
        }
    }
}
