// Stand-in for the support library's FingerprintManagerCompat (c.b.l.f.b.b_2): forwards to the platform FingerprintManager.
package android.support.v4.hardware.fingerprint;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Handler;

public final class FingerprintManagerCompat {

    private final Context context;

    private FingerprintManagerCompat(Context context) {
        this.context = context;
    }

    public static FingerprintManagerCompat from(Context context) {
        return new FingerprintManagerCompat(context);
    }

    private FingerprintManager manager() {
        if (Build.VERSION.SDK_INT < 23 || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) return null;
        return context.getSystemService(FingerprintManager.class);
    }

    public boolean isHardwareDetected() {
        FingerprintManager fp = manager();
        return fp != null && fp.isHardwareDetected();
    }

    public boolean hasEnrolledFingerprints() {
        FingerprintManager fp = manager();
        return fp != null && fp.hasEnrolledFingerprints();
    }

    public void authenticate(CryptoObject crypto, int flags, android.support.v4.os.CancellationSignal cancel,
                             final AuthenticationCallback callback, Handler handler) {
        FingerprintManager fp = manager();
        if (fp == null) return;
        fp.authenticate(crypto == null ? null : crypto.platform,
                cancel == null ? null : (android.os.CancellationSignal) cancel.getCancellationSignalObject(), flags,
                new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errMsgId, CharSequence errString) {
                        callback.onAuthenticationError(errMsgId, errString);
                    }

                    @Override
                    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                        callback.onAuthenticationHelp(helpMsgId, helpString);
                    }

                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        FingerprintManager.CryptoObject c = result.getCryptoObject();
                        callback.onAuthenticationSucceeded(new AuthenticationResult(c == null ? null : new CryptoObject(c)));
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        callback.onAuthenticationFailed();
                    }
                }, handler);
    }

    public static class CryptoObject {
        final FingerprintManager.CryptoObject platform;

        CryptoObject(FingerprintManager.CryptoObject platform) {
            this.platform = platform;
        }
    }

    public static final class AuthenticationResult {
        private final CryptoObject cryptoObject;

        public AuthenticationResult(CryptoObject cryptoObject) {
            this.cryptoObject = cryptoObject;
        }
    }

    public abstract static class AuthenticationCallback {
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
        }

        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        }

        public void onAuthenticationSucceeded(AuthenticationResult result) {
        }

        public void onAuthenticationFailed() {
        }
    }
}
