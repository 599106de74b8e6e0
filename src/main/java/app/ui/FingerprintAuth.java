/*
 * Checks that fingerprint hardware, a secure screen lock and enrolled fingerprints exist, then
 * either starts fingerprint authentication or reports why it can't, as a code and a message
 * through a ResultCallback. Callers set the callback with setResult and then call authenticate2,
 * which runs init before dispatching. onCancel stops a running attempt through the support-library
 * signal.
 */
package app.ui;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;

import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import android.support.annotation.RequiresApi;

/**
 * 指纹认证
 */
public class FingerprintAuth {

    /**
     * Receives each outcome; sendResult is a default that just forwards to onResult, so
     * implementers only need onResult.
     */
    public interface ResultCallback {
        void onResult(int code, String msg);
        default void sendResult(int code, String msg) { onResult(code, msg); }
    }
    private ResultCallback result;
    private CancellationSignal cancelSignal;
    private FingerprintManagerCompat fingerprintManager;
    /**
     * Status values that checkFingerprintStatus produces.
     */
    private final int STATUS_HARDWARE_UNSUPPORTED = -1;
    private final int STATUS_NO_SCREEN_LOCK = 1;
    private final int STATUS_NO_FINGERPRINTS = 2;
    private final int STATUS_OK = 0;
    public  android.support.v4.os.CancellationSignal compatCancelSignal;

    /**
     * Requires init to have created cancelSignal; the negative button's listener and
     * BiometricAuthCallback both run on the context's main executor.
     */
    @RequiresApi(api = 28)
    private void showBiometricPrompt(Context context) {
        new BiometricPrompt.Builder(context).setTitle("指纹验证").setDescription("描述").setNegativeButton("取消", context.getMainExecutor(), new CancelOnClickListener(this)).build().authenticate(null, this.cancelSignal, context.getMainExecutor(), new BiometricAuthCallback(this));
    }

    /**
     * Checks run in a fixed order and the first failure wins: hardware, then a secure keyguard,
     * then enrolled fingerprints. A device with a sensor and a PIN but no enrolled finger returns
     * STATUS_NO_FINGERPRINTS (2).
     */
    @RequiresApi(api = 23)
    private int checkFingerprintStatus(Context context) {
        if (!this.fingerprintManager.isHardwareDetected()) {
            return STATUS_HARDWARE_UNSUPPORTED;
        }
        if (!context.getSystemService(KeyguardManager.class).isKeyguardSecure()) {
            return STATUS_NO_SCREEN_LOCK;
        }
        if (this.fingerprintManager.hasEnrolledFingerprints()) {
            return STATUS_OK;
        }
        return STATUS_NO_FINGERPRINTS;
    }

    /**
     * Does nothing without a callback. Status maps to callback codes: no fingerprints gives 4, no
     * screen lock gives 2, missing hardware gives 1, and below API 23 code 1 is sent without any
     * check.
     */
    private void dispatchAuthentication(Context context) {
        if (this.result == null)
            return;
        if (Build.VERSION.SDK_INT >= 23) {
            switch (checkFingerprintStatus(context)) {
                default:
                    return;
                case STATUS_NO_FINGERPRINTS:
                    this.result.onResult(4, "当前设备支持指纹，但是没有指纹记录，请前去设置");
                    return;
                case STATUS_NO_SCREEN_LOCK:
                    this.result.onResult(2, "你的设配必须是使用了屏幕锁，屏幕锁，pin或图案锁等才能进行指纹操作");
                    return;
                // The success case sends no result here; it starts listening and leaves the
                // outcome to the authentication callback passed to the manager.
                case STATUS_OK:
                    if (Build.VERSION.SDK_INT >= 23) {
                        startListening();
                        return;
                    } else if (Build.VERSION.SDK_INT >= 28) {
                        showBiometricPrompt(context);
                        return;
                    } else {
                        return;
                    }
                case STATUS_HARDWARE_UNSUPPORTED:
                    break;
            }
            this.result.onResult(1, "设备不支持指纹");
            return;
        }
        this.result.onResult(1, "设备不支持指纹");
    }

    /**
     * Each field is created only when null, so repeat calls reuse the manager and an uncancelled
     * signal, while a signal nulled by onCancel is replaced with a fresh one.
     */
    private void init(Context context) {
        if (this.fingerprintManager == null)
            this.fingerprintManager = FingerprintManagerCompat.from(context);
        if (this.compatCancelSignal == null)
            this.compatCancelSignal = new  android.support.v4.os.CancellationSignal();
            if (this.cancelSignal == null)
                this.cancelSignal = new CancellationSignal();
    }

    /**
     * Needs init to have run so fingerprintManager and compatCancelSignal are set.
     */
    public void startListening() {
        this.fingerprintManager.authenticate(null, 0,  this.compatCancelSignal, new CompatAuthCallback(this), null);
    }

    /**
     * On API 28 and above this opens the fingerprint enrollment screen directly; older versions
     * get the general settings screen.
     */
    public void openFingerprintSettings(Context context) {
        if (Build.VERSION.SDK_INT >= 28) {
            Intent intent = new Intent("android.settings.FINGERPRINT_ENROLL");
            context.startActivity(intent);
        } else {
            Intent intent = new Intent("android.settings.SETTINGS");
            context.startActivity(intent);
        }
    }

    public void authenticate2(Context context) {
        init(context);
        dispatchAuthentication(context);
    }

    /**
     * Nulling the signal after cancelling makes the next init build a new one, since a cancelled
     * signal stays cancelled.
     */
    public void onCancel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.compatCancelSignal != null) {
                this.compatCancelSignal.cancel();
            }
            this.compatCancelSignal = null;
        } else if (Build.VERSION.SDK_INT >= 28 && this.cancelSignal != null) {
            this.cancelSignal.cancel();
            this.cancelSignal = null;
        }
    }

    public void setResult(ResultCallback result) {
        this.result = result;
    }

    public static ResultCallback getResult(FingerprintAuth auth) {
        return auth.result;
    }

    public static CancellationSignal getCancelSignal(FingerprintAuth auth) {
        return auth.cancelSignal;
    }

    public static android.support.v4.os.CancellationSignal getCompatCancelSignal(FingerprintAuth auth) {
        return auth.compatCancelSignal;
    }
}
