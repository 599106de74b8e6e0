// Stand-in for the device's face sensor: holds the pending authentication until a face is presented
// (present / reject / error are the sensor's events on this stand-in device).
package biometrics.ifaa.service.bridge.core;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

public class FaceSensor {
    public static boolean enrolled = true;
    public static FingerprintManager.AuthenticationCallback pending;

    public static synchronized void authenticate(CancellationSignal signal, FingerprintManager.AuthenticationCallback callback) {
        pending = callback;
        signal.setOnCancelListener(() -> {
            synchronized (FaceSensor.class) {
                if (pending == callback) {
                    pending = null;
                }
            }
        });
    }

    public static void present() {
        FingerprintManager.AuthenticationCallback cb = take();
        if (cb != null) {
            // In this stub the callback gets a null result, unlike Android's FingerprintManager,
            // which passes onAuthenticationSucceeded an AuthenticationResult.
            cb.onAuthenticationSucceeded(null);
        }
    }

    public static void reject() {
        if (pending != null) {
            pending.onAuthenticationFailed();
        }
    }

    public static void error(int code, String msg) {
        FingerprintManager.AuthenticationCallback cb = take();
        if (cb != null) {
            cb.onAuthenticationError(code, msg);
        }
    }

    private static synchronized FingerprintManager.AuthenticationCallback take() {
        FingerprintManager.AuthenticationCallback cb = pending;
        pending = null;
        return cb;
    }
}
