/*
 * Relays support-library FingerprintManagerCompat results to FingerprintAuth's result sink, giving
 * fingerprint callbacks below API 28. It uses the same codes as BiometricAuthCallback: 0 for
 * success, -1 for an error with the system's message, and -2 for an unrecognised finger. Because
 * the codes match, the receiver handles both paths the same way. Help messages are not forwarded.
 */
package app.ui;

import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

public class CompatAuthCallback extends FingerprintManagerCompat.AuthenticationCallback {

    public final FingerprintAuth auth;
    public CompatAuthCallback(FingerprintAuth auth) {
        super();
        this.auth = auth;
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        FingerprintAuth.getResult(auth).sendResult(-2,"指纹识别失败");
    }


    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        super.onAuthenticationError(errMsgId, errString);
        FingerprintAuth.getResult(auth).sendResult(-1,errString.toString());
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        FingerprintAuth.getResult(auth).sendResult(0, "指纹识别成功");
    }


    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        super.onAuthenticationHelp(helpMsgId, helpString);
    }
}
