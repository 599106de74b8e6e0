/*
 * Relays BiometricPrompt results on API 28 and later to the result sink held by FingerprintAuth.
 * Success sends code 0. An error sends -1 with the system's message. A rejected fingerprint sends
 * -2. Help messages go only to the superclass and are not forwarded.
 */
package app.ui;

import android.annotation.TargetApi;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.P)
public class BiometricAuthCallback extends BiometricPrompt.AuthenticationCallback {

    public final FingerprintAuth auth;

    public BiometricAuthCallback(FingerprintAuth auth) {
        super();
        this.auth = auth;
    }


    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        FingerprintAuth.getResult(auth).sendResult(0,"指纹识别成功");

    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        super.onAuthenticationError(errMsgId, errString);
        // Errors end the authentication, so -1 is the final result of this attempt.
        FingerprintAuth.getResult(auth).sendResult(-1,errString.toString());
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        super.onAuthenticationHelp(helpMsgId, helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        // Called when a fingerprint is read but not recognised; the prompt keeps listening, so -2
        // may be sent several times.
        FingerprintAuth.getResult(auth).sendResult(-2,"指纹识别失败");
    }
}
